/*
 * Node that also contains nodes and loops by LOOP_FOR or LOOP_WHILE, with a while expression and
 * names for the collection, index and loop variable plus that variable's class.
 */
package com.taobao.tbbpm.define;

/**
 * 数组形布局流程
 */
public interface ILoopProcessNode extends INode, INodeContainer {

    public static final String LOOP_FOR   = "for";

    public static final String LOOP_WHILE = "while";

    String getWhileExpression();

    String getLoopType();

    String getVariableClass();

    String getIndexVarName();

    String getVariableName();

    String getCollectionVarName();

}
