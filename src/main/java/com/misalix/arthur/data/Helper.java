/*
 * Converts between 1-based global level numbers and scene/level pairs, sums a hero's rank stats
 * with equipped gear looked up through the game singleton, packs per-level star counts two bits at
 * a time into a byte, and attaches a float-up animation to an actor. Scene levels are 1-based,
 * while scene offsets are 0-based so they can index per-scene arrays.
 */
package com.misalix.arthur.data;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.TextureString;
import com.misalix.common.actor.TexStringActor;
import com.misalix.entry.MyDoodleGame;

public class Helper {
	
	/**
	 * Integer division groups each run of LEVEL_PER_SCENE global levels into one 1-based scene; if
	 * LEVEL_PER_SCENE is 10, level 23 gives 22/10+1 = 3, and level 20 gives 19/10+1 = 2.
	 */
	public static short globalLevel2Scene(int gLevel)
	{
		return (short) ((gLevel - 1) / Constants.LEVEL_PER_SCENE + 1);
	}
	/**
	 * With LEVEL_PER_SCENE 10, level 23 gives 22%10+1 = 3 and level 20 gives 10, so the last level
	 * of a scene stays in that scene.
	 */
	public static short globalLevel2sceneLevel(int gLevel)
	{
		return (short) ((gLevel - 1) % Constants.LEVEL_PER_SCENE + 1);
	}
	public static int globalLevel2sceneOffset(int gLevel)
	{
		return (gLevel - 1) % Constants.LEVEL_PER_SCENE;
	}
	/**
	 * Reverses the two conversions above: scene 3, level 3 gives (3-1)*10+3 = 23 when
	 * LEVEL_PER_SCENE is 10.
	 */
	public static short makeupGlobalLevel(int scene, int level)
	{
		return (short) ((scene - 1) * Constants.LEVEL_PER_SCENE + level);
	}
	public static boolean isBossLv(int glv)
	{
		return glv % Constants.LEVEL_PER_BOSS == 0;
	}
	
	/**
	 * Base rank HP plus armor and ring HP; a gear lookup that returns null adds nothing.
	 */
	public static int getHP(HeroRank hr, HeroStatus hs)
	{
		int hp = hr.hp;
		
		Equipment.Armor a = MyDoodleGame.get().getArmor(hs.getArmor());
		if(a!=null)hp += a.healthPoint;
		
		Equipment.Ring r = MyDoodleGame.get().getRing(hs.getRing());
		if(r!=null)hp += r.healthPoint;
		
		return hp;
	}
	
	public static int getAP(HeroRank hr, HeroStatus hs)
	{
		int ap = hr.attackPower;
		
		MyDoodleGame g = MyDoodleGame.get();
		
		Equipment.Weapon w = g.getWeapon(hs.getWeapon());
		if(w!=null)ap+=w.attackPower;
		
		Equipment.Amulet am = g.getAmulet(hs.getAmulet());
		if(am!=null)ap+=am.attackPower;
		
		Equipment.Ring r = g.getRing(hs.getRing());
		if(r!=null)ap+=r.attackPower;
		
		return ap;
	}
	
	public static int getDisplayAS(HeroRank hr, HeroStatus hs)
	{
		int as = 0;
		MyDoodleGame g = MyDoodleGame.get();
		Equipment.Armor a = g.getArmor(hs.getArmor());
		if(a!=null)as += a.attackSpeed;
		return as;
	}
	
	/**
	 * Attack speed comes only from armor, and subtracting it from 35 makes a higher displayed
	 * speed give a smaller value, e.g. armor speed 5 gives 30.
	 */
	public static int getAS(HeroRank hr, HeroStatus hs)
	{
		return 35 - getDisplayAS(hr, hs);
	}
	
	public static short getCC(HeroRank hr, HeroStatus hs)
	{
		int cc = hr.criticalChance;
		MyDoodleGame g = MyDoodleGame.get();
		Equipment.Weapon w = g.getWeapon(hs.getWeapon());
		Equipment.Amulet a = g.getAmulet(hs.getAmulet());
		if(w!=null)cc+=w.criticalChance;
		if(a!=null)cc+=a.criticalChance;
		
		return (short)cc;
	}
	
	/**
	 * Each level takes two bits, four levels per byte, with slot off at bits 2*off and 2*off+1;
	 * for b = 0b00100111 and off 1, b>>2 is 0b1001 and masking with 3 gives 1.
	 */
	public static int getStar(byte b, int off)
	{
		return 3 & (b >> (2 * off));
	}
	/**
	 * Clears the two-bit slot with the inverted mask, then ORs in the new count, so stars must be
	 * in [0,3]; for b 0b00100111, off 1, stars 3, clearing leaves 0b00100011 and the OR gives
	 * 0b00101111.
	 */
	public static byte setStar(byte b, int off, int stars)
	{
		int offset = 2 * off;
		int N = stars << offset;		
		int rev = 3 << offset;
		rev = ~rev;
		
		return (byte)(b & rev | N);
	}
	/** only set when stars is bigger */
	public static byte pushStar(byte b, int off, int stars)
	{
		int c = getStar(b, off);
		if(c < stars)return setStar(b, off, stars);

		return b;
	}
	/**
	 * Starts the actor at scale 0.2. Over one second it rises 100 units while growing to 1.3 in
	 * 0.8 s with a pow3Out ease, then settles to 1 in the last 0.2 s, and then removes itself from
	 * its parent. The caller must add the returned actor to a group for the actions to run.
	 */
	public static Actor addFloatActor(Actor a)
	{
		final float scale = 1.3f, scale2 = 1;
		float up = 100;
		a.setScale(0.2f);
		float dt = 1, scaleDt = 0.2f;
		Action upA = Actions.moveBy(0, up, dt);
		Action scaleA = Actions.scaleTo(scale, scale, dt - scaleDt, Interpolation.pow3Out);
		Action scalaB = Actions.scaleTo(scale2, scale2, scaleDt);
		Action sc = Actions.sequence(scaleA, scalaB);
		
		Action act = Actions.sequence( Actions.parallel(upA, sc),
				Actions.removeActor());
		a.addAction(act);
		return a;
	}
	
	/**
	 * Same animation as addFloatActor, applied to a new TexStringActor that draws str with ts.
	 */
	public static Actor addFloatString(String str, TextureString ts)
	{
		TexStringActor a = new TexStringActor(ts, str);
		final float scale = 1.3f, scale2 = 1;
		float up = 100;
		a.setScale(0.2f);
		float dt = 1, scaleDt = 0.2f;
		Action upA = Actions.moveBy(0, up, dt);
		Action scaleA = Actions.scaleTo(scale, scale, dt - scaleDt, Interpolation.pow3Out);
		Action scalaB = Actions.scaleTo(scale2, scale2, scaleDt);
		Action sc = Actions.sequence(scaleA, scalaB);
		
		Action act = Actions.sequence( Actions.parallel(upA, sc),
				Actions.removeActor());
		a.addAction(act);
		return a;
	}
	
}
