/*
 * Node serialized as "subBpm" that names a sub-process by subBpmCode, with type and
 * waitForCompletion as XML attributes. Its ParameterDefine variables are written as implicit child
 * elements. Variables are sorted by inOutType, compared ignoring case: "param" entries form the
 * method parameters, and the first "return" entry is the return parameter. Its check allows any
 * number of incoming nodes above zero but exactly one outgoing node.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.ISubBpmNode;
import com.taobao.tbbpm.define.ParameterDefine;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("subBpm")
public class SubBpmNode extends AbstractNode implements ISubBpmNode {

	private static final long serialVersionUID = 8824647003341502282L;

	@XStreamAsAttribute
	private String subBpmCode;
	@XStreamAsAttribute
	private String type;
	@XStreamAsAttribute
	private boolean waitForCompletion;
	@XStreamImplicit
	private List<ParameterDefine> vars;

	@Override
	public void constraintCheck(List<String> errorList) {
		List<INode> from = this.getFromNodes();
		List<INode> to = this.getToNodes();
		if (from == null || from.size() < 1) {
			errorList.add("subBpm node should have at least one incoming node "+this);
		}
		if (to == null || to.size() != 1) {
			errorList.add("subBpm node should have one outgoing node "+this);
		}
	}

	/**
	 * Builds a new list on each call, keeping the order of vars and skipping entries of other
	 * types. When vars is null or has no "param" entry, the result is an empty list, not null.
	 */
	@Override
	public List<ParameterDefine> getMethodParameter() {
		List<ParameterDefine> paramVars = new ArrayList<ParameterDefine>();
		if (ParamChecker.isNotEmpty(vars)) {
			for (ParameterDefine v : vars) {
				if ("param".equalsIgnoreCase(v.getInOutType())) {
					paramVars.add(v);
				}
			}
		}
		return paramVars;
	}

	/**
	 * Only the first "return" entry counts; later ones are ignored, and null means none was found.
	 */
	@Override
	public ParameterDefine getReturnParameter() {
		if (ParamChecker.isNotEmpty(vars)) {
			for (ParameterDefine v : vars) {
				if ("return".equalsIgnoreCase(v.getInOutType())) {
					return v;
				}
			}
		}
		return null;
	}

	public String getSubBpmCode() {
		return subBpmCode;
	}

	public void setSubBpmCode(String subBpmCode) {
		this.subBpmCode = subBpmCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isWaitForCompletion() {
		return waitForCompletion;
	}

	public void setWaitForCompletion(boolean waitForCompletion) {
		this.waitForCompletion = waitForCompletion;
	}

	/**
	 * Returns the field itself, which may be null, unlike getMethodParameter.
	 */
	@Override
	public List<ParameterDefine> getVars() {
		return vars;
	}

	
	
	public void setVars(List<ParameterDefine> vars){
		this.vars=vars;
	}
	
}
