/*
 * Shows tutorial text images on the stage as the map scrolls. Each shown image pulses its alpha
 * between 0.5 and 1 and is removed after 1.5 seconds.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;

public class Tutorial {
	TextureRegion[] text;
	TextureRegion mask;
	int[] triggerX = {0, 1, 1136, 1328};
	int toTrigger = 0;
	MyTmxLayer tmxLayer;
	Stage stage;

	public Tutorial(MyTmxLayer tmx) {
		this.tmxLayer = tmx;
		this.stage = tmx.scene.getStage();
		init();
	}
	void init() {
		final String atlas = "data/tutorial.atlas";
		Utils.load(atlas, TextureAtlas.class);
		Utils.finishLoading();
		TextureAtlas ta = Utils.getTextureAtlas(atlas);
		text = new TextureRegion[4];
		for(int i = 0; i < text.length; i++) {
			text[i] = ta.findRegion("tut"+i);
		}
		
		mask = Utils.getTextureAtlas("data/shop.atlas").findRegion("maskPlane1");
	}
	
	public void onMapX(float x) {
		int xx = (int)x;
		// Fires at most one trigger per call, in order: x=2 fires trigger 0 on one call and
		// trigger 1 on the next, and trigger 2 waits until x is above 1136.
		if(toTrigger < triggerX.length && triggerX[toTrigger] < xx) {
			invoke(toTrigger++);
		}
	}
	
	private void invoke(int i) {
		if(i < 0 || i >= text.length)
			return;
		ScalableAnchorActor t = new ScalableAnchorActor(text[i]);
		// Odd entries are placed 80 pixels higher than even ones.
		t.setPosition(400, ((i&1)*80)+300);
		float tt = 0.6F;
		t.addAction(Actions.repeat(-1, 
				Actions.sequence(
						Actions.alpha(0.5F, tt),
						Actions.alpha(1.0F, tt)
						)
				));
		t.addAction(Actions.delay(1.5F, Actions.removeActor()));
		stage.addActor(t);
	}
	
	
}
