/*
 * Pairs a target node with the Transition used to jump to it.
 */
package com.taobao.tbbpm.define;

import java.io.Serializable;

/**
 * 返回某个节点
 */
public interface IGotoNode extends Serializable {
    
    public INode getNode();
    
    /***
     * 路由跳转连接
     */
    public Transition getTransition();

}
