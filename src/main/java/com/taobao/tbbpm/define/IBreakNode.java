package com.taobao.tbbpm.define;

/**
 * 退出当前layoutFlow容器,与ContinueNode对应.
 */
public interface IBreakNode extends INode {

}
