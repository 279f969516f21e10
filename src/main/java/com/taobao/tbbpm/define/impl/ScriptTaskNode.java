/*
 * Task node serialized as "scriptTask" that holds an Action under the element name "action".
 * constraintCheck can report up to three errors: not exactly one outgoing node, no action, and an
 * action without an action handle.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.IScriptTaskNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("scriptTask")
public class ScriptTaskNode extends AbstractNode implements IScriptTaskNode {

	private static final long serialVersionUID = -95783207750421426L;
	@XStreamAlias("action")
	private Action action;

	@Override
	public void constraintCheck(List<String> errorList) {
		List<INode> to = getToNodes();
		if (to == null || to.size() != 1) {
			errorList.add("scriptTask node should have one outgoing node");
		}
		if (action == null) {
			errorList.add("scriptTask node should have action defination");
		}
		// This runs only when an action exists, so a missing action gives one error, not two.
		if(action!=null&&action.getActionHandle()==null){
			errorList.add("scriptTask node should have actionHandle defination");
		}
	}

	@Override
	public Action getAction() {
		return action;
	}
	
	public void setAction(Action action) {
		this.action=action;
	}
}
