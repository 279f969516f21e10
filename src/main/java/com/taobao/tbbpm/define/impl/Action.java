/*
 * Pairs an action type string with the handle that holds its call target. ActionHandleConverter
 * reads and writes both according to type. The two are set independently here, so nothing in this
 * class keeps the handle's class in step with type.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IAction;
import com.taobao.tbbpm.define.IActionHandle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 执行动作; XML 读写由 ActionHandleConverter 按 type 处理:
 * &lt;action type="java"&gt;&lt;actionHandle clazz=".." method=".."/&gt;&lt;/action&gt;
 */
@XStreamAlias("action")
public class Action implements IAction, Serializable {

	private static final long serialVersionUID = 4431405376374339637L;

	private String type;

	private IActionHandle actionHandle;

	@Override
	public IActionHandle getActionHandle() {
		return actionHandle;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setActionHandle(IActionHandle actionHandle) {
		this.actionHandle = actionHandle;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
