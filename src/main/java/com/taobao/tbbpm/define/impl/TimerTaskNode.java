/*
 * Timer node serialized as "timerTask" that holds a Timeout and an Action. Its check covers only
 * the transitions, exactly one incoming and one outgoing node, and does not look at the timeout or
 * the action.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IAction;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.ITimerTaskNode;
import com.taobao.tbbpm.define.Timeout;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("timerTask")
public class TimerTaskNode extends AbstractNode implements ITimerTaskNode {

	private static final long serialVersionUID = 4826344670382577507L;
	/**
	 * The XML element is "timeout" while the field and its accessors use the name dueTime.
	 */
	@XStreamAlias("timeout")
	private Timeout dueTime;
	@XStreamAlias("action")
	private Action action;

	public Timeout getDueTime() {
		return dueTime;
	}

	@Override
	public void constraintCheck(List<String> errorList) {
		List<INode> from = getFromNodes();
		List<INode> to = getToNodes();
		if (from == null || from.size() != 1) {
			errorList.add("node should have one incoming node");
		}
		if (to == null || to.size() != 1) {
			errorList.add("node should have more than one outgoing node");
		}
	}

	/**
	 * Returns the concrete Action through the IAction type, while setAction accepts only Action.
	 */
	@Override
	public IAction getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public void setDueTime(Timeout dueTime) {
		this.dueTime = dueTime;
	}
}
