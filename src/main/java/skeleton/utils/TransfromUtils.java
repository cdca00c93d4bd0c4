package skeleton.utils;

import skeleton.objects.NodeData;

public class TransfromUtils {

	/**
	 * Rewrites node (armature space) into parent's local frame, the inverse of what Bone.update
	 * composes with the parent's child matrix. Scale is left as it is.
	 */
	public static void transfromPointWithParent(NodeData node, NodeData parent) {
		final float cos_x = (float) Math.cos(parent.skew_x);
		final float sin_x = (float) Math.sin(parent.skew_x);
		final float cos_y = (float) Math.cos(parent.skew_y);
		final float sin_y = (float) Math.sin(parent.skew_y);
		// Equal to cos(skew_x - skew_y): it is 1 with no skew and 0 when the two skews differ by
		// 90 degrees, and then the divisions below give Infinity or NaN.
		final float det = cos_x * cos_y + sin_x * sin_y;
		final float dx = node.x - parent.x;
		final float dy = node.y - parent.y;
		// With skew_x = skew_y = pi/2, det is 1, so x becomes dy and y becomes -dx.
		node.x = (cos_x * dx + sin_x * dy) / det;
		node.y = (-sin_y * dx + cos_y * dy) / det;
		node.skew_x -= parent.skew_x;
		node.skew_y -= parent.skew_y;
	}
}
