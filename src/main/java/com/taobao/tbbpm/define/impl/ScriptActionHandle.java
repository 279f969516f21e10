/*
 * Action handle that carries one script expression string, written as an XML attribute. The MVEL
 * and QL handles extend it and differ only in their XStream element names.
 */
package com.taobao.tbbpm.define.impl;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class ScriptActionHandle extends ActionHandle {
	private static final long serialVersionUID = -954191128438547113L;
	
	@XStreamAsAttribute
	private String expression;
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}

}
