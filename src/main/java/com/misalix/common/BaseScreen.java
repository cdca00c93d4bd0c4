package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.utils.BackKeyObject;

/**
 * A screen with its own stage at the game's virtual size, 800x480, stretched to the display.
 */
public class BaseScreen implements Screen {
	protected BaseGame game;
	protected Stage stage;
	/**
	 * Opaque black by default; subclasses may replace it.
	 */
	protected Color clearColor = new Color(0, 0, 0, 1);
	/** BACK handlers; the screens give BACK to the top one first. */
	public Array<BackKeyObject.BackKeyOp> backOp = new Array<BackKeyObject.BackKeyOp>();

	public BaseScreen(BaseGame game) {
		this.game = game;
		// false: the 800x480 stage is stretched, not letterboxed, so stage coordinates stay the
		// same on every display.
		stage = new Stage(800, 480, false) {
			@Override
			public boolean keyUp(int keyCode) {
				// Taken on release, not on press.
				if (keyCode == Keys.BACK)
					InputUtils.back = true;
				// Still passed on, so actors also receive the key.
				return super.keyUp(keyCode);
			}
		};
	}

	public BaseGame getGame() {
		return game;
	}

	public Stage getStage() {
		return stage;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		// Only the colour buffer is cleared.
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Reset on every resize, so layouts in 800x480 units never change.
		stage.setViewport(800, 480, false);
	}

	@Override
	public void show() {
		// Only the shown screen's stage gets input.
		Gdx.input.setInputProcessor(stage);
		// a BACK meant for the screen before is dropped
		InputUtils.back = false;
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// The screen must not be rendered after this.
		stage.dispose();
	}
}
