package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Text label in a BitmapFont, sized to the text bounds and drawn in the actor colour at the
 * actor scale about its anchor. Labels let touches through to what lies under them.
 */
public class FontActor extends AnchorActor {
	protected BitmapFont font;
	protected String str;

	public FontActor(BitmapFont font, String str) {
		this.font = font;
		// Not touchable, so taps reach the actors underneath.
		setTouchable(Touchable.disabled);
		setStr(str);
	}

	public void setStr(String str) {
		this.str = str;
		// The unscaled text size; drawFont applies the actor scale.
		TextBounds b = font.getBounds(str);
		setSize(b.width, b.height);
	}

	@Override
	public void drawMe(SpriteBatch batch, float parentAlpha) {
		drawFont(batch, parentAlpha);
	}

	public void drawFont(SpriteBatch batch, float parentAlpha) {
		float sx = getScaleX(), sy = getScaleY();
		// Nothing to draw at zero scale, and the font scale is left alone.
		if (sx == 0 || sy == 0)
			return;
		float fx = font.getScaleX(), fy = font.getScaleY();
		// The font may be shared by other actors, so its scale is restored below.
		font.setScale(fx * sx, fy * sy);
		// The batch colour already carries the actor tint and parentAlpha.
		font.setColor(batch.getColor());
		// BitmapFont draws down from the top of the text
		font.draw(batch, str, getX() - getAnchorX() * getWidth() * sx,
				getY() + (1 - getAnchorY()) * getHeight() * sy);
		font.setScale(fx, fy);
	}
}
