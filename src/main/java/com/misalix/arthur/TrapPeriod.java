/*
 * A trap that rises and sinks on a repeating timer while cycling frames named avatar+0 to
 * avatar+2. setPeriod builds the looping action and has to follow init, since it reads the x
 * position and the yLine set in setUV. getBoundingBox copies the actor's current y into the box on
 * each call. isUp and isHurt count the trap as exposed only when at least a third of its height is
 * above yLine. onDie cancels the loop, blinks three times, then removes the trap from the layer
 * and the stage.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;

public class TrapPeriod extends TrapMonster {
	private Action rep = null;
	float yLine;
	private boolean dying = false;

	public TrapPeriod(String avatar) {
		super(avatar);
	}

	public boolean isDying() {
		return dying;
	}
	@Override
	public void setTexture() {
		TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
		TextureRegion region = ta.findRegion(resourceName+"0");
		setTextureRegion(region);
	}
	@Override
	public void setUV(int u, int v) {
		// yLine is the top edge of tile row v and x is the right edge of tile u; the actor hangs
		// from a top anchor 4 pixels below yLine, so at rest it sits under that line.
		yLine = (v+1) * layer.getTileHeight();
		float x = (u+1) * layer.getTileWidth();
		setPosition(x, yLine-4);
		setAnchor(0.5F, 1);
		float w = getWidth();
		float h = getHeight();
		r = new Rectangle();
		r.x = x - w * getAnchorX();
		r.y = getY() - h * getAnchorY();
		r.width = w;
		r.height = h;
	}
	
	public void update(float dt) {
	}
	@Override
	public Rectangle getBoundingBox() {
		r.y = getY() - getHeight() * getAnchorY();
		return r;
	}
	void setUpDown() {
		// The old loop is removed first so that repeated setPeriod calls do not stack motions.
		if(rep != null) {
			removeAction(rep);
		}
		// fractions of the period: rise, stay up, sink, stay down
		float[] time = {0.08F, 0.4F, 0.08F, 0.46F};
		float period = this.period;
		// With period 2 the trap rises 64 pixels above yLine in 0.16 s, stays up 0.8 s, sinks in
		// 0.16 s and waits 0.92 s, while the frame animation runs over the first 1.08 s.
		Action up = Actions.moveTo(getX(), yLine+64, period*time[0]);
		Action upDelay = Actions.delay(period*time[1]);
		Action down = Actions.moveTo(getX(), yLine-4, period*time[2]);
		Action downDelay = Actions.delay(period*time[3]);
		AnimateAction ani = new AnimateAction(period*(1-time[3]));
		TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
		TextureRegion[] frames = new TextureRegion[3];
		for(int i = 0 ; i < frames.length; i++)
			frames[i] = ta.findRegion(resourceName +i);
		ani.addFrame(frames[0]);ani.addFrame(frames[1]);ani.addFrame(frames[2]);
		ani.addFrame(frames[1]);ani.addFrame(frames[2]);ani.addFrame(frames[1]);ani.addFrame(frames[2]);
		ani.addFrame(frames[0]);ani.addFrame(frames[1]);ani.addFrame(frames[2]);
		
		Action para = Actions.parallel( Actions.sequence(up, upDelay, down), ani);
		Action seq = Actions.sequence( para, downDelay);
		rep = Actions.repeat(-1, seq);
		addAction(rep);
	}
	void updateUpDownAction() {
		setUpDown();
	}
	
	private float period;
	
	public void setPeriod(float T) {
		this.period = T;
		updateUpDownAction();
	}
	
	public boolean isUp() {
		Rectangle box = getBoundingBox();
		// For a height of 60, the trap counts as up once its top is at least 20 pixels above
		// yLine.
		return (box.y+box.height - yLine) >= box.height/3;
	}
	
	@Override
	public boolean isHurt(Rectangle attackBox) {
		if(dying)
			return false;
		
		Rectangle body = getBoundingBox();
		float x1, x2, y2;
		// Narrows the body by 5 pixels on each side, then requires the part above yLine to overlap
		// the attack box vertically.
		x1 = body.x + 5;
		x2 = body.x + body.width - 5;
		if(x1 >= attackBox.x + attackBox.width || x2 <= attackBox.x)
			return false;
		y2 = body.y + body.height;
		if(y2 - yLine < body.height/3)
			return false;
		if( !(yLine < attackBox.y+attackBox.height && y2 > attackBox.y) )
			return false;
		return true;
	}
	
	@Override
	public void onDie() {
		clearActions();
		dying = true;
		Action seq0 = Actions.sequence(Actions.hide(), Actions.delay(0.035F), Actions.show(), Actions.delay(0.035F));
		Action rep = Actions.repeat(3, seq0);
		TrapPeriod trap = this;
		Action rm = new Action() {
			@Override
			public boolean act(float delta) {
				layer.removeTrap(trap);
				trap.remove();
				return true;
			}
		};
		Action seq = Actions.sequence(rep, rm);
		addAction(seq);
	}
	
	void debugDraw(SpriteBatch batch, float parentAlpha) {
		Color tmp = new Color();
		tmp.set(batch.getColor());
		batch.setColor(1, 0, 0, 0.8F);
		TextureRegion mask = Utils.getTextureAtlas("data/shop.atlas").findRegion("maskPlane1");
		Rectangle box = getBoundingBox();
		batch.draw(mask, box.x, box.y, box.width, box.height);
		batch.setColor(tmp);
	}
	
}
