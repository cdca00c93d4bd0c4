package skeleton.objects;

import java.util.ArrayList;

/**
 * The movements of the armature with the same name.
 */
public class AnimationData {
	public String name;
	/**
	 * Movements are kept in the order added; nothing here looks one up by name.
	 */
	public ArrayList<MovementData> movement_list = new ArrayList<MovementData>();

	public AnimationData(String name) {
		this.name = name;
	}

	/**
	 * Appends with no check for a movement of the same name.
	 */
	public void addMovementData(MovementData data) {
		movement_list.add(data);
	}
}
