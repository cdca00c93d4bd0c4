/*
 * An anonymous BaseScreen routes BACK in render: when backOp holds layers, the last one gets
 * onBack; otherwise screenBacks goes up. Two Layer actors are added to the stage. The test checks
 * that the top one takes the first BACK and removes itself, and that a layer taken off the stage
 * leaves backOp.
 */
package com.misalix.common.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.misalix.GameTestBase;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;

/** BACK goes to the top BackKeyLayer first, then to the screen, as the game's screens route it. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyObjectTest extends GameTestBase {
	int screenBacks;

	static class Layer extends BackKeyObject.BackKeyLayer {
		int backs;

		/**
		 * Counts the BACK, runs the base handling, then leaves the stage, so the next BACK goes to
		 * whatever lies below.
		 */
		@Override
		public void onBack(BaseScreen bs) {
			backs++;
			super.onBack(bs);
			remove();
		}
	}

	@Test
	public void backReachesTopLayerThenScreen() {
		BaseGame game = Utils.getBaseGame();
		BaseScreen s = new BaseScreen(game) {
			@Override
			public void render(float delta) {
				super.render(delta);
				if (InputUtils.isBackKeyOK()) {
					// peek returns the layer added last, so the topmost layer answers first.
					if (backOp.size > 0)
						backOp.peek().onBack(this);
					else
						screenBacks++;
				}
			}
		};
		game.setScreen(s);
		frames(1);
		assertSame(s, screen());
		Layer low = new Layer(), top = new Layer();
		s.getStage().addActor(low);
		s.getStage().addActor(top);
		frames(1);

		back();
		assertEquals(1, top.backs);
		assertEquals(0, low.backs);
		assertNull(top.getStage());

		// a layer taken off the stage no longer gets BACK
		low.remove();
		back();
		assertEquals(0, low.backs);
		assertEquals(1, screenBacks);
		// With both layers off the stage backOp is empty, which is why the second BACK reached
		// screenBacks.
		assertEquals(0, s.backOp.size);
	}
}
