/*
 * Decision node whose only added member is the IAction it carries.
 */
package com.taobao.tbbpm.define;

/**
 * 决策节点,表决后返回值.
 * 虚拟节点,非执行节点。
 */
public interface IDecisionNode extends INode {

    IAction getAction();

}
