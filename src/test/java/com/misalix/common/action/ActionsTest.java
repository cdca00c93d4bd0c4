/*
 * Runs the custom actions by hand with fixed time steps, either on a plain actor or by calling act
 * directly, and checks which frame, call or repetition lands at each time. Probe records the last
 * region an animation sets, so frames are compared by identity.
 */
package com.misalix.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/** Frame animation, scheduled calls and time-bound repetition run at their times. */
public class ActionsTest {

	static class Probe extends Actor implements SettableProtocol {
		TextureRegion shown;

		@Override
		public void setTextureRegion(TextureRegion region) {
			shown = region;
		}
	}

	@Test
	public void animateActionShowsFrameOfElapsedShare() {
		Array<TextureRegion> frames = new Array<TextureRegion>();
		for (int i = 0; i < 4; i++)
			frames.add(new TextureRegion());
		Probe p = new Probe();
		p.addAction(new AnimateAction(1, frames));
		// At 0.3 of a one-second run over 4 frames the index is 1 (0.3 * 4 = 1.2); at 0.8 it is 3,
		// and going past the end stays on the last frame and removes the action.
		p.act(0.3f);
		assertSame(frames.get(1), p.shown);
		p.act(0.5f);
		assertSame(frames.get(3), p.shown);
		p.act(0.5f);
		assertSame(frames.get(3), p.shown);
		assertEquals(0, p.getActions().size);
	}

	@Test
	public void scheduleActionCallsAtDelayPlusIntervals() {
		final Array<Float> times = new Array<Float>();
		final float[] now = { 0 };
		Action a = new ScheduleAction(new ScheduleUnit() {
			@Override
			public boolean schedule(int n) {
				// The count passed in equals the number of earlier calls, starting at 0.
				assertEquals(times.size, n);
				times.add(now[0]);
				return false;
			}
		}, 0.25f, 0.5f, 3);
		// Ticks of 0.125 s hit the 0.25 delay and each 0.5 interval exactly: 0.25, 0.75, 1.25.
		boolean done = false;
		while (!done) {
			now[0] += 0.125f;
			done = a.act(0.125f);
		}
		assertEquals(3, times.size);
		assertEquals(0.25f, times.get(0), 1e-4f);
		assertEquals(0.75f, times.get(1), 1e-4f);
		assertEquals(1.25f, times.get(2), 1e-4f);
	}

	@Test
	public void scheduleActionEndsWhenUnitSaysSo() {
		final int[] calls = { 0 };
		Action a = new ScheduleAction(new ScheduleUnit() {
			@Override
			public boolean schedule(int n) {
				calls[0]++;
				return true;
			}
		}, 0, 1, 5);
		// A true from the unit ends the action at its first call, although 5 calls were allowed.
		assertTrue(a.act(0.01f));
		assertEquals(1, calls[0]);
	}

	@Test
	public void repeatTimeActionRestartsUntilTimeIsUp() {
		final int[] runs = { 0 };
		Action once = new Action() {
			@Override
			public boolean act(float delta) {
				runs[0]++;
				return true;
			}
		};
		Action a = new RepeatTimeAction(once, 1);
		// The inner action finishes on every call and is restarted; the fourth 0.25 step reaches
		// the one-second limit and ends without a fourth run.
		for (int i = 0; i < 3; i++)
			assertFalse(a.act(0.25f));
		assertTrue(a.act(0.25f));
		assertEquals(3, runs[0]);
	}
}
