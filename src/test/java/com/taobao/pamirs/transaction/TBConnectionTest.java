/*
 * Exercises connections from the dataSource bean, which hands out TB statement types, against an
 * InnoDB table and a stored procedure that are created once per class. Each test first clears the
 * table. It then measures the outcome through committed, which reads over a separate
 * targetDataSource connection and so counts only rows the tested connections have committed.
 * Outside TransactionManager a connection acts alone. Inside executeMethod the tests expect commit
 * and close to wait for the outermost method, and a failure or a rollback call to discard the
 * whole unit.
 */
package com.taobao.pamirs.transaction;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * TBConnections from the context's data source, alone and in TransactionManager transactions.
 */
public class TBConnectionTest {
  private static ClassPathXmlApplicationContext ctx;
  private static DataSource dataSource;

  @BeforeClass
  public static void setUpClass() throws Exception {
    ctx = new ClassPathXmlApplicationContext("tbbpm-context.xml");
    dataSource = (DataSource) ctx.getBean("dataSource");
    // InnoDB is transactional, so the rollbacks the tests rely on really discard rows; IF NOT
    // EXISTS lets a rerun reuse the table.
    committed("CREATE TABLE IF NOT EXISTS tx_conn_test (id INT PRIMARY KEY) ENGINE=InnoDB");
    // CREATE PROCEDURE fails when the procedure already exists, so it is dropped first on every
    // run.
    committed("DROP PROCEDURE IF EXISTS tx_conn_test_double");
    committed("CREATE PROCEDURE tx_conn_test_double(IN a INT, OUT b INT) SET b = a * 2");
  }


  @Before
  public void setUp() {
    // Going through committed makes the delete take effect at once, so no test sees rows left by
    // another.
    committed("DELETE FROM tx_conn_test");
  }

  /** Runs sql outside the data source under test; gives the committed rows. */
  private static int committed(String sql) {
    try {
      // A connection from targetDataSource rather than the dataSource under test, so rows the
      // tested connections hold uncommitted are not counted.
      Connection conn = ((DataSource) ctx.getBean("targetDataSource")).getConnection();
      try {
        conn.createStatement().execute(sql);
        // Callers pass "DO 0" when they only want the count, since it does nothing before the
        // count runs.
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM tx_conn_test");
        rs.next();
        return rs.getInt(1);
      } finally {
        conn.close();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static void insert(Connection conn, int id) throws Exception {
    PreparedStatement ps = conn.prepareStatement("INSERT INTO tx_conn_test (id) VALUES (?)");
    assertTrue(ps instanceof TBPreparedStatement);
    ps.setInt(1, id);
    ps.executeUpdate();
  }

  /**
   * Supplies the method name TransactionManager asks for, so each test only writes proceed.
   */
  abstract static class Action implements TBMethodAction {
    public String getMethodName() {
      return "test";
    }
  }

  @Test
  public void storedProcedureOutParameter() throws Exception {
    Connection conn = dataSource.getConnection();
    try {
      CallableStatement call = conn.prepareCall("{call tx_conn_test_double(?, ?)}");
      assertTrue(call instanceof TBCallableStatement);
      // 21 goes in and the procedure sets the INTEGER out parameter to 21 * 2 = 42, so the
      // callable wrapper must pass out parameters back.
      call.setInt(1, 21);
      call.registerOutParameter(2, Types.INTEGER);
      call.execute();
      assertEquals(42, call.getInt(2));
    } finally {
      conn.close();
    }
  }

  @Test
  public void connectionOutsideTransactionStandsAlone() throws Exception {
    TBDataSource timed = new TBDataSource();
    timed.setDataSource((DataSource) ctx.getBean("targetDataSource"));
    timed.setQueryTimeout(7);
    Connection conn = timed.getConnection();
    assertFalse(conn.getAutoCommit());
    Statement st = conn.createStatement();
    assertSame(conn, st.getConnection());
    assertEquals(7, st.getQueryTimeout());
    insert(conn, 1);
    // Closing without commit drops row 1, so the committed count stays 0.
    conn.close();
    assertTrue(conn.isClosed());
    assertEquals(0, committed("DO 0"));
    conn = timed.getConnection();
    insert(conn, 2);
    // Only after this commit does row 2 count, giving 1.
    conn.commit();
    conn.close();
    assertEquals(1, committed("DO 0"));
  }

  @Test
  public void connectionsWaitForTheTransactionEnd() throws Throwable {
    final Connection[] held = new Connection[1];
    TransactionManager.executeMethod(new Action() {
      public Object proceed() throws Throwable {
        Connection conn = dataSource.getConnection();
        insert(conn, 1);
        // Inside a JOIN method, commit and close are deferred: the next getConnection returns the
        // same open connection and nothing is committed yet.
        conn.commit();
        conn.close();
        held[0] = dataSource.getConnection();
        assertSame(conn, held[0]);
        assertFalse(conn.isClosed());
        assertEquals(0, committed("DO 0"));
        return null;
      }
    }, TBTransactionType.JOIN);
    // Once the method returns, the held connection is closed and row 1 is committed.
    assertTrue(held[0].isClosed());
    assertEquals(1, committed("DO 0"));
  }

  @Test
  public void failuresRollBackTheTransaction() throws Throwable {
    final Exception checked = new Exception();
    try {
      TransactionManager.executeMethod(new Action() {
        public Object proceed() throws Throwable {
          insert(dataSource.getConnection(), 1);
          // The checked exception should come out of executeMethod unchanged and undo row 1.
          throw checked;
        }
      }, TBTransactionType.INDEPEND);
      fail();
    } catch (Exception e) {
      assertSame(checked, e);
    }
    TransactionManager.executeMethod(new Action() {
      public Object proceed() throws Throwable {
        insert(dataSource.getConnection(), 2);
        // A rollback call on the transaction's connection discards row 2 even though proceed
        // returns normally.
        dataSource.getConnection().rollback();
        return null;
      }
    }, TBTransactionType.JOIN);
    TransactionManager.executeMethod(new Action() {
      public Object proceed() throws Throwable {
        insert(dataSource.getConnection(), 3);
        try {
          // The inner JOIN method fails and its exception is swallowed, yet the tests expect row 3
          // to be discarded along with the outer method.
          TransactionManager.executeMethod(new Action() {
            public Object proceed() throws Throwable {
              throw checked;
            }
          }, TBTransactionType.JOIN);
        } catch (Exception e) {
        }
        return null;
      }
    }, TBTransactionType.JOIN);
    // None of rows 1, 2 or 3 may have been committed.
    assertEquals(0, committed("DO 0"));
  }
}
