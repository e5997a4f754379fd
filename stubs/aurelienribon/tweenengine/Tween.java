/*
 * Stand-in for the tween engine (package aurelienribon.tweenengine), written for this project's
 * callers: one interpolation of a Tweenable's values of one tween type, or a callback. A tween
 * waits for its delay, then begins: a "to" tween reads its start values from the target, a "from"
 * tween reads its end values from it. It then eases from start to end over its duration and, when
 * finished, writes the end values exactly. Time is SystemClock's uptime in milliseconds.
 */
package aurelienribon.tweenengine;

import android.os.SystemClock;

public class Tween {
	/** The largest tween type has four values. */
	private static final int MAX_VALUES = 4;

	private final Tweenable target;
	private final int tweenType;
	private final int duration;
	private final TweenEquation equation;
	private final boolean from;
	private TweenCallback callback;
	private float[] given = new float[0];
	private int delay;

	private final float[] startValues = new float[MAX_VALUES];
	private final float[] endValues = new float[MAX_VALUES];
	private final float[] values = new float[MAX_VALUES];
	private int count;
	private boolean begun;
	private boolean finished;

	/** Set by start(), when the tween runs on its own rather than in a TweenGroup. */
	long startMillis;

	private Tween(Tweenable target, int tweenType, int duration, TweenEquation equation, boolean from) {
		this.target = target;
		this.tweenType = tweenType;
		this.duration = duration;
		this.equation = equation;
		this.from = from;
	}

	/** Pooling only saves allocations; every tween here is a new object. */
	public static void setPoolEnabled(boolean enabled) {
	}

	public static Tween to(Tweenable target, int tweenType, int durationMillis, TweenEquation equation) {
		return new Tween(target, tweenType, durationMillis, equation, false);
	}

	public static Tween from(Tweenable target, int tweenType, int durationMillis, TweenEquation equation) {
		return new Tween(target, tweenType, durationMillis, equation, true);
	}

	public static Tween set(Tweenable target, int tweenType) {
		return new Tween(target, tweenType, 0, null, false);
	}

	public static Tween call(TweenCallback callback) {
		Tween tween = new Tween(null, 0, 0, null, false);
		tween.callback = callback;
		return tween;
	}

	public Tween target(float... values) {
		given = values;
		return this;
	}

	public Tween delay(int millis) {
		delay = millis;
		return this;
	}

	public Tween start() {
		startMillis = SystemClock.uptimeMillis();
		return this;
	}

	/** Delay and duration together. */
	int length() {
		return delay + duration;
	}

	boolean isFinished() {
		return finished;
	}

	/** Makes the tween wait for its delay again, for the next run of a repeated group. */
	void reset() {
		begun = false;
		finished = false;
	}

	/** Applies the tween at the given milliseconds since its delay started. */
	void update(long millis) {
		if (finished || millis < delay)
			return;
		if (!begun) {
			begun = true;
			if (target != null) {
				float[] current = new float[MAX_VALUES];
				count = target.getTweenValues(tweenType, current);
				for (int ii = 0; ii < count; ii++) {
					float value = ii < given.length ? given[ii] : current[ii];
					startValues[ii] = from ? value : current[ii];
					endValues[ii] = from ? current[ii] : value;
				}
			}
		}
		float elapsed = duration > 0 ? (millis - delay) / (float) duration : 1;
		finished = elapsed >= 1;
		if (target != null) {
			float eased = finished ? 1 : equation.compute(elapsed);
			for (int ii = 0; ii < count; ii++)
				values[ii] = finished ? endValues[ii]
						: startValues[ii] + (endValues[ii] - startValues[ii]) * eased;
			target.onTweenUpdated(tweenType, values);
		}
		if (finished && callback != null)
			callback.tweenEventOccured(TweenCallback.Types.COMPLETE, this);
	}
}
