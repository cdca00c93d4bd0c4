/*
 * Lazily loads the shadowed bitmap font through the base game's asset manager on first request,
 * sets linear filtering on its texture, and afterwards returns the same cached instance.
 */
package com.misalix.common.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.Utils;

public class BitMapFontCenter {
	private static BitmapFont bf;	
	
	public static BitmapFont getNormalFont() {
		if (bf == null) {				
			AssetManager am = Utils.getBaseGame().getAssetManager();
			am.load("data/fontShadow.fnt", BitmapFont.class);
			// finishLoading blocks until the queue is empty, so get on the next line finds the
			// font loaded.
			am.finishLoading();
			bf = am.get("data/fontShadow.fnt", BitmapFont.class);
			bf.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return bf;
	}
}
