package com.misalix.common.old;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.actor.ScalableAnchorActor;

/**
 * Legacy image actor: a ScalableAnchorActor anchored at its lower-left corner.
 */
public class MySprite extends ScalableAnchorActor {

	public MySprite(TextureRegion region) {
		super(region);
		// Anchor 0,0 makes (x, y) the lower-left corner, as for a plain Actor.
		setAnchor(0, 0);
	}
}
