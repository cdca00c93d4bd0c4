package skeleton.objects;

import java.util.ArrayList;

/**
 * The keyframes of one bone in a movement; duration is the sum of their durations.
 */
public class MovementBoneData {
	public String name;
	/**
	 * Starts at 1 rather than 0, as NodeData's scales do.
	 */
	public float scale = 1;
	public float delay;
	public int duration;
	private ArrayList<FrameData> frame_list = new ArrayList<FrameData>();

	public MovementBoneData() {
	}

	/**
	 * Copies the values but not the frames: each object keeps its own list.
	 */
	public void init(MovementBoneData src) {
		name = src.name;
		scale = src.scale;
		delay = src.delay;
		// The copied duration is the sum for the source's frames; it only matches this object once
		// the same frames are added.
		duration = src.duration;
	}

	public ArrayList<FrameData> getFrameDataList() {
		return frame_list;
	}

	/**
	 * Does not update duration, so callers must keep the sum in step.
	 */
	public void addFrameData(FrameData frame) {
		frame_list.add(frame);
	}
}
