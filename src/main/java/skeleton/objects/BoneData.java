package skeleton.objects;

import java.util.ArrayList;

/**
 * Bind pose of a bone; a child's values are relative to its parent. parent is null for a root.
 */
public class BoneData extends NodeData {
	public String name;
	/**
	 * Holds the parent bone's name, not the bone itself; null marks a root.
	 */
	public String parent;
	public int z_order;
	public ArrayList<DisplayData> display_list = new ArrayList<DisplayData>();

	public BoneData() {
	}

	/**
	 * Overwrites the name, parent, pose and z_order; display_list is left as it is.
	 */
	public void init(String name, String parent, float x, float y, float skew_x, float skew_y,
			float scale_x, float scale_y, int z_order) {
		this.name = name;
		this.parent = parent;
		setXY(x, y);
		setSkewXY(skew_x, skew_y);
		setScaleXY(scale_x, scale_y);
		this.z_order = z_order;
	}
}
