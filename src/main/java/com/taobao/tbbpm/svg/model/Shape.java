/*
 * Base for SVG node shapes: the constructor copies the node's name and geometry, ShapeFactory then
 * sets the style and event strings, and each subclass's draw renders the node into a DOM element.
 * Subclasses call addEvent on their main element to attach script handlers, then addEventElement
 * to build hidden companion elements in the model's lazy-draw group. Both helpers do nothing when
 * no event is configured.
 */
package com.taobao.tbbpm.svg.model;

import com.taobao.tbbpm.svg.BpmDefineModel;
import com.taobao.tbbpm.svg.GraphDrawer;
import com.taobao.tbbpm.svg.GraphFactory;
import com.taobao.tbbpm.svg.GraphManager;
import com.taobao.tbbpm.svg.GraphModel;
import com.taobao.tbbpm.svg.GraphNode;
import com.taobao.tbbpm.svg.NodeMsgPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Shape {

	/**
	 * Matched against the event string from the node's graph configuration; any other value leaves
	 * a shape without handlers or hidden elements.
	 */
	public static final String EVENT_SHOW_MSG = "showMsg";

	public static final String EVENT_SHOW_SUBBPM = "showSubBpm";

	private GraphNode node;

	private String name;

	protected int x;

	protected int y;

	protected int width;

	protected int height;

	protected int centerX;

	protected int centerY;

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

	/**
	 * label格式
	 */
	private String labelFormat;

	/**
	 * SVG事件
	 */
	private String event;

	public abstract void draw(GraphModel model);

	/**
	 * showMsg handlers are added only when the model holds a message panel for this node id, so
	 * nodes without messages get no hover behaviour; showSubBpm always adds a click handler and a
	 * pointer cursor.
	 */
	void addEvent(Element e, GraphModel model) {
		String id = getNode().getNodeDefine().getId();
		if(getEvent() == null) {
			return;
		}
		if(getEvent().equals(EVENT_SHOW_MSG)){
			if(model.getNodeMsgs().get(id) != null){
				e.setAttribute("onmouseover", "showNodeMsg('" + id + "')");
				e.setAttribute("onmouseout", "hideNodeMsg('" + id + "')");
			}
		}else if(getEvent().equals(EVENT_SHOW_SUBBPM)){
			e.setAttribute("onclick", "showSubBpm('" + id + "')");
			e.setAttribute("cursor", "pointer");
		}
	}

	void addEventElement(Element root, GraphModel model) {
		Document doc = root.getOwnerDocument();
		String id = getNode().getNodeDefine().getId();
		if(getEvent() == null) {
			return;
		}
		if(getEvent().equals(EVENT_SHOW_MSG)){
			NodeMsgPanel msgPanel = model.getNodeMsgs().get(id);
			if(msgPanel != null){//添加msg框
				int panelWidth = msgPanel.getPanelWidth();
				int panelHeight = msgPanel.getPanelHeigth();
				Element gRect = doc.createElement("g");
				gRect.setAttribute("id", "showMsgBox_" + id);
				gRect.setAttribute("display", "none");
				Element rect = doc.createElement("rect");
				//消息框需要显示在上层，因此延迟绘制
				int msgX = x + 2 * width / 3;
				if(msgX + panelWidth > model.getCanvasWidth()) {
					model.setCanvasWidth(msgX + panelWidth);
				}
				int msgY = y + 2 * height / 3;
				if(msgY + panelHeight > model.getCanvasHeight()) {
					model.setCanvasHeight(msgY + panelHeight);
				}
				rect.setAttribute("x", String.valueOf(msgX));
				rect.setAttribute("y", String.valueOf(msgY));
				rect.setAttribute("width", String.valueOf(panelWidth));
				rect.setAttribute("height", String.valueOf(panelHeight));
				rect.setAttribute("style", "fill:#FDFCC2;stroke:#D3A608;stroke-width:0.5");
				gRect.appendChild(rect);
				model.getLazyDrawG().appendChild(gRect);
				//消息框的文字需要显示在更上层，因此延迟绘制
				Element gText = doc.createElement("g");
				gText.setAttribute("id", "showMsgText_" + id);
				gText.setAttribute("display", "none");
				// index is incremented before use, so the first baseline is one font height plus 5
				// below msgY; with msgY = 120 and font height 14 the lines sit at y = 139, 153,
				// and so on.
				int index = 0;
				int fontHeight = GraphDrawer.getFontMetrics().getHeight();
				for(String msg : msgPanel.getNodeMsgs()) {
					index++;
					Element text = doc.createElement("text");
					text.setAttribute("x", String.valueOf(msgX + 5));
					text.setAttribute("y", String.valueOf(msgY + index * fontHeight + 5));
					text.setAttribute("style",
							"font-family:" + GraphDrawer.getFontFamily() + ";fill:" + GraphDrawer.getFontColor() + ";font-size:" + GraphDrawer.getFontSize() + "px;");
					text.setTextContent(msg);
					gText.appendChild(text);
				}
				model.getLazyDrawG().appendChild(gText);
			}
		}else if(getEvent().equals(EVENT_SHOW_SUBBPM) && model.getBpmDefineModel() != null){
			try {
				BpmDefineModel subDefineModel = model.getBpmDefineModel().getSubBpmDefineModels().get(id);
				if(subDefineModel != null) {
					Element text = doc.createElement("text");
					text.setAttribute("id", "showSubBpm_" + id);
					text.setAttribute("display", "none");
					GraphManager manager = GraphFactory.getGraphManager(subDefineModel.getBpmDefine());
					manager.openShowSubBpmFunction();
					String subBpmSvg = manager.draw();
					text.setTextContent(subBpmSvg);
					model.getLazyDrawG().appendChild(text);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Geometry is copied as ints here, so later changes to the node are not seen; subclass field
	 * initializers such as Circle's radius already see these values.
	 */
	public Shape(GraphNode node) {
		this.node = node;
		name = node.getName();
		x = node.getX();
		y = node.getY();
		width = node.getWidth();
		height = node.getHeight();
		centerX = node.getCenterX();
		centerY = node.getCenterY();
	}

	public GraphNode getNode() {
		return node;
	}

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
	}

	public String getOpacity() {
		return opacity;
	}

	public void setOpacity(String opacity) {
		this.opacity = opacity;
	}

	public String getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(String strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public String getLabelFormat() {
		return labelFormat;
	}

	public void setLabelFormat(String labelFormat) {
		this.labelFormat = labelFormat;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}
}
