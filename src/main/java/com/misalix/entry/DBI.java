/*
 * Declares get and set pairs for int, long, float, String and boolean values by key, each get
 * taking a default to return, plus select, getChanSize and getCurrentChan.
 */
package com.misalix.entry;

public interface DBI {
	int getInt(String key, int defaultValue);
	void setInt(String key, int value);
	long getLong(String key, long defaultValue);
	void setLong(String key, long value);
	float getFloat(String key, float defaultValue);
	void setFloat(String key, float value);
	String getString(String key, String defaultValue);
	void setString(String key, String value);
	boolean getBool(String key, boolean defaultValue);
	void setBool(String key, boolean value);
	void select(int n);
	int getChanSize();
	int getCurrentChan();
}
