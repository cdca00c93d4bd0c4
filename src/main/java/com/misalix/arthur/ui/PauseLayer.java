/*
 * Builds the pause overlay over a GameScene: a mask that swallows touches, the pause title, a
 * level label and a row of menu, retry and continue buttons. Entering shows the feature view,
 * pauses music and logs the pause. Continue and the back key both resume the scene, pop this layer
 * from the back-key stack, close the feature view and resume music. Menu and retry replace the
 * screen with level select or a new GameScene for the same level.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.screen.LevelSelectScreen;
import com.misalix.arthur.screen.ShopScreen;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.LineLayout;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

public class PauseLayer extends BackKeyObject.BackKeyLayer {
	GameScene gameScene;
	MyBaseButton menu, retry, cont;
	ScalableAnchorActor pause, mask;
	AnchorActor level, lvNumber;
	public final static String NAME="PauseLayer";

	public PauseLayer(GameScene gs){
		this.gameScene=gs;
		setName(NAME);
		initComponents();
		layout();
	}

	@Override
	public void onEnter(){
		super.onEnter();
		MyDoodleGame.showFeatureView();
		Audio.getInstance().pauseMusic();
		MyFlurry.onLevelPause(glv());
	}
	int glv(){
		return gameScene.getGlobalLevel();
	}
	void initComponents(){
		TextureAtlas ta=Utils.getTextureAtlas("data/scene.atlas");
		TextureRegion r=ta.findRegion("maskPlane1");
		// Returning this for every point keeps all touches from reaching the paused game beneath.
		mask=new ScalableAnchorActor(r){
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				return this;
			}
		};   // maskPlane1

		menu=new MyScaleButton(ta.findRegion("menu")) {
			@Override
			public void onClick() {
				onMenu();
			}
		}.setScaleFactor(1.05f);
		retry=new MyScaleButton(ta.findRegion("retry")){
			@Override
			public void onClick(){
				onRetry();
			}
		}.setScaleFactor(1.05f);
		cont=new MyScaleButton(ta.findRegion("continue")){
			@Override
			public void onClick(){
				onResume();
			}
		}.setScaleFactor(1.05f);
		pause=new ScalableAnchorActor(ta.findRegion("pauseTitle"));
		level=new ScalableAnchorActor(ta.findRegion("Level"));
		lvNumber=new TexStringActor(MyDoodleGame.get().getObject("d24g", TextureString.class),
				""+glv());
	}
	void layout(){
		mask.setAnchor(0, 0);
		mask.setPosition(0, 0);
		mask.setSize(800, 480);
		mask.setColor(Constants.maskColor);
		LineLayout ll=new LineLayout();
		ll.setN(3);
		int d=240;
		// The three buttons share a range starting at 160 and 480 wide, which spans 160 to 640 and
		// is centered on x 400.
		ll.setRange(400f-d, 480);
		int y=120;
		menu.setPosition(ll.at(0), y);
		retry.setPosition(ll.at(1), y);
		cont.setPosition(ll.at(2), y);
		y=350;
		pause.setPosition(400f, y);
		y=245;
		// ww here is the full combined width and is halved where used, so with widths 100 and 40
		// the label starts at 330 and the number ends at 470.
		float cx=400f, ww=level.getWidth()+lvNumber.getWidth();
		level.setAnchorX(0);
		lvNumber.setAnchorX(1);
		level.setPosition(cx-ww/2, y);
		lvNumber.setPosition(cx+ww/2, y);
		addActor(mask);
		addActor(menu);
		addActor(retry);
		addActor(cont);
		addActor(pause);
		addActor(level);
		addActor(lvNumber);
	}

	public void onShop(){
		BaseGame b=Utils.getBaseGame();
		ShopScreen ss=new ShopScreen(b);
		ShopScreen.pushShop(ss);
	}

	public void onMenu(){
		int scene=gameScene.getSceneN();
		BaseGame b=Utils.getBaseGame();
		LevelSelectScreen ls=new LevelSelectScreen(scene, b);
		b.setScreen(ls);
	}

	public void onRetry(){
		// The level is read from the old scene before the new one replaces it; the level-enter
		// event is logged after the switch.
		int glv=glv();
		BaseGame b=Utils.getBaseGame();
		GameScene gs=new GameScene(b).initGLV(glv);
		b.setScreen(gs);
		MyFlurry.onLevelEnter(glv);
	}
	public final void onResume(){
		// The scene resumes before this layer leaves the back-key stack; the method is final so
		// every resume path, including back, runs these same steps.
		gameScene.onResume();
		BackKeyObject.pop(gameScene, this);
		MyDoodleGame.closeFeatureView();
		Audio.getInstance().resumeMusic();
	}
	
	@Override
	public void onBack(BaseScreen bs) {
		// Back here means continue, not the menu as on the failure layer, and the base onBack is
		// not called.
		onResume();
	}
}
