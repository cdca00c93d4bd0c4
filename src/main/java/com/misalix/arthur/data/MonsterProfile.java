/*
 * Field holder for one monster type: resource, hit points, size, drops, AI type, contact and
 * attack stats, guard area and bullet pattern.
 */
package com.misalix.arthur.data;

public class MonsterProfile {
	public int id;
	public String resourceName;
	public int hp;
	public int moveSpeed;
	public short width, height;
	public short droppedCoin, droppedExp;
	public short touchPower = 0;
	public short aiType;
	public short attackPower = 0, attackInterval, attackWidth, attackHeight;
	public byte guardX;
	public short guardRadius;

	public String bulletName;
	public short bulletN, bulletSpeed, firstAttackDelay, bulletInterval;
	/** in real game display name*/
	public String displayName;
}
