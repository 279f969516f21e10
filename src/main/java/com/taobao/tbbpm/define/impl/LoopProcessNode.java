/*
 * Defines the loop container node, which XStream reads and writes as "loopProcess". Its attributes
 * name the loop variables, the loop type and a while expression, and its child nodes are held in
 * its own list. constraintCheck first looks up the start and end children by id, and either lookup
 * throws if the id matches no child. It then walks depth-first from the start along transitions
 * and throws on a cycle. Last, it checks each child's class against the engine's "process" node
 * classes and runs the child's own check on every child except start and end. All lookups are
 * linear scans of the child list that compare ids with equals.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.NodeConfig;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.ILoopProcessNode;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.INoteNode;
import com.taobao.tbbpm.define.Transition;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("loopProcess")
public class LoopProcessNode extends AbstractNode implements ILoopProcessNode {
	private static final long serialVersionUID = -2443108218775974106L;
	@XStreamAsAttribute
	private String collectionVarName;
	@XStreamAsAttribute
	private String variableName;
	@XStreamAsAttribute
	private String indexVarName;
	@XStreamAsAttribute
	private String variableClass;
	@XStreamAsAttribute
	private String loopType;
	@XStreamAsAttribute
	private String whileExpression;
	@XStreamAsAttribute
	private String startNodeId;
	@XStreamAsAttribute
	private String endNodeId;
	/**
	 * XStreamImplicit writes the children as direct child elements of loopProcess, with no
	 * wrapping list element.
	 */
	@XStreamImplicit
	private List<INode> nodes;

	/**
	 * The start and end lookups run first, so an empty or null child list throws before the loop
	 * below. For that reason nodes is known to be non-empty when it is iterated. Cycle errors are
	 * thrown as RuntimeException, while class and per-node errors are appended to errorList.
	 */
	public void constraintCheck(List<String> errorList) {
		INode start = this.getStartNode();
		INode end = this.getEndNode();
		checkCycleNode(start, new ArrayList<INode>());
		for (INode node : nodes) {
			// A child passes only if its runtime class name exactly equals a configured
			// defineClass string, so a subclass of a configured class is reported as not a process
			// node.
			List<NodeConfig.Node> processNodes = NodeConfig.getInstance().getEngineNodes("process");
			boolean isValid = false;
			for (NodeConfig.Node pNode : processNodes) {
				if (node.getClass().getName().equals(pNode.getDefineClass())) {
					isValid = true;
					break;
				}
			}
			if (!isValid) {
				errorList.add("node " + node.getId() + " is not a process node");
			}
			// Start and end are still class-checked above, but their own constraintCheck is not
			// called from here.
			if (node.equals(start) == false && node.equals(end) == false) {
				node.constraintCheck(errorList);
			}
		}
	}

	/**
	 * Depth-first walk from a node, following transitions; the list holds the current path, and
	 * reaching a node already on it fails.
	 */
	private void checkCycleNode(INode node, List<INode> visitedNodes) {
		visitedNodes.add(node);
		if (node.equals(getEndNode())) {
			// The end node leaves the path, so branches explored after this point keep the nodes
			// above it.
			visitedNodes.remove(node);
			return;
		}
		if (ParamChecker.isNotEmpty(node.getTransitionList())) {
			for (Transition t : node.getTransitionList()) {
				// getNode throws for an id that is not among this node's children, so a transition
				// pointing outside the loop aborts the whole check.
				INode to = getNode(t.getTo());
				if (to == null)
					continue;
				// The list holds only the current path, so a target already on it is a back edge.
				// For transitions A→B and B→A, the walk reaches B with path [A, B], finds A on the
				// path and throws. For a diamond A→B, A→C, B→D, C→D, node D is reached twice, but
				// A→B→D has been popped before C is explored, so no error is raised.
				if (visitedNodes.contains(to)) {
					throw new RuntimeException("cycle found in loop process,check node : " + to.getId());
				}
				checkCycleNode(to, visitedNodes);
			}
		}
		// Popping on return keeps the list equal to the path from the start node; without this,
		// the diamond above would be reported as a cycle.
		visitedNodes.remove(node);
	}

	/**
	 * Returns the first child whose id equals startNodeId. A null startNodeId matches nothing and
	 * throws.
	 */
	public INode getStartNode() {
		if (ParamChecker.isNotEmpty(nodes)) {
			for (INode n : nodes)
				if (n.getId().equals(this.startNodeId))
					return n;
		}
		throw new RuntimeException("no loop start node found");
	}

	public INode getEndNode() {
		if (ParamChecker.isNotEmpty(nodes)) {
			for (INode n : nodes)
				if (n.getId().equals(this.endNodeId))
					return n;
		}
		throw new RuntimeException("no loop end node found");
	}

	/**
	 * Returns a new list without note nodes, keeping child order, or null rather than an empty
	 * list when there are no children.
	 */
	public List<INode> getRuntimeNodes() {
		if (ParamChecker.isNotEmpty(nodes)) {
			List<INode> runtimeNodes = new ArrayList<INode>();
			for (INode node : nodes) {
				if (node instanceof INoteNode)
					continue;
				else
					runtimeNodes.add(node);
			}
			return runtimeNodes;
		}
		return null;
	}

	/**
	 * This lookup throws instead of returning null, so callers get either a child or an exception.
	 */
	public INode getNode(String nodeId) {
		if (ParamChecker.isNotEmpty(nodes)) {
			for (INode n : nodes)
				if (n.getId().equals(nodeId))
					return n;
		}
		throw new RuntimeException("undefined node " + nodeId);
	}

	/**
	 * Tag lookup is not supported here and always throws.
	 */
	public INode getNodeByTag(String tag) {
		throw new RuntimeException("unimplemented method exception");
	}

	/**
	 * The list is created on first add, and an existing empty list is replaced by a new one.
	 */
	public void addNode(INode node) {
		if (ParamChecker.isEmpty(this.nodes))
			this.nodes = new ArrayList<INode>();
		this.nodes.add(node);
	}

	/**
	 * Called with no children, this leaves an empty list in place of a null one, so getAllNodes
	 * returns an empty list afterwards.
	 */
	public void removeNode(INode node) {
		if (ParamChecker.isEmpty(this.nodes))
			this.nodes = new ArrayList<INode>();
		this.nodes.remove(node);
	}

	/**
	 * Returns the field's list itself, so changes made through the result change this node's
	 * children.
	 */
	public List<INode> getAllNodes() {
		return this.nodes;
	}

	public void setAllNodes(List<INode> nodes) {
		this.nodes = nodes;
	}

	public String getCollectionVarName() {
		return collectionVarName;
	}

	public void setCollectionVarName(String collectionVarName) {
		this.collectionVarName = collectionVarName;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getIndexVarName() {
		return indexVarName;
	}

	public void setIndexVarName(String indexVarName) {
		this.indexVarName = indexVarName;
	}

	public String getLoopType() {
		return loopType;
	}

	public void setLoopType(String loopType) {
		this.loopType = loopType;
	}

	public String getWhileExpression() {
		return whileExpression;
	}

	public void setWhileExpression(String whileExpression) {
		this.whileExpression = whileExpression;
	}

	public String getVariableClass() {
		return variableClass;
	}

	public void setVariableClass(String variableClass) {
		this.variableClass = variableClass;
	}

	public String getStartNodeId() {
		return startNodeId;
	}

	public void setStartNodeId(String startNodeId) {
		this.startNodeId = startNodeId;
	}

	public String getEndNodeId() {
		return endNodeId;
	}

	public void setEndNodeId(String endNodeId) {
		this.endNodeId = endNodeId;
	}
}
