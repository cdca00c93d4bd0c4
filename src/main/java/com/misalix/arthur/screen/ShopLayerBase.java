/*
 * Base shop panel: a scene2d group that holds a blackboard background, a title plate and a title
 * image, all from the shop atlas. Subclasses choose the title region through getTitle and extend
 * layout to add their own actors.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;

public class ShopLayerBase extends Group {
	ScalableAnchorActor blackboard;
	ScalableAnchorActor title;
	ScalableAnchorActor titleBg;

	public void init() {
		TextureAtlas ta = getTa();
		blackboard = new ScalableAnchorActor(ta.findRegion("blackboard"));
		titleBg = new ScalableAnchorActor(ta.findRegion("blackboardTitle"));
		title = new ScalableAnchorActor(ta.findRegion(getTitle()));
	}

	public String getTitle() {
		return "";
	}

	public TextureAtlas getTa() {
		return Utils.getTextureAtlas("data/shop.atlas");
	}

	public void layout() {
		blackboard.setPosition(545, 240);
		// The title plate sits 195 units above the blackboard and the title 13 units above the
		// plate; adding them in this order draws the title on top.
		titleBg.setPosition(blackboard.getX(), blackboard.getY() + 195);
		title.setPosition(titleBg.getX(), titleBg.getY() + 13);

		addActor(blackboard);
		addActor(titleBg);
		addActor(title);
	}

	
	/**
	 * init must come before layout, which positions and adds the actors it creates.
	 */
	public ShopLayerBase setup() {
		init();
		layout();
		return this;
	}
}
