/*
 * State node that adds an executable IAction to the IStateNode retry and task settings.
 */
package com.taobao.tbbpm.define;

/**
 * 自动任务节点
 */
public interface IAutoTaskNode extends IStateNode {

	IAction getAction();

	public String getTag();

}
