package com.taobao.tbbpm.svg;

import com.taobao.tbbpm.define.INode;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A node as drawn: its define, its box read from the define's g attribute "x,y,width,height", and
 * its outgoing transitions.
 */
public class GraphNode {
	private INode nodeDefine;

	private int x;

	private int y;

	private int width;

	private int height;

	private List<GraphTransition> transitions = new ArrayList<GraphTransition>();

	/**
	 * A missing or empty g leaves the box at 0,0,0,0; text that is not four numbers throws.
	 */
	public GraphNode(INode nodeDefine) {
		this.nodeDefine = nodeDefine;
		String g = nodeDefine.getG();
		if (g != null && g.length() > 0) {
			// Parts after the fourth are ignored. Fewer than four parts, or spaces around a
			// number, throw.
			String[] p = g.split(",");
			x = Integer.parseInt(p[0]);
			y = Integer.parseInt(p[1]);
			width = Integer.parseInt(p[2]);
			height = Integer.parseInt(p[3]);
		}
	}

	public INode getNodeDefine() {
		return nodeDefine;
	}

	public String getName() {
		return nodeDefine.getName();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Integer division rounds down: x 10 with width 5 gives 12.
	 */
	public int getCenterX() {
		return x + width / 2;
	}

	public int getCenterY() {
		return y + height / 2;
	}

	/**
	 * A new rectangle on each call, so callers may change it freely.
	 */
	public Rectangle getRectangle() {
		return new Rectangle(x, y, width, height);
	}

	public void addTransition(GraphTransition transition) {
		transitions.add(transition);
	}

	/**
	 * This is the live list, so additions through it reach this node.
	 */
	public List<GraphTransition> getTransitions() {
		return transitions;
	}

	@Override
	public String toString() {
		return "GraphNode(" + nodeDefine.getId() + ", " + getName() + ", " + x + "," + y + "," + width + ","
				+ height + ")";
	}
}
