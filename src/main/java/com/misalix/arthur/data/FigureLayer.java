/*
 * Plays a scene's illustrated intro and then starts that scene's game. FigureScreen loads the
 * scene's figure atlas, gets its pages from the static NewFigurePagesN factory chosen by
 * reflection on the scene number, adds a skip button and plays the first page. A page fades its
 * images in one after another on timers and, after the last image has shown and waited, calls
 * playNextPage. After the last page, or on skip, toGameScene freezes the current page, fades the
 * stage out and swaps in a GameScene.
 */
package com.misalix.arthur.data;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.GameScene;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.MyDoodleGame;

import java.lang.reflect.Method;

public class FigureLayer {
	/**
	 * imgs, x, y, alphaInTime and delayNext are parallel arrays indexed by image and must be at
	 * least as long as imgs. fs and ta must be set before play, as every factory does.
	 */
	static class FigurePage extends LayerGroup {
		FigureScreen fs;
		String[] imgs;
		float[] x, y;
		float[] alphaInTime;
		float[] delayNext;
		int index;
		TextureAtlas ta;
		boolean paused = false;

		
		private void play() {
			// Each image is scheduled at the running delay d, which grows by its fade time plus
			// its pause. With 0.2 s fades and 1 s pauses, images appear at 0.2, 1.4, 2.6 s and so
			// on, and a ten-image page completes at 0.2 + 10 × 1.2 = 12.2 s.
			float d = 0.2f;
			for (int i=0; i<imgs.length; i++) {
				// A final copy of i, because the anonymous Action cannot read the changing loop
				// variable.
				final int ii = i;
				addAction(Actions.delay(d, new Action() {
					@Override
					public boolean act(float delta) {
						ScalableAnchorActor s = new ScalableAnchorActor(ta.findRegion(imgs[ii]));
						s.setPosition(x[ii], y[ii]);
						addActor(s);
						// Alpha is set to 0 first, so the new actor does not show at full opacity
						// before it fades in over alphaInTime.
						s.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, alphaInTime[ii])));
						return true;
					}
				}));
				d += alphaInTime[i] + delayNext[i];
			}
			// Completion is scheduled at the total delay, after the last image's pause has run
			// out.
			addAction(Actions.delay(d, new Action() {
				@Override
				public boolean act(float delta) {
					onComplete();
					return true;
				}
			}));
		}
		
		@Override
		public void act(float delta) {
			// While paused, no actions run, so pending fades and the completion callback never
			// fire; a skipped page therefore cannot also advance to the next page.
			if (!paused) {
				super.act(delta);
			}
		}
		
		void stop() {
			paused = true;
		}
		
		
		void onComplete() {
			fs.playNextPage();
		}
		
	}
	
	public static class FigureScreen extends BaseScreen {
		int scene;
		int idx = 0;
		FigurePage[] pages;
		MyBaseButton skip;
		String atlas;
		TextureAtlas ta;
		
		public FigureScreen(BaseGame game, int s) {
			super(game);
			// Out-of-range values are clamped into 1..NR_SCENE, so the reflective lookup always
			// names one of NewFigurePages1 to NewFigurePages10.
			scene = MathUtils.clamp(s, 1, Constants.NR_SCENE);

			{
				// The clear colour is given as 0–255 components divided by 255, with alpha 0.
				final float r = 56f/255; 
				final float g = 50f/255;
				final float b = 60f/255;
				final float a = 0f;
				clearColor.set(r, g, b, a);
			}
			
			atlas = "data/figure"+scene+".atlas";
			MyDoodleGame.closeFeatureView();
			
			// Order matters: initPages sets ta, which initSkip needs for the button image, and
			// startPlay needs both pages and skip.
			initPages();
			initSkip();
			startPlay();
		}
		
		@Override
		public void dispose() {
			super.dispose();
			// Releases the atlas that initPages loaded for this scene.
			Utils.unload(atlas);
		}
		
		void initSkip() { 
			skip = new MyScaleButton(ta.findRegion("fSkip")) {
				@Override
				public void onClick() {
					toGameScene();
				}
			}.setScaleFactor(1.2f);
			skip.setPosition(719, 46);
		}
		
		void initPages() {
			try	{
				Utils.load(atlas, TextureAtlas.class);
				// Loading is finished synchronously, so ta can be read on the next line.
				Utils.finishLoading();
				ta = Utils.getTextureAtlas(atlas);
				
				// 按场景号反射调用对应的 NewFigurePagesN
				Class<?> c = FigureLayer.class;
				String name = "NewFigurePages"+scene;
				// The factory must be a static method named NewFigurePages plus the scene number
				// that takes a FigureScreen; renaming one breaks this lookup. invoke gets null as
				// its target because the method is static.
				Method method = c.getDeclaredMethod(name, FigureScreen.class);
				pages = (FigurePage[]) method.invoke(null, this);
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		void startPlay() {
			// idx is still 0 here, so the page added and the page played are the same one.
			stage.addActor(pages[0]);
			stage.addActor(skip);
			pages[idx].play();
		}
		

		void playNextPage() {
			pages[idx].remove();
			// The finished page is removed before idx advances; once idx reaches pages.length no
			// page is left, so the screen moves on to the game.
			if ((++idx) == pages.length) {
				toGameScene();
			} else {
				stage.addActor(pages[idx]);
				// Keeps the skip button drawn above the newly added page.
				skip.toFront();
				pages[idx].play();
			}
		}
		
		void toGameScene() {
			// playNextPage calls this after idx has passed the last page, hence the guard;
			// otherwise the current page is frozen so its timers stop.
			if (idx < pages.length) { pages[idx].stop(); }
			// The screen is replaced only after the stage has faded to alpha 0 over 0.8 s.
			stage.addAction(Actions.sequence(Actions.alpha(0f, 0.8f), new Action() {
				@Override
				public boolean act(float delta) {
					moveToGame();
					return true;
				}
			}));
		}
		
		void moveToGame() {
			// Helper.makeupGlobalLevel combines the scene number and 1 into the level handed to
			// the new GameScene.
			int gLv = Helper.makeupGlobalLevel(this.scene, 1);
			GameScene gs = new GameScene(this.game).initGLV(gLv);
			this.game.setScreen(gs);
		}
	}
	
	static class Data {
		String[] imgs;
		float[] x, y;
		float[] alphaInTime;
		float[] delayNext;
	}
	

	static FigurePage[] NewFigurePages1(FigureScreen fs) {
		FigurePage page = new FigurePage();
		// Images are listed in display order, not name order, so f10 appears before f8, f9 and f7.
		final String[] name = {"f0", "f1", "f2", "f4", "f5", "f6", "f10", "f8", "f9", "f7"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{236, 191, 528, 642, 427, 273, 185, 334, 563, 625};
		page.y = new float[]{352, 311, 351, 391, 408, 140, 176, 194, 140, 185};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
		// Each factory returns a one-page array, so each intro plays a single page and then goes
		// to the game.
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}
	
	static FigurePage[] NewFigurePages2(FigureScreen fs) {
		FigurePage page = new FigurePage();
		final String[] name = {"f0", "f1", "f2", "f3", "f4", "f5", "f6", "f7"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{231, 437, 437, 599, 251, 341, 534, 556};
		page.y = new float[]{348, 349, 449, 350, 139, 198, 139, 99};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1, 1, 1, 1, 1, 1};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}
	
	static FigurePage[] NewFigurePages3(FigureScreen fs) {
		FigurePage page = new FigurePage();
		final String[] name = {"f0", "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{244, 528, 670, 531, 426, 407, 419, 536, 259};
		page.y = new float[]{340, 340, 389, 386, 352, 130, 187, 187, 163};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}

	static FigurePage[] NewFigurePages4(final FigureScreen fs) {
		FigurePage page = new FigurePage();
		final String[] name = {"f0", "f1", "f2", "f3", "f4", "f5", "f6"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{223, 286, 522, 285, 318, 528, 456};
		page.y = new float[]{345, 372, 345, 131, 194, 129, 148};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1, 1, 1, 1, 1,};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}

	static FigurePage[] NewFigurePages5(final FigureScreen fs) {
		FigurePage page = new FigurePage();
		// On this page f3 appears before f2.
		final String[] name = {"f0", "f1", "f3", "f2", "f4", "f5", "f6", "f7"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{240, 550, 641, 484, 252, 260, 547, 569};
		page.y = new float[]{349, 349, 359, 373, 137, 145, 137, 158};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1, 1, 1, 1, 1, 1};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}
	
	/**
	 * Four images, so this page completes at 0.2 + 4 × 1.2 = 5.0 s.
	 */
	static FigurePage[] NewFigurePages6(final FigureScreen fs) {
		FigurePage page = new FigurePage();
		final String[] name = {"f0", "f1", "f2", "f3"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{400, 400, 493, 276};
		page.y = new float[]{348, 137, 169, 188};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1, 1};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}
	
	static FigurePage[] NewFigurePages7(final FigureScreen fs) {
		FigurePage page = new FigurePage();
		final String[] name = {"f0", "f1", "f2", "f3", "f4"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{257, 543, 584, 400, 328};
		page.y = new float[]{344, 344, 421, 133, 192};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1, 1, 1};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}

	static FigurePage[] NewFigurePages8(final FigureScreen fs) {
		FigurePage page = new FigurePage();
		final String[] name = {"f0", "f1", "f2", "f3", "f4", "f5"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{239, 341, 199, 567, 282, 523};
		page.y = new float[]{341, 375, 375, 341, 129, 129};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1, 1, 1, 1};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}
	
	static FigurePage[] NewFigurePages9(final FigureScreen fs) {
		FigurePage page = new FigurePage();
		final String[] name = {"f0", "f1", "f2"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{264, 544, 462};
		page.y = new float[]{266, 266, 324};
		page.alphaInTime = new float[]{0.2f, 0.2f, 0.2f};
		page.delayNext = new float[]{1, 1, 1};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}
	
	/**
	 * Two images: they appear at 0.2 and 1.4 s, and the page completes at 2.6 s.
	 */
	static FigurePage[] NewFigurePages10(final FigureScreen fs) {
		FigurePage page = new FigurePage();
		final String[] name = {"f0", "f1"};
		page.fs = fs;
		page.ta = fs.ta;
		page.imgs = name;
		page.x = new float[]{400, 326};
		page.y = new float[]{241, 300};
		page.alphaInTime = new float[]{0.2f, 0.2f};
		page.delayNext = new float[]{1, 1};
		FigurePage[] pages = new FigurePage[] {
			page,
		};
		return pages;
	}

}
