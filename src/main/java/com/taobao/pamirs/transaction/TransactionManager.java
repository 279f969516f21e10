package com.taobao.pamirs.transaction;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Runs TBMethodActions in transactions of the calling thread. Each thread has one manager, which
 * keeps a stack of transactions: the top one is current, the ones below were set aside by
 * INDEPEND actions. A transaction holds one TBConnection per data source; they all commit, or
 * all roll back, and close when the action that began the transaction ends.
 */
public class TransactionManager {

  /**
   * Each thread gets its own manager on first use, so each thread has its own transaction stack.
   */
  private static final ThreadLocal<TransactionManager> MANAGERS = new ThreadLocal<TransactionManager>() {
    @Override
    protected TransactionManager initialValue() {
      return new TransactionManager();
    }
  };

  /**
   * The head is the current transaction; addFirst and removeFirst keep the list a stack.
   */
  private final LinkedList<Transaction> transactions = new LinkedList<Transaction>();

  /**
   * Gives the manager of the calling thread.
   */
  public static TransactionManager getTransactionManager() {
    return MANAGERS.get();
  }

  /**
   * JOIN runs the action in the current transaction, or begins one when there is none; INDEPEND
   * always begins one, setting the current one aside until it ends. A transaction that began here
   * commits when the action returns and rolls back when it throws or was marked rollback only. A
   * joined action that throws marks the transaction it joined rollback only. The action's
   * exception is thrown on as is.
   */
  public static Object executeMethod(TBMethodAction action, TBTransactionType type) throws Throwable {
    TransactionManager manager = getTransactionManager();
    Transaction current = manager.getCurrentTransaction();
    // A joined action ends nothing here. Commit or rollback stays with the call that began the
    // transaction.
    if (type == TBTransactionType.JOIN && current != null) {
      try {
        return action.proceed();
      } catch (Throwable e) {
        current.setRollbackOnly();
        throw e;
      }
    }
    Transaction transaction = new Transaction();
    // Pushed before the action runs, so TBDataSource calls made inside the action find this
    // transaction.
    manager.transactions.addFirst(transaction);
    Object result;
    try {
      result = action.proceed();
    } catch (Throwable e) {
      // Popped before end, so the transaction that was set aside is current again even when ending
      // fails.
      manager.transactions.removeFirst();
      try {
        transaction.end(false);
      } catch (SQLException ex) {
        // the action's exception is the one the caller needs
      }
      throw e;
    }
    manager.transactions.removeFirst();
    // A failure while ending is thrown in place of the result. The transaction is already off the
    // stack by then.
    transaction.end(!transaction.isRollbackOnly());
    return result;
  }

  /**
   * Marks the current transaction so that it rolls back at its end.
   */
  public void setRollbackOnly() {
    Transaction current = getCurrentTransaction();
    // Outside any transaction there is nothing to mark, so this throws.
    if (current == null) {
      throw new IllegalStateException("no transaction on this thread");
    }
    current.setRollbackOnly();
  }

  /**
   * The current transaction, or null outside any.
   */
  Transaction getCurrentTransaction() {
    return transactions.peekFirst();
  }

  /**
   * One transaction: its connections, keyed by the data source (and user) that opened them, and
   * its rollback mark.
   */
  static class Transaction {
    private final Map<Object, TBConnection> connections = new HashMap<Object, TBConnection>();
    private boolean rollbackOnly = false;

    TBConnection getConnection(Object key) {
      return connections.get(key);
    }

    void addConnection(Object key, TBConnection conn) {
      connections.put(key, conn);
    }

    void setRollbackOnly() {
      rollbackOnly = true;
    }

    boolean isRollbackOnly() {
      return rollbackOnly;
    }

    /**
     * Commits or rolls back every connection and closes them all; the first failure is thrown
     * once all are closed.
     */
    void end(boolean commit) throws SQLException {
      SQLException failure = null;
      for (TBConnection conn : connections.values()) {
        try {
          conn.endTransaction(commit);
        } catch (SQLException e) {
          // Only the first failure is kept, but the loop goes on so every connection still gets
          // its commit or rollback.
          if (failure == null) {
            failure = e;
          }
        }
      }
      // Emptied even when ending failed, so the transaction holds no connection after its end.
      connections.clear();
      if (failure != null) {
        throw failure;
      }
    }
  }
}
