package com.misalix.arthur.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;

/**
 * Shows itself while the game's AssetManager loads what is queued; once everything is loaded and
 * isReady(), calls switchScreen() once.
 */
public abstract class BaseLoadingScreen extends BaseScreen {
	protected AssetManager am;
	private boolean switched;

	public BaseLoadingScreen(BaseGame game) {
		super(game);
		// Taken before init() runs, so init may queue loads on am.
		am = game.getAssetManager();
		// Runs inside this constructor, before subclass constructors and field initialisers, so
		// init must not rely on subclass fields.
		init();
	}

	/** Builds the screen; called by the constructor. */
	public void init() {
	}

	public boolean isReady() {
		return true;
	}

	public abstract void switchScreen();

	@Override
	public void render(float delta) {
		super.render(delta);
		// am.update() is evaluated before isReady(), so loading keeps advancing each frame while
		// isReady() is false.
		if (!switched && am.update() && isReady()) {
			// Set first, so switchScreen runs only once.
			switched = true;
			switchScreen();
		}
	}
}
