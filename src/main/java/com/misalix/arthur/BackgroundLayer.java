/*
 * Builds the parallax background for a map scene. Make maps the scene number to one of five newBgN
 * factories. Each factory loads a texture atlas and puts image actors into three camera-following
 * BgLayer groups (far, mid, near), or into FixedLayer groups pinned to a map position. At draw
 * time each BgLayer reads the shared camera position, scales it by its own speeds and repeats its
 * children across an 800-pixel-wide view.
 */
package com.misalix.arthur;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;

import java.lang.reflect.Method;

/** Background layers in game, set up per scene. */
public class BackgroundLayer extends LayerGroup {
	/**
	 * K is the horizontal fraction of camera movement given to the mid layer, so its offset is a
	 * tenth of the camera's x.
	 */
	static final float K = 0.1f, MK = 0.95f;
	
	BgLayer far, mid, near;
	OrthographicCamera camera;
	/**
	 * Indexed by scene number minus one, so scene 1 uses newBg1 and scene 2 uses newBg4; ten
	 * entries cover scenes 1 to 10.
	 */
	static public byte backgroundMap[] = {1,4,3,1,2, 5,4,2,3,5};
	
	MyTmxLayer layer;	

	public BackgroundLayer(MyTmxLayer layer) {
		super();
		this.layer = layer;
		camera = layer.getCamera();
		far = new BgLayer(camera);
		mid = new BgLayer(camera);
		near = new BgLayer(camera);
		// Far gets speed 0 on both axes, so its offset ignores the camera; mid follows a tenth of
		// camera x and the negated camera y; near keeps the default x speed 1 and negated y.
		far.setSpeed(0, 0);
		mid.setSpeed(K, -1);
		near.setSpeedY(-1);
		addActor(far);
		addActor(mid);
		addActor(near);
	}

	void addFar(Actor a) {
		far.addActor(a);
	}
	void addMid(Actor a) {
		mid.addActor(a);
	}
	void addNear(Actor a) {
		near.addActor(a);
	}

