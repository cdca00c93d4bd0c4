/*
 * Wraps the game's persistent key-value store in static getters and setters for progress,
 * currencies, login and lottery times and per-level stars. Each getter passes a default used when
 * the key was never written, so a fresh install starts at level 1 with 20 coins, 2 diamonds and 10
 * health.
 */
package com.misalix.entry;

import com.misalix.common.Utils;

public class DB {		
	private final static String initTime = "initTime";
	private final static String currentLevel = "currentLevel";
	private final static String coinNumber = "coinNumber";
	private final static String heathNumber = "heathNumber";
	private final static String maxHeathNumber = "maxHeathNumber";
	private final static String diamondNumber = "diamondNumber";
	private final static String adFree = "adFree";
	
	private final static String lastStartLoginTime = "lastStartLoginTime";
	private final static String lastEndLoginTime = "lastEndLoginTime";
	private final static String lotteryTime = "lotteryTime";
	
	private final static String levelStar = "levelStar";
	
	/**
	 * Zero means not yet cached; getInitTime fills it once and never refreshes it.
	 */
	private static long initTimeCache = 0;
			

	/**
	 * A stored value of 0 counts as unset, so only the first call records the current time.
	 */
	public static void initTime() {
		long t = getInt(initTime, 0);
		if (t == 0) {
			setInt(initTime, System.currentTimeMillis());
		}
	}
	
	/**
	 * Compares the recorded first-run time with now, so it is true throughout the calendar day the
	 * game was first started.
	 */
	public static boolean isFirstDay() {
		long first = getInitTime();
		return Utils.inSameDay(first, System.currentTimeMillis());
	}
	
	public static long getInitTime() {
		// If the key was never written, the current time is cached but not saved, so this run sees
		// a first day even though nothing is persisted.
		if(initTimeCache == 0)
			initTimeCache = getInt(initTime, System.currentTimeMillis());
		return initTimeCache;
	}
	
	
	/**
	 * Despite the name, values are read and written as long through getLong and setLong.
	 */
	public static long getInt(String key, long defaultValue) {
		return DoodleGame.get().getLong(key, defaultValue);
	}
	
	public static void setInt(String key, long value) {
		DoodleGame.get().setLong(key, value);
	}	
	
	public static boolean getBool(String key, boolean defaultValue) {
		return DoodleGame.get().getBool(key, defaultValue);
	}
	
	public static void setBool(String key, boolean value) {
		DoodleGame.get().setBool(key, value);
	}		
	
	public static long getCurrentLevel() {
		return getInt(currentLevel, 1L);
	}
	
	/**
	 * Advances only when the cleared level is the current frontier: with current level 3, clearing
	 * 3 stores 4, while clearing 2 changes nothing.
	 */
	public static void setGetThrough(int level) {
		long cl = getCurrentLevel();
		if (cl == level)
			setInt(currentLevel, level + 1);
	}
	
	public static long getDiamondNumber() {
		return getInt(diamondNumber, 2L);
	}
	
	public static void setDiamondNumber(int n) {
		setInt(diamondNumber, n);
	}

	public static long getCoinNumber() {
		return getInt(coinNumber, 20L);
	}
	
	public static void setCoinNumber(int n) {
		setInt(coinNumber, n);
	}
	
	public static long getHealthNumber() {
		return getInt(heathNumber, 10L);
	}
	
	public static void setHealthNumber(int n) {
		setInt(heathNumber, n);
	}	
	
	public static void setMaxHealthNumber(int n) {
		setInt(maxHeathNumber, n);
	}		

	public static boolean isAdFree() {
		return getBool(adFree, false);
	}
	
	public static void setAdFree(boolean free) {
		setBool(adFree, free);
	}
	
	public static long getLastStartLoginTime() {
		return getInt(lastStartLoginTime, 0L);
	}
	
	public static void setLastStartLoginTime(long time) {
		setInt(lastStartLoginTime, time);
	}
	
	public static long getLastEndLoginTime() {
		return getInt(lastEndLoginTime, 0L);
	}
	
	public static void setLastEndLoginTime(long time) {
		setInt(lastEndLoginTime, time);
	}
	
	public static long getLastLotteryTime() {
		return getInt(lotteryTime, 0L);
	}
	
	public static void setLastLotteryTime(long time) {
		setInt(lotteryTime, time);
	}	
	
	/**
	 * Accepts any key, so callers choose their own names for timestamps not listed above.
	 */
	public static long getTimeFor(String key, long defaultTime) {
		return getInt(key, defaultTime);
	}
	
	public static void setTimeFor(String key, long time) {
		setInt(key, time);
	}
	
	public static long getLevelStar(int level) {
		// The key is the prefix joined with the number, so level 5 uses "levelStar5"; a level
		// never played reads 0.
		return getInt(levelStar+level, 0L);
	}
	
	public static void setLevelStar(int level, int stars) {
		setInt(levelStar+level, stars);
	}

	/**
	 * Keeps the best result only: stored 2 and n 3 saves 3, while n 1 leaves 2.
	 */
	public static void updateLevelStar(int level, int n) {
		long old = getLevelStar(level);
		if (old < n)
			setLevelStar(level, n);
	}
}
