package com.dorsarel.crazyfish_free_livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;

import java.time.Duration;
import java.util.Collections;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part in running the wallpaper, for the start and the tests. As a shadow it is what the
 * system's compositor gives the engine's surface holder, which Robolectric leaves without a
 * canvas: lockCanvas hands out a Canvas on the screen bitmap, and each posted canvas counts as a
 * frame.
 */
@Implements(BaseSurfaceHolder.class)
public class WallpaperHost {
	static Bitmap screen;
	static int posted;

	/** Creates the service and its engine, and shows it on a new screen of the given size. */
	static Wallpaper.WallpaperEngine start(int width, int height) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A surface's canvas has no density, so bitmaps are drawn at their own pixel size.
		screen.setDensity(Bitmap.DENSITY_NONE);
		posted = 0;
		Wallpaper service = Robolectric.buildService(Wallpaper.class).create().get();
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Lets the main looper run the posted frames for the given time. */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void touch(Wallpaper.WallpaperEngine engine, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/** A touch down and up. */
	static void tap(Wallpaper.WallpaperEngine engine, float x, float y) {
		touch(engine, MotionEvent.ACTION_DOWN, x, y);
		touch(engine, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps START, then YES, at a 480 x 800 surface's button places, and runs 0.1 s. */
	static void startGame(Wallpaper.WallpaperEngine engine) {
		tap(engine, 240, 95);
		tap(engine, 170, 95);
		run(100);
	}

	/** A private field of the app's own code. */
	static <T> T get(Object object, String field) {
		return ReflectionHelpers.getField(object, field);
	}

	static Vector<Fish> fishes(Wallpaper.WallpaperEngine engine) {
		return get(engine, "fishes");
	}

	/**
	 * Leaves fish 0 alone in the tank, counted as full so that no fish is added, with a new fish of
	 * the given species on top of it, and draws one frame, in which the two collide.
	 */
	static Fish meet(Wallpaper.WallpaperEngine engine, int id) {
		Collections.fill(WallpaperHost.<Vector<Integer>>get(engine, "FishCountActual"), 99);
		Vector<Fish> fishes = fishes(engine);
		Fish me = fishes.get(0);
		Fish other = new Fish(RuntimeEnvironment.getApplication(), id, 1, 1, engine.mWidth,
				engine.mHeight, engine.Graphics);
		other.x = me.x;
		other.y = me.y;
		other.SetTarget(me.x, me.y);
		fishes.setSize(1);
		fishes.add(other);
		engine.drawFrame();
		return other;
	}

	/** A hit by a fish that fish 0 can't eat, which then leaves, and the blink that follows. */
	static void hit(Wallpaper.WallpaperEngine engine) {
		meet(engine, Fish.ID_BLUEFISH);
		fishes(engine).setSize(1);
		run(2100);
	}

	/**
	 * How many pixels of the screen's box from (x0, y0) to (x1, y1) have the given colour, each
	 * channel within 8 of it (a faded image keeps a little of what lies under it).
	 */
	static int count(int color, int x0, int y0, int x1, int y1) {
		int found = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++) {
				int pixel = screen.getPixel(x, y);
				if (Math.abs(Color.red(pixel) - Color.red(color)) <= 8
						&& Math.abs(Color.green(pixel) - Color.green(color)) <= 8
						&& Math.abs(Color.blue(pixel) - Color.blue(color)) <= 8)
					found++;
			}
		return found;
	}

	@Implementation
	protected Canvas lockCanvas() {
		return screen == null ? null : new Canvas(screen);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
		posted++;
	}
}
