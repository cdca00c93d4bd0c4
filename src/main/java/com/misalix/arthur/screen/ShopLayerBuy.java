/*
 * Six-slot purchase panel: layout builds a grid over the blackboard area, then adds a background,
 * icon, buy button and price label for each slot. While ads are still shown, it also adds ad-free
 * badges on slots 1 to 5. A button click plays a sound and passes the slot to invokeBuy, which
 * subclasses override to pick the goods id.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.misalix.common.GridHelper;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;

/**
 * 购买钻石的界面。
 */
public class ShopLayerBuy extends ShopLayerBase {
	/**
	 * Indexed by slot; entry 0 stays null because badges start at slot 1.
	 */
	ScalableAnchorActor[] adFreeLabel;
	MyBaseButton[] buyBtn;
	
	GridHelper grid = new GridHelper(); // 2 x 3 
	
	@Override
	public void layout() {
		super.layout();
		setupGrid();
		
		// Backgrounds are added in a pass of their own so they draw beneath every icon, button and
		// label.
		for (int i = 0; i < 6; i++) {
			addBg(i);
		}

		for (int i = 0; i < 6; i++) {
			addIcon(i);		
			addButton(i);
		}
		if(!MyDoodleGame.get().isAdFree()){
			adFreeLabel = new ScalableAnchorActor[6];
			for (int i = 1; i < 6; i++) {
				addAdFree(i);
			}
		}
		for (int i = 0; i < 6; i++) {
			addPrice(i);
		}
	}
	
	void setupGrid() {
		grid.setSize(3, 2);
		grid.setPadding(2, 2);
		// blackboard 背景矩形需要记录
		float x = blackboard.getX();
		float y = blackboard.getY();
		float w = blackboard.getWidth();
		float h = blackboard.getHeight();
		// The grid rect covers the blackboard's bounds, treating its position as the centre; the
		// borders leave 32 units at each side, 100 at the top and 42 at the bottom.
		grid.setRect(x - w/2, y - h/2, w, h);
		float bl = 32, br = bl;       // 用于放装饰的空间
		float bt = 100, bb = 42;
		grid.setBorder(bl, br, bt, bb);
		grid.setyDown(true);
	}
	
	float xAt(int idx) {
		// The slot index maps to a grid cell, with idx / 3 choosing the x cell and idx % 3 the y
		// cell: slot 4 gives x cell 1 and y cell 1, and slot 2 gives x cell 0 and y cell 2.
		return grid.xAt(idx / 3);
	}

	float yAt(int idx) {
		return grid.yAt(idx % 3);
	}

	void addBg(int idx) {
		TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
		ScalableAnchorActor bg = new ScalableAnchorActor(ta.findRegion("bg3"));
		bg.setPosition(xAt(idx), yAt(idx));
		addActor(bg);
	}

	@Override
	public String getTitle() {
		return "titleDiamond";
	}

	// 子类实现，返回对应图标的图片名字
	String getIconName(int idx) {
		return "iconDiamond" + idx;
	}

	public void removeAdFree(){
		// Removes each badge from the group and then drops the array, so a second call does
		// nothing.
		if(adFreeLabel != null){
			for(int i = 0; i < adFreeLabel.length; i++){
				if(adFreeLabel[i] != null){
					adFreeLabel[i].remove();
					adFreeLabel[i] = null;
				}
			}
			adFreeLabel = null;
		}
	}

	void addAdFree(int idx){
		// 图标
		TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
		ScalableAnchorActor actor = new ScalableAnchorActor(ta.findRegion("adFree"));
		
		float x = xAt(idx), y = yAt(idx);
		float xoff = -30, yoff = 25;
		
		actor.setPosition(x + xoff, y + yoff);
		addActor(actor);
		adFreeLabel[idx] = actor;
	}

	void addIcon(int idx) {
		// 图标
		TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
		ScalableAnchorActor actor = new ScalableAnchorActor(ta.findRegion(getIconName(idx)));
		
		float x = xAt(idx), y = yAt(idx);
		float xoff = -50, yoff = 0;
		
		actor.setPosition(x + xoff, y + yoff);
		addActor(actor);
	}

	void addButton(final int idx) {
		TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
		MyBaseButton button = new MyScaleButton(ta.findRegion("btnBUY")) {
			@Override
			public void onClick() {
				onClickBuy(idx);
			}
		}.setScaleFactor(1.05f);
		float x = xAt(idx), y = yAt(idx);
		float xoff = 40, yoff = -15;
		
		button.setPosition(x + xoff, y + yoff);
		addActor(button);
	}
	/**
	 * Display strings only, in slot order; the array must hold six entries to match the slot
	 * loops.
	 */
	private final String[] prices_ = {"$1.99", "$4.99", "$9.99", "$19.99", "$49.99", "$99.99"};

	String getPriceString(int idx) {
		return prices_[idx];
	}

	void addPrice(int idx) { 
		BitmapFont fnt = BitMapFontCenter.getNormalFont();
		FontActor label = new FontActor(fnt, getPriceString(idx));
		float x = xAt(idx), y = yAt(idx);
		float xoff = 40, yoff = 26;
	
		label.setPosition(x + xoff, y + yoff);

		label.setScale(0.6f);
		addActor(label);
	}

	void invokeBuy(int idx) {
		// Diamond goods use ids 6 to 11, which follow the coin ids that ShopLayerCoin passes.
		MyDoodleGame.buyGoods(idx + 6);
	}

	void onClickBuy(final int idx) {
		Audio.getInstance().playSound(0);
		invokeBuy(idx);
	}
}
