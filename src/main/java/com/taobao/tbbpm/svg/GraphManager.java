package com.taobao.tbbpm.svg;

import com.taobao.tbbpm.define.IBpmDefine;

import java.util.List;
import java.util.Map;

/**
 * Sets the drawing options on one model and then renders it. Each open* call overwrites what the
 * previous one set.
 */
public class GraphManager {
	private GraphModel model;

	private IBpmDefine define;

	public GraphManager(IBpmDefine define) {
		this.model = new GraphModel(define);
		this.define = define;
	}

	public void openPastTraceFunction(List<String[]> pastNodeIds) {
		model.setPastNodeIds(pastNodeIds);
	}

	/**
	 * Leaves activeError as it was, so an error flag set by an earlier call still applies.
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

	public void openShowSubBpmFunction() {
		BpmDefineModel bpmDefineModel = new BpmDefineModel();
		bpmDefineModel.setBpmDefine(define);
		model.setBpmDefineModel(bpmDefineModel);
	}

	public String draw() throws Exception {
		return new GraphDrawer().drawSVG(model);
	}

}
