package skeleton;

/**
 * The clock of a movement or a bone tween. Durations are in update ticks: each update() moves
 * _time_scale frames on. A phase runs _total_frames ticks; _current_percent is its progress.
 * _loop: -4 single frame, -3 transition into play-once, -2 transition into loop, -1 playing once,
 * 0 and above the loops done.
 */
public abstract class ProcessBase {
	protected float _time_scale = 1;
	protected float _current_frame;
	protected float _current_percent;
	protected int _total_frames;
	protected int _duration;
	protected int _duration_tween;
	protected int _loop;
	protected int _tween_easing;
	protected int _to_index;
	/** 没有播放时不更新 */
	protected boolean _is_complete = true;

	public void setTimeScale(float time_scale) {
		_time_scale = time_scale;
	}

	/**
	 * Starts the transition phase; subclasses set _loop and _duration_tween.
	 */
	public void gotoAndPlay(Object name, int duration_to, int duration_tween, boolean loop,
			int tween_easing) {
		_is_complete = false;
		_current_frame = 0;
		_current_percent = 0;
		// The transition runs duration_to ticks; subclasses then switch _total_frames to the tween
		// length.
		_total_frames = duration_to;
		_tween_easing = tween_easing;
	}

	public void update() {
		if (_is_complete) {
			return;
		}
		if (_total_frames <= 0) {
			// 零长度的阶段立即结束，避免 0/0
			_current_frame = 0;
			_current_percent = 1;
		} else {
			_current_frame += _time_scale;
			// Computed before the wrap, so it can pass 1: 10 total frames, frame 9.5, time scale 1
			// gives percent 1.05 and frame 0.5.
			_current_percent = _current_frame / _total_frames;
			_current_frame %= _total_frames;
		}
		// Called on every tick, including the one that ends a phase, so the subclass sees percent
		// at or past 1.
		updateHandler();
	}

	public abstract void updateHandler();
}
