/*
 * Holds a process's generators keyed by node id, so they can find each other and the start node.
 */
package com.taobao.tbbpm.process.generator;

import java.util.HashMap;
import java.util.Map;

public class GeneratorContainer {

	private Map<String, IGenerator> nodeMap = new HashMap<String, IGenerator>();

	public IGenerator getNode(String id) {
		return nodeMap.get(id);
	}

	public void addNode(IGenerator node) {
		// A node whose id is already present replaces the earlier entry.
		nodeMap.put(node.getNodeId(), node);
	}

	public IGenerator[] getNodes() {
		return nodeMap.values().toArray(new IGenerator[nodeMap.size()]);
	}

	public IGenerator getStartNode() {

		// HashMap order is unspecified, so if there are several StartGenerators, any one of them
		// may be returned; if there are none, the result is null.
		for (Map.Entry<String, IGenerator> entry : this.nodeMap.entrySet()) {
			IGenerator node = entry.getValue();

			if (node instanceof StartGenerator) {
				return node;
			}
		}

		return null;
	}

}
