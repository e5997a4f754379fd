/*
 * Stand-in for the tween engine (package aurelienribon.tweenengine): what a Tween.call tween runs
 * once its delay has passed.
 */
package aurelienribon.tweenengine;

public interface TweenCallback {
	enum Types {
		COMPLETE
	}

	void tweenEventOccured(Types type, Tween tween);
}
