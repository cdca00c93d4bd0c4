/*
 * Draws a libGDX tiled map orthogonally, drawing map objects only when they are MyMapObject
 * instances with an actor attached, using the renderer's own sprite batch. Both render entry
 * points call MyAnimatedTiledMapTile.updateAnimationBaseTime before handing off to the superclass,
 * so that update runs ahead of any tile drawn in the pass.
 */
package com.misalix.common.tmx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

import java.util.Iterator;

public class MyOrthogonalTiledMapRenderer extends OrthogonalTiledMapRenderer {

	public MyOrthogonalTiledMapRenderer(TiledMap map) {
		super(map);
	}

	public MyOrthogonalTiledMapRenderer(TiledMap map, SpriteBatch batch) {
		super(map, batch);
	}

	public MyOrthogonalTiledMapRenderer(TiledMap map, float unitScale) {
		super(map, unitScale);
	}

	public MyOrthogonalTiledMapRenderer(TiledMap map, float unitScale, SpriteBatch batch) {
		super(map, unitScale, batch);
	}
	
	void dump(MapObject obj) {
		MapProperties props = obj.getProperties();
		Iterator<String> keys = props.getKeys();
		while(keys.hasNext()) {
			String key = keys.next();
			Object value = props.get(key);
		}		
	}
	
	 @Override
	 public void renderObject (MapObject object) {
		 // Any other MapObject type is skipped, so plain Tiled shapes draw nothing here.
		 if (object instanceof MyMapObject) {
			 MyMapObject mo = (MyMapObject)object;
			 // An object with no actor is skipped; drawing uses a parent alpha of 1.
			 if (mo.actor != null)
				 mo.actor.draw(spriteBatch, 1.0f);
		 }
	 }
	 
	 
	 @Override
	    public void render () {
	        // Placed before super.render so the update runs before any layer is drawn.
	        MyAnimatedTiledMapTile.updateAnimationBaseTime();
	        
	        super.render();
	        
	        
	    }	 
   
	 
	    @Override
	    public void render (int[] layers) {
	        // Same order as render(): the update comes before only the chosen layers are drawn.
	        MyAnimatedTiledMapTile.updateAnimationBaseTime();
	        super.render(layers);
	    } 
}
