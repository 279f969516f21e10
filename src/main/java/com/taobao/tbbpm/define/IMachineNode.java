/*
 * Auto task node that adds only a task type string to IAutoTaskNode.
 */
package com.taobao.tbbpm.define;

/**
 * mq类型机器任务
 */
public interface IMachineNode extends IAutoTaskNode {

    public String getTaskType();

}
