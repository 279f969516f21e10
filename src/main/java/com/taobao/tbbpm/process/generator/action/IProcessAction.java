/*
 * Turns one action definition into lines of generated Java source.
 */
package com.taobao.tbbpm.process.generator.action;

import java.util.List;

/**
 * 动作处理器接口
 */
public interface IProcessAction {

	public List<String> generateCode();
}
