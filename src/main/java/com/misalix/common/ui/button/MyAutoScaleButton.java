package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Scale button that also pulses between scale 1 and 1.08, once a second, while not pressed.
 */
public class MyAutoScaleButton extends MyScaleButton {
	private float time;

	public MyAutoScaleButton(TextureRegion region) {
		super(region);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (!pressed) {
			time += delta;
			// Runs 0 to 0.08 and back each second: time 0.5 gives 1 + 0.04 * 2 = 1.08. It pauses
			// while pressed so the press scale holds.
			setScale(1 + 0.04f * (1 - MathUtils.cos(time * MathUtils.PI2)));
		}
	}
}
