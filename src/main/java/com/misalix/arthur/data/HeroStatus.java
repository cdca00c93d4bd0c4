package com.misalix.arthur.data;

/**
 * The hero's wallet, level and equipped items (resource names; null means none), saved by
 * MyDoodleGame.
 */
public class HeroStatus {
	private int coin;
	private int diamond;
	/**
	 * Levels count from 1; a new hero starts at level 1 with no coins, diamonds or experience.
	 */
	private int lv = 1;
	private int exp;
	private String armor;
	private String weapon;
	private String ring;
	private String amulet;

	public int getCoin() {
		return coin;
	}

	/** A negative delta spends coins. */
	public void addCoin(int delta) {
		coin += delta;
	}

	public int getDiamond() {
		return diamond;
	}

	public void addDiamond(int delta) {
		diamond += delta;
	}

	public int getLv() {
		return lv;
	}

	/** Returns the new level. */
	public int incLv() {
		// Pre-increment, so a hero at level 1 gets 2 back.
		return ++lv;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	/** Returns the new total. */
	public int addExp(int delta) {
		// This only adds; moving to the next level is left to incLv and setExp.
		exp += delta;
		return exp;
	}

	public String getArmor() {
		return armor;
	}

	public void setArmor(String armor) {
		this.armor = armor;
	}

	public String getWeapon() {
		return weapon;
	}

	public void setWeapon(String weapon) {
		this.weapon = weapon;
	}

	public String getRing() {
		return ring;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}

	public String getAmulet() {
		return amulet;
	}

	public void setAmulet(String amulet) {
		this.amulet = amulet;
	}
}
