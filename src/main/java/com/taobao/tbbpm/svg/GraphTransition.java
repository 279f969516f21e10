package com.taobao.tbbpm.svg;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A transition as drawn: its label, the id of the target node, where the label goes and the bend
 * points of the line in order from source to target.
 */
public class GraphTransition {
	private String label;

	/**
	 * This holds the target node's id, not the node itself.
	 */
	private String to;

	private Point labelPosition;

	private List<Point> lineTrace = new ArrayList<Point>();

	public GraphTransition(String label, String to) {
		this.label = label;
		this.to = to;
	}

	public String getLabel() {
		return label;
	}

	public String getTo() {
		return to;
	}

	public void setLabelPosition(Point labelPosition) {
		this.labelPosition = labelPosition;
	}

	/**
	 * Appends a bend point; a null point is kept as given.
	 */
	public void addLineTrace(Point point) {
		lineTrace.add(point);
	}

	/**
	 * This is the live list in the order the points were added.
	 */
	public List<Point> getLineTrace() {
		return lineTrace;
	}
}
