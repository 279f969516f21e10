package com.taobao.tbbpm.define;

/**
 * 流程开始节点
 */
public interface IStartNode extends INode {

}
