/*
 * Holds lines of message text and measures the panel needed to show them in the configured font.
 */
package com.taobao.tbbpm.svg;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

/**
 * 节点上自定义消息面板，可增加多行String的消息
 */
public class NodeMsgPanel {
	private List<String> nodeMsgs = new ArrayList<String>();

	/**
	 * 面板上左右填充的边距
	 */
	private int xPadding = 10;

	/**
	 * 面板上下填充的边距
	 */
	private int yPadding = 15;

	public void addLine(String msg) {
		nodeMsgs.add(msg);
	}

	/**
	 * Widest line plus 10: a widest line of 120 gives 130, and no lines give 10.
	 */
	public int getPanelWidth() {
		FontMetrics fm = GraphDrawer.getFontMetrics();

		int width = 0;
		for (String msg : nodeMsgs) {
			int lineWidth = fm.stringWidth(msg);
			width = lineWidth > width ? lineWidth : width;
		}
		return width + xPadding;
	}

	/**
	 * Line height times line count plus 15, so three lines at 16 pixels give 63.
	 */
	public int getPanelHeigth() {
		FontMetrics fm = GraphDrawer.getFontMetrics();
		return fm.getHeight() * nodeMsgs.size() + yPadding;
	}

	public List<String> getNodeMsgs() {
		return nodeMsgs;
	}

}
