/*
 * Stand-in for the tween engine's easing curves (package aurelienribon.tweenengine.equations):
 * Bounce.OUT lands on 1 in three shrinking bounces.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public class Bounce {
	public static final TweenEquation OUT = t -> {
		if (t < 1 / 2.75f)
			return 7.5625f * t * t;
		if (t < 2 / 2.75f)
			return 7.5625f * (t - 1.5f / 2.75f) * (t - 1.5f / 2.75f) + 0.75f;
		if (t < 2.5f / 2.75f)
			return 7.5625f * (t - 2.25f / 2.75f) * (t - 2.25f / 2.75f) + 0.9375f;
		return 7.5625f * (t - 2.625f / 2.75f) * (t - 2.625f / 2.75f) + 0.984375f;
	};
}
