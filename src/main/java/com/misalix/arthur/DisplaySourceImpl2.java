/*
 * A texture source that swaps in equipment art. The name "ZJWQ" resolves to the weapon region; any
 * other name has its first "ZJ" replaced by the armor name unless that armor is the default, so
 * "ZJHead" with armor "A2" looks up "A2Head". If no weapon or armor is set, or the swapped lookup
 * returns null, the unchanged name is looked up instead.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.entry.MyDoodleGame;

import skeleton.DisplaySourceImpl1;

public class DisplaySourceImpl2 extends DisplaySourceImpl1 {

	public DisplaySourceImpl2(TextureAtlas textureAtlas) {
		super(textureAtlas);
	}
	
	public DisplaySourceImpl2 setArmor(String armor) {
		this.armor = armor;
		return this;
	}
	
	public DisplaySourceImpl2 setWeapon(String weapon) {
		this.weapon = weapon;
		return this;
	}
	
	public String getArmor() {
		return armor;
	}
	
	public String getWeapon() {
		return weapon;
	}
	
	@Override
	public TextureRegion getTextureRegion(String name) {
		TextureRegion r = null;
		if(name.equals("ZJWQ")) {
			if(weapon != null)
				r = super.getTextureRegion(weapon);
		} else {
			if(armor != null) {
				if(armor.equals(defArmor)) {
					r =  super.getTextureRegion(name);
				} else {
					r = super.getTextureRegion(name.replaceFirst("ZJ", armor));
				}
			}
		}
		if(r == null) {
			r = super.getTextureRegion(name);
		}
		return r;
	}
	
	protected String armor, weapon;
	/**
	 * Read from the first armor profile when each instance is built.
	 */
	protected String defArmor = MyDoodleGame.get().getArmorProfiles()[0].resourceName;
}