	/**
	 * Builds the background for the layer's scene by reflectively calling the
	 * matching newBgN factory; returns null if that fails.
	 */
	@SuppressWarnings("rawtypes")
	public static BackgroundLayer Make(MyTmxLayer layer){
		int sceneN = layer.getSceneNumber();
		BackgroundLayer bg=null;
		try {
			Class c = BackgroundLayer.class;
			// A scene outside 1..10 throws an index exception here, which the catch turns into a
			// printed trace and a null return, as with a missing method.
			String name = "newBg" + backgroundMap[sceneN-1];
			Method method = c.getDeclaredMethod(name, MyTmxLayer.class);
			bg = (BackgroundLayer) method.invoke(null, layer);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return bg;
	}
	
	static BackgroundLayer newBg1(MyTmxLayer layer) {
		final BackgroundLayer bgLayer = new BackgroundLayer(layer);

		AssetManager am = Utils.getAssetManager();
		am.load("data/screen1.atlas", TextureAtlas.class);
		// finishLoading blocks until the atlas is loaded, which AssetManager.get below requires.
		am.finishLoading();

		//---- prepare background Actors
		TextureAtlas ta = am.get("data/screen1.atlas", TextureAtlas.class);
		
		TextureRegion L1 = ta.findRegion("background1");
		ScalableAnchorActor bg = new ScalableAnchorActor(L1);
		bg.setAnchor(0, 0);
		bgLayer.addFar(bg);

		TextureRegion r = ta.findRegion("background2");
		ScalableAnchorActor bgMid = new ScalableAnchorActor(r);
		bgMid.setAnchor(0, 0);
		bgLayer.addMid(bgMid);
		// Giving mid the image's width makes BgLayer.draw repeat this image back to back instead
		// of every 800 pixels.
		bgLayer.mid.setWidth(bgMid.getWidth());

		// near view
		ScalableAnchorActor cao = new ScalableAnchorActor(ta.findRegion("cao1"));
		cao.setAnchorY(0);
		cao.setPosition(300, 96);
		bgLayer.addNear(cao);

		ScalableAnchorActor cao0 = new ScalableAnchorActor(ta.findRegion("cao0"));
		cao0.setAnchorY(0);
		cao0.setPosition(600,96);
		bgLayer.addNear(cao0);
		
		return bgLayer;
	}
	
	static BackgroundLayer newBg2(MyTmxLayer layer){
		final BackgroundLayer bgLayer = new BackgroundLayer(layer);
		AssetManager am = Utils.getAssetManager();
		am.load("data/screen2.atlas", TextureAtlas.class);
		am.finishLoading();
		TextureAtlas ta = am.get("data/screen2.atlas", TextureAtlas.class);
		ScalableAnchorActor bg = new ScalableAnchorActor(ta.findRegion("s2bg"));
		Array<TextureRegion> L = new Array<TextureRegion>(8);
		// Collects s2L0, s2L1 and so on until a name is absent, so L holds a gap-free run.
		for(int i=0; true; i++){
			TextureRegion r = ta.findRegion("s2L"+i);
			if(r==null) break;
			L.add(r);
		}
		bgLayer.addFar(bg);
		bg.setAnchor(0, 0);
		bg.setPosition(0,0);
		
		new ScalableAnchorActor(L.get(0));
		
		FixedLayer end = new FixedLayer(bgLayer.camera);

		// Needs at least nine s2L regions, otherwise Array.get throws.
		ScalableAnchorActor a = new ScalableAnchorActor(L.get(8));
		a.setAnchor(0,0);
		a.setPosition(0,0);
		end.addActor(a);
		float W = bgLayer.layer.getMapWidthInPixel();
		// Puts the end image's right edge on the map's right edge; inserting it right after far
		// draws it above far but below mid and near.
		end.setX(W-a.getWidth());
		bgLayer.addActorAfter(bgLayer.far, end);
		
		return bgLayer;
	}
	
	static BackgroundLayer newBg3(MyTmxLayer layer){
		Utils.loadTextureA("data/screen3.atlas","s3L");
		TextureAtlas ta = Utils.getTextureAtlas("data/screen3.atlas");
		ScalableAnchorActor bg = new ScalableAnchorActor( ta.findRegion("s3bg"));
		bg.setAnchor(0,0);
		ScalableAnchorActor mid = new ScalableAnchorActor(ta.findRegion("s3L0"));
		mid.setAnchor(0,0);
		ScalableAnchorActor castle = new ScalableAnchorActor(ta.findRegion("s3L3"));
		castle.setAnchor(0,0);
		castle.setPosition(50,120);
		
		BackgroundLayer bl = new BackgroundLayer(layer);
		FixedLayer fl = new FixedLayer(bl.camera);
		bl.addFar(bg);
		bl.addMid(mid);
		fl.addActor(castle);
		bl.addActorAfter(bl.far, fl);
		
		return bl;
	}
	
	static BackgroundLayer newBg4(MyTmxLayer layer){
		Utils.load("data/screen4.atlas", TextureAtlas.class);
		Utils.finishLoading();
		TextureAtlas ta = Utils.getTextureAtlas("data/screen4.atlas");
		ScalableAnchorActor bg = new ScalableAnchorActor( ta.findRegion("s4bg"));
		bg.setAnchor(0,0);
		ScalableAnchorActor mid = new ScalableAnchorActor(ta.findRegion("s4L0"));
		mid.setAnchor(0,0);
		BackgroundLayer bl = new BackgroundLayer(layer);
		bl.addFar(bg);
		bl.addMid(mid);
		return bl;
	}

	static BackgroundLayer newBg5(MyTmxLayer layer){
		Utils.load("data/screen5.atlas", TextureAtlas.class);
		Utils.finishLoading();
		TextureAtlas ta = Utils.getTextureAtlas("data/screen5.atlas");
		ScalableAnchorActor bg0 = new ScalableAnchorActor( ta.findRegion("s5bg0"));
		bg0.setAnchor(0,0);
		bg0.setPosition(0,0);
		BackgroundLayer bl = new BackgroundLayer(layer);
		bl.addFar(bg0);
		
		return bl;
	}
	
	// follow fixed view not fixed pos
	static class FixedLayer extends LayerGroup {

		OrthographicCamera camera;

		public FixedLayer(OrthographicCamera camera) {
			this.camera = camera;
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			// Draws only when the layer's x is within 800 pixels of camera x on either side,
			// shifting children by minus the camera position, then restoring the stored position.
			float cx = camera.position.x;
			float x = getX();
			float w = 800;
			if(x<=cx+w && cx<=x+w){
				float oldy = getY();
				setY(-camera.position.y);
				setX(x-cx);
				super.draw(batch, parentAlpha);
				setX(x);
				setY(oldy);
			}
		}
	}

	static class BgLayer extends LayerGroup {

		OrthographicCamera camera;
		float speedY, speedX; // scale of camera movement: 1 follows camera,
								// 0: fixed view
		public float getSpeedX(){ return speedX; }
		public float getSpeedY(){ return speedY; }
		public float setSpeedX(float sx){ float old=speedX; speedX = sx; return old; }
		public float setSpeedY(float sy){ float old=speedY; speedY = sy; return old; }
		public void setSpeed(float sx, float sy){ speedX = sx; speedY = sy; }
		
		public BgLayer(OrthographicCamera camera) {
			this.camera = camera;
			speedY = 1; speedX = 1;
			setWidth(800);
		}

		// tiles the children horizontally across the view
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			// Worked example with width 800, camera x 1000 and speed 0.1: sx is 100, n is 0,
			// copies start at -100 and 700, and the loop stops once x reaches sx+800 = 900.
			float sx = camera.position.x*speedX;
			float sy = camera.position.y*speedY;
			float X = sx+800;
			float w = getWidth();
			int n = (int) (sx/w);
			float x = -(sx - n*w);
			float oldx = getX(),  oldy = getY();
			setY(sy);
			for(; x<X; x+=w){
				setX(x);
				super.draw(batch, parentAlpha);
			}
			// Restores the stored position so the per-copy shifts exist only while drawing.
			setX(oldx);
			setPosition(oldx,oldy);
		}
	}
}
