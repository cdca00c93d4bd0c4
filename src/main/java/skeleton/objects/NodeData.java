package skeleton.objects;

/**
 * Position, skew (radians) and scale of a bone or frame. Scale starts at 1.
 */
public class NodeData {
	public float x, y, skew_x, skew_y;
	/**
	 * Position and skew start at 0 and scale at 1, so a new node is the identity pose.
	 */
	public float scale_x = 1, scale_y = 1;

	public NodeData() {
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setSkewXY(float skew_x, float skew_y) {
		this.skew_x = skew_x;
		this.skew_y = skew_y;
	}

	public void setScaleXY(float scale_x, float scale_y) {
		this.scale_x = scale_x;
		this.scale_y = scale_y;
	}
}
