/*
 * Draws an annotation box as a rectangle with its top-right corner folded: a body path with a cut
 * corner and a small triangle for the fold, each with its own shadow. All four groups are appended
 * to root in the order shadow, body, fold shadow, fold, so the white fold paints over the body.
 * Unlike the other shapes here, it sets no id and calls neither addEvent nor addEventElement, so
 * notes carry no handlers.
 */
package com.taobao.tbbpm.svg.model;

import com.taobao.tbbpm.svg.GraphModel;
import com.taobao.tbbpm.svg.GraphNode;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 注解的方框
 */
public class NoteRect extends Shape {

	private Element root;

	/**
	 * 颜色
	 */
	private String color;

	/**
	 * 描边颜色
	 */
	private String strokeColor;

	/**
	 * 透明度
	 */
	private String opacity;

	/**
	 * 线宽
	 */
	private String strokeWidth;

	public NoteRect(GraphNode node, Element root) {
		super(node);
		this.root = root;
	}

	@Override
	public void draw(GraphModel model) {
		initGraphProperties();
		Document doc = root.getOwnerDocument();
		//画阴影
		Element gShadow1 = doc.createElement("g");
		gShadow1.setAttribute("filter", "url(#fltr1)");
		Element es1 = doc.createElement("path");
		// Pentagon with the corner cut at three quarters of the width and one quarter of the
		// height; x = 10, y = 10, width 80, height 40 gives points (10,10), (70,10), (90,20),
		// (90,50), (10,50). 3 * width is computed before the division, so the result rounds only
		// once.
		String sp1 = "M" + x + "," + y + " L" + (x + 3 * width / 4) + "," + y
				+ " L" + (x + width) + "," + (y + height / 4) + " " + "L"
				+ (x + width) + "," + (y + height) + " L" + (x) + ","
				+ (y + height) + " z";
		es1.setAttribute("d", sp1);
		es1.setAttribute("style", "fill:#000000; fill-opacity:" + opacity + "; stroke:none");

		Element gShadow2 = doc.createElement("g");
		gShadow2.setAttribute("filter", "url(#fltr1)");
		Element es2 = doc.createElement("path");
		String sp2 = "M" + (x + 3 * width / 4) + "," + y + " L" + (x + width)
				+ "," + (y + height / 4) + " L" + (x + 3 * width / 4) + ","
				+ (y + height / 4) + " z";
		es2.setAttribute("d", sp2);
		es2.setAttribute("style", "fill:#000000; fill-opacity:" + opacity + "; stroke:none");
		//画图
		Element gDefault1 = doc.createElement("g");
		Element ed1 = doc.createElement("path");
		String dp1 = "M" + x + "," + y + " L" + (x + 3 * width / 4) + "," + y
				+ " L" + (x + width) + "," + (y + height / 4) + " "
				+ "L" + (x + width) + "," + (y + height) + " L" + (x) + ","
				+ (y + height) + " z";
		ed1.setAttribute("d", dp1);
		ed1.setAttribute("style", "fill:" + color + ";stroke:" + strokeColor + ";stroke-width:" + strokeWidth);
		Element gDefault2 = doc.createElement("g");
		Element ed2 = doc.createElement("path");
		// The fold triangle shares the body's cut edge and closes at (x + 3w/4, y + h/4); with the
		// numbers above it is (70,10), (90,20), (70,20).
		String dp2 = "M" + (x + 3 * width / 4) + "," + y + " L" + (x + width)
				+ "," + (y + height / 4) + " L" + (x + 3 * width / 4) + ","
				+ (y + height / 4) + " z";
		ed2.setAttribute("d", dp2);
		ed2.setAttribute("style", "fill:#FFFFFF");
		gShadow1.appendChild(es1);
		root.appendChild(gShadow1);
		gDefault1.appendChild(ed1);
		root.appendChild(gDefault1);
		gShadow2.appendChild(es2);
		root.appendChild(gShadow2);
		gDefault2.appendChild(ed2);
		root.appendChild(gDefault2);
	}

	private void initGraphProperties() {
		color = StringUtils.isEmpty(getColor()) ? "#4BACC6" : getColor();
		strokeColor = StringUtils.isEmpty(getStrokeColor()) ? "#FFFFFF" : getStrokeColor();
		strokeWidth = StringUtils.isEmpty(getStrokeWidth()) ? "2" : getStrokeWidth();
		opacity = StringUtils.isEmpty(getOpacity()) ? "0.6" : getOpacity();
	}
}
