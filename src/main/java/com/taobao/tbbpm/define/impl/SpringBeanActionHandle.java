/*
 * Target of a Spring bean action as three string attributes: a bean name, a class name and a
 * method name. The values are stored as given. Nothing here resolves the bean or checks that bean
 * and clazz agree.
 */
package com.taobao.tbbpm.define.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Spring bean action handle: calls method on the bean of type clazz; serialized as
 * springBeanActionHandle.
 */
@XStreamAlias("springBeanActionHandle")
public class SpringBeanActionHandle extends ActionHandle {

	private static final long serialVersionUID = -6795013530939516311L;

	@XStreamAsAttribute
	private String bean;

	@XStreamAsAttribute
	private String clazz;

	@XStreamAsAttribute
	private String method;

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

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
