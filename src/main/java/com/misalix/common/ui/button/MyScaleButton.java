/*
 * Enlarges the button by its factor while pressed, then puts back the exact scale it had when the
 * press began.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Button that grows by its scale factor while pressed.
 */
public class MyScaleButton extends MyBaseButton {
	private float factor = 1.1f;
	private float sx, sy;

	public MyScaleButton(TextureRegion region) {
		super(region);
	}

	public MyScaleButton setScaleFactor(float factor) {
		this.factor = factor;
		return this;
	}

	@Override
	void press(boolean down) {
		// Compared with the old pressed flag, so a repeated press(true) does not grow the button
		// twice.
		if (down && !pressed) {
			sx = getScaleX();
			sy = getScaleY();
			setScale(sx * factor, sy * factor);
		} else if (!down && pressed) {
			setScale(sx, sy);
		}
		super.press(down);
	}
}
