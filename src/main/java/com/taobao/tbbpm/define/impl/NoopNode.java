/*
 * Pass-through node serialized as "noop". Its only rule is that it has exactly one outgoing node,
 * and the error text appends this node's toString.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.INoopNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("noop")
public class NoopNode extends AbstractNode implements INoopNode {

	private static final long serialVersionUID = 8312512949481665981L;

	@Override
	public void constraintCheck(List<String> errorList) {
		List<INode> to = this.getToNodes();
		// A null target list fails like an empty one, and two or more targets also fail.
		if (to == null || to.size() != 1) {
			errorList.add("noop node should have one outgoing node "+this);
		}
	}

}
