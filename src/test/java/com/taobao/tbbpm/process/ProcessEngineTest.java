/*
 * Starts the test processes through the process engine with an input context and checks the
 * variables that come back. twice, insert and check are called as java actions by the process
 * definitions, so their names and signatures have to match those definitions. run builds the input
 * map from alternating key/value arguments. failure returns the message of the exception a start
 * throws and fails the test if the start succeeds.
 */
package com.taobao.tbbpm.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.tbbpm.define.BpmDefineConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs the processes under src/test/resources/process; this class also holds their java actions.
 */
public class ProcessEngineTest {

	@BeforeClass
	public static void context() {
		// The context is not stored. The tests reach its beans through BpmDefineConfig.getBean.
		new ClassPathXmlApplicationContext("process-context.xml");
	}

	public int twice(int p) {
		return p * 2;
	}

	public void insert(int id) throws SQLException {
		// The single-argument form inserts the id unchanged.
		insert(id, 0);
	}

	/**
	 * Through the library's data source, so the row joins the running transaction.
	 */
	public void insert(int id, int offset) throws SQLException {
		Connection conn = ((DataSource) BpmDefineConfig.getBean("dataSource")).getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("insert into process_tx_test (id) values (?)");
			// The stored id is id plus offset, which lets a process write rows whose ids differ
			// from the input id.
			ps.setInt(1, id + offset);
			ps.executeUpdate();
			ps.close();
			conn.commit();
		} finally {
			conn.close();
		}
	}

	/**
	 * Throwing here makes the running process fail. The transaction test passes fail=true to
	 * trigger the rollback.
	 */
	public void check(boolean fail) {
		if (fail) {
			throw new IllegalStateException("check failed");
		}
	}

	private static Map<String, Object> run(String code, Object... keyValues) {
		Map<String, Object> context = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			// keyValues must alternate a String key and its value. An odd count throws
			// ArrayIndexOutOfBoundsException on the last key.
			context.put((String) keyValues[i], keyValues[i + 1]);
		}
		return ProcessEngineFactory.getProcessEngine().start(code, context);
	}

	private static String failure(String code) {
		try {
			run(code);
		} catch (RuntimeException e) {
			return e.getMessage();
		}
		// fail throws AssertionError, so the return below is never reached.
		fail(code + " ran");
		return null;
	}

	@Test
	public void basicProcessReturnsVarsFollowingInput() {
		Map<String, Object> big = run("process.basic", "a", 60, "name", "x");
		// With a=60, r is twice 60, which is 120.
		assertEquals(120, big.get("r"));
		assertEquals("big:x/120", big.get("msg"));
		// Inputs 60, 20 and 4 select the big, mid and small branches, and each message carries r =
		// 2a: 120, 40 and 8.
		assertEquals("mid/40", run("process.basic", "a", 20).get("msg"));
		assertEquals("small/8", run("process.basic", "a", 4).get("msg"));
	}

	/** A branch straight to the join keeps its condition and its place in the chain. */
	@Test
	public void decisionBranchStraightToJoin() {
		for (String code : new String[] { "process.emptyBranch", "process.emptyBranchFirst" }) {
			assertEquals("a", run(code, "n", 20).get("out"));
			assertEquals("-", run(code, "n", 0).get("out"));
			assertEquals("c", run(code, "n", 5).get("out"));
		}
	}

	@Test
	public void springBeanActionCallsContextBean() {
		assertEquals("hello bob", run("process.bean", "who", "bob").get("greeting"));
	}

	@Test
	public void transactionCommitsAndRollsBack() throws Exception {
		// The table is set up and read through targetDataSource, apart from the dataSource the
		// insert action uses.
		Connection conn = ((DataSource) BpmDefineConfig.getBean("targetDataSource")).getConnection();
		try {
			Statement st = conn.createStatement();
			st.execute("create table if not exists process_tx_test (id int)");
			// Rows from earlier runs are cleared, so the expected id list is exact.
			st.execute("delete from process_tx_test");
			run("process.transaction", "id", 1, "fail", false);
			try {
				run("process.transaction", "id", 2, "fail", true);
				fail("check did not throw");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("check failed"));
			}
			// the join transaction keeps its rows only when it ends normally; the independ one inside
			// commits on its own
			ResultSet rs = st.executeQuery("select id from process_tx_test order by id");
			StringBuilder ids = new StringBuilder();
			while (rs.next()) {
				ids.append(rs.getInt(1)).append(' ');
			}
			// The first run keeps 1 and 1001. In the failed second run, id 2 is rolled back with
			// the join transaction, while 1002 from the independent one stays.
			assertEquals("1 1001 1002 ", ids.toString());
			st.execute("drop table process_tx_test");
		} finally {
			conn.close();
		}
	}

	@Test
	public void loopsWithBreakAndContinue() {
		// Index 5 holds 7, where the loop breaks, so only 1, 3 and 5 are summed. The while loop
		// goes 0, 4, 8, 12.
		Map<String, Object> result = run("process.loop", "items", Arrays.asList(1, 2, 3, 4, 5, 7, 9));
		// odd items until index 5: 1 + 3 + 5
		assertEquals(9, result.get("sum"));
		// while n < 9, n += 4
		assertEquals(12, result.get("n"));
	}

	@Test
	public void subBpmRunsChildProcessWorkflowAndStateMachine() {
		Map<String, Object> result = run("process.parent", "x", 7);
		assertEquals(14, result.get("y"));
		// These are the instance ids returned for the child workflow and state machine, and only
		// their being positive is checked.
		assertTrue((Long) result.get("wf") > 0);
		assertTrue((Long) result.get("sm") > 0);
	}

	@Test
	public void unknownCodeAndUncompilableProcessFail() {
		String msg = failure("process.nosuch");
		assertTrue(msg, msg.contains("cannot load process definition process.nosuch"));
		msg = failure("process.broken");
		// The compile failure message quotes the process expression that does not compile.
		assertTrue(msg, msg.contains("generated code of process process.broken does not compile"));
		assertTrue(msg, msg.contains("nosuch > 1"));
	}
}
