/*
 * Draws a rectangular node as SVG using the node box directly: a black shadow rect under a filter,
 * then the styled rect carrying the node id and any event attributes from Shape. Both groups are
 * appended to root in that order so the shadow sits underneath, and Shape's hidden message or
 * sub-process elements follow.
 */
package com.taobao.tbbpm.svg.model;

import com.taobao.tbbpm.svg.GraphModel;
import com.taobao.tbbpm.svg.GraphNode;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Rectangle extends Shape {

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

	public Rectangle(GraphNode node, Element root) {
		super(node);
		this.root = root;
	}

	@Override
	public void draw(GraphModel model) {
		initGraphProperties();
		Document doc = root.getOwnerDocument();
		//画阴影
		Element gShadow = doc.createElement("g");
		// The shadow rect has the same geometry as the body; only the referenced filter fltr1 and
		// the fill opacity set it apart.
		gShadow.setAttribute("filter", "url(#fltr1)");
		Element e = doc.createElement("rect");
		e.setAttribute("x", String.valueOf(x));
		e.setAttribute("y", String.valueOf(y));
		e.setAttribute("width", String.valueOf(width));
		e.setAttribute("height", String.valueOf(height));
		e.setAttribute("style", "fill:#000000; fill-opacity:" + opacity + "; stroke:none");
		gShadow.appendChild(e);
		root.appendChild(gShadow);
		//画图
		Element gDefault = doc.createElement("g");
		Element e2 = doc.createElement("rect");
		e2.setAttribute("id", getNode().getNodeDefine().getId());
		addEvent(e2, model);
		e2.setAttribute("x", String.valueOf(x));
		e2.setAttribute("y", String.valueOf(y));
		e2.setAttribute("width", String.valueOf(width));
		e2.setAttribute("height", String.valueOf(height));
		e2.setAttribute("style", "fill:" + color + ";stroke:" + strokeColor + ";stroke-width:" + strokeWidth);
		gDefault.appendChild(e2);
		root.appendChild(gDefault);
		addEventElement(root, model);
	}

	private void initGraphProperties() {
		// Null or empty values fall back to these defaults; the grey that ShapeFactory sets for
		// nodes off the past path is not empty, so it is kept.
		color = StringUtils.isEmpty(getColor()) ? "#4BACC6" : getColor();
		strokeColor = StringUtils.isEmpty(getStrokeColor()) ? "#FFFFFF" : getStrokeColor();
		strokeWidth = StringUtils.isEmpty(getStrokeWidth()) ? "2" : getStrokeWidth();
		opacity = StringUtils.isEmpty(getOpacity()) ? "0.6" : getOpacity();
	}
}
