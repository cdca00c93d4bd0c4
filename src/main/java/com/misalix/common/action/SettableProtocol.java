package com.misalix.common.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * An actor that can show a frame; AnimateAction writes its frames through it.
 */
public interface SettableProtocol {
	/**
	 * The region may be AnimateAction's reused mirrored copy, so its contents can change after the
	 * call.
	 */
	void setTextureRegion(TextureRegion region);
}
