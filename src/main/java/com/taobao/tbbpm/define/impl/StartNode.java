/*
 * Entry node serialized as "start". Its check requires no incoming list and exactly one outgoing
 * node.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.IStartNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("start")
public class StartNode extends AbstractNode implements IStartNode {

	private static final long serialVersionUID = 3548772825185382247L;

	@Override
	public void constraintCheck(List<String> errorList) {
		List<INode> from = getFromNodes();
		List<INode> to = getToNodes();
		// Any non-null incoming list is reported, even an empty one, unlike the outgoing rule,
		// which tests the size.
		if (from != null) {
			errorList.add("start node should not have any incoming node");
		}
		if (to == null|| to.size() != 1) {
			errorList.add("start node should have one outgoing node");
		}
	}

}
