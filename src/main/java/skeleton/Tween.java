package skeleton;

import java.util.ArrayList;

import skeleton.objects.FrameData;
import skeleton.objects.MovementBoneData;
import skeleton.objects.NodeData;

/**
 * Moves one bone through its keyframes in step with the movement's clock. node is the offset
 * from the bone's bind pose (position, skew) and the absolute scale.
 */
public class Tween extends ProcessBase {
	private static final float HALF_PI = (float) Math.PI / 2;
	private static final float TWO_PI = (float) Math.PI * 2;

	NodeData node = new NodeData();

	private Bone _bone;
	private MovementBoneData _movement_bone;
	/** 过渡的起点和终点 */
	private NodeData _from = new NodeData();
	private NodeData _to;

	public Tween(Bone bone) {
		_bone = bone;
	}

	/**
	 * A null movement bone (the bone is not in the movement) keeps the current pose.
	 */
	@Override
	public void gotoAndPlay(Object movement_bone, int duration_to, int duration_tween,
			boolean loop, int tween_easing) {
		super.gotoAndPlay(movement_bone, duration_to, duration_tween, loop, tween_easing);
		// A null argument stays null, and that is how a bone missing from the movement arrives.
		_movement_bone = (MovementBoneData) movement_bone;
		if (_movement_bone == null) {
			_is_complete = true;
			return;
		}
		ArrayList<FrameData> frames = _movement_bone.getFrameDataList();
		// Copies the current pose into _from (t = 0 gives a) as the start of the transition.
		blend(_from, node, node, 0, 0);
		_to = frames.get(0);
		_duration_tween = duration_tween;
		_to_index = 0;
		if (frames.size() == 1) {
			// One keyframe: blend to it and hold, with no loop.
			_loop = -4;
		} else {
			_loop = loop ? -2 : -3;
		}
		// The first frame's display shows from the start of the transition.
		changeDisplay(frames.get(0).display_index);
	}

	/**
	 * Same phase switches as SkeletonAnimation, without callbacks.
	 */
	@Override
	public void updateHandler() {
		if (_current_percent >= 1) {
			switch (_loop) {
			case -4:
			case -1:
				_current_percent = 1;
				_is_complete = true;
				break;
			case -3:
				_loop = -1;
				// Carries the overshoot into the tween phase: 10 transition ticks, percent 1.1 and
				// a 20-tick tween give 0.1 * 10 / 20 = 0.05. A zero-length tween gives 1, and the
				// next tick ends it.
				_current_percent = _duration_tween > 0 ? (_current_percent - 1) * _total_frames
						/ _duration_tween : 1;
				_total_frames = _duration_tween;
				break;
			case -2:
				_loop = 0;
				// A loop needs at least one tick per pass, so 0 becomes 1.
				_total_frames = _duration_tween > 0 ? _duration_tween : 1;
				_current_percent %= 1;
				break;
			default:
				// Counts whole passes: percent 2.3 adds 2 loops and goes on at 0.3.
				_loop += (int) _current_percent;
				_current_percent %= 1;
				// Reset so the first keyframe's display is set again on the new pass.
				_to_index = 0;
				break;
			}
		}
		// -2, -3 and -4 are all below -1; a single frame (-4) stays in the transition blend,
		// ending on _to. Easing -2 there means ease out.
		if (_loop < -1) {
			// 过渡到第一帧
			blend(node, _from, _to, ease(_current_percent, _tween_easing == -2 ? 1 : _tween_easing), 0);
		} else {
			updateFrame();
		}
	}

	/**
	 * Finds the keyframe at the play head and blends it into the next one (the first one when
	 * looping; the last frame is held when playing once).
	 */
	private void updateFrame() {
		ArrayList<FrameData> frames = _movement_bone.getFrameDataList();
		final int n = frames.size();
		// In the movement's own frames: percent 0.5 of a 40-frame movement is 20.
		final float pos = _current_percent * _movement_bone.duration;
		int k = 0;
		int start = 0;
		// Walks the frame durations: with durations 10, 10, 20 and pos 25, k ends at 2 and start
		// at 20.
		while (k < n - 1 && pos >= start + frames.get(k).duration) {
			start += frames.get(k).duration;
			k++;
		}
		FrameData from = frames.get(k);
		// _to_index is the entered frame + 1; 0 means none yet in this loop
		if (_to_index != k + 1) {
			_to_index = k + 1;
			changeDisplay(from.display_index);
		}
		// Past the last keyframe a loop blends back to frame 0, and a play-once holds the last
		// frame.
		FrameData to = k + 1 < n ? frames.get(k + 1) : _loop >= 0 ? frames.get(0) : from;
		float t = 0;
		// t stays 0 when holding, when the frame's easing is -2, or for a zero-length frame, which
		// would divide by zero.
		if (to != from && from.tween_easing != -2 && from.duration > 0) {
			// A movement easing other than -2 overrides the frame's own.
			t = ease((pos - start) / from.duration, _tween_easing != -2 ? _tween_easing : from.tween_easing);
		}
		// tween_rotate counts whole turns: 1 adds 2π to the skew over the frame.
		blend(node, from, to, t, from.tween_rotate * TWO_PI);
	}

	private void changeDisplay(int index) {
		// A bone with no displays ignores display changes.
		if (!_bone.display_list.isEmpty()) {
			_bone.changeDisplay(index);
		}
	}

	/** 0 linear, 1 ease out, -1 ease in, 2 ease in and out */
	private static float ease(float t, int easing) {
		// Every curve maps 0 to 0 and 1 to 1; they differ only in speed along the way. Easing -2
		// falls in the ease-in branch.
		if (easing > 1) {
			return 0.5f * (1 - (float) Math.cos(t * Math.PI));
		} else if (easing > 0) {
			return (float) Math.sin(t * HALF_PI);
		} else if (easing < 0) {
			return 1 - (float) Math.cos(t * HALF_PI);
		}
		return t;
	}

	/** n = a + (b - a) * t; turns (radians) are added to the skew change */
	private static void blend(NodeData n, NodeData a, NodeData b, float t, float turns) {
		n.x = a.x + (b.x - a.x) * t;
		n.y = a.y + (b.y - a.y) * t;
		// turns is added to the skew difference: with t 0.5 and one turn the skew moves by half
		// the difference plus π.
		n.skew_x = a.skew_x + (b.skew_x - a.skew_x + turns) * t;
		n.skew_y = a.skew_y + (b.skew_y - a.skew_y + turns) * t;
		n.scale_x = a.scale_x + (b.scale_x - a.scale_x) * t;
		n.scale_y = a.scale_y + (b.scale_y - a.scale_y) * t;
	}
}
