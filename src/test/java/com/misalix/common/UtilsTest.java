package com.misalix.common;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;

/** A bar 100x20 turned about its left-middle point (0, 10), as TrapRotate uses it. */
public class UtilsTest {
	private final Rectangle bar = new Rectangle(0, 0, 100, 20);

	@Test
	public void rotatedBarHitsWhereItPoints() {
		// turned 90 degrees the bar stands up over x -10..10, y 10..110
		assertTrue(Utils.isIntersect(new Rectangle(-5, 80, 10, 10), bar, 0, 0.5f, 90));
		// At 45 degrees the bar runs diagonally up-right from (0, 10), across this box.
		assertTrue(Utils.isIntersect(new Rectangle(45, 50, 10, 10), bar, 0, 0.5f, 45));
	}

	@Test
	public void rotatedBarMissesWhereItWas() {
		// At 90 degrees the bar no longer covers the place where it lay flat.
		assertFalse(Utils.isIntersect(new Rectangle(50, 5, 10, 10), bar, 0, 0.5f, 90));
		// inside the turned bar's bounding box but beside the bar
		assertFalse(Utils.isIntersect(new Rectangle(60, 10, 10, 10), bar, 0, 0.5f, 45));
	}
}
