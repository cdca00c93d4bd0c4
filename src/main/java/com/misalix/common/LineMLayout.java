package com.misalix.common;

/**
 * Columns of given widths from x = start, with padding between them.
 */
public class LineMLayout {
	/**
	 * c must be below tabs.length.
	 */
	private int[] tabs = new int[0];
	private float padding, start;

	public void setTabs(int[] tabs) {
		this.tabs = tabs;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public void setStart(float start) {
		this.start = start;
	}

	/** x inside column c: fraction 0 is its left edge, 0.5 its centre, 1 its right edge. */
	public float at(int c, float fraction) {
		// Example: start 0, tabs {100, 50}, padding 10: at(1, 0.5) = 10 + 100 + 25 = 135.
		float x = start + c * padding;
		for (int i = 0; i < c; i++)
			x += tabs[i];
		return x + fraction * tabs[c];
	}
}
