package skeleton.objects;

/**
 * A keyframe of a bone: offsets from the bind pose, absolute scale, length in ticks.
 * tween_easing -2 holds the frame (NaN in the data); 0 is linear.
 */
public class FrameData extends NodeData {
	public int z_order;
	public int duration;
	public String movement;
	public String event;
	public int display_index;
	public int tween_rotate;
	/**
	 * Stored as an int, so the NaN of the data is kept as -2.
	 */
	public int tween_easing;

	public FrameData() {
	}

	/**
	 * Copies every field one by one so an existing object can be reused as a clone; the strings
	 * are shared.
	 */
	public void init(FrameData src) {
		setXY(src.x, src.y);
		setSkewXY(src.skew_x, src.skew_y);
		setScaleXY(src.scale_x, src.scale_y);
		z_order = src.z_order;
		duration = src.duration;
		movement = src.movement;
		event = src.event;
		display_index = src.display_index;
		tween_rotate = src.tween_rotate;
		tween_easing = src.tween_easing;
	}
}
