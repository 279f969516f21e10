/*
 * Node that contains other nodes, with a transaction type named by TRANSACTION_JOIN or
 * TRANSACTION_INDEPEND.
 */
package com.taobao.tbbpm.define;

/***
 * 事务覆盖节点
 */
public interface ITransactionNode extends INode,INodeContainer {

    String TRANSACTION_JOIN      = "join";

    String TRANSACTION_INDEPEND  = "independ";

    String getTransactionType();
}
