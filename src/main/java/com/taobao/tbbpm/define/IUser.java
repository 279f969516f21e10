/*
 * Task assignee: group id, user id, user type and an Action typed as the concrete impl class.
 */
package com.taobao.tbbpm.define;

import com.taobao.tbbpm.define.impl.Action;

/**
 * 任务执行人定义
 */
public interface IUser {

    public String getGroupId();

    public String getUserId();

    public Action getAction();

    public String getUserType();

}
