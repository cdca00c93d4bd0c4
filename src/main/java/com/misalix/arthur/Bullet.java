/*
 * A pooled projectile actor. To use one, take it from getPool, call init with a region and the
 * owning layer, then call setV, setPower and optionally setFlyingSound. Each unpaused frame it
 * moves by velocity times delta, crashes when its box overlaps any non-empty cell of the layer's
 * first tile layer, and is removed once it is far enough outside the camera view. A crash fades it
 * out and then calls Remove, which stops its sound, detaches it from the stage and layer, and
 * returns it to the pool unless recycling was turned off.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.Audio;

public class Bullet extends ScalableAnchorActor implements Pool.Poolable {
	/**
	 * One pool shared by all bullets; newObject uses the protected constructor.
	 */
	static Pool<Bullet> pool = new Pool<Bullet>() {
    	
		@Override
		protected Bullet newObject() {
			return new Bullet();
		}
	};
    
    public static Pool<Bullet> getPool() {
    	return pool;
    }
    
    public boolean shouldRecycle() {
    	return shouldRecycle;
    }
    
    public void setRecycle(boolean recycle) {
    	shouldRecycle = recycle;
    }
    
    protected Bullet() {
    	super(null);
    }
    
    @Override
	public void reset() {
		Vy = 0;
		Vx = 0;
    	power = 0;
    	layer = null;
    	region = null;
    	soundData = null;
    	getColor().a = 1;
    	setRotation(0);
    	setScale(1);
    	setFlip(false, false);
	}
	
	public Bullet setV(float vx, float vy) {
		Vx = vx;
		Vy = vy;
		
		return this;
	}
	
	public Bullet setPower(int power) {
		this.power = power;
		return this;
	}
	
	public int getPower() {
		return power;
	}
	
    /**
     * Clearing dead here revives a pooled bullet that crashed before it was freed.
     */
    public Bullet init(TextureRegion region, MyTmxLayer L) {
    	setTextureRegion(region);
    	layer = L;
    	dead = false;
    	
    	return this;
    }
    
    @Override
    public void act(float delta) {
    	// A freed bullet has a null layer and does nothing. A dead bullet still runs its actions,
    	// which lets the crash fade and the removal finish, but it no longer moves or tests
    	// collisions.
    	if(layer != null && !layer.isPausedMonsters()) {
    		super.act(delta);

    		if(!dead) {
    			moveBullet(delta);
    			detect();
    			recycle();
    		}
    	}
    }
    
    protected void moveBullet(float delta) {
    	float dx = Vx * delta, dy = Vy * delta;
    	super.translate(dx, dy);
    }
    
    public void setFlyingSound(int soundId) {
        soundData = Audio.getInstance().playSound(soundId, true);
    }
    
    /**
     * Kept as one instance per bullet, so crash can schedule removal without allocating.
     */
    Runnable removeTask = new Runnable() {
		
		@Override
		public void run() {
			
			Remove();
		}
	};

    /**
     * Order matters: the pool's free calls reset, which nulls layer and soundData, so stopping the
     * sound and removing from the layer must come before freeing. An exception while stopping the
     * sound is printed and does not stop the removal.
     */
    public void Remove() {
    	this.clear();
    	try {
            if(soundData != null) {
            	soundData.sound.stop(soundData.id);
            	soundData = null;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } 
    	
    	super.remove();
    	if(layer != null) {
    		layer.removeBullet(this);
    	}
    	if(shouldRecycle) {
    		pool.free(this);
    	}
    }
	
	void recycle() {
    	// Removes the bullet once it lies more than L = 2 * (width + height) outside the area
    	// spanning 800 right and 480 up from the camera position. A 10x6 bullet gives L = 32, so
    	// it goes when its x is below camera x - 32 or above camera x + 832.
    	Vector3 p = layer.getCamera().position;
    	float L = this.getWidth() + this.getHeight();
    	float x = this.getX(), y = getY();
    	
    	L += L;
    	boolean ok = x + L < p.x || x - L > p.x + 800;
    	if(!ok)
    		ok = y + L < p.y || y - L > p.y + 480;
    	
    	if(ok) {
    		Remove();
    	}
    }
    
    void detect() { //检测撞上墙体时, 消失
    	float x = getX(), y = getY();
    	// The tested box is half the actor's size, shifted by the anchor. For example, a 20x10
    	// bullet at (100, 50) with anchor 0.5 and 32-pixel tiles covers (95, 47.5) to (105, 52.5),
    	// which is columns 2 to 3 and row 1.
    	float w = getWidth()/2, h = getHeight()/2;
    	float tw = layer.getTileWidth(), th = layer.getTileHeight();
    	x -= getAnchorX()*w; 
    	y -= getAnchorY()*h;
    	int col1 = (int) (x/tw),  row1 = (int) (y/th);
    	x += w; y += h;
    	int col2 = (int) (x/tw), row2 = (int) (y/th);
    	TiledMapTileLayer l = layer.getLayers()[0];
    	for(int u = col1; u <= col2; u++) {
    		for (int v = row1; v <= row2; v++) {
    			TiledMapTileLayer.Cell cell = l.getCell(u, v);
    			if(cell != null) {
    				// break leaves only the inner loop; later hits call crash again, which does
    				// nothing once dead is set.
    				crash();
    				break;
    			}
			}
    	}
    }
    
    public void crash() {
    	// Runs once: stops the bullet, fades alpha to 0.2 over 0.1 seconds, then removes it
    	// through removeTask.
    	if(!dead) {
    		dead = true;
	    	Vy = 0;
	    	Vx = 0;
	    	Action a = Actions.alpha(0.2f, 0.1f);
	    	Action r = Actions.run(removeTask);
	    	this.addAction(Actions.sequence(a, r));
    	}
    }
    
    protected float Vx, Vy;
    MyTmxLayer layer;
    int power;
    boolean dead = false, shouldRecycle = true;
    private Audio.SoundData soundData;
}
