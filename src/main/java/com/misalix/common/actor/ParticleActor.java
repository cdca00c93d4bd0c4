package com.misalix.common.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Runs a particle effect at the actor's position. The effect is advanced when drawn, so a
 * subclass may move the actor in drawMe before calling super.
 */
public class ParticleActor extends AnchorActor {
	private final ParticleEffect effect;
	private float pending;

	/** Loads the effect file with its images from the atlas. */
	public ParticleActor(String particleFile, TextureAtlas atlas) {
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal(particleFile), atlas);
		// Emission starts at once, before the actor is first drawn.
		effect.start();
	}

	/** Copies a loaded template; its images are taken from the atlas the first time. */
	public ParticleActor(ParticleEffect template, TextureAtlas atlas) {
		// Images are loaded into the template the first time and then shared by its copies; only
		// emitter 0 is checked.
		if (template.getEmitters().size > 0 && template.getEmitters().get(0).getSprite() == null)
			template.loadEmitterImages(atlas);
		// Each actor needs its own copy for its own particle state.
		effect = new ParticleEffect(template);
		effect.start();
	}

	/** Seconds until the last particle is gone: delay + duration + life, longest emitter. */
	public float getDuration() {
		float ms = 0;
		for (ParticleEmitter e : effect.getEmitters())
			ms = Math.max(ms, e.getDelay().getLowMax() + e.getDuration().getLowMax()
					+ e.getLife().getHighMax());
		return ms / 1000;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Time builds up until the next draw; an actor not drawn for a while jumps ahead when
		// drawn again.
		pending += delta;
	}

	@Override
	public void drawMe(SpriteBatch batch, float parentAlpha) {
		// Moved before the update, so new particles start at the current position.
		effect.setPosition(getX(), getY());
		effect.draw(batch, pending);
		// Drawn time is used up, so it is not applied twice.
		pending = 0;
	}
}
