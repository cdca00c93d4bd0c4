/*
 * Shows the hero's profile panel: an animated figure, a name image, the level with an experience
 * bar, and four stat rows with icons. The constructor takes hr and hs from the shop screen. setup
 * then builds every actor from the current values, and layout places them on a grid of LineMLayout
 * columns and LineLayout rows before adding them. update re-reads the stats through Helper,
 * refreshes the numbers, reskins the figure and plays its attack. The level number and the
 * experience bar keep the values computed in setup.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.data.HeroRank;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.common.LineLayout;
import com.misalix.common.LineMLayout;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.MyDoodleGame;

import java.util.Locale;

public class ShopProfileLayer extends LayerGroup {
	MarioProfile profile;
	ShopScreen shopScreen;
	HeroRank hr; 
	HeroStatus hs; 
	TextureAtlas atlas;
	BitmapFont fnt;
	ScalableAnchorActor arthurName;
	String armor, sword;	// 当前武器、甲
	ScalableAnchorActor lvProgress0, lvProgress1;	// 等级经验条
	ScalableAnchorActor dmask;	// 数字、标签的背景
	ScalableAnchorActor[] attrs;	// 生命、力量等图标
	ScalableAnchorActor lvN0;	// 等级数字显示的文本： Lv
	TexStringActor lvN1;		// 等级数字显示的数字
	ScalableAnchorActor HP, AP, AS, CC;	// 属性名称：生命、力量、攻速、暴击
	TexStringActor HP_n, AP_n, AS_n, CC_n;	// 各属性的数字
	
	public ShopProfileLayer(ShopScreen shopScreen) {
		this.shopScreen = shopScreen;
		this.hr = shopScreen.hr;
		this.hs = shopScreen.hs;
		setup();
		layout();
	}
	
	float getExpPercent() {
		// When the rank is not flagged full, the result is current exp over the rank's exp, so 30
		// of 120 gives 0.25. This uses float division, so an hr.exp of 0 yields Infinity or NaN
		// instead of throwing.
		return hr.full ? 1f : hs.getExp() / (float)hr.exp;
	}
	
	private void setup() {
		atlas = Utils.getTextureAtlas("data/shop.atlas");
		profile = new MarioProfile(shopScreen); 
		arthurName = new ScalableAnchorActor(atlas.findRegion("kingArthur"));
		armor = hs.getArmor();
		sword = hs.getWeapon();
		
		fnt = BitMapFontCenter.getNormalFont();
		
		lvProgress0 = new ScalableAnchorActor(atlas.findRegion("progressBg0")); // 经验条背景
		TextureRegion reg = atlas.findRegion("progressFg0");
		float w0 = reg.getRegionWidth() * getExpPercent();	// 当前经验值
		// The foreground region is cut from the left at the rounded width, so a 200-pixel region
		// at 0.25 keeps 50 pixels.
		int w = Math.round(w0);
		TextureRegion reg2 = new TextureRegion(reg, 0, 0, w, reg.getRegionHeight());	// 创建的前景部分
		lvProgress1 = new ScalableAnchorActor(reg2);	// 前景
		
		reg2 = atlas.findRegion("maskPlane");	// 纯色
		// A single pixel that can be stretched into a solid background.
		dmask = new ScalableAnchorActor(new TextureRegion(reg2, 1, 1, 1, 1));	// 数字和英文背景
		
		attrs = new ScalableAnchorActor[4];	// 图片
		for (int i = 0; i < attrs.length; ++i) {
			attrs[i] = new ScalableAnchorActor(atlas.findRegion("attr" + i));
		}
		
		lvN0 = new ScalableAnchorActor(atlas.findRegion("shopLv"));
		// The level number is drawn with the "d18g" texture string, fetched from the game.
		lvN1 = new TexStringActor(
						MyDoodleGame.get().getObject("d18g", TextureString.class), 
						"" + hs.getLv());
		HP = new ScalableAnchorActor(atlas.findRegion("hpText"));
		AP = new ScalableAnchorActor(atlas.findRegion("apText"));
		AS = new ScalableAnchorActor(atlas.findRegion("asText"));
		CC = new ScalableAnchorActor(atlas.findRegion("ccText"));
		
		TextureString d16g = MyDoodleGame.get().getObject("d16g", TextureString.class);	// 属性值字体
		HP_n = new TexStringActor(d16g, "" + getHP());
		AP_n = new TexStringActor(d16g, "" + getAP());
		AS_n = new TexStringActor(d16g, "" + getAS());
		// CC is counted in tenths of a percent, so 125 shows "12.5%". Locale.US keeps a dot as the
		// decimal separator.
		CC_n = new TexStringActor(d16g, String.format(Locale.US, "%.1f%%", getCC() / 10f));
	}
	
	void layout() {
		float xx = 140, 
				yy = 195;
		profile.setPosition(xx, yy);	
		
		arthurName.setPosition(xx, 385); 
		
		int padding = 20;
		int tab0 = 2, tab1 = 152, tab2 = 45;
		LineMLayout lml = new LineMLayout();
		// The three tab stops define icon, name and value columns. Below, lml.at(column, 0) and
		// lml.at(column, 1) serve as a column's left and right edges.
		lml.setTabs(new int[]{tab0, tab1, tab2});	// 3 列
		lml.setPadding(12);
		lml.setStart(55);
		LineLayout ll = new LineLayout();
		ll.setN(5);
		ll.setPadding(padding);
		// Five rows between y 45 and 105: rows 0 to 3 hold CC, AS, AP and HP from bottom to top,
		// and row 4 holds the level line.
		ll.setRange(45, 105);
		
		// 中间的数字背景
		dmask.setPosition(
				lml.at(0, 0), 
				ll.at(0));
		// Spans from the first column's left edge to the last column's right edge, and from row 0
		// up to row 3.
		dmask.setSize(lml.at(2, 1) - lml.at(0, 0), ll.at(3) - ll.at(0));
		
		int LastIdx = attrs.length - 1;
		for (int i = 0; i < attrs.length; ++i) {
			// Index i goes to row LastIdx - i, so attr0 sits beside HP in row 3 and attr3 sits
			// beside CC in row 0.
			attrs[i].setPosition(
					lml.at(0, 0.5f), 
					ll.at(LastIdx - i));
		}
		
		// 暴击
		CC.setAnchor(0, 0.5f);
		// Names are anchored on their left edge at the name column, and numbers on their right
		// edge at the value column's end, so the numbers are right-aligned.
		CC.setPosition(lml.at(1, 0), ll.at(0));
		CC_n.setAnchor(1, 0.5f);
		CC_n.setPosition(lml.at(2, 1), ll.at(0));
		// 攻速
		AS.setAnchor(0, 0.5f);
		AS.setPosition(lml.at(1, 0), ll.at(1));
		AS_n.setAnchor(1, 0.5f);
		AS_n.setPosition(lml.at(2, 1), ll.at(1));
		// 攻击
		AP.setAnchor(0, 0.5f);
		AP.setPosition(lml.at(1, 0), ll.at(2));
		AP_n.setAnchor(1, 0.5f);
		AP_n.setPosition(lml.at(2, 1), ll.at(2));
		// 生命
		HP.setAnchor(0, 0.5f);
		HP.setPosition(lml.at(1, 0), ll.at(3));
		HP_n.setAnchor(1, 0.5f);
		HP_n.setPosition(lml.at(2, 1), ll.at(3));
		// 等级
		lvN0.setAnchorX(0);
		lvN0.setPosition(lml.at(0, 0), ll.at(4));
		lvN1.setAnchorX(0);
		// With both anchors at x 0, the number starts right where the "Lv" image ends.
		lvN1.setPosition(lvN0.getX() + lvN0.getWidth(), ll.at(4));
		// 等级背景
		lvProgress0.setAnchor(1, 0.5f);
		lvProgress0.setPosition(lml.at(2, 1), 
				ll.at(4));
		lvProgress1.setAnchor(0, 0.5f);
		// The background is anchored at its right edge, so its left edge is x minus its width.
		// Starting the left-anchored foreground there makes the partial bar fill from the left.
		lvProgress1.setPosition(lvProgress0.getX() - lvProgress0.getWidth(), 
				lvProgress0.getY());

		// Actors draw in the order they are added, so the figure, added last, draws over
		// everything else.
		addActor(arthurName);
		
		addActor(lvN0);
		addActor(lvN1);
		
		addActor(HP);addActor(AP);addActor(AS);addActor(CC);
		addActor(HP_n); addActor(AP_n); addActor(AS_n); addActor(CC_n);
		
		addActor(lvProgress0);
		addActor(lvProgress1);
		
		for (ScalableAnchorActor attr : attrs) {
			addActor(attr);
		}
		addActor(profile);
	}
	
	int getHP() {
		return Helper.getHP(hr, hs);
	}
	int getAP() {
		return Helper.getAP(hr, hs);
	}
	int getAS() {
		return Helper.getDisplayAS(hr, hs);
	}
	int getCC() {
		return Helper.getCC(hr, hs);
	}
	
	public void playAttack() {
		profile.attack();
	}

	/**
	 * Only the four stat numbers and the figure are refreshed here.
	 */
	public void update() {
		int ap = getAP();
		int hp = getHP();
		int as = getAS();
		int cc = getCC();
		HP_n.setString("" + hp);
		AP_n.setString("" + ap);
		AS_n.setString("" + as);
		CC_n.setString(String.format(Locale.US, "%.1f%%", cc / 10f));
		profile.setSkin();
		playAttack();
	}
}
