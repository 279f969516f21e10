package com.taobao.tbbpm.define;

/**
 * 一个stateNode造了2份
 */
public interface ISplitNode extends INode {

}
