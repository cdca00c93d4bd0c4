/*
 * Holds player settings, purchase lists and per-level star counts. Stars for each scene are kept
 * in shared preferences under "sceneStars" plus the scene number, as Base64 of three bytes with
 * two bits per level. Only one scene's bytes are cached at a time, in starsData, with SceneStars
 * naming that scene. Every star read or write first loads the scene it needs, which replaces the
 * cache, and each push writes the cache straight back.
 */
package com.misalix.arthur.data;

import android.content.SharedPreferences;

import com.badlogic.gdx.utils.Base64Coder;
import com.misalix.entry.MyDoodleGame;

public class Settings {

	
	public boolean hasClickMore;
	public boolean hasEatStar;

	public boolean nofityOff;
	public boolean hasBuyLs;
	public boolean hasShowLs;
	public boolean isFirstOpen;
	public boolean hasGuideShop;
	public boolean hasClickDaily;
	public boolean adFree;
	public boolean musicOff;
	public boolean sfxOff;
	
	public int currentLevel;
	public int currentScene;
	public long saleTime;

	public String buyedArmor;
	public String buyedWeapon;
	public String buyedRing;
	public String buyedAmulet;

	/** lazy load */
	byte[] starsData;
	/**
	 * -1 marks that no scene is loaded yet, so the first load always reads preferences.
	 */
	int SceneStars = -1;
	
	public void dump()
	{
		System.out.println("buyed Armor : " + buyedArmor);
		System.out.println("buyed Weapon : " + buyedWeapon);
		System.out.println("buyed Ring : " + buyedRing);
		System.out.println("buyed Amulet : " + buyedAmulet);
		System.out.println("scenestars = " + SceneStars);
	}
	
	public void pushStarsAtGlv(int glv, int stars)
	{
		int s = Helper.globalLevel2Scene(glv);
		int l = Helper.globalLevel2sceneLevel(glv);
		pushStarsAtScene_Level(s, l, stars);
	}
	
	public void pushStarsAtScene_Level(int scene, int lv, int stars)
	{
		if(scene < 1 || scene > Constants.NR_SCENE || lv < 1 || lv > Constants.LEVEL_PER_SCENE)
		{
			return;
		}
		loadDataAtScene(scene);
		
		// Level 6 becomes index 5, which is byte 1, slot 1, i.e. bits 2 and 3 of the second byte.
		lv --;
		int off = lv / 4;//[0,2]
		int mod = lv % 4;// [0,3]
		
		// pushStar keeps the higher of the stored and new counts, so a worse replay never lowers
		// the record.
		starsData[off] = Helper.pushStar(starsData[off], mod, stars);		
		
		storeData();
	}
	
	private byte[] loadDataAtScene(int scene)
	{
		// An out-of-range scene leaves the cache as it is, which is null before any load.
		if(scene < 1 || scene > Constants.NR_SCENE || SceneStars == scene)
		{
			return starsData;
		}
		
		try{
			this.SceneStars = scene;		
			String stars = MyDoodleGame.getPref().getString("sceneStars" + scene, "");	
			
			starsData  = Base64Coder.decode(stars);
			// A missing key decodes from "" to no bytes and starts a zeroed array; any other
			// length, or a decode error, also falls back to three zero bytes.
			if(starsData==null || starsData.length == 0)
			{
				starsData = new byte[3];
			}else if(starsData.length != 3)
			{
				throw new Exception("bad data length=" + starsData.length);
			}
			
		}catch(Exception e)
		{
			starsData = new byte[3];
		}	
		
		return starsData;
	}
	
	private void storeData()
	{
		if (SceneStars < 1 || SceneStars > Constants.NR_SCENE)
			return;

		SharedPreferences.Editor ed = MyDoodleGame.getPref().edit();
		String value = new String(Base64Coder.encode(starsData));
		ed.putString("sceneStars" + SceneStars, value);
		// commit writes the preference synchronously before returning.
		ed.commit();
	}	

	/** return [0,3] */
	public int getStarsAtGlv(int glv)
	{
		int s = Helper.globalLevel2Scene(glv);
		int l = Helper.globalLevel2sceneLevel(glv);
		return getStarsAtScene_Level(s, l);
	}
	
	public int getStarsAtScene(int scene)
	{
		// Sums the two-bit counts of every level in the scene from the cached bytes.
		byte[] tmp = loadDataAtScene(scene);
		int n = 0;
		for(int i = 1; i <= Constants.LEVEL_PER_SCENE; ++i)
		{
			n += getStarsAtLv(tmp, i);
		}
		
		return n;
	}
	
	public int getStarsAtScene_Level(int scene, int lv)
	{
		if(scene < 1 || scene > Constants.NR_SCENE || lv < 1 || lv > Constants.LEVEL_PER_SCENE)
		{
			return 0;
		}
		loadDataAtScene(scene);

		return getStarsAtLv(lv);
	}
	
	/** [1, 10] ,    return [0,3] */
	private int getStarsAtLv(int lv)
	{
		return getStarsAtLv(starsData, lv);
	}
	/** [1, 10] ,    return [0,3] */
	private int getStarsAtLv(byte[] bs ,int lv)
	{
		lv --;
		int off = lv / 4;//[0,2]
		int mod = lv % 4;// [0,3]
		return Helper.getStar(bs[off], mod);
	}

}
