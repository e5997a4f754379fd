/** The app's pixels are drawn for real, with Robolectric's native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.dorsarel.crazyfish_free_livewallpaper;

import org.robolectric.annotation.GraphicsMode;
