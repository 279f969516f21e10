/*
 * Draws a diamond-shaped node as SVG: a shadow path and then the filled, outlined path with the
 * node id and event attributes, both placed at the node's position through a translate. Style
 * values left empty by the factory are replaced by defaults before drawing, and Shape's deferred
 * event elements are added last.
 */
package com.taobao.tbbpm.svg.model;

import com.taobao.tbbpm.svg.GraphModel;
import com.taobao.tbbpm.svg.GraphNode;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 菱形
 *
 */
public class Diamond extends Shape {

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

	public Diamond(GraphNode node, Element root) {
		super(node);
		this.root = root;
	}

	@Override
	public void draw(GraphModel model) {
		initGraphProperties();
		Document doc = root.getOwnerDocument();
		//画阴影
		Element gShadow = doc.createElement("g");
		gShadow.setAttribute("filter", "url(#fltr1)");
		gShadow.setAttribute("transform", "translate(" + x + "," + y + ")");
		Element e = doc.createElement("path");
		// Vertices are the midpoints of the node box edges in local coordinates; width 60 and
		// height 40 give M0,20 L30,0 L60,20 L30,40 z, and the group's translate(x,y) moves it into
		// place. The same string is reused for the body below, so shadow and body match.
		String path = "M" + 0 + "," + height / 2 + " L" + (width / 2) + "," + 0
				+ " L" + (width) + "," + height / 2 + " L" + (width / 2) + ","
				+ height + " z";
		e.setAttribute("d", path);
		e.setAttribute("style", "fill:#000000; fill-opacity:" + opacity + "; stroke:none");
		gShadow.appendChild(e);
		root.appendChild(gShadow);
		//画图
		Element gDefault = doc.createElement("g");
		gDefault.setAttribute("transform", "translate(" + x + "," + y + ")");
		Element e2 = doc.createElement("path");
		e2.setAttribute("id", getNode().getNodeDefine().getId());
		addEvent(e2, model);
		e2.setAttribute("d", path);
		e2.setAttribute("style", "fill:" + color + ";stroke:" + strokeColor + ";stroke-width:" + strokeWidth);
		gDefault.appendChild(e2);

		root.appendChild(gDefault);

		addEventElement(root, model);
	}

	private void initGraphProperties() {
		color = StringUtils.isEmpty(getColor()) ? "#F79646" : getColor();
		strokeColor = StringUtils.isEmpty(getStrokeColor()) ? "#FFFFFF" : getStrokeColor();
		strokeWidth = StringUtils.isEmpty(getStrokeWidth()) ? "2" : getStrokeWidth();
		opacity = StringUtils.isEmpty(getOpacity()) ? "0.6" : getOpacity();
	}

}
