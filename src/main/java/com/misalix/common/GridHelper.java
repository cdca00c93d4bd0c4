package com.misalix.common;

/**
 * Splits a rectangle, minus its borders, into rows x cols cells with padding between them.
 * xAt/yAt return cell centres; row 0 is at the bottom unless yDown is set.
 */
public class GridHelper {
	private float x, y, w, h;
	/**
	 * Keep rows and cols at 1 or more; 0 divides by zero and gives infinite or NaN positions.
	 */
	private int rows = 1, cols = 1;
	private float padX, padY;
	private float left, right, top, bottom;
	private boolean yDown;

	public GridHelper() {
	}

	public GridHelper(float x, float y, float w, float h) {
		setRect(x, y, w, h);
	}

	public void setRect(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public void setSize(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	public void setPadding(float padX, float padY) {
		this.padX = padX;
		this.padY = padY;
	}

	public void setBorder(float left, float right, float top, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public void setyDown(boolean yDown) {
		this.yDown = yDown;
	}

	public float xAt(int col) {
		// Example: w 100, left and right 10, cols 2, padX 20: cw = (100-10-10-20)/2 = 30, and
		// xAt(1) = x+10+50+15 = x+75.
		float cw = (w - left - right - (cols - 1) * padX) / cols;
		return x + left + col * (cw + padX) + cw / 2;
	}

	public float yAt(int row) {
		float ch = (h - top - bottom - (rows - 1) * padY) / rows;
		float off = row * (ch + padY) + ch / 2;
		// With yDown, row 0 is the first row below the top border.
		return yDown ? y + h - top - off : y + bottom + off;
	}
}
