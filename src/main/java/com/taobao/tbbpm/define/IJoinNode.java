/*
 * Join node whose join type is named by the "and" or "xor" constants.
 */
package com.taobao.tbbpm.define;

/**
 * 汇聚节点
 */
public interface IJoinNode extends INode {

    public final static String JOIN_TYPE_AND = "and";

    String                     JOIN_TYPE_XOR = "xor";

    String getJoinType();

}
