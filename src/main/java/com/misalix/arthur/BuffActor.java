/*
 * A falling pickup actor that carries BuffData. init picks its texture, an optional looping frame
 * animation and a downward acceleration. While monsters are not paused, act moves it through the
 * tile layer and drops it from both the layer and the stage once it has fallen below y 0. Long
 * moves are split into sub-tile steps before the inherited collision check. Drawing is skipped
 * while the actor lies outside the camera's horizontal span.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.data.BuffData;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.SettableProtocol;
import com.misalix.entry.MyDoodleGame;

//产生各种效果的buff
public class BuffActor extends MoveActorImpl implements SettableProtocol {
	/**
	 * Set by init; getBuffType reads its type, so init must run first.
	 */
	BuffData data;
	TextureRegion region;
	
	/**
	 * The atlas region named by texName is always set, which also resizes the actor to it. If the
	 * game registry holds a frame array under the same name, those frames loop forever as a 1
	 * second animation followed by a 0.2 second pause.
	 */
	void init(BuffData data, TextureAtlas textureAtlas) {
		this.data = data;
				
		String resName = data.texName;
		Array<TextureRegion> tarr = MyDoodleGame.get().getObject(resName, Array.class);
		this.setTextureRegion(textureAtlas.findRegion(resName));
		if(tarr != null) {
			AnimateAction aa = new AnimateAction(1f);
			aa.addFrames(tarr);
			Action action = Actions.repeat(-1, Actions.sequence(aa, Actions.delay(0.2f)));
			addAction(action);
		}
		
		// Negative vertical acceleration, pulling the buff downward; isOut removes it once it is
		// entirely below y 0.
		yAcc = -1200f;
	}
	
	@Override
	public void update(float dt) {
		
	}
	
	@Override public void act(float delta) {
		// While monsters are paused the buff neither runs actions nor moves. It is unregistered
		// from the layer before it leaves the stage, so the layer stops tracking it.
		if(!layer.isPausedMonsters()) {
			super.act(delta);
			updatePosition(delta);
			if(isOut()) {
				layer.removeBuff(this);
				remove();
			}
		}
	}
	
	@Override
	Vector2 handleCollision(Vector2 dxy) {
		float w = layer.getTileWidth();
		float h = layer.getTileHeight();
		float w0 = 0.8f*w, h0 = 0.8f*h;
		
		Vector2 vector;
		// If both axes are already within one step, the move is resolved in a single call.
		if(Math.abs(dxy.x) <= w0 && Math.abs(dxy.y) <= h0) {
			vector = super.handleCollision(dxy);
		} else {
			int n1 = (int) Math.ceil(Math.abs(dxy.x)/w0);
			int n2 = (int) Math.ceil(Math.abs(dxy.y)/h0);
			int n = Math.max(n1, n2);
			float x = dxy.x, y = dxy.y;
			float dx = x/n, dy = y/n;
			float Dx = 0, Dy = 0;
			// Each step starts where the last one ended; the box is put back afterwards, as the
			// caller moves it by the total.
			Rectangle r = getBoundingBox();
			float x0 = r.x, y0 = r.y;
			while(n>0) {
				dxy.x = dx;
				dxy.y = dy;
				super.handleCollision(dxy);
				r.setPosition(r.x + dxy.x, r.y + dxy.y);
				// Blocked steps add less than dx or dy, so the total can be shorter than the
				// requested move.
				Dx += dxy.x;
				Dy += dxy.y;
				n--;
			}
			r.setPosition(x0, y0);
			vector = dxy.set(Dx, Dy);
		}
		return vector;
	}
	
	boolean isOut() {
		// True only when the top edge, y plus height, is below 0, so the whole actor has dropped
		// under the bottom.
		return getY() + getHeight() < 0;
	}
	
	public BuffData.BuffType getBuffType() {
		return data.type;
	}
	
	/**
	 * Only the horizontal span is tested: the box is out if it starts at or beyond camera x + 800
	 * or ends left of camera x. Vertical position never hides it.
	 */
	boolean inScene() {
		boolean r = true;
		Rectangle box = getBoundingBox();
		OrthographicCamera cc = layer.getCamera();
		if(box.x >= cc.position.x + 800 || box.x + box.width < cc.position.x) {
			r = false;
		}
		return r;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(region != null && inScene()) {
			float w = this.getWidth(), h = this.getHeight();
			// X and Y act as an anchor: the region is centered on X and drawn with 55% of its
			// height below Y. For example, a 40x20 region at (100, 50) is drawn from (80, 39).
			float x = this.getX() - 0.5f*w, y = this.getY() - 0.55f*h;
			batch.draw(region, x, y, this.getOriginX(), this.getOriginY(), w, h, this.getScaleX(), this.getScaleY(), this.getRotation());
		}
	}
	
	void debugDraw(SpriteBatch batch, float parentAlpha) {
		// Tints the bounding box translucent red, then restores the batch's previous color so
		// later draws are unaffected.
		TextureRegion tr = Utils.getTextureAtlas("data/shop.atlas").findRegion("maskPlane1");
		float r = batch.getColor().r;
    	float g = batch.getColor().g;
    	float b = batch.getColor().b;
    	float alpha = batch.getColor().a;
    	batch.setColor(0.9f, 0f, 0f, 0.7f);	
    	Rectangle rect = getBoundingBox();
    	batch.draw(tr, rect.x, rect.y, rect.width, rect.height);
    	batch.setColor(r, g, b, alpha);
	}
	
	/**
	 * A null region clears the texture and keeps the current size; reSize false also keeps the
	 * size for a non-null region.
	 */
	public void setTextureRegion(TextureRegion region, boolean reSize) {
		this.region = region;
		if(region != null && reSize) {
			super.setSize(region.getRegionWidth(), region.getRegionHeight());
		}
	}
	
	@Override
	public void setTextureRegion(TextureRegion region) {
		setTextureRegion(region, true);
	}
	
	@Override
	void stopY() {
		super.stopY();
		switch (xstate) {
		case RFAST:
		case RMAX:
			xstate = XMoveState.RSLOW;
			break;
		case LFAST:
		case LMAX:
			xstate = XMoveState.LSLOW;
			break;
		}
	}
}
