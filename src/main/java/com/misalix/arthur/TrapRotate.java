/*
 * A trap that spins about an anchor 13 pixels from one end of its texture, turning speed degrees
 * each second once setRotate starts the loop. Tall regions are given a -90 degree offset so they
 * are handled like wide ones. The 22-pixel-high box is never rotated itself; isTouched first makes
 * a cheap horizontal distance check, then passes the box, anchor and rotation to
 * Utils.isIntersect.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;

public class TrapRotate extends TrapMonster {
	Action rep = null;
	float speed;

	public TrapRotate(String avatar) {
		super(avatar);
	}
	@Override
	public void setTexture() {
		TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
		TextureRegion region = ta.findRegion(resourceName);
		float w = region.getRegionWidth();
		float h = region.getRegionHeight();
		if(w>h) {
			// A 130x26 region gets an x anchor of 0.1, so it pivots 13 pixels from its left end.
			float ax = 13/w;
			setAnchor(ax, 0.5F);
		}else {
			float ay = 13/h;
			setAnchor(0.5F, ay);
			setRotation(-90F);
		}
		setTextureRegion(region);
	}
	@Override
	public void setUV(int u, int v) {
		float x = (u+0.5F) * layer.getTileWidth();
		float y = (v+0.5F) * layer.getTileHeight();
		setPosition(x, y);
		r = new Rectangle();
		float w = getWidth();
		float h = 22;
		x -= w * getAnchorX();
		y -= h * getAnchorY();
		r.set(x, y, w, h);
	}
	
	public void setRotate(float initTheta, float speed) {
		float w = region.getRegionWidth();
		float h = region.getRegionHeight();
		if(w>h) {
			setRotation(initTheta);
		}else {
			setRotation(initTheta-90F);
		}
		
		this.speed = speed;
		rotate();
	}
	void rotate() {
		if(rep != null) {
			removeAction(rep);
		}
		rep = Actions.repeat(-1, Actions.rotateBy(this.speed, 1));
		addAction(rep);
	}
	@Override
	public boolean isTouched(MarioX m) {
		float x = getX();
		float w = getWidth();
		float h = getHeight();
		float x1 = x - w - h;
		float x2 = x + w + h;
		Rectangle mr = m.getBoundingBox();
		if(mr.x+mr.width <= x1 || mr.x >= x2)
			return false;
		return Utils.isIntersect(m.getBoundingBox(), r, getAnchorX(), getAnchorY(), getRotation());
	}
	
}
