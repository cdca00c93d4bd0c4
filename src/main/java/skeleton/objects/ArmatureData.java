package skeleton.objects;

import java.util.ArrayList;

/**
 * The bones of an armature, in file order.
 */
public class ArmatureData {
	public String name;
	private ArrayList<BoneData> bone_list = new ArrayList<BoneData>();

	public ArmatureData(String name) {
		this.name = name;
	}

	public void addBoneData(BoneData data) {
		bone_list.add(data);
	}

	/**
	 * Returns null if there is no bone of that name.
	 */
	public BoneData getBoneData(String name) {
		// Linear search by name; if two bones share a name, the first one added is returned.
		for (int i = 0; i < bone_list.size(); i++) {
			BoneData data = bone_list.get(i);
			if (data.name.equals(name)) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made through it change this armature.
	 */
	public ArrayList<BoneData> getBoneDataList() {
		return bone_list;
	}
}
