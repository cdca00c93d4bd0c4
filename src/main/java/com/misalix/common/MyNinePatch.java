/*
 * Pairs a NinePatch with an anchor that NinePatchActor copies once in its constructor, so changing
 * it later doesn't move actors already built.
 */
package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Nine-patch that carries the anchor a NinePatchActor takes over (default centre).
 */
public class MyNinePatch extends NinePatch {
	/**
	 * Fractions of width and height; anchorY has no setter.
	 */
	private float anchorX = 0.5f, anchorY = 0.5f;

	public MyNinePatch(TextureRegion r, int left, int right, int top, int bottom) {
		super(r, left, right, top, bottom);
	}

	public void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}
}
