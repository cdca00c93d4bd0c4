/*
 * Wraps Flurry's event logging in one static method per game event; each sends a fixed event name
 * with no parameters or with one string parameter.
 */
package com.misalix.entry;

import java.util.HashMap;
import java.util.Map;

import com.flurry.android.FlurryAgent;

/**
 * The game's analytics events, each sent to Flurry with its parameters.
 */
public class MyFlurry {
	/** how the time-limited sale was opened */
	public enum TLSshowType {
		MANUAL, AUTOMATIC
	}

	private static void log(String event) {
		FlurryAgent.logEvent(event, null);
	}

	private static void log(String event, String key, String value) {
		// A new map on each call, holding the single key and value for this event.
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		FlurryAgent.logEvent(event, params);
	}

	public static void onLevelEnter(int glv) {
		// The level goes out as a decimal string because the parameter map holds only strings.
		log("LevelEnter", "level", String.valueOf(glv));
	}

	public static void onLevelPause(int glv) {
		log("LevelPause", "level", String.valueOf(glv));
	}

	public static void onLevelFailed(int glv) {
		log("LevelFailed", "level", String.valueOf(glv));
	}

	public static void onLevelRevived(int glv) {
		log("LevelRevived", "level", String.valueOf(glv));
	}

	public static void onLevelSuccess(int glv) {
		log("LevelSuccess", "level", String.valueOf(glv));
	}

	public static void onBuyItem(String type, String resourceName) {
		// Here the parameter key is the item type itself and the value is the bought item's
		// resource name.
		log("BuyItem", type, resourceName);
	}

	public static void onDailyBonus(int day) {
		log("DailyBonus", "day", String.valueOf(day));
	}

	public static void onClickMore() {
		log("ClickMore");
	}

	public static void onShowFullAd() {
		log("ShowFullAd");
	}

	public static void onTLS_triggerType(TLSshowType type) {
		// Sends the constant's name, MANUAL or AUTOMATIC.
		log("TLS_trigger", "type", type.name());
	}

	public static void onTLSbuy() {
		log("TLS_buy");
	}

	public static void onTLS_success() {
		log("TLS_success");
	}
}
