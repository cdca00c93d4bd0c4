package com.misalix.common.utils;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.LayerGroup;

/**
 * BACK key routing: each screen keeps a stack of handlers (BaseScreen.backOp) and gives BACK to
 * the top one, else handles it itself.
 */
public class BackKeyObject {
	public interface BackKeyOp {
		void onBack(BaseScreen bs);
	}

	/**
	 * A layer that takes BACK while it is up: onEnter, on its first act, puts it on top of the
	 * current screen's stack; onBack and removal from the stage take it off.
	 */
	public static class BackKeyLayer extends LayerGroup implements BackKeyOp {
		private boolean entered;
		private BaseScreen backScreen;

		@Override
		public void act(float delta) {
			if (!entered) {
				// Set before onEnter so the push happens once, however many times act runs.
				entered = true;
				onEnter();
			}
			super.act(delta);
		}

		public void onEnter() {
			// The screen is kept so the layer is popped from this same stack later, even after
			// another screen is current.
			backScreen = Utils.getBaseGame().getBaseScreen();
			push(backScreen, this);
		}

		public void onBack(BaseScreen bs) {
			pop(bs, this);
		}

		@Override
		protected void setStage(Stage stage) {
			super.setStage(stage);
			// Removal from the stage sets the stage to null. backScreen is null if the layer never
			// acted, so there is nothing to pop.
			if (stage == null && backScreen != null)
				pop(backScreen, this);
		}
	}

	public static void push(BaseScreen screen, BackKeyOp op) {
		screen.backOp.add(op);
	}

	public static void pop(BaseScreen screen, BackKeyOp op) {
		// Removes by identity. An op that is not on the stack is ignored.
		screen.backOp.removeValue(op, true);
	}
}
