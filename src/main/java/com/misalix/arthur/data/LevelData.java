/*
 * Per-level field holder for coin rewards, the buff coin range, and the avatar, damage and timing
 * of static, periodic and rotating traps.
 */
package com.misalix.arthur.data;

public class LevelData {
	public short id;
	public short coinBasicAward;
	public short coinExtraAward;
	public short buffCoinMin;
	public short buffCoinMax;
	public String trapStaticAvatar;
	public short trapStaticDamage;
	public String trapPeriodAvatar;
	public short trapPeriodDamage;
	public short trapPeriodInterval;
	public String trapRotatingAvatar;
	public short trapRotatingDamage;
	public short trapRotatingSpeed;
}
