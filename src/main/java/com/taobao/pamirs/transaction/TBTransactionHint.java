package com.taobao.pamirs.transaction;

/**
 * Marks a class whose connections come from a TBDataSource and so take part in the
 * TransactionManager transaction of the calling thread. It declares no members.
 */
public interface TBTransactionHint {
}
