/*
 * Shows a loading background with a looping bar animation, then calls the subclass's Switch on the
 * second rendered frame, after this screen has been drawn once. The atlas is loaded synchronously
 * in init and unloaded in dispose.
 */
package com.cytavex.words.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.old.MySprite;

public abstract class SimpleLoadingScreen extends BaseScreen
{
	private String atlas = "data/loadingLevel.atlas";
	private int frameCount = 0;

	public SimpleLoadingScreen(BaseGame game, float delayTime)
	{
		super(game);
		init();
	}

	public SimpleLoadingScreen(BaseGame game)
	{
		super(game);
		init();
	}

	public void init()
	{
		AssetManager am = Utils.getAssetManager();
		am.load(atlas, TextureAtlas.class);
		am.finishLoading();
		TextureAtlas ta = am.get(atlas);

		Array<TextureRegion> frames = new Array<TextureRegion>();
		TextureRegion loading = ta.findRegion("loading");
		frames.add(loading);
		// Four frames cycle: the whole region, then the same region at full height and 186, 200
		// and 215 pixels wide from its left edge.
		for (int width : new int[]
		{ 186, 200, 215 })
		{
			frames.add(new TextureRegion(loading, 0, 0, width,
				loading.getRegionHeight()));
		}

		MySprite bg = new MySprite(ta.findRegion("loadingBg"));
		MySprite loadActor = new MySprite(loading);

		loadActor.addAction(Actions.repeat(-1, new AnimateAction(1, frames)));

		stage.addActor(bg);
		stage.addActor(loadActor);

		loadActor.setAnchor(0, .5f);
		loadActor.setPosition(400 - loading.getRegionWidth() / 2, 240);
	}

	@Override
	public void render(float delta)
	{
		super.render(delta);
		// Garbage collection is requested once, right after the first frame has been drawn.
		if (frameCount == 0)
		{
			System.gc();
		}
		frameCount++;
		if (frameCount == 2)
		{
			Switch();
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		Utils.unload(atlas);
	}

	public abstract void Switch();
}
