package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.actor.ScalableAnchorActor;

/**
 * Image button. A touch down calls onTouchDown (the press is kept when it returns true); the
 * touch up calls onTouchUp and then onClick when that returned true. The touch down does not
 * bubble to the parents unless setBubble(true).
 */
public class MyBaseButton extends ScalableAnchorActor {
	boolean pressed;
	private boolean active = true;
	private boolean bubble;

	public MyBaseButton(TextureRegion region) {
		super(region);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// An inactive button refuses the touch, and that touch neither bubbles nor gets a
				// touchUp here.
				if (!active)
					return false;
				boolean ok = onTouchDown(event, x, y);
				// Stops the touch down from reaching parents' listeners, even when onTouchDown
				// refused it.
				if (!bubble)
					event.stop();
				if (ok)
					press(true);
				// Returning false gives up the touch, so this listener gets no touchUp for it.
				return ok;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Cleared first, so the button looks released before onClick runs, also for a
				// release outside it.
				press(false);
				// A button made inactive while held is still released but does not click.
				if (onTouchUp(event, x, y) && active)
					onClick();
			}
		});
	}

	protected boolean onTouchDown(InputEvent event, float x, float y) {
		return true;
	}

	/** True when released on the button (x, y are local to the anchor). */
	protected boolean onTouchUp(InputEvent event, float x, float y) {
		// hit gives null when the release point is off the button, so a slide-off cancels the
		// click.
		return hit(x, y, true) != null;
	}

	public void onClick() {
	}

	/** An inactive button ignores touches. */
	public void setActive(boolean active) {
		this.active = active;
	}

	public void setBubble(boolean bubble) {
		this.bubble = bubble;
	}

	/** Pressed state; subclasses show it. */
	void press(boolean down) {
		pressed = down;
	}
}
