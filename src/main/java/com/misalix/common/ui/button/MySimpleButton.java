/*
 * Tints the button's drawing to 70% of the batch colour while pressed.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Button that is drawn darker while pressed.
 */
public class MySimpleButton extends MyBaseButton {

	public MySimpleButton(TextureRegion region) {
		super(region);
	}

	@Override
	public void drawMe(SpriteBatch batch, float parentAlpha) {
		if (pressed) {
			Color c = batch.getColor();
			// Scales each colour channel and keeps alpha, so white 1.0 is drawn as 0.7.
			batch.setColor(c.r * 0.7f, c.g * 0.7f, c.b * 0.7f, c.a);
		}
		super.drawMe(batch, parentAlpha);
	}
}
