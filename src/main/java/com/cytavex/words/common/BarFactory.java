/*
 * Builds stretchable bars and backgrounds from named regions of a given texture atlas. The Xpatch
 * methods pass a region and two integer parameters to Xpatch.create. The MyNinePatch methods pass
 * four integer parameters, and most of them wrap the patch in a NinePatchActor sized for one
 * dialog or frame. Each call creates new objects.
 */
package com.cytavex.words.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.NinePatchActor;

public class BarFactory
{
	public static Xpatch getShowBar(TextureAtlas ta)
	{
		// findRegion returns null for a name missing from the atlas, and that null is passed on
		// unchecked.
		TextureRegion tex = ta.findRegion("showBarBg2");
		return Xpatch.create(tex, 15, 15);
	}

	public static Xpatch getShowBarBg(TextureAtlas ta)
	{
		TextureRegion tex = ta.findRegion("showBarBg");
		return Xpatch.create(tex, 1, 1);
	}

	public static Xpatch getProgressBar(TextureAtlas ta)
	{
		TextureRegion tex = ta.findRegion("progressBar");
		return Xpatch.create(tex, 10, 10);
	}

	public static Xpatch getColorLine(TextureAtlas ta)
	{
		return Xpatch.create(ta.findRegion("wordsearchColorLine"), 14, 14);
	}

	public static Xpatch getBuyLine(TextureAtlas ta)
	{
		TextureRegion line = ta.findRegion("buyLine");
		return Xpatch.create(line, 2, 2);
	}

	public static MyNinePatch getCommonBackground(TextureAtlas ta)
	{
		TextureRegion tex = ta.findRegion("msgBox");
		return new MyNinePatch(tex, 25, 25, 25, 25);
	}

	/**
	 * Uses the same msgBox patch as getBuyDialogBgActor; only the size differs, 400 by 558 here
	 * against 341 by 280 there.
	 */
	public static NinePatchActor getCommonBgActor(TextureAtlas ta)
	{
		MyNinePatch p = getCommonBackground(ta);
		NinePatchActor a = new NinePatchActor(p);
		a.setSize(400, 558);
		return a;
	}

	public static NinePatchActor getBuyDialogBgActor(TextureAtlas ta)
	{
		MyNinePatch p = getCommonBackground(ta);
		NinePatchActor a = new NinePatchActor(p);
		// 400 - 59 = 341 wide, the common dialog width less 59.
		a.setSize(400 - 59, 280);
		return a;
	}

	public static NinePatchActor getPauseMessageBg(TextureAtlas ta)
	{
		TextureRegion r = ta.findRegion("pauseMsgBg");
		MyNinePatch p = new MyNinePatch(r, 12, 12, 9, 14);
		NinePatchActor a = new NinePatchActor(p);
		a.setSize(335, 172);
		return a;
	}

	public static NinePatchActor getPic4Frame(TextureAtlas ta)
	{
		TextureRegion r = ta.findRegion("pic4frame");
		MyNinePatch p = new MyNinePatch(r, 10, 10, 10, 10);
		NinePatchActor a = new NinePatchActor(p);
		a.setSize(171, 171);
		return a;
	}

	/**
	 * The only actor method here that leaves the size unset, so the caller must size it; its patch
	 * also gets anchor X set to 1.
	 */
	public static NinePatchActor getP4ColorBg(TextureAtlas ta)
	{
		TextureRegion r = ta.findRegion("pic4infoBg");
		MyNinePatch p = new MyNinePatch(r, 5, 5, 5, 5);
		p.setAnchorX(1);
		return new NinePatchActor(p);
	}

	public static NinePatchActor getPic2Bg(TextureAtlas ta)
	{
		TextureRegion r = ta.findRegion("pic2Bg");
		MyNinePatch p = new MyNinePatch(r, 8, 9, 7, 11);
		NinePatchActor a = new NinePatchActor(p);
		a.setSize(357, 358);
		return a;
	}
}
