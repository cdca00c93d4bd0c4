package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Horizontal three-patch: left and right ends keep their width, the middle stretches.
 */
public class Xpatch extends NinePatch {

	private Xpatch(TextureRegion r, int left, int right) {
		// Top and bottom are 0, so the whole height stretches with the patch.
		super(r, left, right, 0, 0);
	}

	public static Xpatch create(TextureRegion r, int left, int right) {
		return new Xpatch(r, left, right);
	}
}
