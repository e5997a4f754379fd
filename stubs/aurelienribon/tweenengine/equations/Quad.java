/*
 * Stand-in for the tween engine's easing curves (package aurelienribon.tweenengine.equations).
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public class Quad {
	public static final TweenEquation OUT = t -> t * (2 - t);
	public static final TweenEquation INOUT = t -> t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
}
