/*
 * Defines the transaction container node, which XStream reads and writes as "transaction". It
 * holds its own child nodes, start and end ids and a transactionType attribute. constraintCheck
 * resolves the start and end children by id and throws if either is missing. It then walks
 * depth-first from the start along transitions and throws on a cycle. Last, it checks each child's
 * class against the engine's "process" node classes and runs the child's own check on every child
 * except start and end. All lookups scan the child list and compare ids with equals.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.NodeConfig;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.INoteNode;
import com.taobao.tbbpm.define.ITransactionNode;
import com.taobao.tbbpm.define.Transition;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("transaction")
public class TransactionNode extends AbstractNode implements ITransactionNode {
	private static final long serialVersionUID = 5980175365429482608L;
	@XStreamAsAttribute
	private String transactionType;
	/**
	 * XStreamImplicit writes the children as direct child elements of transaction, with no
	 * wrapping list element.
	 */
	@XStreamImplicit
	private List<INode> nodes;
	@XStreamAsAttribute
	private String startNodeId;
	@XStreamAsAttribute
	private String endNodeId;

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * The start and end lookups throw on an empty or null child list, so the loop below runs only
	 * over a non-empty list. A cycle aborts with RuntimeException instead of adding to errorList.
	 */
	public void constraintCheck(List<String> errorList) {
		INode start = this.getStartNode();
		INode end = this.getEndNode();
		checkCycleNode(start, new ArrayList<INode>());
		for (INode node : nodes) {
			// A child passes only when its runtime class name exactly equals a configured
			// defineClass, so subclasses of a configured class are reported.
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
			// Start and end are class-checked but skipped for their own constraintCheck.
			if (node.equals(start) == false && node.equals(end) == false) {
				node.constraintCheck(errorList);
			}
		}
	}

	/**
	 * Depth-first cycle check; the list holds the current path, and a node leaves it when its
	 * branches are done.
	 */
	private void checkCycleNode(INode node, List<INode> visitedNodes) {
		visitedNodes.add(node);
		// The walk stops at the end node and does not follow its transitions, and the node is
		// popped before returning so that later branches see the path above it.
		if (node.equals(getEndNode())) {
			visitedNodes.remove(node);
			return;
		}
		if (ParamChecker.isNotEmpty(node.getTransitionList())) {
			for (Transition t : node.getTransitionList()) {
				// getNode throws for an id that is not a child here, so a transition leaving the
				// transaction aborts the check.
				INode to = getNode(t.getTo());
				if (to == null)
					continue;
				// For transitions A→B, B→C and C→A, the walk reaches C with path [A, B, C], sees A
				// on the path and throws naming A. A node reached again by a second branch after
				// the first branch has been popped is not an error. Only nodes reachable from the
				// start are walked.
				if (visitedNodes.contains(to)) {
					throw new RuntimeException("cycle found in transaction node,check node : " + to.getId());
				}
				checkCycleNode(to, visitedNodes);
			}
		}
		visitedNodes.remove(node);
	}

	public INode getNodeByTag(String tag) {
		throw new RuntimeException("unimplemented method exception");
	}

	public List<INode> getAllNodes() {
		return this.nodes;
	}

	public void setAllNodes(List<INode> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Throws rather than returning null when no child has this id.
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
	 * Returns a new list of the children other than note nodes, or null rather than an empty list
	 * when there are no children.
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
	 * Returns the first child whose id equals startNodeId. A null startNodeId matches no child and
	 * throws.
	 */
	public INode getStartNode() {
		if (ParamChecker.isNotEmpty(nodes)) {
			for (INode n : nodes)
				if (n.getId().equals(this.startNodeId))
					return n;
		}
		throw new RuntimeException("no transaction start node found");
	}

	public INode getEndNode() {
		if (ParamChecker.isNotEmpty(nodes)) {
			for (INode n : nodes)
				if (n.getId().equals(this.endNodeId))
					return n;
		}
		throw new RuntimeException("no transaction end node found");
	}

	/**
	 * The list is created on first add, and an existing empty list is replaced too.
	 */
	public void addNode(INode node) {
		if (ParamChecker.isEmpty(this.nodes))
			this.nodes = new ArrayList<INode>();
		this.nodes.add(node);
	}

	/**
	 * With no children this leaves an empty list in place of a null one.
	 */
	public void removeNode(INode node) {
		if (ParamChecker.isEmpty(this.nodes))
			this.nodes = new ArrayList<INode>();
		this.nodes.remove(node);
	}

	/**
	 * transactionType is written as an XML attribute and is not read by constraintCheck.
	 */
	public String getTransactionType() {
		return transactionType;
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
