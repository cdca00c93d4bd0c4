package skeleton.objects;

import java.util.ArrayList;

/**
 * A movement: length, default transition and play ticks, loop flag, easing (-2 = NaN).
 */
public class MovementData {
	public String name;
	public int duration;
	public int duration_to;
	public int duration_tween;
	public boolean loop;
	public int tween_easing;
	/**
	 * One entry per bone, in the order added; duplicates are not checked.
	 */
	public ArrayList<MovementBoneData> movement_bone_list = new ArrayList<MovementBoneData>();

	public MovementData() {
	}

	/**
	 * Appends only; duration is not recomputed from the bones.
	 */
	public void addMovementBone(MovementBoneData data) {
		movement_bone_list.add(data);
	}
}
