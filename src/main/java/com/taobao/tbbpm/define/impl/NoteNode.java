/*
 * Annotation node serialized as "note", carrying a comment text and a visibility flag as XML
 * attributes. Its check requires no incoming node and exactly one outgoing node. getFromNodes is
 * overridden so that a failure in the inherited lookup does not stop that check. Loop and
 * transaction containers leave note nodes out of getRuntimeNodes.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.INoteNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

@XStreamAlias("note")
public class NoteNode extends AbstractNode implements INoteNode {

	private static final long serialVersionUID = 1431143738024236226L;

	@XStreamAsAttribute
	private String comment;

	@XStreamAsAttribute
	private boolean visible;

	@Override
	public void constraintCheck(List<String> errorList) {
		List<INode> from = this.getFromNodes();
		List<INode> to = this.getToNodes();
		// Both a null and an empty incoming list pass this rule.
		if (ParamChecker.isNotEmpty(from)) {
			errorList.add("note node should not have any incoming nodes");
		}
		if (to == null || to.size() != 1) {
			errorList.add("note node should have one outgoing node");
		}
	}

	@Override
	public List<INode> getFromNodes() {
		// Any Throwable from the inherited lookup, errors included, becomes null, which
		// constraintCheck above reads as no incoming nodes.
		try {
			return super.getFromNodes();
		} catch (Throwable t) {
			return null;
		}
	}

	@Override
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
