package com.taobao.tbbpm.define;

/**
 * 空节点，不做任何处理，仅仅记录
 */
public interface INoopNode extends INode {

}
