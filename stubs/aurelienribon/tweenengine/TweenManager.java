/*
 * Stand-in for the tween engine (package aurelienribon.tweenengine), written for this project's
 * callers: runs the tweens and groups added to it on each update(), and drops them once finished.
 */
package aurelienribon.tweenengine;

import android.os.SystemClock;

import java.util.ArrayList;

public class TweenManager {
	private final ArrayList<TweenGroup> groups = new ArrayList<TweenGroup>();

	public void add(Tween tween) {
		groups.add(TweenGroup.of(tween));
	}

	public void add(TweenGroup group) {
		groups.add(group);
	}

	public void clear() {
		groups.clear();
	}

	public void update() {
		long now = SystemClock.uptimeMillis();
		// A callback may add to or clear this manager while it updates.
		for (TweenGroup group : new ArrayList<TweenGroup>(groups)) {
			if (group.update(now))
				groups.remove(group);
		}
	}
}
