/*
 * Shared game constants: asset paths for fonts and texture atlases, scene and level counts, tile
 * gid values read from TMX maps, trap type codes, third-person camera height and distance, overlay
 * mask colours and top-bar layout values. Every member is static, so it is read straight from the
 * class without an instance.
 */
package com.misalix.arthur.data;

import com.badlogic.gdx.graphics.Color;

/**
 * 游戏中使用的常量（主要是宏类下的）
 * 后面游戏资源请全部大写
 */
public class Constants {
	public static final String fnt1 = "data/font.fnt";
	public static final String fntShadow = "data/fontShadow.fnt";
	public static final String mainAtlas = "data/scene.atlas";
	public static final String heroAtlas = "data/hero.atlas";
	public static final String monsterAtlas = "data/monsterSet.atlas";
	
	public static final String S1atlas = "data/screen1.atlas";
	public static final String S2atlas = "data/screen2.atlas";
	public static final String S3atlas = "data/screen3.atlas";
	public static final String S4atlas = "data/screen4.atlas";
	public static final String S5atlas = "data/screen5.atlas";

	public static final String boss1 = "data/boss1.atlas";
	public static final String boss2 = "data/boss2.atlas";
	public static final String boss3 = "data/boss3.atlas";
	public static final String boss4 = "data/boss4.atlas";
	public static final String boss5 = "data/boss5.atlas";
	
	public static final String selectScene = "data/selectScene.atlas";
	public static final String shop = "data/shop.atlas";
	public static final String limitSale = "data/limitSale.atlas";

	/**
	 * An alias of shop, so UI images come from the same atlas file as the shop.
	 */
	public static final String uiAtlas = shop;

	public static final String dailyPrefix = "data/daily";
	public static final String dailyAtlas = "data/daily.atlas";
	public static final String rateAtlas = "data/rate.atlas";

    public static final String mainMenu = "data/mainMenu.atlas";

	/**
	 * FigureLayer clamps its scene number to 1..NR_SCENE and reflectively calls NewFigurePages
	 * plus that number. Raising this value therefore needs a matching factory method there.
	 */
	public static final short NR_SCENE = 10;
	public static final short LEVEL_PER_SCENE = 10;
	public static final short LEVEL_PER_BOSS = 20;
	public static final short GoalGid = 8;
	public static final int EventMonster = 1;

	/** 从tmx 获取的 gid 编号*/
	public static final int Mgid = 0x00000004;
	/** 从tmx 获取的 事件gid 编号*/
	public static final int EVgid = 0x0000000B;

/**
 * 陷阱类型
 */
	public static final short trapStatic = 5;
	public static final short trapPeriod = 6;
	public static final short trapRotate = 7;

	/**@purpose Boss层*/
	public static final  short BossGid =9;

	/**
	 * @purpose 第三视角-视角高度(从左下角算起)
	 */
	public static final short D3Y = 120;

	/**
	 * @purpose 第三视角-视角距离
	 */
	public static final short D3Dist = 240;

	/**
	 * These are not final and Color is mutable, so any code that calls set on them changes the
	 * colour for every user.
	 */
	public static Color maskColor = new Color(0.1f, 0.1f, 0.1f, 0.76f);
	public static Color maskColor2 = new Color(0.1f, 0.1f, 0.1f, 0.8f);

    public static final short topDist = 60;
    public static final short topY = 437;
}
