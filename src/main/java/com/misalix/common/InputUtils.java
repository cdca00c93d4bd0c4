package com.misalix.common;

/**
 * The BACK key, as the current screen's stage received it.
 */
public class InputUtils {
	/** Set on a BACK key release (BaseScreen's stage), cleared when read or a screen is shown. */
	static boolean back;

	/** True once for each press of BACK. */
	public static boolean isBackKeyOK() {
		boolean b = back;
		// Cleared on read, so a second caller in the same frame sees false.
		back = false;
		return b;
	}
}
