package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Actor whose (x, y) is its anchor point, given as a fraction of width and height (default
 * centre). Local coordinates, and so scale and rotation, are relative to the anchor.
 */
public abstract class AnchorActor extends Actor {
	private float anchorX = 0.5f, anchorY = 0.5f;

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}

	public void setAnchorY(float anchorY) {
		this.anchorY = anchorY;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	/** Tints the batch with the actor colour, then draws the content. */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		Color c = getColor();
		// Folding parentAlpha in here means drawMe implementations get the tint without doing
		// anything.
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		drawMe(batch, parentAlpha);
	}

	/** Draws the content with the batch colour as it is. */
	public abstract void drawMe(SpriteBatch batch, float parentAlpha);

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Same rule as Actor.hit: only touchable actors are hit during touch handling.
		if (touchable && getTouchable() != Touchable.enabled)
			return null;
		// The local origin is the anchor: width 100 with anchorX 0.5 hits for x in [-50, 50).
		float x0 = -anchorX * getWidth(), y0 = -anchorY * getHeight();
		// The right and top edges are excluded.
		return x >= x0 && x < x0 + getWidth() && y >= y0 && y < y0 + getHeight() ? this : null;
	}
}
