// Stand-in for the Doodle Mobile SDK's cache.DGlobalPrefences: the last server time and the local time-zone offset.
package com.doodlemobile.gamecenter.cache;

import java.util.TimeZone;

public class DGlobalPrefences {
	public static long serverTime = -1;

	/** this machine's time-zone offset from UTC now, in seconds */
	public static int GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}
}
