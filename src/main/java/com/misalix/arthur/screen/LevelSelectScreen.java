/*
 * Shows one scene's ten level slots in a clipped, horizontally slidable Table. Unlocked slots are
 * buttons with a star rating and a global level number, and locked slots are plain icons. The
 * constructor order matters: setCulling sizes cull, layout positions the chrome from cull, Table
 * builds its grid from cull and the loaded regions, and initCurrentPage needs table to exist.
 * Swipes are snapped to a page by adjustFinal, which lights the matching indicator ball. A level
 * click leads through a ScreenSwitcher to a FigureScreen for level 1 or to a GameScene otherwise,
 * and back returns to SceneSelectScreen at this scene's page.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.data.FigureLayer;
import com.misalix.arthur.data.Helper;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.GridHelper;
import com.misalix.common.InputUtils;
import com.misalix.common.ScreenSwitcher;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

public class LevelSelectScreen extends BaseScreen implements BackKeyObject.BackKeyOp{

	TextureAtlas main, select;
	TextureString tex;
	TextureRegion [] lvIcon;
	TextureRegion [] lvStar;
	ScalableAnchorActor bg0, titleBg, title;
	Table table;
	MyBaseButton back;
	MyBaseButton shop;
	TextureRegion ballOn, ballOff;
	ScalableAnchorActor [] balls;
	int scene;
	
	public LevelSelectScreen(int scene, BaseGame game) {
		super(game);
		this.scene = scene;
		
		load();
		
		initComponents();
		layout();
		
		table = new Table();
		stage.addActor(table);
		
		BackKeyObject.push(this, this);
		initCurrentPage();
		// Queued as a stage action, onEnter runs on the stage's first act rather than during
		// construction.
		stage.addAction(Actions.run(new Runnable(){
			@Override public void run(){
				onEnter();
			}
		}));
	}
	
	/**
	 * Blocks until the select atlas is loaded; shop.atlas is fetched without being queued here.
	 */
	void load(){
		Utils.load("data/selectScene.atlas", TextureAtlas.class);
		Utils.finishLoading();
		main = Utils.getTextureAtlas("data/shop.atlas");
		select = Utils.getTextureAtlas("data/selectScene.atlas");
	}
	
	@Override public void show(){
		super.show();
		Audio.getInstance().playMusic(0);
	}
	
	void onEnter(){
		MyDoodleGame.showFeatureView();
		Utils.unload("data/mainMenu.atlas");
	}
	
	/**
	 * Earlier scenes than the current one open on page 0; otherwise the page is the current
	 * level's scene offset divided by 10, so offset 7 gives page 0.
	 */
	void initCurrentPage(){
		int sc = MyDoodleGame.get().getSettings().currentScene;
		if(scene < sc){
			page = 0;
		}
		else{
			page = Helper.globalLevel2sceneOffset(MyDoodleGame.get().getSettings().currentLevel)/10;
		}
		setCurrentPage(page);
		table.setX(table.pageToX(page));
	}

	/**
	 * Maps '0'..'9' to digit regions for level labels. lvIcon[0] is the unlocked icon and
	 * lvIcon[1] the locked one, and lvStar is indexed by a star count from 0 to 3.
	 */
	void initComponents(){
		TextureAtlas ta = select;
		tex = new TextureString();
		for(int i=0; i<10; ++i){
			char ch = (char)('0' + i);
			TextureRegion region = ta.findRegion("lvDigit"+i);
			tex.add(ch, region);
		}
		lvIcon = new TextureRegion[2];
		lvStar = new TextureRegion[4];
		for(int i=0; i<lvIcon.length; ++i){
			lvIcon[i] = ta.findRegion("lvIcon"+i);
		}
		for(int i=0; i<lvStar.length; ++i){
			lvStar[i] = ta.findRegion("lvStar"+i);
		}
		
		ballOn = ta.findRegion("ball0");
		ballOff = ta.findRegion("ball1");
		// One indicator ball per page, all starting unlit.
		balls = new ScalableAnchorActor[getPages()];
		for(int i=0; i<balls.length; ++i){
			balls[i] = new ScalableAnchorActor(ballOff);
		}
		
		bg0 = new ScalableAnchorActor(main.findRegion("bg0"));
		titleBg = new ScalableAnchorActor(ta.findRegion("titleBg"));
		title = new ScalableAnchorActor(ta.findRegion("sceneTitle"+scene));
		back = new MyScaleButton(ta.findRegion("back")){
			@Override public void onClick(){
				onBack();
			}
		}.setScaleFactor(1.2f);
		shop = new MyScaleButton(ta.findRegion("shop")){
			@Override public void onClick(){
				onShop();
			}
		}.setScaleFactor(1.2f);
		
		setCulling();
	}
	
	/**
	 * pageGap is the horizontal gap between consecutive pages inside Table.
	 */
	final static int pageGap = 60;
	final static int starYoffset= -28; // relative to digit center.
	Vector2 vtmp = new Vector2();
	/**
	 * The window is 540x215 centred at (400,250), spanning x 130–670 and y 142.5–357.5 in stage
	 * coordinates.
	 */
	private void setCulling() {
		float w = 3*180;
		float h = 215;
		float cx = 400;
		float cy = 250;
		cull.setSize(w, h);
		cull.setCenter(cx, cy);
	}
	
	/**
	 * With a single page, balls has one entry and the clamps in adjustFinal always keep page 0.
	 */
	int getPages(){
		return 1;
	}
	int page;
	int getCurrentPage(){
		return page;
	}
	
	/**
	 * The old ball is unlit before page changes; both page and pageN must be valid indices into
	 * balls.
	 */
	void setCurrentPage(int pageN){
		balls[page].setTextureRegion(ballOff);
		page = pageN;
		balls[pageN].setTextureRegion(ballOn);
	}
	
	/**
	 * lv is the scene-local level (1–10) and is converted to a global level before it is reported
	 * and loaded.
	 */
	void onClickLevel(final int lv){
		Audio.getInstance().playSound(0);
		final int glv = Helper.makeupGlobalLevel(scene, lv);
		MyFlurry.onLevelEnter(glv);
		game.setScreen(new ScreenSwitcher(game){
			@Override public void Switch(){
				if(lv == 1){
					game.setScreen(new FigureLayer.FigureScreen(game, scene));
				}
				else{
					game.setScreen(new GameScene(game).initGLV(glv));
				}
			}
		});
	}
	
	void onBack(){
		onBack(this);
	}
	
	void onShop(){
		MyDoodleGame.getHintPolicy().suppressShopHint(LevelSelectScreen.this);
		ShopScreen.pushShop(new ShopScreen(game));
	}
	
	/**
	 * Earlier scenes return 11, one past the last level, so all ten are unlocked. Otherwise an
	 * offset of 3 returns 5, so levels 1–4 are buttons and levels 5–10 are locked.
	 */
	int getFirstLockedLevel(){
		int sc = MyDoodleGame.get().getSettings().currentScene;
		if(scene < sc){
			return 11;
		}
		else{
			int glv = MyDoodleGame.get().getSettings().currentLevel;
			return 2 + Helper.globalLevel2sceneOffset(glv);
		}
	}

	int getStarsAtLevel(int lv){
		return  MyDoodleGame.get().getSettings().getStarsAtScene_Level(scene, lv);
	}
	
	/**
	 * Positions depend on cull, so setCulling must already have run; for example, bg0 sits at y =
	 * 142.5 + 100.
	 */
	void layout(){
		float w = 800, h = 480;
		float cx = w/2.0f;

		bg0.setPosition(cx, cull.y + 100);
		titleBg.setPosition(cx, bg0.getY() + bg0.getHeight()/2.0f - 12);
		title.setPosition(cx, titleBg.getY() + 15);
		back.setPosition(60, 437);
		shop.setPosition(740, 437);
		MyDoodleGame.getHintPolicy().handleShopHint(shop);

		// The ball row is centred 25 pixels below the bottom of the window.
		float y = cull.y - 25;
		
		Rectangle tmp = Rectangle.tmp;
		// Each ball gets its region width plus 8 pixels, and the row is centred on the screen.
		float ww = (ballOn.getRegionWidth()+8)*balls.length;
		float hh = ballOff.getRegionHeight() + 8;
		tmp.setSize(ww, hh);
		tmp.setCenter(cx, y);
		GridHelper grid = new GridHelper(tmp.x, tmp.y, tmp.width, tmp.height);
		grid.setSize(1, getPages());
		for(int i=0; i<balls.length; ++i){
			balls[i].setPosition(grid.xAt(i), y);
		}
			
		TextureAtlas ta = main;

		{
			final ScalableAnchorActor mainBg = new ScalableAnchorActor(ta.findRegion("mainBg"));
			mainBg.setAnchor(0, 0);
			mainBg.setPosition(0, 0);
			stage.addActor(mainBg);
		}
		
		// A half-transparent black layer over the full-screen background dims it behind the panel.
		TextureRegion maskRegion = ta.findRegion("maskPlane1");
		{
			final ScalableAnchorActor mask = new ScalableAnchorActor(maskRegion);
			mask.setAnchor(0, 0);
			mask.setSize(w, h);
			mask.setColor(0, 0, 0, 0.5f);
			stage.addActor(mask);
		}
		
		stage.addActor(bg0);
		stage.addActor(titleBg);
		stage.addActor(title);
		stage.addActor(back);
		stage.addActor(shop);

		if(stage == null){
			final ScalableAnchorActor mask = new ScalableAnchorActor(maskRegion);
			mask.setAnchor(0, 0);
			mask.setPosition(cull.x, cull.y);
			mask.setSize(cull.width, cull.height);
			mask.setColor(1, 0, 0, 0.5f);
			stage.addActor(mask);
			mask.setTouchable(Touchable.disabled);
		}
	}
	
	/**
	 * Reopens scene selection at this scene's page; scenes count from 1 and pages from 0.
	 */
	@Override public void onBack(BaseScreen screen){
		Audio.getInstance().playSound(0);
		SceneSelectScreen ss = new SceneSelectScreen(game);
		ss.setToPage(scene-1);
		game.setScreen(ss);
	}
	
	/**
	 * Table's x is the scroll offset in stage units: 0 shows page 0, and pageToX(pg) shows page
	 * pg.
	 */
	class Table extends Group{
		float downX, downY;
		Table(){
			initTable();
			handleSlide();
		}

		Rectangle scissors = new Rectangle();
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			// Flushes before pushing the scissor so sprites batched earlier are not clipped, and
			// again before popping so this group's sprites are.
			batch.flush();
			getStage().calculateScissors(cull, scissors);
			ScissorStack.pushScissors(scissors);
			Rectangle tmp = Rectangle.tmp2.set(cull);
			// Children use table-local coordinates, so the culling rectangle is shifted by the
			// scroll offset.
			tmp.x -= getX(); // must
			setCullingArea(tmp);
			super.draw(batch, parentAlpha);
			setCullingArea(null);
			batch.flush();
			ScissorStack.popScissors();
		}
		
		/**
		 * Tries children from the top of the draw order down. If none is hit, it returns the table
		 * itself inside the window so drags on empty space still reach the slide listener. Only x
		 * needs the scroll offset added, since the table moves only horizontally.
		 */
		@Override
		public Actor hit(float x, float y, boolean touchable) {
			if (touchable && this.getTouchable() == Touchable.disabled)
				return null;

			Array<Actor> children = getChildren();
			Vector2 point = vtmp;
			for (int i = children.size - 1; i >= 0; i--) {
				Actor child = children.get(i);
				if (!child.isVisible()) continue;
				child.parentToLocalCoordinates(point.set(x, y));
				Actor hit = child.hit(point.x, point.y, touchable);
				if (hit != null) return hit;
			}
			if (y < cull.y || y > cull.y + cull.height) return null;
			float fx = x + getX();
			return (fx >= cull.x && fx <= cull.x + cull.width) ? this : null;
		}
		
		/**
		 * The window is split into a 2-row by 5-column grid with 10 pixels of horizontal padding.
		 */
		GridHelper grid = new GridHelper(cull.x, cull.y, cull.width, cull.height);
		void initTable() {
			grid.setSize(2, 5);
			grid.setPadding(10, 0);
			
			// The cap keeps unlocked levels within 1–10, and i carries on into the locked loop.
			int count = Math.min(11, getFirstLockedLevel());
			int i;
			for(i=1; i<count; ++i){
				final int lv = i;
				MyBaseButton iconBg = new MySimpleButton(lvIcon[0]){
					// Records the stage position of the press so the release can tell a tap from a
					// drag.
					@Override protected boolean onTouchDown(InputEvent event, float x, float y){
						boolean ok = super.onTouchDown(event, x, y);
						setBubble(true);
						downX = event.getStageX();
						downY = event.getStageY();
						return ok;
					}
					
					// Returning false rejects the click when the finger moved more than 8 pixels
					// (squared distance above 64) or the icon, shifted by the scroll offset, is
					// not fully inside the window.
					@Override protected boolean onTouchUp(InputEvent event, float x, float y){
						localToStageCoordinates(vtmp.set(getX(), getY()));
						float dx = event.getStageX()-downX;
						float dy = event.getStageY()-downY;
						if(dx*dx+dy*dy > 8*8) return false;
						
						Rectangle tmp = Rectangle.tmp;
						tmp.x = getX() - getWidth() * getAnchorX() + Table.this.getX();
						tmp.y = getY() - getHeight() * getAnchorY();
						tmp.width = getWidth();
						tmp.height = getHeight();
						return cull.contains(tmp);
					}
					
					@Override public void onClick(){
						onClickLevel(lv);
					}
				};
				float x = xAtLevel(i);
				float y = yAtLevel(i);
				iconBg.setPosition(x, y);
				addActor(iconBg);
				// getStarsAtLevel must return 0–3 to index lvStar.
				ScalableAnchorActor star = new ScalableAnchorActor(lvStar[getStarsAtLevel(i)]);
				star.setPosition(x, starYoffset + y);
				addActor(star);
				TexStringActor label = new TexStringActor(tex, ""+Helper.makeupGlobalLevel(scene, i));
				label.setPosition(x, y);
				addActor(label);
			}
			for(; i<11; ++i){
				ScalableAnchorActor iconBg = new ScalableAnchorActor(lvIcon[1]);
				float x = xAtLevel(i);
				float y = yAtLevel(i);
				iconBg.setPosition(x, y);
				addActor(iconBg);
			}
		}
				
		/**
		 * A capture listener sees touches before the buttons, so a drag that starts on a level
		 * still scrolls. Pressing clears a running snap animation, and dragging moves the table by
		 * 0.8 of the finger's motion. Releasing applies the last motion, then snaps according to
		 * the total displacement since the press.
		 */
		void handleSlide(){
			addCaptureListener(new InputListener(){
				float initX, oldX;
				Vector2 tmpv = new Vector2();
				@Override public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					Table.this.localToStageCoordinates(tmpv.set(x, y));
					initX = getX();
					oldX = tmpv.x;
					clearActions();
					return true;
				}
				@Override public void touchDragged (InputEvent event, float x, float y, int pointer) {
					localToStageCoordinates(tmpv.set(x, y));
					float deltax = tmpv.x - oldX;
					oldX = tmpv.x;
					setX(getX() + 0.8f * deltax);
					adjustMove();
				}
				@Override public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					touchDragged(event, x, y, pointer);
					float endX = getX();
					adjustFinal(endX - initX);
				}
			});
		}

		/**
		 * Gives the right edge of the last page in table coordinates; with one page it is 130 +
		 * 540 = 670.
		 */
		float getLastX(){
			int pages = getPages();
			return cull.x + pages*cull.width + (pages-1)*pageGap;
		}
		
		/**
		 * Level 7 gives page 0 and column (7-1) % 5 = 1.
		 */
		float xAtLevel(int lv){
			int pg = (lv-1) / 10;
			float off = pg * (pageGap+cull.width);
			int col = (lv - pg*10-1) % 5;
			return grid.xAt(col) + off;
		}
		/**
		 * Levels 1–5 use row 0 and levels 6–10 use row 1.
		 */
		float yAtLevel(int lv){
			int i = ((lv-1) / 5) & 1;
			return grid.yAt(i);
		}
		
		/**
		 * Allows 100 pixels of overscroll at each end; with one page, lastX = 670 - 670 + 100, so
		 * x stays within [-100, 100].
		 */
		void adjustMove(){
			float x = getX();
			if(x > 100){
				setX(100);
			}
			else{
				float lastX = getLastX() - (cull.x+cull.width) + 100;
				if(x < -lastX ) setX(-lastX);
			}
		}
		
		/**
		 * A drag of 40 pixels or more to the right goes back a page, and one to the left goes
		 * forward. The snap takes 0.002 seconds per pixel, so 100 pixels take 0.2 seconds, easing
		 * out.
		 */
		void adjustFinal(float dx){
			float x = getX();
			int pg = getCurrentPage();
			
			if(dx >= 40){
				pg = MathUtils.clamp(pg-1, 0, balls.length-1);
				Audio.getInstance().playSound(6);
			}
			else if(dx <= -40){
				pg = MathUtils.clamp(pg+1, 0, balls.length-1);
				Audio.getInstance().playSound(6);
			}
			setCurrentPage(pg);

			float dstX = pageToX(pg);
			float moveTime = Math.abs(x - dstX) * 0.002f;
			Action move = Actions.moveTo(dstX, getY(), moveTime, Interpolation.exp10Out);
			addAction(move);
		}
		
		float pageToX(int pg){ return  -pg*(cull.width+ pageGap); }
	}

	/**
	 * cull is the level window in stage coordinates, shared by clipping, hit testing, the level
	 * grid and the layout.
	 */
	Rectangle cull = new Rectangle();
	@Override public void render(float delta){
		super.render(delta);

		// The back key is polled every frame and handled the same way as the back button.
		if(InputUtils.isBackKeyOK()){
			onBack(this);
		}
	}
	
}
