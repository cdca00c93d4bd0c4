/*
 * Moves an actor on a thrown-object path. Y comes from the closed-form projectile formula using
 * the start point, start speed and a fixed downward gravity. X advances each frame by a horizontal
 * speed that shrinks exponentially as the action progresses.
 */
package com.cytavex.words.common;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class FallingAction extends TemporalAction
{
	private float v0x = 0;
	private float v0y = 0;
	private float x0, y0;
	private float oldTime = 0;
	private static float gravity = -80 * 60;

	public FallingAction(float x0, float y0, float v0x, float v0y, float duration)
	{
		super(duration);
		this.v0x = v0x;
		this.v0y = v0y;
		this.x0 = x0;
		this.y0 = y0;
	}

	public FallingAction(float x0, float y0, float v0x, float v0y, float duration,
		Interpolation interpolation)
	{
		super(duration, interpolation);
		this.v0x = v0x;
		this.v0y = v0y;
		this.x0 = x0;
		this.y0 = y0;
	}

	@Override
	protected void update(float percent)
	{
		float t = getTime();
		float dt = t - oldTime;
		oldTime = t;
		// The factor 2^(-40*percent) damps horizontal speed: at percent 0.05 it is already 0.25,
		// so sideways drift nearly stops early in the action.
		x0 += v0x * dt * Math.pow(2, -40 * percent);
		float y = y0 + v0y * t + 0.5f * gravity * t * t;
		actor.setPosition(x0, y);
	}
}
