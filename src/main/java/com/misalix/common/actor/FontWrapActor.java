package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Multi-line text ('\n' separated). Its size after setStr is the text bounds at the actor's
 * current scale, so set the scale first.
 */
public class FontWrapActor extends FontActor {

	public FontWrapActor(BitmapFont font) {
		super(font, "");
	}

	@Override
	public void setStr(String str) {
		this.str = str;
		// Measured at the actor scale, so the size set here is already scaled.
		float fx = font.getScaleX(), fy = font.getScaleY();
		font.setScale(fx * getScaleX(), fy * getScaleY());
		TextBounds b = font.getMultiLineBounds(str);
		setSize(b.width, b.height);
		// Restored because the font may be shared.
		font.setScale(fx, fy);
	}

	@Override
	public void drawFont(SpriteBatch batch, float parentAlpha) {
		float sx = getScaleX(), sy = getScaleY();
		if (sx == 0 || sy == 0)
			return;
		float fx = font.getScaleX(), fy = font.getScaleY();
		font.setScale(fx * sx, fy * sy);
		font.setColor(batch.getColor());
		// getWidth and getHeight already include the scale from setStr, so they are not multiplied
		// again.
		font.drawMultiLine(batch, str, getX() - getAnchorX() * getWidth(),
				getY() + (1 - getAnchorY()) * getHeight());
		font.setScale(fx, fy);
	}
}
