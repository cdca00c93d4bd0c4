package com.misalix.common;

/**
 * Splits [start, start+length] into N equal slots, with border0 before the first, border1 after
 * the last and padding between slots. at(i) is the centre of slot i.
 */
public class LineLayout {
	/**
	 * Keep n at 1 or more; slot() divides by it.
	 */
	private int n = 1;
	private float start, length;
	private float padding, border0, border1;

	public void setN(int n) {
		this.n = n;
	}

	public int getN() {
		return n;
	}

	public void setRange(float start, float length) {
		this.start = start;
		this.length = length;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public void setBorder0(float border0) {
		this.border0 = border0;
	}

	public void setBorder1(float border1) {
		this.border1 = border1;
	}

	float slot() {
		// Example: length 110, borders 5 and 5, n 3, padding 5: slot = (110-10-10)/3 = 30, segSize
		// 35, at(0) = start+20, at(2) = start+90.
		return (length - border0 - border1 - (n - 1) * padding) / n;
	}

	/** Distance between the centres of neighbouring slots. */
	public float segSize() {
		return slot() + padding;
	}

	public float at(int i) {
		return start + border0 + i * segSize() + slot() / 2;
	}
}
