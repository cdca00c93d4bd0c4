package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.action.SettableProtocol;

/**
 * Image actor: draws its region at its size, scaled and rotated about the anchor. With no
 * region it draws nothing (an AnimateAction may supply frames).
 */
public class ScalableAnchorActor extends AnchorActor implements SettableProtocol {
	protected TextureRegion region;
	private boolean flipX, flipY;

	public ScalableAnchorActor(TextureRegion region) {
		setTextureRegion(region);
	}

	/** Also sizes the actor to the region. */
	public void setTextureRegion(TextureRegion region) {
		this.region = region;
		// A null region keeps the old size.
		if (region != null)
			setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	public TextureRegion getTextureRegion() {
		return region;
	}

	/** The region is shown mirrored when set, whatever the region's own flip. */
	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlip(boolean flipX, boolean flipY) {
		this.flipX = flipX;
		this.flipY = flipY;
	}

	@Override
	public void drawMe(SpriteBatch batch, float parentAlpha) {
		if (region == null)
			return;
		float w = getWidth(), h = getHeight();
		float ax = getAnchorX() * w, ay = getAnchorY() * h;
		// True only where the wanted flip differs from the region's own, so flip() toggles just
		// those axes.
		boolean fx = flipX != region.isFlipX(), fy = flipY != region.isFlipY();
		// The region may be shared, so it is flipped back after drawing.
		region.flip(fx, fy);
		// Scale and rotation turn about the anchor plus the actor's origin.
		batch.draw(region, getX() - ax, getY() - ay, ax + getOriginX(), ay + getOriginY(), w, h,
				getScaleX(), getScaleY(), getRotation());
		region.flip(fx, fy);
	}
}
