package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;

/**
 * Runs the action again each time it finishes, until the given seconds have passed.
 */
public class RepeatTimeAction extends DelegateAction {
	private final float duration;
	private float time;

	public RepeatTimeAction(Action action, float seconds) {
		setAction(action);
		duration = seconds;
	}

	@Override
	protected boolean delegate(float delta) {
		time += delta;
		// Checked first, so the wrapped action is not run in the frame the time runs out.
		if (time >= duration)
			return true;
		// Restarted as soon as it ends; time left over from that frame is not carried into the
		// next run.
		if (action.act(delta))
			action.restart();
		return false;
	}

	@Override
	public void restart() {
		super.restart();
		// super.restart also restarts the wrapped action.
		time = 0;
	}
}
