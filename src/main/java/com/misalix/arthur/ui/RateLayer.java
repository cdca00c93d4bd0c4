/*
 * Shows a modal rate prompt over the 800×480 screen with a star image, message, OK button and
 * close button. The constructor must load the rate atlas synchronously before building actors from
 * it, then position and add them. OK calls DoodleGame.rate and then closes. Every closing path
 * goes through onBack, which calls setRate when a start server time exists, then removes the layer
 * and unloads its atlas.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.arthur.AdPolicy;
import com.misalix.arthur.data.Constants;
import com.misalix.common.BaseScreen;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.DoodleGame;

public class RateLayer extends BackKeyObject.BackKeyLayer {
	NinePatchActor bg;
	NinePatchActor bg1;
	MyBaseButton ok;
	MyBaseButton close;
	ScalableAnchorActor fiveStars;
	AnchorActor msg;
	AnchorActor mask;

	public RateLayer() {
		load();
		initComponents();
		layout();
	}

	void load() {
		// The shop atlas used in initComponents is not loaded here, so it must already be loaded
		// elsewhere.
		Utils.load("data/rate.atlas", TextureAtlas.class);
		// Blocks until the atlas is ready, because initComponents reads regions from it right
		// after.
		Utils.finishLoading();
	}

	void unload() {
		Utils.unload("data/rate.atlas");
	}

	/**
	 * Example: not rated, glv 3, no ad due and start server time 12 gives true; glv 0, an ad due,
	 * or a time of 0 gives false.
	 */
	public static boolean shouldShowRate(int glv) {
		boolean yes = false;
		boolean rated = DoodleGame.hasRated();
		if (!rated) {
			boolean shouldShowAd = AdPolicy.shouldShowAd();
			yes = glv >= 1 && !shouldShowAd && DoodleGame.getStartedServerTime() > 0;
		}
		return yes;
	}

	void initComponents() {
		TextureAtlas ta = Utils.getTextureAtlas("data/rate.atlas");
		TextureAtlas tas = Utils.getTextureAtlas("data/shop.atlas");
		// Returning itself for any point makes the full-screen mask swallow touches that the
		// later-added actors do not take.
		mask = new ScalableAnchorActor(tas.findRegion("maskPlane1")) {
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				return this;
			}
		};
		ok = new MyScaleButton(ta.findRegion("btnOK")) {
			@Override
			public void onClick() {
				RateLayer.this.rate();
			}
		};
		close = new MySimpleButton(ta.findRegion("closeBtn")) {
			@Override
			public void onClick() {
				RateLayer.this.close();
			}
		};
		msg = new ScalableAnchorActor(ta.findRegion("rateMsg"));
		fiveStars = new ScalableAnchorActor(ta.findRegion("fiveStars"));
		bg = new NinePatchActor(new MyNinePatch(ta.findRegion("box"), 10, 10, 10, 10));
		bg1 = new NinePatchActor(new MyNinePatch(ta.findRegion("bg1"), 12, 12, 12, 12));

		// The nine-patch borders (10 and 12 pixels) stay fixed while the centres stretch to these
		// sizes.
		bg.setSize(441, 159);
		bg1.setSize(419, 115);
	}

	void layout() {
		final float w = 800;
		final float h = 480;
		final float cx = w / 2;
		final float cy = h / 2;

		mask.setSize(w, h);
		mask.setAnchor(0, 0);
		mask.setColor(Constants.maskColor);

		bg.setPosition(cx, cy);
		bg1.setPosition(cx, cy);

		final float y0 = 38;
		final float y1 = 7;
		final float y2 = -30;

		// With the centre at (400, 240), the message, stars and OK sit at y 278, 247 and 210.
		msg.setPosition(cx, cy + y0);

		fiveStars.setPosition(cx, cy + y1);

		ok.setPosition(cx, cy + y2);

		final float x = 620;
		final float y = 320;

		close.setPosition(x, y);

		addActor(mask);
		addActor(bg);
		addActor(bg1);
		addActor(fiveStars);
		addActor(ok);
		addActor(close);
		// Added last so the message draws above the panels and buttons.
		addActor(msg);
	}

	void rate() {
		DoodleGame.rate();
		close();
	}

	void close() {
		BaseScreen bs = Utils.getBaseGame().getBaseScreen();
		onBack(bs);
	}

	@Override
	public void onBack(BaseScreen bs) {
		// This also runs when the user only closes the prompt, so dismissing it marks it as
		// handled just like rating.
		if (DoodleGame.getStartedServerTime() > 0) {
			DoodleGame.setRate();
		}
		super.onBack(bs);
		remove();
		// Unloading after removal keeps the atlas alive while the actors that use it are still on
		// stage.
		unload();
	}
}
