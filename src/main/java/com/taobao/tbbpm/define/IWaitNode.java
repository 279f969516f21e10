/*
 * Wait node with an in action and an out action, both IAction.
 */
package com.taobao.tbbpm.define;

/**
 * 等待节点,主要是为了handOff生成的节点
 */
public interface IWaitNode extends INode {

    public IAction getInAction();

    public IAction getOutAction();

}
