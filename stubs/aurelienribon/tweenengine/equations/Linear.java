/*
 * Stand-in for the tween engine's easing curves (package aurelienribon.tweenengine.equations).
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public class Linear {
	public static final TweenEquation INOUT = t -> t;
}
