/*
 * Node that pairs a due-time Timeout with an IAction bound to it.
 */
package com.taobao.tbbpm.define;

public interface ITimerTaskNode extends INode {

    public Timeout getDueTime();

    /**
     * 节点上面绑定的方法
     */
    public IAction getAction();

}
