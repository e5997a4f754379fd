/*
 * Stand-in for the tween engine (package aurelienribon.tweenengine): an easing curve, mapping the
 * elapsed fraction of a tween (0 to 1) to the fraction of the way from start to end values.
 */
package aurelienribon.tweenengine;

public interface TweenEquation {
	float compute(float t);
}
