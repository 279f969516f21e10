/*
 * Pairs a target node with the transition that leads to it. BpmDefine.getGotoNode builds one for
 * each transition that has a target.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IGotoNode;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.Transition;

/**
 * 说明：跳转目标，包含下一节点及到达该节点所经过的流转
 */
public class GotoNode implements IGotoNode {

    private static final long serialVersionUID = -1618546055957135904L;

    //二级节点
    private INode node;
    private Transition transition;

    public INode getNode() {
        return node;
    }

    public Transition getTransition() {
        return transition;
    }

    public void setNode(INode node) {
        this.node = node;
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }
}
