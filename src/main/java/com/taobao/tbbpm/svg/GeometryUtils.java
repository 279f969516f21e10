package com.taobao.tbbpm.svg;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Geometry helpers for placing transition ends on node borders.
 */
public class GeometryUtils {

	/**
	 * Where the line from the rectangle's centre towards the point leaves the rectangle, moved gap
	 * px further along the line. Returns null when the point lies inside the rectangle or on its
	 * border.
	 */
	public static Point getRectangleLineCrossPoint(Rectangle rect, Point point, int gap) {
		double cx = rect.getCenterX();
		double cy = rect.getCenterY();
		double dx = point.x - cx;
		double dy = point.y - cy;
		// The fraction of the centre-to-point line that lies inside the rectangle: the smaller of
		// the fractions at which it reaches a vertical and a horizontal side.
		double t = Double.MAX_VALUE;
		if (dx != 0) {
			t = Math.min(t, rect.getWidth() / 2 / Math.abs(dx));
		}
		if (dy != 0) {
			t = Math.min(t, rect.getHeight() / 2 / Math.abs(dy));
		}
		// This also covers a point at the centre: dx and dy stay 0 and t stays MAX_VALUE, so len
		// below is never 0.
		if (t >= 1) {
			return null;
		}
		double len = Math.sqrt(dx * dx + dy * dy);
		// For example, a rect 0,0,100,50 and point 250,25 give dx 200 and t 0.25, so x = 50 + 50 +
		// gap and y = 25.
		double x = cx + dx * t + gap * dx / len;
		double y = cy + dy * t + gap * dy / len;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}
}
