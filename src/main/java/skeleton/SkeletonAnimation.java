package skeleton;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import skeleton.objects.AnimationData;
import skeleton.objects.MovementBoneData;
import skeleton.objects.MovementData;

/**
 * Drives one armature's movement playback and reports progress to per-movement callbacks.
 * Completion and percentage callbacks are looked up by movement name.
 */
public class SkeletonAnimation extends ProcessBase {

	/**
	 * AnimationData object
	 */
	private AnimationData _animation_data;

	/**
	 * Current play MovementData object
	 */
	private MovementData _movement_data;
	
	private Map<String, Runnable> completeFn_ = new HashMap<String, Runnable>();
	
	private Map<String, Array<PercentageInfo>> percentageFn_ = null;

	/**
	 * The armature object of this
	 */
	private SkeletonArmature _armature;

	/**
	 *
	 * @param armature
	 *            The armature object of this
	 */
	public SkeletonAnimation(SkeletonArmature armature) {
		_armature = armature;
	}
	
	static class PercentageInfo {
		float percentage;
		Runnable run;
		boolean called;
	}

	public void setOnPercentage(String movementID, float percent, Runnable run) {
		if (run == null) {
			if (percentageFn_ != null) {
				Array<PercentageInfo> arr = percentageFn_.get(movementID);
				if (arr != null) {
					Iterator<PercentageInfo> iterator = arr.iterator();
					while (iterator.hasNext()) {
						PercentageInfo info = iterator.next();
						// Removes only the first entry whose percentage matches exactly. Other
						// entries with the same percentage stay registered.
						if (info.percentage == percent) {
							arr.removeValue(info, true);
							break;
						}
					}
				}
			}			
		} else {
			if (percentageFn_ == null) {
				percentageFn_ = new HashMap<String, Array<PercentageInfo>>();
			}
			Array<PercentageInfo> arr = percentageFn_.get(movementID);
			PercentageInfo info = new PercentageInfo();
			info.run = run;
			info.percentage = percent;
			// New entries start as already called, so they fire only after onPercentStart resets
			// them at the start of a play-once phase.
			info.called = true;
			if (arr == null) {
				arr = new Array<PercentageInfo>();
				arr.add(info);
				percentageFn_.put(movementID, arr);
			} else {
				arr.add(info);
			}
		}
	}
	
	/**
	 * Resets the entries of every movement, not only the one now playing.
	 */
	private void onPercentStart() {
		if (percentageFn_ != null) {
			Collection<Array<PercentageInfo>> values = percentageFn_.values();
			for (Array<PercentageInfo> arr : values) {
				Iterator<PercentageInfo> iterator = arr.iterator();
				while (iterator.hasNext()) {
					PercentageInfo info = iterator.next();
					info.called = false;
				}
			}
		}
	}
	
	/**
	 * Runs each uncalled callback whose threshold has been reached, at most once per reset.
	 * Several callbacks can fire in the same update. A callback may remove entries of this
	 * movement, so the loop goes by index and finds its place again after each call.
	 */
	private void onPercent(String movementID, float percent) {
		if (percentageFn_ != null) {
			Array<PercentageInfo> infos = percentageFn_.get(movementID);
			if (infos != null) {
				for (int i = 0; i < infos.size; i++) {
					PercentageInfo info = infos.get(i);
					if (!info.called && info.percentage <= percent) {
						info.called = true;		
						info.run.run();
						i = infos.indexOf(info, true);
					}
				}
			}
		}
	}
	
	public void setOnComplete(String movementID, Runnable run) {
		if (run != null) {
			completeFn_.put(movementID, run);
		} else {
			completeFn_.remove(movementID);
		}
	}
	
	private void onComplete(String movementID) {
		Runnable fn = completeFn_.get(movementID);
		if (fn != null) {
			fn.run();
		}
	}

	/**
	 * Time scale for play animation
	 */
	@Override
	public void setTimeScale(float time_scale) {
		_time_scale = time_scale;

		ArrayList<Bone> bones = _armature._bone_in_depth_list;

		for (int i = 0; i < bones.size(); i++) {
			Bone bone = bones.get(i);

			bone._tween._time_scale = time_scale;
		}
	}

	/**
	 *
	 * @param data
	 *            AnimationData object, including all subMovement infomation
	 *            data.
	 */
	public void setAnimationData(AnimationData data) {
		_animation_data = data;
	}

	/**
	 * Get the AnimationData object
	 *
	 * @return AnimationData object
	 */
	public AnimationData getAnimationData() {
		return _animation_data;
	}

