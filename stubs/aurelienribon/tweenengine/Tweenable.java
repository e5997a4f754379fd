/*
 * Stand-in for the tween engine (package aurelienribon.tweenengine), written for this project's
 * callers: an object whose values a Tween reads and writes, a group of values per tween type.
 */
package aurelienribon.tweenengine;

public interface Tweenable {
	/** Copies the values of tweenType into returnValues and returns how many there are. */
	int getTweenValues(int tweenType, float[] returnValues);

	/** Takes the new values of tweenType, in the order getTweenValues gives them. */
	void onTweenUpdated(int tweenType, float[] newValues);
}
