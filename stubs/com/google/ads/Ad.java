/*
 * Stand-in for the ad service's banner API (package com.google.ads): it serves no ad. An ad that
 * the listener's callbacks refer to.
 */
package com.google.ads;

public interface Ad {
}
