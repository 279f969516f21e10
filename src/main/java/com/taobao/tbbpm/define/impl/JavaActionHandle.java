/*
 * Target of a Java action as two string attributes, a class name and a method name. No class is
 * loaded or checked here, so a wrong name only shows up when something resolves it.
 */
package com.taobao.tbbpm.define.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Java action handle: calls method on an instance of clazz; serialized as javaActionHandle.
 */
@XStreamAlias("javaActionHandle")
public class JavaActionHandle extends ActionHandle {

	private static final long serialVersionUID = 2218466468190357014L;

	@XStreamAsAttribute
	private String clazz;

	@XStreamAsAttribute
	private String method;

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
