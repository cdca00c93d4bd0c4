/*
 * Shows a loading background and a "loading" text animation that steps through three left-cropped
 * widths of the text and then the full text, repeating forever. isReady reports true once five
 * seconds have passed since the object was built. dispose unloads the atlas, if it is loaded,
 * before the base class cleans up.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;

public class StartGameLoadingScreen extends BaseLoadingScreen 
{
	public StartGameLoadingScreen(BaseGame game) 
	{
		super(game);
	}

	@Override
	public void init() 
	{
		super.init();
		
		short[] widths = {147, 158, 170};
		
		TextureAtlas ta = am.get("loadingGame.atlas", TextureAtlas.class);
		ScalableAnchorActor bg = new ScalableAnchorActor(ta.findRegion("loadingBg"));
		bg.setAnchor(0, 0);
		stage.addActor(bg);
		
		Array<TextureRegion> frames = new Array<TextureRegion>(4);
		TextureRegion text = ta.findRegion("loadingText");
		int height = text.getRegionHeight();
		TextureRegion sub;
		for(int i=0; i<widths.length; i++)
		{
			// Each frame keeps the region's full height and crops it from its left edge to the
			// given width.
			sub = new TextureRegion(text, 0, 0, widths[i], height);
			frames.add(sub);
		}
		frames.add(text);
		
		
		ScalableAnchorActor loading = new ScalableAnchorActor(null);
		loading.addAction(Actions.repeat(-1, new AnimateAction(1.0f, frames)));
		loading.setAnchor(0, 0);
		loading.setPosition(15, 9);
		stage.addActor(loading);
	}
	
	@Override
	public boolean isReady() 
	{
		return System.currentTimeMillis()-start >= 5000;
	}
	
	@Override
	public void switchScreen() 
	{
	}
	
	@Override
	public void dispose() 
	{
		// The check avoids unloading an atlas that is no longer loaded.
		if(am.isLoaded("loadingGame.atlas"))
			am.unload("loadingGame.atlas");
		super.dispose();
	}
	
	long start = System.currentTimeMillis();
}
