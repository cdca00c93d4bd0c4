package com.misalix.common;

import com.cytavex.words.common.SimpleLoadingScreen;

/**
 * An in-between screen: the old screen is disposed when it is shown, then Switch() builds the
 * next one (on its second frame).
 */
public abstract class ScreenSwitcher extends SimpleLoadingScreen {
	/**
	 * Adds nothing of its own; the behaviour comes from SimpleLoadingScreen.
	 */
	public ScreenSwitcher(BaseGame game) {
		super(game);
	}
}
