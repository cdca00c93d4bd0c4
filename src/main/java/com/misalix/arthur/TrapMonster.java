/*
 * A trap actor placed on one tile of a MyTmxLayer, drawn from the scene atlas region named by its
 * avatar. init must run before act or draw, because setUV and inScene read the layer. setUV builds
 * the bounding box once, and isTouched tests it against the hero's box; subclasses override
 * setTexture, setUV and getBoundingBox to change shape and motion. Contact damage is set with
 * setTouchPower, while attack power is always 0 and isHurt always returns false.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.misalix.arthur.I.Attackable;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;

public class TrapMonster extends ScalableAnchorActor implements Attackable {
	short u, v;
	public String resourceName;
	protected Rectangle r;
	MyTmxLayer layer;
	public int damage;
	
	public TrapMonster(String avatar) {
		super(null);
		setAvatar(avatar);
		setTexture();
	}

	public void setAvatar(String avatar) {
		this.resourceName = avatar;
	}

	public String getAvatar() {
		return resourceName;
	}
	
	public void setTexture() {
		TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
		TextureRegion region = ta.findRegion(resourceName);
		setTextureRegion(region);
	}
	
	public void init(MyTmxLayer layer, int u, int v) {
		this.layer = layer;
		this.u = (short)u;
		this.v = (short)v;
		setUV(u, v);
	}
	public void setUV(int u, int v) {
		setAnchor(0.5F, 0);
		// The anchor is at the bottom centre, so the trap is centred in tile u and rests on row
		// v's bottom edge; the box spans the full width but only the lower half of the height.
		float x = (u+0.5F) * layer.getTileWidth();
		float y = v * layer.getTileHeight();
		setPosition(x, y);
		r = new Rectangle();
		float w = getWidth();
		float h = getHeight();
		r.set(getX() - 0.5f*w, getY(), w, h/2);
	}
	
	public boolean isHurt(Rectangle attackBox) {
		return false;
	}
	public void onDie() {	
	}
	
	public Rectangle getBoundingBox() {
		return r;
	}
	
	public void setTouchPower(int damage) {
		this.damage = damage;
	}
	
	@Override
	public int getTouchPower() {
		return damage;
	}
	@Override
	public int getAttackPower() {
		return 0;
	}
	public boolean isTouched(MarioX m) {
		Rectangle box = m.getBoundingBox();
		
		return box.overlaps(getBoundingBox());
	}
	
	@Override
	public void act(float delta) {
		if(!inScene())
			return;
		super.act(delta);
	}
	
	static Color old = new Color();
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(!inScene() || !isVisible())
			return;
		old.set(batch.getColor());
		batch.setColor(getColor());
		super.drawMe(batch, parentAlpha);
		batch.setColor(old);
	}

	public boolean inScene() {
		Vector3 p = layer.getCamera().position;					
		float x = getX();
		float w = getWidth();
		float h = getHeight();
		// Culls using a margin of width plus height on each side of an 800-pixel span that starts
		// at the camera's x.
		return (x+w+h) > p.x && (x-w-h) < (p.x+800);
	}
	public void onTouch(MarioX m) {
		m.onTouch(this);
	}

}
