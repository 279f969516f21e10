/*
 * Collects drawing options for one process definition into a GraphModel and renders it. Callers
 * set past transitions, active nodes, node messages or sub-process definitions through the open
 * methods, then call draw, which hands the model to a new GraphDrawer. Options not set before draw
 * are absent from the output.
 */
package com.taobao.tbbpm.svg;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.define.IBpmDefine;
import com.taobao.tbbpm.define.ISubBpmNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphManager {
	private GraphModel model;

	private IBpmDefine define;

	public GraphManager(IBpmDefine define) {
		this.model = new GraphModel(define);
		this.define = define;
	}

	/**
	 * Each entry is a (source id, target id) pair compared against every edge.
	 */
	public void openPastTraceFunction(List<String[]> pastNodeIds) {
		model.setPastNodeIds(pastNodeIds);
	}

	/**
	 * Leaves the error flag as it was; only the other overload sets it.
	 */
	public void openActiveNodeFunction(String... nodeId) {
		model.setActiveNodeIds(nodeId);
	}
	
	public void openActiveNodeFunction(boolean isActiveError, String... nodeId) {
		model.setActiveError(isActiveError);
		model.setActiveNodeIds(nodeId);
	}

	public void openShowNodeMsgFunction(Map<String, NodeMsgPanel> nodeMsgs) {
		model.setNodeMsgs(nodeMsgs);
	}

	/**
	 * Loads the definition of each drawn subBpm node, containers included, by its subBpmCode,
	 * keyed by node id.
	 */
	public void openShowSubBpmFunction() throws Exception {
		// Wraps the main definition, then loads each sub-process definition by its code using the
		// configured load type. Any load failure propagates, and the model is then left without a
		// sub-process map.
		BpmDefineModel bpmDefineModel = new BpmDefineModel();
		bpmDefineModel.setBpmDefine(define);
		Map<String, BpmDefineModel> subModels = new HashMap<String, BpmDefineModel>();
		for (GraphNode node : model.getNodes().values()) {
			if (node.getNodeDefine() instanceof ISubBpmNode) {
				BpmDefineModel subModel = new BpmDefineModel();
				subModel.setBpmDefine(BpmDefineFactory.loadBpmDefine(((ISubBpmNode) node.getNodeDefine())
						.getSubBpmCode(), BpmDefineConfig.getLoadDefineType()));
				subModels.put(node.getNodeDefine().getId(), subModel);
			}
		}
		bpmDefineModel.setSubBpmDefineModels(subModels);
		model.setBpmDefineModel(bpmDefineModel);
	}

	public String draw() throws Exception {
		return new GraphDrawer().drawSVG(model);
	}

}
