/*
 * Checks where a line from a rectangle's centre toward a point leaves the rectangle, pushed
 * outward by a gap. It also checks that a target inside the rectangle or at its centre gives null.
 */
package com.taobao.tbbpm.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

public class GeometryUtilsTest {

	@Test
	public void crossPointLeavesTheBorderByTheGap() {
		Rectangle r = new Rectangle(10, 10, 40, 40);
		// centre 30,30: leaves through the left side at 10,28, then 4 px on
		assertEquals(new Point(6, 28), GeometryUtils.getRectangleLineCrossPoint(r, new Point(-70, 20), 4));
		// (45,12) lies inside the rectangle, so the line never crosses the border.
		assertNull(GeometryUtils.getRectangleLineCrossPoint(r, new Point(45, 12), 4));
		assertNull(GeometryUtils.getRectangleLineCrossPoint(r, new Point(30, 30), 4));
	}
}
