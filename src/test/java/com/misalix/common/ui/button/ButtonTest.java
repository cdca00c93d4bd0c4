/*
 * Puts a 100x60 MyScaleButton on an empty BaseScreen's stage and drives touches through the base
 * class's down, up and tap helpers, counting onClick calls in clicks. The tests check four things.
 * A press scales the button by its factor and a release scales it back to 1. A click needs both
 * the press and the release on the button. An inactive button ignores taps. Touches reach a parent
 * group only after bubbling is switched on.
 */
package com.misalix.common.ui.button;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GameTestBase;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;

/** Buttons, centred on their position, click when released on them. */
@RunWith(RobolectricTestRunner.class)
public class ButtonTest extends GameTestBase {
	int clicks;

	Stage emptyScreen() {
		BaseGame game = Utils.getBaseGame();
		BaseScreen s = new BaseScreen(game) {
		};
		game.setScreen(s);
		// One frame after setScreen makes the new screen current before actors are added to its
		// stage.
		frames(1);
		return s.getStage();
	}

	MyScaleButton button(float x, float y) {
		MyScaleButton b = new MyScaleButton(null) {
			@Override
			public void onClick() {
				clicks++;
			}
		};
		b.setSize(100, 60);
		b.setPosition(x, y);
		return b;
	}

	@Test
	public void clicksOnlyWhenReleasedOnIt() {
		MyScaleButton b = button(400, 240);
		b.setScaleFactor(1.2f);
		emptyScreen().addActor(b);

		// lower-left quarter of the button, which is centred on (400, 240)
		down(360, 220);
		// While pressed, the button is scaled by its factor of 1.2.
		assertEquals(1.2f, b.getScaleX(), 1e-4f);
		up(362, 222);
		assertEquals(1, clicks);
		assertEquals(1, b.getScaleX(), 1e-4f);

		down(430, 260);
		// The release at (700, 400) falls outside the button, so there is no click, yet the scale
		// still goes back to 1.
		up(700, 400);
		assertEquals(1, clicks);
		assertEquals(1, b.getScaleX(), 1e-4f);

		b.setActive(false);
		tap(400, 240);
		assertEquals(1, clicks);
	}

	@Test
	public void touchBubblesToParentOnlyWhenAsked() {
		final int[] parentDowns = { 0 };
		Group g = new Group();
		g.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				parentDowns[0]++;
				return false;
			}
		});
		MyScaleButton b = button(400, 240);
		g.addActor(b);
		emptyScreen().addActor(g);

		tap(400, 240);
		// Without bubbling the button keeps the touchDown, so the group's listener counts nothing.
		assertEquals(0, parentDowns[0]);
		b.setBubble(true);
		tap(400, 240);
		assertEquals(1, parentDowns[0]);
		// Both taps clicked, 1 + 1 = 2, so bubbling does not take the click away from the button.
		assertEquals(2, clicks);
	}
}
