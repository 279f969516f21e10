/*
 * Human task node: in and out actions, an assigned IUser, a due Timeout, an int priority, and
 * countersign type and percent held as strings; IN_TYPE and OUT_TYPE are the fixed codes 1 and 2.
 */
package com.taobao.tbbpm.define;

/** 
 * 人工任务节点
 */
public interface IUserNode extends INode {

    public final static int IN_TYPE  = 1;

    public final static int OUT_TYPE = 2;

    /**
     * 返回任务处理的intercepter
     * @return
     */
    public IAction getInAction();

    /**
     * 返回任务结束时的intercepter
     * @return
     */
    public IAction getOutAction();

    public IUser getAssignUser();

    public Timeout getDueTime();

    public int getPriority();

    /**
     * 会签类型
     * 空:无，or:或签， and:会签
     * @return
     */
    public String getSignType();

    /**
     * 会签比例
     * @return
     */
    public String getSignPercent();

}
