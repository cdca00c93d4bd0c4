/*
 * Flat set of boolean flags for first open, hints, purchases, audio, notifications and ad state,
 * all false by default.
 */
package com.misalix.arthur.data;

public class OnceSetting {
	public boolean hasShowLs;
	public boolean hasBuyLs;
	public boolean isFirstOpen;
	public boolean musicOff;
	public boolean sfxOff;
	public boolean nofityOff;
	public boolean hasClickMore;
	public boolean hasEatStar;
	public boolean hasGuideShop;
	public boolean hasClickDaily;
	public boolean adFree;
}
