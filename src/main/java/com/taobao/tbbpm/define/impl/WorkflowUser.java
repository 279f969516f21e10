/*
 * Identifies who performs a manual task by group, user and user type, all written as attributes,
 * plus an optional nested Action written as an action child. The getters serve IUser, and the
 * setters let code build an instance directly.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IUser;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

/**
 * 人工任务执行人, 序列化为 &lt;user groupId=".." userId=".." userType=".."&gt;&lt;action .../&gt;&lt;/user&gt;
 */
@XStreamAlias("user")
public class WorkflowUser implements IUser, Serializable {

	private static final long serialVersionUID = -8240806012566046374L;

	@XStreamAsAttribute
	private String groupId;

	@XStreamAsAttribute
	private String userId;

	@XStreamAsAttribute
	private String userType;

	/**
	 * Null until set, which is how a user without an action is represented.
	 */
	@XStreamAlias("action")
	private Action action;

	@Override
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@Override
	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
