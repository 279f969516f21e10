/*
 * Note node carrying comment text and a visibility flag, with no action.
 */
package com.taobao.tbbpm.define;

/**
 * 注释节点,流程执行时,应该忽略该节点
 */
public interface INoteNode extends INode {
    String getComment();
    
    boolean isVisible();
}
