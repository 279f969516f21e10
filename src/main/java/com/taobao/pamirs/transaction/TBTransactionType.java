package com.taobao.pamirs.transaction;

/**
 * How TransactionManager.executeMethod runs an action with respect to the thread's current
 * transaction.
 */
public enum TBTransactionType {
  /** Runs in the current transaction, or begins one when there is none. */
  JOIN,
  /** Sets the current transaction aside and runs in a transaction of its own. */
  INDEPEND
}
