/*
 * A wait-task node, mapped by XStream under the element waitTask, that holds only optional entry
 * and exit actions. Its constraintCheck adds nothing to the error list, so every wait node passes
 * validation whatever its connections or actions are.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IAction;
import com.taobao.tbbpm.define.IWaitNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("waitTask")
public class WaitTaskNode extends AbstractNode implements IWaitNode {
	private static final long serialVersionUID = -6450443917272234491L;

	@XStreamAlias("inAction")
	private Action inAction;

	@XStreamAlias("outAction")
	private Action outAction;

	@Override
	public IAction getInAction() {
		return inAction;
	}

	@Override
	public IAction getOutAction() {
		return outAction;
	}

	@Override
	public void constraintCheck(List<String> errorList) {

	}

	public void setInAction(Action inAction) {
		this.inAction = inAction;
	}

	public void setOutAction(Action outAction) {
		this.outAction = outAction;
	}
}
