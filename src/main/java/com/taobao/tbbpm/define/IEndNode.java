/*
 * Marker type for the end node; it adds nothing to INode.
 */
package com.taobao.tbbpm.define;

public interface IEndNode extends INode{

}
