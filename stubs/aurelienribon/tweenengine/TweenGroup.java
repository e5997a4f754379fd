/*
 * Stand-in for the tween engine (package aurelienribon.tweenengine), written for this project's
 * callers: tweens run together, or one after another with sequence(), optionally repeated. A
 * TweenManager runs the group object it is given, so packing it again changes what it runs.
 */
package aurelienribon.tweenengine;

import android.os.SystemClock;

public class TweenGroup {
	private Tween[] tweens = new Tween[0];
	private boolean sequence;
	/** Further runs after the first; -1 repeats forever. */
	private int repeatCount;
	private int repeatDelay;
	private long startMillis;
	/** The run under way, counted from 0. */
	private long run;

	public TweenGroup pack(Tween... tweens) {
		this.tweens = tweens;
		sequence = false;
		repeatCount = 0;
		repeatDelay = 0;
		return this;
	}

	public TweenGroup sequence() {
		sequence = true;
		return this;
	}

	public TweenGroup repeat(int count, int delayMillis) {
		repeatCount = count;
		repeatDelay = delayMillis;
		return this;
	}

	public TweenGroup start() {
		startMillis = SystemClock.uptimeMillis();
		return this;
	}

	/** A lone tween, run as a group of one from the tween's own start. */
	static TweenGroup of(Tween tween) {
		TweenGroup group = new TweenGroup().pack(tween);
		group.startMillis = tween.startMillis;
		return group;
	}

	/** Applies the group at the given clock time; true once its last run has finished. */
	boolean update(long now) {
		int length = 0;
		for (Tween tween : tweens)
			length = sequence ? length + tween.length() : Math.max(length, tween.length());
		long period = Math.max(1, length + repeatDelay);
		long elapsed = Math.max(0, now - startMillis);
		long current = elapsed / period;
		if (repeatCount >= 0)
			current = Math.min(current, repeatCount);
		if (current != run) {
			// The run under way ends with its end values before the next one begins.
			apply(length);
			for (Tween tween : tweens)
				tween.reset();
			run = current;
		}
		apply(elapsed - current * period);
		if (repeatCount < 0 || run < repeatCount)
			return false;
		for (Tween tween : tweens)
			if (!tween.isFinished())
				return false;
		return true;
	}

	private void apply(long millis) {
		long offset = 0;
		for (Tween tween : tweens) {
			tween.update(millis - offset);
			if (sequence)
				offset += tween.length();
		}
	}
}
