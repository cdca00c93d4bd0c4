/*
 * Animates a SettableProtocol actor as a TemporalAction: each update maps the completion percent
 * to a frame index and passes that region, mirrored if asked, to the actor.
 */
package com.misalix.common.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;

/**
 * Frame animation over its duration: at percent p it shows frame (int)(p * n) through the
 * actor's SettableProtocol.
 */
public class AnimateAction extends TemporalAction {
	private final Array<TextureRegion> frames = new Array<TextureRegion>();
	private final TextureRegion flipped = new TextureRegion();
	private boolean flipX;

	public AnimateAction(float duration) {
		super(duration);
	}

	public AnimateAction(float duration, Array<TextureRegion> frames) {
		super(duration);
		addFrames(frames);
	}

	public void addFrame(TextureRegion frame) {
		frames.add(frame);
	}

	public void addFrames(Array<TextureRegion> frames) {
		this.frames.addAll(frames);
	}

	/** Frames are shown mirrored. */
	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	@Override
	protected void update(float percent) {
		if (frames.size == 0)
			return;
		// Clamped so percent 1 stays on the last frame: with 4 frames, 1.0 * 4 = 4 becomes index
		// 3.
		TextureRegion r = frames.get(Math.min((int) (percent * frames.size), frames.size - 1));
		if (flipX) {
			// Mirroring a copy leaves the shared source frame unflipped for its other users.
			flipped.setRegion(r);
			flipped.flip(true, false);
			r = flipped;
		}
		((SettableProtocol) actor).setTextureRegion(r);
	}
}
