/*
 * Wraps a DataSource so that every connection it hands out is a TBConnection with auto-commit
 * turned off and the configured query timeout. Both public getConnection overloads go through one
 * private method. That method asks the calling thread's TransactionManager for a current
 * transaction and either reuses the connection stored under a key or opens one and registers it.
 * The remaining DataSource methods pass straight through to the wrapped source, which
 * setDataSource must supply before any connection is asked for.
 */
package com.taobao.pamirs.transaction;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Hands out TBConnections over the connections of a real data source. Inside a transaction of
 * TransactionManager every call gives the transaction's one connection of this data source;
 * outside, each connection stands alone. Either way auto-commit is off, so the caller (or the
 * transaction) commits.
 */
public class TBDataSource implements DataSource {

  /**
   * The wrapped source that opens the physical connections; it stays null until setDataSource, so
   * an earlier getConnection ends in a NullPointerException inside openConnection.
   */
  private DataSource dataSource;

  /** Query timeout in seconds set on every statement; 0 leaves the driver's. */
  private int queryTimeout = 0;

  @Override
  public Connection getConnection() throws SQLException {
    // The key is this object itself, so within one transaction all no-argument calls share one
    // connection, kept apart from connections opened with a user name.
    return getConnection(this, false, null, null);
  }

  @Override
  public Connection getConnection(String username, String password) throws SQLException {
    // A list from Arrays.asList compares by its elements, so two calls with the same user name
    // find the same entry in the transaction's map and share a connection. The password is not
    // part of the key, so a later call with the same user but another password gets the connection
    // opened first.
    return getConnection(Arrays.asList(this, username), true, username, password);
  }

  private Connection getConnection(Object key, boolean withUser, String username, String password)
      throws SQLException {
    TransactionManager.Transaction transaction = TransactionManager.getTransactionManager().getCurrentTransaction();
    if (transaction != null) {
      TBConnection conn = transaction.getConnection(key);
      // Only the first request for a key in a transaction opens a physical connection; later ones
      // return the registered TBConnection, so its work ends with the transaction.
      if (conn == null) {
        conn = new TBConnection(openConnection(withUser, username, password), queryTimeout, transaction);
        transaction.addConnection(key, conn);
      }
      return conn;
    }
    // Outside a transaction every call opens a new physical connection, and the caller must commit
    // and close it.
    return new TBConnection(openConnection(withUser, username, password), queryTimeout, null);
  }

  private Connection openConnection(boolean withUser, String username, String password) throws SQLException {
    Connection conn = withUser ? dataSource.getConnection(username, password) : dataSource.getConnection();
    // Auto-commit is turned off for both paths, so nothing is written until someone commits.
    conn.setAutoCommit(false);
    return conn;
  }

  @Override
  public PrintWriter getLogWriter() throws SQLException {
    return dataSource.getLogWriter();
  }

  @Override
  public void setLogWriter(PrintWriter out) throws SQLException {
    dataSource.setLogWriter(out);
  }

  @Override
  public void setLoginTimeout(int seconds) throws SQLException {
    dataSource.setLoginTimeout(seconds);
  }

  @Override
  public int getLoginTimeout() throws SQLException {
    return dataSource.getLoginTimeout();
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return dataSource.getParentLogger();
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Asking for TBDataSource, DataSource or Wrapper gives this object; any other interface is
    // passed on to the wrapped source.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    return dataSource.unwrap(iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || dataSource.isWrapperFor(iface);
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * Only connections created after this call get the new value, because the int is copied into
   * each TBConnection when it is constructed.
   */
  public void setQueryTimeout(int queryTimeout) {
    this.queryTimeout = queryTimeout;
  }
}
