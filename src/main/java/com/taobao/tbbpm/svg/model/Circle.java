/*
 * Draws a circular node as SVG: a black shadow circle followed by the filled circle itself, both
 * appended to the supplied root element. draw first resolves the style fields against defaults,
 * then builds the two groups, and finally lets Shape add the hidden message or sub-process
 * elements for the node's configured event.
 */
package com.taobao.tbbpm.svg.model;

import com.taobao.tbbpm.svg.GraphModel;
import com.taobao.tbbpm.svg.GraphNode;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Circle extends Shape {
	private Element root;

	//半径
	private int r = width / 2;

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
	public Circle(GraphNode node,Element root) {
		super(node);
		this.root = root;
	}

	@Override
	public void draw(GraphModel model) {
		initGraphProperties();
		Document doc = root.getOwnerDocument();
		//画阴影
		Element gShadow = doc.createElement("g");
		// With cx = x and cy = y, translating by r puts the centre at (x + r, y + r), so the
		// circle fills the node box whose top-left corner is (x, y).
		gShadow.setAttribute("transform", "translate(" + r + "," + r + ")");
		gShadow.setAttribute("filter", "url(#fltr1)");
		Element e = doc.createElement("circle");
		e.setAttribute("cx", String.valueOf(x));
		e.setAttribute("cy", String.valueOf(y));
		e.setAttribute("r", String.valueOf(r));
		e.setAttribute("style", "fill:#000000; fill-opacity:" + opacity + "; stroke:none");

		gShadow.appendChild(e);
		root.appendChild(gShadow);

		//画图
		Element gDefault = doc.createElement("g");
		gDefault.setAttribute("transform", "translate(" + r + "," + r + ")");
		Element e2 = doc.createElement("circle");
		e2.setAttribute("id", getNode().getNodeDefine().getId());
		addEvent(e2, model);
		e2.setAttribute("cx", String.valueOf(x));
		e2.setAttribute("style", "fill:" + color
				+ ";stroke:" + strokeColor + ";stroke-width:" + strokeWidth);
		e2.setAttribute("cy", String.valueOf(y));
		e2.setAttribute("r", String.valueOf(r));
		gDefault.appendChild(e2);
		root.appendChild(gDefault);

		addEventElement(root, model);
	}

	private void initGraphProperties() {
		// Null or empty style values fall back to these defaults on every draw.
		color = StringUtils.isEmpty(getColor()) ? "#9BBB59" : getColor();
		strokeColor = StringUtils.isEmpty(getStrokeColor()) ? "#FFFFFF" : getStrokeColor();
		strokeWidth = StringUtils.isEmpty(getStrokeWidth()) ? "2" : getStrokeWidth();
		opacity = StringUtils.isEmpty(getOpacity()) ? "0.6" : getOpacity();
	}
}
