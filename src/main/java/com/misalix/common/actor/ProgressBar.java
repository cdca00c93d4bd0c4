package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Background at full size, then the foreground cut to percent of its width, left-aligned and
 * centred vertically on the background.
 */
public class ProgressBar extends AnchorActor {
	private final TextureRegion bg, fg, part;

	public ProgressBar(TextureRegion background, TextureRegion foreground) {
		bg = background;
		fg = foreground;
		// Shares the foreground texture and starts empty, with width 0.
		part = new TextureRegion(fg, 0, 0, 0, fg.getRegionHeight());
		setSize(bg.getRegionWidth(), bg.getRegionHeight());
	}

	/** percent in 0..1 */
	public void setPercent(float percent) {
		// Rounded to whole pixels: 0.5 of 151 px gives 76.
		part.setRegionWidth(MathUtils.round(MathUtils.clamp(percent, 0, 1) * fg.getRegionWidth()));
	}

	@Override
	public void drawMe(SpriteBatch batch, float parentAlpha) {
		float sx = getScaleX(), sy = getScaleY();
		float w = getWidth() * sx, h = getHeight() * sy;
		float x = getX() - getAnchorX() * w, y = getY() - getAnchorY() * h;
		batch.draw(bg, x, y, w, h);
		float fh = part.getRegionHeight() * sy;
		// The foreground is not stretched to the background; only the actor scale applies.
		batch.draw(part, x, y + (h - fh) / 2, part.getRegionWidth() * sx, fh);
	}
}
