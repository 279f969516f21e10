/*
 * Renders a GraphModel as an SVG document string using the JDK DOM and Transformer APIs. drawSVG
 * runs a fixed sequence: style and defs, then the canvas size from node rectangles and edge bends,
 * then node shapes with their labels and active-node arrows, then edge paths with labels, then the
 * deferred group, root size attributes and script, and finally serialization. Later elements refer
 * to the ids created in the defs (st1 to st3, mk1 to mk3, fltr1). All text sizing uses AWT
 * FontMetrics built from the font settings in NodeConfig.
 */
package com.taobao.tbbpm.svg;

import com.taobao.tbbpm.common.NodeConfig;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.INodeContainer;
import com.taobao.tbbpm.svg.model.Shape;
import com.taobao.tbbpm.svg.model.ShapeFactory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GraphDrawer {
	/**
	 * Style codes chosen in drawTransition and mapped by generateLine to the CSS classes st1, st2
	 * and st3.
	 */
	private static final int DEFAULT_PATH_STYLE = 0;

	private static final int GREEN_PATH_STYLE = 1;

	private static final int GRAY_PATH_STYLE = 2;

	/**
	 * Label format under which a node name stays on one line even when it is wider than the node.
	 */
	private static final String LABEL_FORMAT_SINGLE_LINE = "singleLine";

	/**
	 * These are read once when the class loads, so later changes to NodeConfig do not reach
	 * generateText, while getFontMetrics reads the settings again on each call.
	 */
	private static final String FONT_FAMILY = getFontFamily();

	private static final String FONT_SIZE = getFontSize();

	private static final String FONT_COLOR = getFontColor();

	/**
	 * Builds the whole SVG for the model and returns it as indented XML text. The order of the
	 * steps below sets the order of elements, and in SVG a later element paints over an earlier
	 * one.
	 */
	public String drawSVG(GraphModel model) throws Exception {
		// step1，初始化原生的 dom document

		DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = df.newDocumentBuilder();
		DOMImplementation dom = dBuilder.getDOMImplementation();
		Document document = dom.createDocument("http://www.w3.org/2000/svg", "svg", null);

		Element root = document.getDocumentElement();
		// Style and defs go first so the classes, markers and filter they define come before every
		// element that refers to them.
		generateCss(root);
		generateDefs(root);

		// step2，开始计算画布的大小
		initCanvasSize(model);

		// This empty group is kept on the model while nodes and edges are drawn and is appended to
		// the root only after both, so whatever it holds paints above them.
		Element lazyDrawG = root.getOwnerDocument().createElement("g");

		model.setLazyDrawG(lazyDrawG);

		// step3，画节点
		drawNode(model, root);

		// step4，画边
		drawTransition(model, root);

		// step5，此时lazyDrawG承载的内容，挂到root下，修正节点的层级
		root.appendChild(model.getLazyDrawG());

		// Adds 100 to each side. With the viewBox origin at -50,-50 this leaves a 50-unit margin
		// on every side. Example: a 400 x 300 canvas gives width 500, height 400 and viewBox -50
		// -50 500 400, which shows x from -50 to 450.
		setRootAttrs(root, model.getCanvasWidth() + 100, model.getCanvasHeight() + 100);

		// step6，js脚本
		generateJs(root);

		StringWriter writerStr = new StringWriter();
		Result resultStr = new StreamResult(writerStr);

		DOMSource domSource = new DOMSource(document);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();

		// Output goes to a character writer, so the returned string is Java text and GBK only
		// names the encoding in the XML declaration.
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(domSource, resultStr);

		return writerStr.getBuffer().toString();
	}

	/**
	 * Draws every node in map order: its shape, then its blinking arrow if it is active, then its
	 * name. Container names go to the top-right corner. Other names are centred, and they wrap
	 * into several lines when wider than the node unless the shape asks for singleLine.
	 */
	private void drawNode(GraphModel model, Element root) {
		// 画出GraphModel的节点
		Map<String, GraphNode> nodes = model.getNodes();
		String activeNodeIds[] = model.getActiveNodeIds();
		boolean isActiveError = model.isActiveError();
		for (GraphNode node : nodes.values()) {
			String name = node.getName();

			// 画图形
			Shape shape = ShapeFactory.getShape(node, model, root);

			shape.draw(model);

			drawActiveNode(root, node, isActiveError, activeNodeIds);

			// 画结点名
			FontMetrics fm = getFontMetrics();

			if (StringUtils.isNotEmpty(name)) {
				int x = node.getX();
				int y = node.getY();
				if (node.getNodeDefine() instanceof INodeContainer) {
					// 容器节点画到右上角
					x = x + node.getWidth() - fm.stringWidth(name) - 2;
					y = y + fm.getHeight();
					generateText(root, x, y, name);
				} else {
					// 当结点名字长度大于当前结点长度时，应分多行显示以保证全部显示出。为每行预留出12个像素的空隙。
					if (node.getWidth() < fm.stringWidth(name)
							&& (shape.getLabelFormat() == null || !shape.getLabelFormat().equals(
									LABEL_FORMAT_SINGLE_LINE))) {
						// 需要分多行，每行都要居中显示
						String lineName;
						int lineIndex = 0;
						int lineWidth = 0;
						// Each line below adds one line height before it is drawn, so the first
						// baseline sits two line heights below the node top.
						y = node.getY() + fm.getHeight();

						// Runs one step past the end so that the last index flushes the remaining
						// text. Characters are measured while the width is below the node width
						// minus 24 (12 pixels per side). Once the width reaches that, the text so
						// far is emitted and the character at the break starts the next line.
						// Example: a width of 100 gives a limit of 76, and with 12-pixel
						// characters the width is 84 after seven, so at index 7 the first seven
						// characters form line one.
						for (int nameIndex = 0; nameIndex <= name.length(); nameIndex++) {
							if (nameIndex == name.length()) {
								// 最后一行
								lineName = name.substring(lineIndex, nameIndex);
								// Centres the line: with a node width of 100 and a 60-pixel line,
								// nx is x + 20.
								int nx = x + (node.getWidth() - fm.stringWidth(lineName)) / 2;
								y = y + fm.getHeight();
								generateText(root, nx, y, lineName);
								break;
							} else if (lineWidth < (node.getWidth() - 24)) {
								// 正在计算字符串长度 width
								char c = name.charAt(nameIndex);
								lineWidth += fm.charWidth(c);
							} else {
								// 中间某一行
								lineName = name.substring(lineIndex, nameIndex);
								int nx = x + (node.getWidth() - fm.stringWidth(lineName)) / 2;
								y = y + fm.getHeight();
								generateText(root, nx, y, lineName);
								lineIndex = nameIndex;
								lineWidth = 0;
							}
						}
					} else {
						// 显示单行, 并居中
						x = x + (node.getWidth() - fm.stringWidth(name)) / 2;
						// Puts the baseline half a line height below the node centre, which places
						// the text around the vertical middle.
						y = node.getCenterY() + fm.getHeight() / 2;
						generateText(root, x, y, name);
					}
				}
			}
		}
	}

	/**
	 * For each entry equal to this node's definition id, draws a triangle arrow 10 pixels up and
	 * left of the node's top-left corner. A blurred shadow through filter fltr1 is drawn first,
	 * then the filled arrow on top. Both carry an animate element that toggles visibility every
	 * second, forever. A null or empty array draws nothing, and an id listed twice draws twice.
	 */
	private void drawActiveNode(Element root, GraphNode node, boolean isActiveError, String... activeNodeIds) {
		if (activeNodeIds != null && activeNodeIds.length > 0) {
			for (String nodeId : activeNodeIds) {
				if (nodeId.equals(node.getNodeDefine().getId())) {
					// 闪烁的箭头，出错时为红色，否则为绿色
					int x = node.getX() - 10;
					int y = node.getY() - 10;

					Document doc = root.getOwnerDocument();

					Element flash = doc.createElement("animate");
					flash.setAttribute("attributeType", "CSS");
					flash.setAttribute("attributeName", "visibility");
					flash.setAttribute("from", "visible");
					flash.setAttribute("to", "hidden");
					flash.setAttribute("dur", "1s");
					flash.setAttribute("repeatCount", "indefinite");

					Element gShadow = doc.createElement("g");
					// fltr1 blurs the alpha of the path below, which gives the dark shadow.
					gShadow.setAttribute("filter", "url(#fltr1)");
					gShadow.setAttribute("transform", "translate(" + x + "," + y + ")");

					Element e = doc.createElement("path");
					String path = "M0,0 L0,30 L17,15 z";
					e.setAttribute("d", path);
					e.setAttribute("style", "fill:#000000; fill-opacity:0.6; stroke:none");
					gShadow.appendChild(e);
					gShadow.appendChild(flash);
					root.appendChild(gShadow);

					Element gDefault = doc.createElement("g");
					gDefault.setAttribute("transform", "translate(" + x + "," + y + ")");

					e = doc.createElement("path");
					e.setAttribute("d", path);

					// Red when the model marks the active node as failed, green otherwise.
					String fillColor = isActiveError ? "red" : "#5FBF5F";

					e.setAttribute("style", "fill:" + fillColor + ";stroke:#FFFFFF;stroke-width:2");
					gDefault.appendChild(e);
					// A DOM node has only one parent, so the second arrow needs its own copy. A
					// shallow clone is enough because animate has attributes but no children.
					gDefault.appendChild(flash.cloneNode(false));
					root.appendChild(gDefault);
				}
			}
		}
	}

	/**
	 * Draws one path per transition of every node, from the source border through the recorded
	 * bends to the target border, with an optional label near the first segment.
	 */
	private void drawTransition(GraphModel model, Element root) throws IOException {
		// 画出GraphModel的所有边
		Map<String, GraphNode> nodes = model.getNodes();
		for (GraphNode node : nodes.values()) {
			for (GraphTransition transition : node.getTransitions()) {
				String to = transition.getTo();

				// 默认样式
				int pathStyle = DEFAULT_PATH_STYLE;

				// When ParamChecker accepts the past list, an edge is green if some pair equals
				// (source id, target id) and gray otherwise. A list it rejects leaves every edge
				// in the default style.
				List<String[]> pastNodeIds = model.getPastNodeIds();
				if (ParamChecker.isNotEmpty(pastNodeIds)) {
					for (String[] rel : pastNodeIds) {
						// 绿色
						if (node.getNodeDefine().getId().equals(rel[0]) && to.equals(rel[1])) {
							pathStyle = GREEN_PATH_STYLE;
							break;
						}
						pathStyle = GRAY_PATH_STYLE;
					}
				} else {
					pathStyle = DEFAULT_PATH_STYLE;
				}

				// 目标节点
				GraphNode toNode = nodes.get(to);
				// Targets missing from the node map, such as the hidden notes GraphModel skips,
				// get no edge.
				if (toNode == null) {
					continue;
				}

				// Copied so that adding the endpoints below leaves the transition's own trace
				// unchanged.
				List<Point> trace = new LinkedList<Point>(transition.getLineTrace());

				// 拼接path, M0,30 L17,15 L18,16
				String path = "";
				// Only the bends go into the path string here; the start and end points are added
				// after they are clipped.
				for (java.awt.Point point : trace) {
					path += "L" + point.x + "," + point.y;
				}

				// Taken before the two centres are added, so it counts the bends plus both
				// endpoints. Example: one bend gives len 3, with index 0 the source, 1 the bend
				// and 2 the target.
				int len = trace.size() + 2;

				// 把开始和结束点也加入轨迹中
				trace.add(0, new Point(node.getCenterX(), node.getCenterY()));
				trace.add(new Point(toNode.getCenterX(), toNode.getCenterY()));

				int[] xPoints = new int[len];
				int[] yPoints = new int[len];
				for (int i = 0; i < len; i++) {
					xPoints[i] = trace.get(i).x;
					yPoints[i] = trace.get(i).y;
				}

				// 计算起始点与起始节点边框的交点
				Point pf = GeometryUtils.getRectangleLineCrossPoint(node.getRectangle(),
						new Point(xPoints[1], yPoints[1]), 4);
				// The start becomes the point GeometryUtils returns for the source rectangle and
				// the next point, which is the first bend or, with no bends, the target centre. If
				// nothing is returned, the centre is kept.
				if (pf != null) {
					xPoints[0] = pf.x;
					yPoints[0] = pf.y;
				}

				// 计算目标点与目标节点边框的交点
				Point pt = GeometryUtils.getRectangleLineCrossPoint(toNode.getRectangle(), new Point(xPoints[len - 2],
						yPoints[len - 2]), 4);
				// The same applies at the end, using the target rectangle and the last bend, or
				// the source centre when there are no bends.
				if (pt != null) {
					xPoints[len - 1] = pt.x;
					yPoints[len - 1] = pt.y;
				}

				// Example: a start clipped to (75,50), one bend at (100,50) and an end clipped to
				// (100,125) give M75,50 L100,50L100,125.
				path = "M" + xPoints[0] + "," + yPoints[0] + " " + path + "L" + xPoints[len - 1] + "," + yPoints[len - 1];

				generateLine(root, path, pathStyle);

				String label = transition.getLabel();
				if (label != null && label.length() > 0) {
					// 画线上的文字
					FontMetrics fm = getFontMetrics();
					// Centres the label on the midpoint of the first segment, with its baseline
					// half a line height lower. Example: a segment from (0,0) to (100,40), a
					// 30-pixel label and a 16-pixel line height give x 35 and y 28.
					int x = xPoints[0] + (xPoints[1] - xPoints[0]) / 2 - fm.stringWidth(label) / 2;
					int y = yPoints[0] + (yPoints[1] - yPoints[0]) / 2 + fm.getHeight() / 2;
					generateText(root, x, y, label);
				}
			}
		}
	}

	private void setRootAttrs(Element root, int width, int height) {
		root.setAttribute("width", String.valueOf(width));
		root.setAttribute("height", String.valueOf(height));
		root.setAttribute("viewBox", "-50 -50 " + width + " " + height);
	}

	private void generateDefs(Element root) {
		Document document = root.getOwnerDocument();

		Element defs = document.createElement("defs");
		generateFilterDef(defs);
		generateMarkerDef(defs);

		root.appendChild(defs);
	}

	/**
	 * Three edge classes that differ in stroke colour and width, each ending in the marker of
	 * matching colour from generateMarkerDef.
	 */
	private void generateCss(Element root) {
		Document document = root.getOwnerDocument();

		Element css = document.createElement("style");
		css.setAttribute("type", "text/css");

		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		// 不同颜色的路径标注
		sb.append(".st1 {fill:none;stroke:#366092; stroke-width:1; stroke-linejoin:bevel; marker-end:url(#mk1);}\n");
		sb.append(".st2 {fill:none;stroke:#5FBF5F; stroke-width:2; stroke-linejoin:bevel; marker-end:url(#mk2);}\n");
		sb.append(".st3 {fill:none;stroke:#787878; stroke-width:1; stroke-linejoin:bevel; marker-end:url(#mk3);}\n");
		css.setTextContent(sb.toString());

		root.appendChild(css);
	}

	/**
	 * The script functions show or hide the elements with ids showMsgBox_ and showMsgText_ plus
	 * the node id. They also open a 500 x 500 window whose document is the text content of
	 * showSubBpm_ plus the id, so they rely on elements with those ids being in the drawing.
	 */
	private void generateJs(Element root) {
		Document document = root.getOwnerDocument();

		Element script = document.createElement("script");
		script.setAttribute("type", "text/javascript");

		StringBuffer sb = new StringBuffer();
		sb.append("\n");

		// 显示节点自定内容
		sb.append("function showNodeMsg(id){");
		sb.append("document.getElementById(\"showMsgBox_\"+id).style.display=\"block\";");
		sb.append("document.getElementById(\"showMsgText_\"+id).style.display=\"block\";");
		sb.append("}");
		sb.append("\n");
		sb.append("function hideNodeMsg(id){");
		sb.append("document.getElementById(\"showMsgBox_\"+id).style.display=\"none\";");
		sb.append("document.getElementById(\"showMsgText_\"+id).style.display=\"none\";");
		sb.append("}");

		// 打开子流程
		sb.append("\n");
		sb.append("function showSubBpm(id){");
		sb.append("var iWidth = 500;");
		sb.append("var iHeight = 500;");
		// Centres the window on the available screen area, less 30 pixels vertically and 10
		// horizontally.
		sb.append("var iTop = (window.screen.availHeight-30-iHeight)/2;");
		sb.append("var iLeft = (window.screen.availWidth-10-iWidth)/2;");
		sb
				.append("var w = window.open(\"\",\"\",\"height=\"+iHeight+\",width=\"+iWidth+\",top=\"+iTop+\",left=\"+iLeft+\"\");");
		sb.append("w.document.open();");
		sb.append("w.document.write(document.getElementById(\"showSubBpm_\"+id).textContent);");
		sb.append("w.document.close();");
		sb.append("}");
		sb.append("\n");

		script.setTextContent(sb.toString());

		root.appendChild(script);
	}

	private void generateFilterDef(Element defs) {
		Document document = defs.getOwnerDocument();

		Element filter = document.createElement("filter");
		filter.setAttribute("id", "fltr1");

		Element feGaussianBlur = document.createElement("feGaussianBlur");
		feGaussianBlur.setAttribute("in", "SourceAlpha");
		feGaussianBlur.setAttribute("stdDeviation", "3");
		feGaussianBlur.setAttribute("result", "blur");
		filter.appendChild(feGaussianBlur);

		defs.appendChild(filter);
	}

	/**
	 * Three arrowheads share the same triangle and differ only in fill. orient auto turns each one
	 * along the path end, and the tip at 0,0 sits on the end point.
	 */
	private void generateMarkerDef(Element defs) {
		Document document = defs.getOwnerDocument();

		// 不同颜色路径的箭头
		Element marker1 = document.createElement("marker");
		marker1.setAttribute("id", "mk1");
		marker1.setAttribute("orient", "auto");
		marker1.setAttribute("overflow", "visible");
		Element path1 = document.createElement("path");
		path1.setAttribute("d", "M-0.00,-0.00 L-13.33,3.33 L-13.33,-3.33 z ");
		path1.setAttribute("style", "fill:#366092; stroke:none;");
		marker1.appendChild(path1);

		Element marker2 = document.createElement("marker");
		marker2.setAttribute("id", "mk2");
		marker2.setAttribute("orient", "auto");
		marker2.setAttribute("overflow", "visible");
		Element path2 = document.createElement("path");
		path2.setAttribute("d", "M-0.00,-0.00 L-13.33,3.33 L-13.33,-3.33 z ");
		path2.setAttribute("style", "fill:#5FBF5F; stroke:none;");
		marker2.appendChild(path2);

		Element marker3 = document.createElement("marker");
		marker3.setAttribute("id", "mk3");
		marker3.setAttribute("orient", "auto");
		marker3.setAttribute("overflow", "visible");
		Element path3 = document.createElement("path");
		path3.setAttribute("d", "M-0.00,-0.00 L-13.33,3.33 L-13.33,-3.33 z ");
		path3.setAttribute("style", "fill:#787878; stroke:none;");
		marker3.appendChild(path3);

		defs.appendChild(marker1);
		defs.appendChild(marker2);
		defs.appendChild(marker3);
	}

	/**
	 * Each text goes in its own group holding one text element styled from the font constants read
	 * at class load. x and y give the start of the baseline.
	 */
	private void generateText(Element root, int x, int y, String text) {
		Document document = root.getOwnerDocument();

		Element g = document.createElement("g");
		Element e = document.createElement("text");
		e.setAttribute("style", "font-family:" + FONT_FAMILY + ";fill:" + FONT_COLOR + ";font-size:" + FONT_SIZE
				+ "px;");
		e.setAttribute("x", String.valueOf(x));
		e.setAttribute("y", String.valueOf(y));
		e.appendChild(document.createTextNode(text));
		g.appendChild(e);
		root.appendChild(g);
	}

	private void generateLine(Element root, String path, int style) {
		Document document = root.getOwnerDocument();

		Element g = document.createElement("g");
		Element e = document.createElement("path");

		e.setAttribute("d", path);
		// A style outside the three constants leaves the path without a class.
		switch (style) {
		case DEFAULT_PATH_STYLE:
			e.setAttribute("class", "st1");
			break;
		case GREEN_PATH_STYLE:
			e.setAttribute("class", "st2");
			break;
		case GRAY_PATH_STYLE:
			e.setAttribute("class", "st3");
			break;
		}

		g.appendChild(e);
		root.appendChild(g);
	}

	/**
	 * Takes the largest right and bottom edge over all node rectangles and all bend points,
	 * starting from 0, so negative coordinates never shrink the canvas. Label positions are not
	 * included. The rectangle stays at origin 0,0, so its width and height hold those maximum x
	 * and y values.
	 */
	private void initCanvasSize(GraphModel model) {
		Rectangle rectangle = new Rectangle();
		for (GraphNode node : model.getNodes().values()) {
			Rectangle rect = node.getRectangle();
			if (rect.getMaxX() > rectangle.getMaxX()) {
				rectangle.width = (int) rect.getMaxX();
			}
			if (rect.getMaxY() > rectangle.getMaxY()) {
				rectangle.height = (int) rect.getMaxY();
			}

			for (GraphTransition transition : node.getTransitions()) {
				List<Point> trace = transition.getLineTrace();
				for (Point point : trace) {
					if (rectangle.getMaxX() < point.x) {
						rectangle.width = point.x;
					}
					if (rectangle.getMaxY() < point.y) {
						rectangle.height = point.y;
					}
				}
			}
		}
		model.setCanvasWidth(rectangle.width);
		model.setCanvasHeight(rectangle.height);
	}

	public static String getFontFamily() {
		return NodeConfig.getInstance().getConstants().get("font-family");
	}

	public static String getFontSize() {
		return NodeConfig.getInstance().getConstants().get("font-size");
	}

	public static String getFontColor() {
		return NodeConfig.getInstance().getConstants().get("font-color");
	}

	/**
	 * Builds a plain font from the configured family and size on each call. A size that is not an
	 * integer string makes parseInt throw NumberFormatException.
	 */
	public static FontMetrics getFontMetrics() {
		Font font = new Font(getFontFamily(), Font.PLAIN, Integer.parseInt(getFontSize()));
		return Toolkit.getDefaultToolkit().getFontMetrics(font);
	}

}
