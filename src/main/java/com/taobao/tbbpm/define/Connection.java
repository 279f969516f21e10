/*
 * Records, for a node, the nodes it comes from and the nodes it leads to, in two HashMaps keyed by
 * INode equality. Both getters return the stored list itself, or null for a node never added.
 */
package com.taobao.tbbpm.define;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类是为了避免INode之间相互引用的问题.
 * 但是比较奇怪的是, xstream对带HashMap的类反射时, 还是走了相互引用的路, 所以现在把这个类先写出来,但就是不加入xml中
 */
public class Connection implements Serializable {

	private static final long		serialVersionUID	= -5562495430123143060L;

	// 可以做到Item:[Shopcart,Register],而递归去寻找
	private Map<INode, List<INode>>	from				= new HashMap<INode, List<INode>>();

	private Map<INode, List<INode>>	to					= new HashMap<INode, List<INode>>();

	public void addFromConnection(INode node, INode fromNode) {
		// A missing or empty list is replaced by a fresh one-element list; otherwise the neighbor
		// is appended only if equals finds no match, so adding B, B, then C yields [B, C].
		// addToConnection follows the same rule.
		if (from.get(node) == null || from.get(node).isEmpty()) {
			List<INode> nodes = new ArrayList<INode>();
			nodes.add(fromNode);
			from.put(node, nodes);
		} else if (!from.get(node).contains(fromNode)) {
			from.get(node).add(fromNode);
		}
	}

	public void addToConnection(INode node, INode toNode) {
		if (to.get(node) == null || to.get(node).isEmpty()) {
			List<INode> nodes = new ArrayList<INode>();
			nodes.add(toNode);
			to.put(node, nodes);
		} else if (!to.get(node).contains(toNode)) {
			to.get(node).add(toNode);
		}
	}

	public List<INode> getFromNodes(INode node) {
		return from.get(node);
	}

	public List<INode> getToNodes(INode node) {
		return to.get(node);
	}
}
