package com.misalix.common.action;

/**
 * Work run by a ScheduleAction; n counts the calls from 0. Returning true ends the schedule.
 */
public interface ScheduleUnit {
	/**
	 * n runs 0, 1, 2 ... with no gaps, even when several calls fall in one frame.
	 */
	boolean schedule(int n);
}
