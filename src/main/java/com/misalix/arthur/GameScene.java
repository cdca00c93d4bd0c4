/*
 * The game screen for one level. After construction, initGLV must be called to split the global
 * level into scene and level, free other scenes' atlases, load the shared atlases and the level's
 * tmx map, and build the background, tile layer, hero and input layer. Pausing goes through the
 * tile layer's pause-state stack, so each pause_ needs a matching resume_. render runs at most one
 * queued post task per frame and sends the back key to an open ad, the top back-key handler, or
 * the pause overlay.
 */
package com.misalix.arthur;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.ui.PauseLayer;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Audio;
import com.misalix.entry.DoodleGame;
import com.misalix.entry.MyDoodleGame;

import java.util.LinkedList;
import java.util.Queue;

public class GameScene extends BaseScreen {
	MyTmxLayer tileLayer;
	MarioX hero;
	TextureAtlas ta;
	InputLayer  input;
	short scene, level, gLv; //playing scene
	boolean over; 
	AssetManager am;
	
	
	
	public GameScene(BaseGame game) {
		super(game);
		am = game.getAssetManager();
		debugInit();
		
		// Queued as a stage action, so it runs on the first stage update rather than inside the
		// constructor.
		stage.addAction(Actions.run(new Runnable() {
			public void run() {
				Audio.getInstance().playMusic(1);
				MyDoodleGame.closeFeatureView();
			}
		}));
	}
	
	/**
	 * Unloads each loaded data/screenN.atlas for N from 1 to 10 except the one for scene sN.
	 */
	public static void disposeOtherScene(AssetManager am, int sN) {
		for(int i = 1; i <= 10; i++) {
			if(i != sN) {
				String res = "data/screen" + i + ".atlas";
				if(am.isLoaded(res)) {
					am.unload(res);
				}
			}
		}
	}
	
	/**
	 * The order is needed: the scene must be known before other scene atlases are freed, and the
	 * scene atlas must be loaded before initMap reads it. Returns this so the call can be chained
	 * after construction.
	 */
	public GameScene initGLV(int gLv) {
		this.gLv = (short) gLv;
		scene = Helper.globalLevel2Scene(gLv);
		level = Helper.globalLevel2sceneLevel(gLv);
		
		disposeOtherScene(am, getSceneN());
		initResource();
		initMap();
		layout();
		debugMonsterBirth(scene);
		return this;
	}
	
	public boolean shouldPause() {
		// True only when none of the named overlay actors is on the stage root; each check runs
		// only while the previous one passed.
		boolean ex = true;
		Group root = stage.getRoot();
		if(ex) ex = root.findActor("PauseLayer") == null;
		if(ex) ex = root.findActor("Dialog") == null;
		if(ex) ex = root.findActor("ReviveLayer") == null;
		if(ex) ex = root.findActor("FailedLayer") == null;
		if(ex) ex = root.findActor("SuccessLayer") == null;
		return ex;
	}
	
	void debugMonsterBirth(int scene) {
		
	}
	
	public int getGlobalLevel() {
		return gLv;
	}
	
	public int getSceneN() { //场景号
		return scene;
	}
	
	public int getSceneLevel() { //全局level数转为此场景内的level数
		return level;
	}
	
	public MarioX getMariox() {
		return hero;
	}
	
	/** @return the tileLayer */
	public MyTmxLayer getTileLayer() {
		return tileLayer;
	}

	void initResource() {
		am = getGame().getAssetManager();
		
		Utils.unload("data/mainMenu.atlas");
		Utils.load("data/monsterSet.atlas", TextureAtlas.class);
		// Checked before loading, so the derived regions and registry objects are built once per
		// load of the scene atlas and not again while it is already resident.
		boolean loaded = am.isLoaded("data/scene.atlas");
		Utils.load("data/scene.atlas", TextureAtlas.class);
		Utils.finishLoading();
		if(!loaded) {
			afterLoadingSceneAtlas();
		}
	}
	
