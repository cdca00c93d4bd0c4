/*
 * Axis-aligned rectangle on libGDX Rectangle that finds overlaps and subtracts rectangles into
 * non-overlapping leftover pieces. intersect combines the two per-axis overlap tests, and the
 * static minus cuts every piece of A by each rectangle of B.
 */
package com.misalix.common;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Rect extends Rectangle {
	private static final long serialVersionUID = 8497311613488971174L;

	public Rect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float centerX() {
		return x + width / 2;
	}

	public float centerY() {
		return y + height / 2;
	}
	
	public Rect intersect(Rect r) {
		Rect rect = null;
		// One vector holds each axis span as (start, end); x and width are read out before
		// yIntersect overwrites it.
		Vector2 v = new Vector2();
		if (xIntersect(r, v)) {
			float x = v.x;
			float w = v.y - v.x;
			if (yIntersect(r, v)) {
				float y = v.x;
				float h = v.y - v.x;
				rect = new Rect(x, y, w, h);
			}
		}
		return rect;
	}

	/**
	 * Touching edges, such as x2 == r.x, count as no overlap and leave result unchanged.
	 */
	public boolean xIntersect(Rect r, Vector2 result) {
		boolean ok = false;
		float x2 = x + width;
		float rx2 = r.x + r.width;
		if (x2 <= r.x || rx2 <= x) { // 一个右边界小于另一个的左边界
			ok = false;
		} else {
			if (r.x <= x && x2 <= rx2) {
				result.set(x, x2); // 取自己的左右边界
			} else if (x <= r.x && rx2 <= x2) {
				result.set(r.x, rx2); // 取r的左右边界
			} else {
				// Partial overlap, e.g. spans [0,10] and [4,15] give (4,10).
				result.set(Math.max(x, r.x), Math.min(x2, rx2));
			}
			ok = true;
		}
		return ok;
	}

	public boolean yIntersect(Rect r, Vector2 res) {
		boolean ok = false;
		float y2 = y + height;
		float ry2 = r.y + r.height;
		if (y2 <= r.y || ry2 <= y) {
			ok = false; // 一个上边界小于另一个的下边界
		} else {
			if (r.y <= y && y2 <= ry2) {
				res.set(y, y2); // 取自己的上下边界
			} else if (y <= r.y && ry2 <= y2) {
				res.set(r.y, ry2); // 取r的上下边界
			} else {
				res.set(Math.max(y, r.y), Math.min(y2, ry2));
			}
			ok = true;
		}
		return ok;
	}
			
	/**
	 * Returns true only when there is no overlap, and then this same instance is added unchanged.
	 */
	private boolean minus(Rect r, Array<Rect> result) {
		boolean ok;
		Rect in = intersect(r);
		if (in == null) {
			result.add(this);
			ok = true;
		} else {	
			// 左边有剩余部分 
			if (x < in.x) {
				// Left and right strips take the full height, but bottom and top strips span only
				// the overlap's width, so pieces never overlap; e.g. (0,0,10,10) minus (4,4,2,2)
				// gives (0,0,4,10), (6,0,4,10), (4,0,2,4) and (4,6,2,4).
				result.add(new Rect(x, y, in.x-x, height));
			}
			// 右边有剩余部分
			if (in.x+in.width < x+width) {
				float w = (x+width)-(in.x+in.width);
				result.add(new Rect(in.x+in.width, y, w, height));
			}
			// 下边剩余的一条
			if (y < in.y) {
				result.add(new Rect(in.x, y, in.width, in.y-y));
			}
			// 上边剩余的一条
			if (in.y+in.height < y+height) {
				float h = (y+height)-(in.y+in.height);
				result.add(new Rect(in.x, in.y+in.height, in.width, h));
			}
			ok = false;
		}			
		return ok;
	}

	// 如果A中有矩形和B中矩形相交，则从B中相交的矩形和A的这个相交矩形中得到一些矩形，作为A的替代矩形，且不留下相交矩形。
	// 遍历B后，A应当不能和B中的矩形相交
	public static Array<Rect> minus(Array<Rect> A, Array<Rect> B) {
		Array<Rect> cutA = new Array<Rect>(8);
		Array<Rect> pieces = new Array<Rect>(4);
		// B is emptied by popping, and A is changed in place and returned; null entries are
		// skipped.
		while (B.size != 0) {
			Rect b = B.pop();
			if (b != null) {
				cutA.clear();
				// Each pass pops exactly the A.size rects present before it; pieces go to cutA so
				// this pass never re-cuts its own output.
				for (int i = A.size - 1; i >= 0; i--) { // 从后往前弹出A中的矩形
					Rect a = A.pop();
					pieces.clear();
					a.minus(b, pieces);
					cutA.addAll(pieces);
				}
				A.addAll(cutA);
			}
		}
		return A;
	}
	
	// A-B
	public Array<Rect> minus(Array<Rect> B) {
		Array<Rect> A = new Array<Rect>(1);
		A.add(this);
		return minus(A, B);
	}

	public Rect resize(float deltaWidth, float deltaHeight) {
		// Shifting by half of each delta keeps the center fixed, and this instance itself is
		// altered.
		x -= deltaWidth / 2;
		y -= deltaHeight / 2;
		width += deltaWidth;
		height += deltaHeight;
		return this;
	}
	
	public static Rect centerRect(float centerX, float centerY, float width, float height) {
		float x = centerX - width / 2;
		float y = centerY - height / 2;
		return new Rect(x, y, width, height);
	}
}
