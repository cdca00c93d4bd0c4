package com.misalix.common.actor;

import com.misalix.common.TextureString;

/**
 * Number label that can count to a new value over some seconds.
 */
public class TexDigiActor extends TexStringActor {
	private int number;
	private float shown, speed;

	public TexDigiActor(TextureString ts) {
		super(ts, "0");
	}

	/** Shows v at once. */
	public void setNumber(int v) {
		number = v;
		shown = v;
		setString("" + v);
	}

	/** Counts the shown value to v in the given seconds. */
	public void setNumber(int v, float seconds) {
		number = v;
		// Speed comes from the distance still to go: 0 to 100 in 2 seconds is 50 per second; 0
		// seconds jumps in one frame.
		speed = Math.abs(v - shown) / seconds;
	}

	public int getNumber() {
		return number;
	}

	public int getShowValue() {
		// Truncated toward zero.
		return (int) shown;
	}

	@Override
	public void act(float delta) {
		if (shown != number) {
			float d = speed * delta;
			// Snaps to the target when within one step, so it never overshoots.
			shown = Math.abs(number - shown) <= d ? number : shown + Math.signum(number - shown) * d;
			setString("" + getShowValue());
		}
		super.act(delta);
	}
}