	/**
	 *
	 * Play the named movement on this armature and all its bones
	 *
	 * @param movement_name
	 *            name of the movement to play
	 * @param duration_to
	 *            duration to translate from the previous movement; negative
	 *            uses the movement's value
	 * @param duration_tween
	 *            duration for playing the tween; negative uses the
	 *            movement's value
	 * @param loop
	 *            whether to loop; combined with the movement's loop flag
	 * @param tween_easing
	 *            tween easing; -2 uses the movement's value
	 */
	@Override
	public void gotoAndPlay(Object movement_name, int duration_to,
			int duration_tween, boolean loop, int tween_easing) {
		if (_animation_data != null) {
			_movement_data = null;
			int i;

			for (i = 0; i < _animation_data.movement_list.size(); i++) {
				MovementData movement = _animation_data.movement_list
						.get(i);

				if (movement.name.equals(movement_name)) {
					_movement_data = movement;
					break;
				}
			}

			if (_movement_data != null) {
				if (duration_to < 0) {
					duration_to = _movement_data.duration_to;
				}

				if (duration_tween < 0) {
					duration_tween = _movement_data.duration_tween;
				}

				if (tween_easing == -2) {
					tween_easing = _movement_data.tween_easing;
				}
				// The loop flag passed in can only turn looping off. A movement whose own data
				// says it does not loop never loops, whatever the caller passes.
				loop = loop & _movement_data.loop;
				super.gotoAndPlay(null, duration_to, duration_tween, loop,
						tween_easing);

				_duration = _movement_data.duration;

				// The _loop codes are states: -4 means a single-frame movement, -3 a transition
				// into a play-once movement, -2 a transition into a looping movement, -1 a
				// play-once movement that is now playing. Zero and above count completed loops.
				if (_duration == 1) {
					_loop = -4;
				} else {
					if (loop) {
						_loop = -2;
					} else {
						_loop = -3;
						_duration--;
					}

					_duration_tween = duration_tween;
				}

				// Bones with no matching entry in the movement get null, and their tween receives
				// it as they are.
				for (i = 0; i < _armature._bone_in_depth_list.size(); i++) {
					Bone bone = _armature._bone_in_depth_list.get(i);
					MovementBoneData movement_bone = null;
					for (int j = 0; j < _movement_data.movement_bone_list.size(); j++) {
						MovementBoneData data = _movement_data.movement_bone_list
								.get(j);

						if (data.name.equals(bone.name)) {
							movement_bone = data;
							break;
						}
					}

					bone._tween.gotoAndPlay(movement_bone, duration_to,
							duration_tween, loop, tween_easing);
				}
			}
		}
	}

	/**
	 * Update handler
	 */
	@Override
	public void updateHandler() {
		// Values of 1 or more mark the end of a phase, and the switch below moves playback to the
		// next state.
		if (_current_percent >= 1) {
			switch (_loop) {
			case -4:
			case -1:
				// single-frame or finished non-looping movement
				_current_percent = 1;
				_is_complete = true;
				if (_movement_data != null) {
					onComplete(_movement_data.name);
				}
				break;
			case -3:
				// non-looping movement finished its transition, now plays once
				onPercentStart();
				_loop = -1;
				// Carries the overshoot past the transition into the play phase, rescaled from
				// transition frames to play frames. For example, 1.2 with 10 transition frames and
				// 20 play frames gives 0.2 * 10 / 20 = 0.1.
				// A zero tween duration counts as one frame, so it is never the divisor.
				_current_percent = (_current_percent - 1) * _total_frames
						/ Math.max(_duration_tween, 1);

				// Keeps the transition frame count when the overshoot already exceeds the whole
				// play phase.
				if (!(_current_percent > 1)) {
					_total_frames = Math.max(_duration_tween, 1);
				}

				break;
			case -2:
				// looping movement finished its transition, start counting loops
				_loop = 0;
				// Clamps the frame count to at least 1 so that a zero tween duration never becomes
				// the divisor for later percentages.
				_total_frames = _duration_tween > 0 ? _duration_tween : 1;
				_current_percent %= 1;
				break;
			default:
				// Adds the whole loops completed this step to the loop count. For example, _loop 3
				// with percent 1.4 becomes 4.
				_loop = (int) ((_loop + _current_percent));
				_current_percent %= 1;
				_to_index = 0;
				break;
			}
		}

		if (_movement_data != null && _movement_data.name != null) {
			onPercent(_movement_data.name, _current_percent);
		}
	}
}
