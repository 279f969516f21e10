/*
 * Branching node serialized as "split". Its check requires exactly one incoming node and at least
 * two outgoing nodes.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.ISplitNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("split")
public class SplitNode extends AbstractNode implements ISplitNode {

	private static final long serialVersionUID = 1085801569253641892L;

	@Override
	public void constraintCheck(List<String> errorList) {
		List<INode> from = getFromNodes();
		List<INode> to = getToNodes();
		if (from == null || from.size() != 1) {
			errorList.add("SplitNode should have one incoming node");
		}
		// size <= 1 rejects a single target as well as none, so a split needs two or more targets.
		if (to == null || to.size() <= 1) {
			errorList.add("SplitNode should more than one outgoing node");
		}
	}
}
