/*
 * Builds the drawable node map from a process definition and carries the per-drawing state that
 * GraphManager sets and GraphDrawer reads. The constructor walks all nodes, descends into
 * containers and skips note nodes marked invisible. It turns each transition's name, target and
 * geometry string into a GraphTransition on its GraphNode. The remaining fields hold the activity
 * and history options, message panels, sub-process models, the deferred SVG group and the canvas
 * size computed during drawing.
 */
package com.taobao.tbbpm.svg;

import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.IBpmDefine;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.INodeContainer;
import com.taobao.tbbpm.define.INoteNode;
import com.taobao.tbbpm.define.Transition;

import java.awt.Point;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class GraphModel {
	/**
	 * Insertion order is drawing order, and a container is put before its inner nodes, so they are
	 * drawn after it. A repeated id replaces the earlier node but keeps that node's position.
	 */
	private Map<String, GraphNode> nodes = new LinkedHashMap<String, GraphNode>();

	private String type;

	private String activeNodeIds[];
	
	private boolean activeError;

	private Map<String, NodeMsgPanel> nodeMsgs = new HashMap<String, NodeMsgPanel>();

	private List<String[]> pastNodeIds;

	private BpmDefineModel bpmDefineModel;

	/**
	 * Set by GraphDrawer before nodes are drawn and appended to the root after the edges.
	 */
	private Element lazyDrawG;

	/**
	 * Written by GraphDrawer's canvas computation and zero until then.
	 */
	private int canvasWidth;

	private int canvasHeight;

	public GraphModel(IBpmDefine define) {
		this.type = define.getType();
		
		initSvgNodes(define.getAllNodes());
	}

	private void initSvgNodes(List<INode> nodes) {
		for (INode node : nodes) {
			// Hidden notes get no entry, so the drawer skips transitions that point at them.
			if (node instanceof INoteNode && !((INoteNode) node).isVisible()) {
				continue;
			}

			String id = node.getId();
			GraphNode graphNode = new GraphNode(node);

			parserTransition(graphNode, node.getTransitionList());

			this.nodes.put(id, graphNode);

			if (node instanceof INodeContainer) {
				INodeContainer container = (INodeContainer) node;
				List<INode> innerNodes = container.getAllNodes();
				initSvgNodes(innerNodes);
			}
		}
	}

	/**
	 * A geometry string that is a single x,y is the label position. Otherwise the bends, separated
	 * by semicolons, come before a colon and the label position comes after it. Example:
	 * 100,50;100,150:80,40 gives bends (100,50) and (100,150) and label (80,40). A null or empty
	 * list adds nothing.
	 */
	private void parserTransition(GraphNode node, List<Transition> list) {
		if (ParamChecker.isNotEmpty(list)) {
			for (Transition tran : list) {
				String label = tran.getName();
				String to = tran.getTo();

				GraphTransition transition = new GraphTransition(label, to);
				String g = tran.getG();

				if (g != null && g.length() > 0) {
					if (g.indexOf(":") < 0) {
						transition.setLabelPosition(getPoint(g));
					} else {
						String[] p = g.split(":");
						transition.setLabelPosition(getPoint(p[1]));

						String[] lines = p[0].split(";");
						for (String line : lines) {
							transition.addLineTrace(getPoint(line));
						}
					}
				}
				node.addTransition(transition);
			}
		}
	}

	/**
	 * Parses x,y into a Point. Null or empty gives null, and non-numeric parts throw
	 * NumberFormatException.
	 */
	private Point getPoint(String exp) {
		if (exp == null || exp.length() == 0) {
			return null;
		}
		String[] p = exp.split(",");
		return new Point(Integer.valueOf(p[0]), Integer.valueOf(p[1]));
	}

	public String getType() {
		return type;
	}

	public Map<String, GraphNode> getNodes() {
		return nodes;
	}

	/**
	 * A null map yields a fresh empty map that is not stored.
	 */
	public Map<String, NodeMsgPanel> getNodeMsgs() {
		if (this.nodeMsgs == null)
			return new HashMap<String, NodeMsgPanel>();
		return nodeMsgs;
	}

	public void setNodeMsgs(Map<String, NodeMsgPanel> nodeMsgs) {
		this.nodeMsgs = nodeMsgs;
	}

	public String[] getActiveNodeIds() {
		return activeNodeIds;
	}

	public void setActiveNodeIds(String[] activeNodeIds) {
		this.activeNodeIds = activeNodeIds;
	}

	public List<String[]> getPastNodeIds() {
		return pastNodeIds;
	}

	public void setPastNodeIds(List<String[]> pastNodeIds) {
		this.pastNodeIds = pastNodeIds;
	}

	public BpmDefineModel getBpmDefineModel() {
		return bpmDefineModel;
	}

	public void setBpmDefineModel(BpmDefineModel bpmDefineModel) {
		this.bpmDefineModel = bpmDefineModel;
	}

	public Element getLazyDrawG() {
		return lazyDrawG;
	}

	public void setLazyDrawG(Element lazyDrawG) {
		this.lazyDrawG = lazyDrawG;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public boolean isActiveError() {
		return activeError;
	}

	public void setActiveError(boolean activeError) {
		this.activeError = activeError;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("GraphModel ( \n");
		buf.append(" nodes = ").append(this.nodes).append("\n");
		buf.append(")");
		return buf.toString();
	}
}
