package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.TextureString;

/**
 * A string drawn with TextureString glyphs, sized to the glyph run and scaled about its anchor.
 * Labels let touches through to what lies under them.
 */
public class TexStringActor extends AnchorActor {
	private final TextureString ts;
	private String str = "";

	public TexStringActor(TextureString ts) {
		this.ts = ts;
		setTouchable(Touchable.disabled);
	}

	public TexStringActor(TextureString ts, String str) {
		this(ts);
		setString(str);
	}

	public void setString(String str) {
		this.str = str;
		// The unscaled size; drawMe applies the scale.
		setSize(ts.getWidth(str), ts.getHeight(str));
	}

	@Override
	public void drawMe(SpriteBatch batch, float parentAlpha) {
		float sx = getScaleX(), sy = getScaleY();
		// The lower-left corner from the anchor and the scaled size; rotation is not applied.
		ts.draw(batch, str, getX() - getAnchorX() * getWidth() * sx,
				getY() - getAnchorY() * getHeight() * sy, sx, sy);
	}
}
