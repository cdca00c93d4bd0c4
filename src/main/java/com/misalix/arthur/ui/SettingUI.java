/*
 * Builds the settings dialog over the 800×480 screen. It has a blackboard panel, music, sound and
 * notification toggles, a credits button and a close button. It reads the shared Settings object,
 * flips its flags on toggle, tells Audio or the game about the change, and saves at once. The
 * option controls live in optionLayer and the credits in creditLayer. The two layers are swapped
 * in and out while the panel, title backdrop and close button stay in place. Tapping outside the
 * panel, the close button, or the back key all end in onBack, which removes the dialog.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.data.Settings;
import com.misalix.common.BaseScreen;
import com.misalix.common.LineLayout;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;

public class SettingUI extends BackKeyObject.BackKeyLayer {

	ScalableAnchorActor bg;
	ScalableAnchorActor titleBg;
	ScalableAnchorActor titleOption;
	ScalableAnchorActor titleCredit;
	MyBaseButton mask;

	AnchorActor music;
	MyBaseButton musicBtn;
	AnchorActor sound;
	MyBaseButton soundBtn;
	AnchorActor notify;
	MyBaseButton notifyBtn;
	MyBaseButton credit;
	MyBaseButton close;

	Settings settings;

	TextureRegion off;
	TextureRegion on;
	TextureRegion dmask;
	/**
	 * Created here instead of in initComponents, because layout fills it and onCredit or
	 * backCredits swap it with creditLayer.
	 */
	LayerGroup optionLayer = new LayerGroup();
	LayerGroup creditLayer;

	public SettingUI() {
		initComponents();
		layout();
	}

	void initComponents() {
		TextureAtlas ta = Utils.getTextureAtlas("data/mainMenu.atlas");
		TextureAtlas tas = Utils.getTextureAtlas("data/shop.atlas");
		on = ta.findRegion("slideOn");
		off = ta.findRegion("slideOff");

		bg = new ScalableAnchorActor(tas.findRegion("blackboard"));
		titleOption = new ScalableAnchorActor(ta.findRegion("titleOptions"));
		titleBg = new ScalableAnchorActor(tas.findRegion("blackboardTitle"));

		music = new ScalableAnchorActor(ta.findRegion("settingMusic"));
		sound = new ScalableAnchorActor(ta.findRegion("settingSound"));
		notify = new ScalableAnchorActor(ta.findRegion("settingNotification"));
		close = new MySimpleButton(ta.findRegion("closeBtn")) {
			@Override
			public void onClick() {
				onClose();
			}
		};

		// Starts with the off image. setupSwitches then replaces it from the saved settings, so
		// every toggle is created before it runs.
		musicBtn = new MySimpleButton(off) {
			@Override
			public void onClick() {
				switchMusic();
			}
		};

		soundBtn = new MySimpleButton(off) {
			@Override
			public void onClick() {
				switchSound();
			}
		};

		notifyBtn = new MySimpleButton(off) {
			@Override
			public void onClick() {
				switchNotify();
			}
		};
		credit = new MyScaleButton(ta.findRegion("creditsBtn")) {
			@Override
			public void onClick() {
				onCredit();
			}
		};
		dmask = tas.findRegion("maskPlane1");
		mask = new MySimpleButton(dmask) {
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Returning itself for any point makes taps anywhere not taken by later-added
				// actors close the dialog through touchMask.
				return this;
			}

			@Override
			public void onClick() {
				touchMask();
			}
		};

		// Must run after the toggle buttons exist, because it sets their images.
		setupSwitches();
		initCredit();
	}

	void setupSwitches() {
		settings = MyDoodleGame.get().getSettings();
		TextureRegion tr;
		tr = settings.musicOff ? off : on;
		musicBtn.setTextureRegion(tr);

		tr = settings.sfxOff ? off : on;
		soundBtn.setTextureRegion(tr);

		tr = settings.nofityOff ? off : on;
		notifyBtn.setTextureRegion(tr);

	}

	void initCredit() {
		BitmapFont fnt = BitMapFontCenter.getNormalFont();
		creditLayer = new LayerGroup();
		TextureAtlas ta = Utils.getTextureAtlas("data/mainMenu.atlas");
		MyBaseButton back = new MyScaleButton(ta.findRegion("back")) {
			@Override
			public void onClick() {
				backCredits();
			}
		};
		titleCredit = new ScalableAnchorActor(ta.findRegion("titleCredits"));
		back.setPosition(60, 437);
		titleCredit.setPosition(400, 445);
		creditLayer.addActor(back);
		creditLayer.addActor(titleCredit);
		// Roles and names are paired by index, and the loop count comes from roles, so names needs
		// at least as many entries.
		String roles[] = { "Product Manager", "Artist", "Engineer", "Quality Assurance" };
		String names[] = { "Pat", "Robin Doe", "Sam", "Chris" };

		// RGB colour from hex bytes, applied only to the role lines; names keep the default
		// colour.
		final float r = 0x89 / 255f;
		final float g = 0x4a / 255f;
		final float b = 0x1f / 255f;
		final LineLayout lly = new LineLayout();
		final int N = roles.length;
		lly.setN(N);
		// Spreads 4 rows over y 100 to 310.
		lly.setRange(100, 310);

		final float xx = 400;
		for (int i = 0; i < N; i++) {
			// The index is reversed, so roles[0] uses row 3 and roles[3] uses row 0.
			float yy = lly.at(N - 1 - i);
			FontActor fa = new FontActor(fnt, roles[i]);
			fa.setColor(r, g, b, 1);
			fa.setPosition(xx, yy);
			fa.setScale(1);
			creditLayer.addActor(fa);
			final float nameDy = -40;
			fa = new FontActor(fnt, names[i]);
			// Each name sits 40 units below its role line and is drawn at 0.9 scale.
			fa.setPosition(xx, yy + nameDy);
			fa.setScale(0.9f);
			creditLayer.addActor(fa);
		}
	}

	void layout() {
		float W = 800, H = 480;
		mask.setAnchor(0, 0);
		mask.setSize(W, H);
		mask.setColor(Constants.maskColor);

		// A touchable panel added after the mask is hit first, so taps on the board do not reach
		// the mask and close the dialog.
		bg.setTouchable(Touchable.enabled);
		bg.setPosition(W / 2, H / 2);
		// The panel is centred at (400, 240), so the title backdrop sits at y 435 and the title
		// text at y 445.
		titleBg.setPosition(bg.getX(), bg.getY() + 195);
		titleOption.setPosition(titleBg.getX(), titleBg.getY() + 10);

		close.setPosition(615, 430);

		// The rows sit at y 340, 275 and 210, with labels left-anchored at x 230 and switches at x
		// 500. The credits button sits one more row down, at y 145.
		float x0 = 230, y0 = 340, dx = 270, dy = -65;

		float x = x0;
		float y = y0;
		music.setAnchorX(0);
		music.setPosition(x0, y0);
		sound.setAnchorX(0);
		sound.setPosition(x0, y + dy);
		notify.setAnchorX(0);

		notify.setPosition(x0, y0 + dy + dy);

		musicBtn.setPosition(x + dx, y0);
		soundBtn.setPosition(x + dx, y0 + dy);
		notifyBtn.setPosition(x + dx, y0 + dy + dy);

		credit.setPosition(W / 2, y0 + dy + dy + dy);
		// Order sets drawing and hit-testing. The mask is first, so it sits below everything and
		// only catches touches nothing else takes.
		addActor(mask);
		addActor(bg);
		addActor(titleBg);
		addActor(close);
		optionLayer.addActor(titleOption);
		optionLayer.addActor(musicBtn);
		optionLayer.addActor(soundBtn);
		optionLayer.addActor(notifyBtn);
		optionLayer.addActor(credit);

		optionLayer.addActor(music);
		optionLayer.addActor(sound);
		optionLayer.addActor(notify);

		addActor(optionLayer);
	}

	void touchMask() {
		BaseScreen bs = Utils.getBaseGame().getBaseScreen();
		onBack(bs);
		remove();
	}

	void switchMusic() {
		Audio.getInstance().playSound(0);
		boolean oldOff = settings.musicOff;
		// The image shows the new state: if music was off, it now shows on.
		TextureRegion region = oldOff ? on : off;
		musicBtn.setTextureRegion(region);
		settings.musicOff = !oldOff;
		// Passing the old off flag equals passing whether music is now on. Example: musicOff true
		// becomes false, and the call gets true.
		Audio.getInstance().onSwitchMusic(oldOff);
		MyDoodleGame.get().saveSettings();
	}

	void switchSound() {
		Audio.getInstance().playSound(0);
		boolean oldOff = settings.sfxOff;
		TextureRegion region = oldOff ? on : off;
		soundBtn.setTextureRegion(region);
		settings.sfxOff = !oldOff;
		Audio.getInstance().onSwitchSound(oldOff);
		MyDoodleGame.get().saveSettings();
	}

	void switchNotify() {
		Audio.getInstance().playSound(0);
		boolean oldOff = settings.nofityOff;
		TextureRegion tr;
		tr = oldOff ? on : off;
		notifyBtn.setTextureRegion(tr);
		settings.nofityOff = !oldOff;
		// Passes whether notifications are now enabled, which matches the music and sound calls
		// even though it reads the new flag.
		MyDoodleGame.get().onSwitchNotification(!settings.nofityOff);
		MyDoodleGame.get().saveSettings();
	}

	// --------------------- button click ---------------------
	void onCredit() {
		// Only the option controls leave; the panel, title backdrop and close button stay for the
		// credits view.
		optionLayer.remove();
		addActor(creditLayer);
	}

	void backCredits() {
		creditLayer.remove();
		addActor(optionLayer);
	}

	void onClose() {
		BaseScreen bs = Utils.getBaseGame().getBaseScreen();
		onBack(bs);
	}

	// --------------------- backkey handler ---------------------
	@Override
	public void onBack(BaseScreen bs) {
		super.onBack(bs);
		remove();
	}
}
