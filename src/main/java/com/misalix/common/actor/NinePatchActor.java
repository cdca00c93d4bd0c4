package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.misalix.common.MyNinePatch;

/**
 * Draws a nine-patch stretched to the actor's size, anchored by the patch's anchor.
 */
public class NinePatchActor extends AnchorActor {
	private final MyNinePatch patch;

	public NinePatchActor(MyNinePatch patch) {
		this.patch = patch;
		// Copied once; later changes to the patch anchor are not followed.
		setAnchor(patch.getAnchorX(), patch.getAnchorY());
		// Starts at the patch's full size; setSize stretches it.
		setSize(patch.getTotalWidth(), patch.getTotalHeight());
	}

	@Override
	public void drawMe(SpriteBatch batch, float parentAlpha) {
		// Scale stretches the patch; rotation is not applied.
		float w = getWidth() * getScaleX(), h = getHeight() * getScaleY();
		patch.draw(batch, getX() - getAnchorX() * w, getY() - getAnchorY() * h, w, h);
	}
}