	public void afterLoadingSceneAtlas() {
		MyDoodleGame dgame = MyDoodleGame.get();
		TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
		TextureRegion m = ta.findRegion("maskPlane");
		if(m != null) {
			// A 1x1 region one pixel in from the corner of maskPlane.
			TextureRegion m1 = new TextureRegion(m, 1, 1, 1, 1);
			ta.addRegion("maskPlane1", m1);
		}
		
		String fg = "mBloodFg", bg = "mBloodBg";
		TextureRegion bloodFg = ta.findRegion(fg);
		TextureRegion bloodBg = ta.findRegion(bg);
		// Trims a one-pixel border, so a 20x8 bloodFg gives a region at (1, 1) of 18x6.
		ta.addRegion(fg + "M", new TextureRegion(bloodFg, 1, 1, bloodFg.getRegionWidth()-2, bloodFg.getRegionHeight()-2));
		ta.addRegion(bg + "M", new TextureRegion(bloodBg, 1, 1, bloodBg.getRegionWidth()-2, bloodBg.getRegionHeight()-2));
		
		dgame.addObject("bulletLA", Utils.loadTextureA(ta, "bulletLA"));
		dgame.addObject("bulletLB", Utils.loadTextureA(ta, "bulletLB"));
		dgame.addObject("bulletLC", Utils.loadTextureA(ta, "bulletLC"));
		dgame.addObject("bulletLD", Utils.loadTextureA(ta, "bulletLD"));
		dgame.addObject("bulletLE", Utils.loadTextureA(ta, "bulletLE"));
		dgame.addObject("getCoin", Utils.loadTextureA(ta, "getCoin"));
		dgame.addObject("coin", Utils.loadTextureA(ta, "coin"));
		dgame.addObject("huikan", Utils.loadTextureA(ta, "huikan"));
		dgame.addObject("henci", Utils.loadTextureA(ta, "henci"));
		dgame.addObject("angryFire", Utils.loadTextureA(ta, "angryFire"));
		for(int i = 1; i <= 5; i++) {
			String pref = "brick" + i;
			dgame.addObject(pref, Utils.loadTextureA(ta, pref));
		}
		dgame.addObject("door", Utils.loadTextureA(ta, "door"));
		
		TextureString red = new TextureString();
		TextureString green = new TextureString();
		TextureString yellow = new TextureString();
		TextureString hese = new TextureString();
		TextureString critical = new TextureString();
		for(int i = 0; i < 10; i++) {
			// i + 48 gives the characters '0' to '9', which are appended to each prefix to form
			// region names such as red0.
			char ch = (char) (i+48);
			red.add(ch, ta.findRegion("red" + ch));
			hese.add(ch, ta.findRegion("hese" + ch));
			green.add(ch, ta.findRegion("green" + ch));
			yellow.add(ch, ta.findRegion("yellow" + ch));
			critical.add(ch, ta.findRegion("critical" + ch));
		}
		// Symbols pair with these suffixes by index; hese gets digits only, and a missing symbol
		// region is skipped.
		String[] suffix = new String[]{"Dot", "Percent", "Plus", "Minus", "Slash"};
		char[] chs = new char[]{'.', '%', '+', '-', '/'};
		for(int i = 0; i < chs.length; i++) {
			TextureRegion r = ta.findRegion("red" + suffix[i]);
			if(r != null) red.add(chs[i], r);
			r = ta.findRegion("critical" + suffix[i]);
			if(r != null) critical.add(chs[i], r);
			r = ta.findRegion("green" + suffix[i]);
			if(r != null) green.add(chs[i], r);
			r = ta.findRegion("yellow" + suffix[i]);
			if(r != null) yellow.add(chs[i], r);
		}
		dgame.addObject("red", red);
		dgame.addObject("hese", hese);
		dgame.addObject("green", green);
		dgame.addObject("yellow", yellow);
		dgame.addObject("critical", critical);
	}


	void initMap() {
		String tmx = "data/Level_" + getGlobalLevel() + ".tmx";
		// A resident map is unloaded first so a fresh TiledMap is loaded; unload failures are
		// ignored and load failures are only printed.
		if(am.isLoaded(tmx)) {
			try {
				Utils.unload(tmx);
			} catch (Throwable e) {
			}
		}
		
		try {
			am.load(tmx, TiledMap.class);
			am.finishLoading();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		ta = am.get("data/scene.atlas");
		input = new InputLayer(ta);
		TiledMap tm = am.get(tmx);
        tileLayer = new MyTmxLayer(this, tm);
        
        // Added to the stage here, before layout adds the tile layer and input, so it is drawn
        // beneath them.
        BackgroundLayer bg = BackgroundLayer.Make(tileLayer);
        stage.addActor(bg);
        
        hero = new MarioX(tileLayer);
        
        input.setHero(hero);
        
	}
	
	void layout() {
		int u = tileLayer.getInitX(), v = tileLayer.getInitY();
		// The hero is placed at the map's initial tile and shielded with 3, and the tile layer is
		// positioned from the hero's resulting coordinates before it is given the hero.
		hero.initUV(u, v, (int)tileLayer.getTileWidth(), (int)tileLayer.getTileHeight());
        
        hero.shield(3);
        
        tileLayer.initPosition(hero.getX(), hero.getY());
        tileLayer.setHero(hero);
        
        stage.addActor(tileLayer);
        
    	stage.addActor(input);
	}

	void debugInit() {
	}
	
	public boolean isGameSuccess() {
		return over;
	}
	
	public void onSuccess() {
		// Input is disabled before pausing, so no control reaches the frozen level.
		over = true;
		input.setControlEnabled(false);
		pause_();
	}
	
	public void onResume() {
		resume_();
		Group g = getStage().getRoot();
		Actor a = g.findActor("PauseLayer");
		if(a != null) {
			g.removeActor(a);
		}
	}
	
	
	public void pause_() { //pause all
		// Saves the current pause state so resume_ can restore it, then pauses everything.
		tileLayer.pushPauseState();
		tileLayer.setPauseAll(true);
	}
	
	public void resume_() { //resume all
		tileLayer.popPauseState();
	}
	
	public void pauseLayer() {
		pause_();
		input.setControlEnabled(false);
	}
	
	public void resumeLayer() {
		resume_();
		input.setControlEnabled(true);
	}
	
	public void onPause() {
		pause_();
		PauseLayer pl = new PauseLayer(this);
		getStage().addActor(pl);
	}
	
	/**
	 * Tasks run in order of arrival, one per render call.
	 */
	Queue<Runnable> postHandler = new LinkedList<Runnable>();
	
	public void addPostTask(Runnable R) {
		if(R != null) {
			postHandler.add(R);
		}
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		if(!postHandler.isEmpty()) {
			Runnable R = postHandler.poll();
			R.run();
		}
		// The back key first closes a showing full-screen ad; otherwise it goes to the top of
		// backOp without removing it; otherwise it opens the pause overlay.
		if(InputUtils.isBackKeyOK()) {
			if(DoodleGame.isShowingAd()) {
				DoodleGame.closeFullAd();
			} else if(backOp.size > 0) {
				BackKeyObject.BackKeyOp op = backOp.peek();
				op.onBack(this);
			} else {
				onBack(this);
			}
		}
	}

	public void onBack(BaseScreen bs) {
		// Each call pauses the level and adds a new PauseLayer; onResume removes the one it finds
		// by name.
		onPause();
	}

}
