/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.taobao.tbbpm.define.persistence.impl;

/**
 * 找不到流程定义
 */
public class BpmDefineNotFindException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BpmDefineNotFindException(String message) {
		super(message);
	}
}
