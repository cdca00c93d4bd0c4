/*
 * Plain holder for a hero's base stats at one rank, which Helper adds equipment bonuses to;
 * criticalEffect defaults to 2.
 */
package com.misalix.arthur.data;

public class HeroRank {
	public int lv = 0;
	public int exp;
	public int hp;
	public int attackPower;
	public int moveSpeed;
	public short criticalChance;
	public boolean full = false;
	public float criticalEffect = 2;
	/**
	 * Overwrites every field with in's values and returns this, so the call can be chained.
	 */
	public HeroRank copy(HeroRank in)
	{
		this.lv = in.lv;
		this.exp = in.exp;
		this.hp = in.hp;
		this.attackPower = in.attackPower;
		this.moveSpeed = in.moveSpeed;
		this.criticalChance = in.criticalChance;
		this.full = in.full;
		this.criticalEffect = in.criticalEffect;
		
		return this;
	}
}
