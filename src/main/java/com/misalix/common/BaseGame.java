package com.misalix.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;

/**
 * The game: one AssetManager and the current BaseScreen.
 * setScreen only records the next screen; switchScreen(), run at the start of the next frame,
 * hides the old screen, shows the new one and disposes the old one. So a screen may call
 * setScreen from its own input and action handlers.
 */
public abstract class BaseGame extends Game {
	protected AssetManager assetManager;
	private BaseScreen next;

	@Override
	public void create() {
		assetManager = new AssetManager();
		// Utils' static helpers work only after this line.
		Utils.game = this;
		// BACK no longer leaves the app; screens read it through InputUtils.
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void setScreen(Screen screen) {
		// Anything that is not a BaseScreen fails here with a ClassCastException.
		next = (BaseScreen) screen;
	}

	/** Makes the screen given to setScreen current, if any. */
	public void switchScreen() {
		if (next == null)
			return;
		BaseScreen old = getBaseScreen(), s = next;
		// Cleared before the switch, so a setScreen made from the new screen's show() waits for
		// the next frame.
		next = null;
		super.setScreen(s);
		// Setting the current screen again must not dispose it.
		if (old != null && old != s)
			old.dispose();
	}

	/** Shows bs at once without disposing the current screen, which is returned. */
	public BaseScreen replaceScreen(BaseScreen bs) {
		BaseScreen old = getBaseScreen();
		// Game.setScreen hides the old screen and shows bs; the caller owns the old one.
		super.setScreen(bs);
		return old;
	}

	public BaseScreen getBaseScreen() {
		return (BaseScreen) getScreen();
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	@Override
	public void render() {
		// Switching before render lets the new screen draw in this same frame.
		switchScreen();
		super.render();
	}

	@Override
	public void dispose() {
		BaseScreen s = getBaseScreen();
		// Game.dispose only hides the screen; disposing it is done here.
		super.dispose();
		if (s != null)
			s.dispose();
		// Last, so screens are released before the assets they use.
		assetManager.dispose();
	}
}
