package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Calls unit.schedule(i) for i = 0..count-1 at delay + i * interval seconds; ends after the
 * last call, or early when a call returns true.
 */
public class ScheduleAction extends Action {
	private final ScheduleUnit unit;
	private final float delay, interval;
	private final int count;
	private float time;
	private int n;

	public ScheduleAction(ScheduleUnit unit, float delay, float interval, int count) {
		this.unit = unit;
		this.delay = delay;
		this.interval = interval;
		this.count = count;
	}

	@Override
	public boolean act(float delta) {
		time += delta;
		// A while, so a long frame makes every due call: delay 0, interval 0.1, first delta 0.35
		// gives calls 0 to 3.
		while (n < count && time >= delay + n * interval) {
			// n is raised before the return, so the ended call is not repeated.
			if (unit.schedule(n++))
				return true;
		}
		// A count of 0 ends on the first act.
		return n >= count;
	}

	@Override
	public void restart() {
		time = 0;
		n = 0;
	}
}
