/*
 * Runs the revive offer after a level is lost: a 5-second countdown with a number image, a cancel
 * button and a buy button. Cancel or timeout calls the tile layer's onDie and removes the layer.
 * Buying costs 5 diamonds, saves, revives the hero and resumes the scene. If diamonds are short,
 * it pushes a shop screen, and the shared pauseTime flag stops the countdown until the shop's back
 * returns control. The back key is ignored, so the player must pick an option.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyAutoScaleButton;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

public class ReviveLayer extends BackKeyObject.BackKeyLayer {
	public static final String NAME = "ReviveLayer";

	ScalableAnchorActor mask;
	ScalableAnchorActor number;
	MyBaseButton cancel;
	MyBaseButton buy;
	AnchorActor failed;
	AnchorActor note;
	/**
	 * Seconds left; act lowers it each frame while pauseTime is false.
	 */
	float count = 5;
	/**
	 * Number currently shown. Starting at 0 makes the first act load the matching image.
	 */
	short idx = 0;
	boolean pauseTime = false;
	GameScene gs;
	TextureAtlas ta;
	MyBaseButton shop;

	public ReviveLayer(GameScene gs) {
		this.gs = gs;
		setName(NAME);
		initComponents();
		layout();
		// Runs on the first act after the layer goes live and returns true so the action is
		// removed, which reports the failed level exactly once.
		this.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				MyFlurry.onLevelFailed(glv());
				return true;
			}
		});
	}

	@Override
	public void onBack(BaseScreen bs) {
		// back key is ignored while the revive choice is shown
	}

	int glv() {
		return gs.getGlobalLevel();
	}

	void initComponents() {
		ta = Utils.getTextureAtlas("data/scene.atlas");
		cancel = new MyScaleButton(ta.findRegion("cancel")) {
			@Override
			public void onClick() {
				onCancel();
			}
		}.setScaleFactor(1.2f);
		buy = new MyAutoScaleButton(ta.findRegion("buyRevive")) {
			@Override
			public void onClick() {
				onRevive();
			}
		}.setScaleFactor(1.2f);
		number = new ScalableAnchorActor(ta.findRegion("reviveN5"));

		TextureRegion maskRegion = ta.findRegion("maskPlane");
		// Takes a 1×1 sub-region at offset (1, 1) of the mask image, then stretches it to 800×480
		// in layout.
		mask = new ScalableAnchorActor(new TextureRegion(maskRegion, 1, 1, 1, 1)) {
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Returning itself for any point blocks touches to the game below. Buttons are
				// added after the mask, so they are hit-tested first.
				return this;
			};
		};
		failed = new ScalableAnchorActor(ta.findRegion("failed"));
		note = new ScalableAnchorActor(ta.findRegion("revive"));
	}

	ShopScreen ss;

	ShopScreen getSS() {
		// Built on first use and reused afterwards, so each shop visit gets the same screen. Its
		// onBack returns here instead of leaving the shop normally, and its add-coin and
		// add-diamond actions do nothing.
		return (this.ss != null) ? this.ss : (this.ss = new ShopScreen(gs.getGame()) {
			@Override
			public void onBack(BaseScreen bs) {
				ReviveLayer.this.backFromShop();
			}

			@Override
			public void clickAddCoin() {
			};

			@Override
			public void clickAddDiamond() {
			};
		});
	}

	void layout() {
		final float W = 800;
		final float w2 = W / 2;

		final float y0 = 400;
		final float y1 = 320;
		final float y2 = 240;
		final float yBtn = 130;
		failed.setPosition(w2, y0);
		number.setPosition(w2, y1);
		note.setPosition(w2, y2);

		final float d = 65;
		// With d = 65, cancel is centred at x 335 and buy at x 465.
		cancel.setPosition(w2 - d, yBtn);
		buy.setPosition(w2 + d, yBtn);

		mask.setAnchor(0, 0);
		mask.setSize(W, 480);
		mask.setColor(Constants.maskColor);

		addActor(mask);
		addActor(cancel);
		addActor(buy);

		addActor(number);
		addActor(failed);
		addActor(note);
	}

	void onCancel() {
		gs.getTileLayer().onDie();
		remove();
	}

	void onRevive() {

		HeroStatus hs = MyDoodleGame.get().getHeroStatus();
		final int d = hs.getDiamond();
		// Set before branching: on success the layer is removed, and on the shop path the timer
		// stays frozen until backFromShop clears it.
		pauseTime = true; // no count down while buy or shop
		// Example: with 7 diamonds the player pays and keeps 2; with 4 the shop opens and nothing
		// is spent.
		if (d >= 5) {
			hs.addDiamond(-5);
			MyDoodleGame.get().saveHeroStatus(hs);
			// save changes to disk
			MyDoodleGame.get().saveSettings();
			revive();
			MyFlurry.onLevelRevived(glv());
		} else {
			switchToShop();
		}
	}

	void revive() {
		gs.getMariox().revive();
		gs.resumeLayer();
		remove();
	}

	// ---------------- shop stuff----------------------------
	void switchToShop() {
		ShopScreen.pushShop(getSS());
		getSS().switchPage(5);
	}

	void backFromShop() {
		getSS().restoreBaseScreen();
		// The countdown continues from where it stopped, not from 5.
		pauseTime = false;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (!pauseTime) {
			count -= delta;
			// Strictly below zero, so the timeout fires only after the last second has fully
			// passed.
			if (count < 0) {
				pauseTime = true; // not really needed; this object dies after this
				timeout();
			} else {
				// Rounding up shows 5 for the range 4.01 to 5 and 1 for 0.01 to 1, and the image
				// only changes when that whole number changes.
				int n = (int) Math.ceil(count);
				if (n != idx) {
					updateNumber(n);
				}
			}
		}
	}

	void updateNumber(int n) {
		idx = (short) n;
		// Needs regions named reviveN plus the number in the scene atlas for every value the
		// countdown can show.
		number.setTextureRegion(ta.findRegion("reviveN" + n));
	}

	private void timeout() {
		onCancel();
	}
}
