package com.misalix.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Layout helpers return slot and cell centres at their spacing. */
public class LayoutTest {

	@Test
	public void lineLayoutCentresSlotsOverItsRange() {
		// three buttons over 160..640, as PauseLayer lays them out
		LineLayout ll = new LineLayout();
		// Three slots over 480 px from 160 are 160 wide, with centres at 160 + 80 and then every
		// 160.
		ll.setN(3);
		ll.setRange(160, 480);
		assertEquals(240, ll.at(0), 1e-4f);
		assertEquals(400, ll.at(1), 1e-4f);
		assertEquals(560, ll.at(2), 1e-4f);
		assertEquals(160, ll.segSize(), 1e-4f);
	}

	@Test
	public void lineLayoutLeavesBordersAndPadding() {
		// 10 + 4 slots of 100 + 3 gaps of 10 + 10 = 450
		LineLayout ll = new LineLayout();
		ll.setBorder0(10);
		ll.setBorder1(10);
		ll.setPadding(10);
		ll.setN(4);
		ll.setRange(0, 450);
		// First centre 10 + 50 = 60, last 10 + 3 * 110 + 50 = 390; segSize counts the padding, 100
		// + 10.
		assertEquals(60, ll.at(0), 1e-4f);
		assertEquals(390, ll.at(3), 1e-4f);
		assertEquals(110, ll.segSize(), 1e-4f);
	}

	@Test
	public void lineMLayoutPlacesPointsInsideColumns() {
		LineMLayout lml = new LineMLayout();
		// Tabs are column widths, with padding between columns: at(col, f) = start + earlier
		// widths and paddings + f * width, for example 55 + 0.5 * 2 = 56.
		lml.setTabs(new int[] { 2, 152, 45 });
		lml.setPadding(12);
		lml.setStart(55);
		assertEquals(56, lml.at(0, 0.5f), 1e-4f);
		assertEquals(55 + 2 + 12, lml.at(1, 0), 1e-4f);
		assertEquals(55 + 2 + 152 + 24 + 45, lml.at(2, 1), 1e-4f);
	}

	@Test
	public void gridHelperCentresCellsUpOrDown() {
		// 300x200 at (100, 50), borders 10/20/30/40, padding 5: cells of 88.33 x 62.5
		GridHelper g = new GridHelper(100, 50, 300, 200);
		g.setSize(2, 3);
		g.setBorder(10, 20, 30, 40);
		g.setPadding(5, 5);
		// Two rows share one 5 px gap: (200 - 70 - 5) / 2 = 62.5.
		float cw = (300 - 30 - 10) / 3f, ch = (200 - 70 - 5) / 2f;
		assertEquals(110 + cw / 2, g.xAt(0), 1e-3f);
		assertEquals(110 + 2 * (cw + 5) + cw / 2, g.xAt(2), 1e-3f);
		// row 0 sits on the bottom border
		assertEquals(90 + ch / 2, g.yAt(0), 1e-3f);
		assertEquals(90 + ch + 5 + ch / 2, g.yAt(1), 1e-3f);
		// with y down, row 0 hangs under the top border
		g.setyDown(true);
		// With y down, rows step downward from the top edge at y 220.
		assertEquals(220 - ch / 2, g.yAt(0), 1e-3f);
		assertEquals(220 - ch - 5 - ch / 2, g.yAt(1), 1e-3f);
	}
}
