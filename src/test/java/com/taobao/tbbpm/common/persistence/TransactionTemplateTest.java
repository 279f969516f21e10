/*
 * Checks the two transaction templates that TransactionFactory picks by the BpmDefineConfig
 * transaction type. Dao writes through ConnectionUtils the way library DAOs do, committing and
 * closing its connection each time. committed counts only rows that reached the table, read over
 * targetDataSource. The TB template is expected to hold those commits until the outermost execute
 * ends, to roll back on an exception or setRollbackOnly, and to run executeIndepend on its own.
 * setUp saves the configured type and tearDown restores it, since some tests switch it.
 */
package com.taobao.tbbpm.common.persistence;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.taobao.tbbpm.define.BpmDefineConfig;

/**
 * Both templates from TransactionFactory, with SQL run by a DAO built on ConnectionUtils.
 */
public class TransactionTemplateTest {
	private static ClassPathXmlApplicationContext ctx;
	private static Dao dao;
	private String type;

	/** Writes and counts like the library's DAOs: its own connection, commit and close. */
	static class Dao extends ConnectionUtils {
		/**
		 * A positive id means insert it and commit; 0 means run the count query, so inserted ids
		 * must be above 0.
		 */
		int run(String sql, int id) {
			try {
				Connection conn = getConnection();
				try {
					PreparedStatement ps = conn.prepareStatement(sql);
					if (id > 0) {
						ps.setInt(1, id);
						ps.executeUpdate();
						// Inside a template this commit is expected not to end the transaction,
						// which the callback from insert checks.
						commit(conn);
						return 0;
					}
					ResultSet rs = ps.executeQuery();
					rs.next();
					return rs.getInt(1);
				} finally {
					// The connection is closed in finally so the count path releases it too.
					closeConnection(conn);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		void insert(int id) {
			run("INSERT INTO tx_template_test (id) VALUES (?)", id);
		}
		int count() {
			return run("SELECT COUNT(*) FROM tx_template_test", 0);
		}
	}

	@BeforeClass
	public static void setUpClass() throws Exception {
		ctx = new ClassPathXmlApplicationContext("tbbpm-context.xml");
		dao = new Dao();
		dao.setDataSource((DataSource) ctx.getBean("dataSource"));
		// InnoDB is needed so rollbacks really discard rows.
		committed("CREATE TABLE IF NOT EXISTS tx_template_test (id INT PRIMARY KEY) ENGINE=InnoDB");
	}


	@Before
	public void setUp() throws Exception {
		type = BpmDefineConfig.getTransactionType();
		committed("DELETE FROM tx_template_test");
	}

	@After
	public void tearDown() {
		((BpmDefineConfig) ctx.getBean("bpmDefineConfig")).setTransactionType(type);
	}

	/** Runs sql on a connection of its own outside every transaction; gives the committed rows. */
	private static int committed(String sql) {
		try {
			Connection conn = ((DataSource) ctx.getBean("targetDataSource")).getConnection();
			try {
				conn.createStatement().execute(sql);
				ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM tx_template_test");
				rs.next();
				return rs.getInt(1);
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int committed() {
		return committed("DO 0");
	}

	/**
	 * The callback checks that the Dao's own commit leaves the committed count unchanged, then
	 * returns "r" + id so tests see execute pass the result through.
	 */
	private static ITransactionCallback insert(final int id, final boolean rollback) {
		return new ITransactionCallback() {
			public Object doInTransaction(ITransactionStatus status) {
				int before = committed();
				dao.insert(id);
				assertEquals(before, committed());
				if (rollback) {
					status.setRollbackOnly();
				}
				return "r" + id;
			}
		};
	}

	@Test
	public void tbTemplateCommitsAtTheEnd() {
		ITransactionTemplate template = TransactionFactory.getTransactionTemplate();
		// With the type found in setUp the factory must return the tbTransactionTemplate bean
		// itself.
		assertSame(ctx.getBean("tbTransactionTemplate"), template);
		assertEquals("r1", template.execute(insert(1, false)));
		assertEquals(1, committed());
		// executeIndepend commits row 2 at its end, making 2.
		template.executeIndepend(new ITransactionCallbackWithoutResult() {
			public void doInTransaction(ITransactionStatus status) {
				dao.insert(2);
			}
		});
		assertEquals(2, committed());
	}

	@Test
	public void tbTemplateRollsBack() {
		final IllegalStateException thrown = new IllegalStateException();
		try {
			// The runtime exception must come out unchanged and discard row 1.
			TransactionFactory.getTransactionTemplate().execute(new ITransactionCallbackWithoutResult() {
				public void doInTransaction(ITransactionStatus status) {
					dao.insert(1);
					throw thrown;
				}
			});
			fail();
		} catch (IllegalStateException e) {
			assertSame(thrown, e);
		}
		// executeIndepend still returns the callback's "r2" though setRollbackOnly discards row 2,
		// leaving 0 rows.
		assertEquals("r2", TransactionFactory.getTransactionTemplate().executeIndepend(insert(2, true)));
		assertEquals(0, committed());
	}

	@Test
	public void tbTemplateNested() {
		final ITransactionTemplate template = TransactionFactory.getTransactionTemplate();
		template.execute(new ITransactionCallbackWithoutResult() {
			public void doInTransaction(ITransactionStatus status) {
				dao.insert(1);
				// The nested execute joins the outer transaction, so dao sees rows 1 and 2
				// together.
				template.execute(new ITransactionCallbackWithoutResult() {
					public void doInTransaction(ITransactionStatus status) {
						dao.insert(2);
						assertEquals(2, dao.count());
					}
				});
				// executeIndepend works apart: it sees only its own row 3 and commits it on
				// return, so committed gives 1 while rows 1 and 2 are pending.
				template.executeIndepend(new ITransactionCallbackWithoutResult() {
					public void doInTransaction(ITransactionStatus status) {
						dao.insert(3);
						assertEquals(1, dao.count());
					}
				});
				assertEquals(1, committed());
				// Rolling back the outer transaction drops rows 1 and 2, leaving only row 3.
				status.setRollbackOnly();
			}
		});
		assertEquals(1, committed());
		assertEquals(1, dao.count());
	}

	@Test
	public void springTemplate() {
		((BpmDefineConfig) ctx.getBean("bpmDefineConfig")).setTransactionType(BpmDefineConfig.SPRING_TRANSACTION);
		ITransactionTemplate template = TransactionFactory.getTransactionTemplate();
		assertSame(ctx.getBean("springTransactionTemplate"), template);
		// Under Spring: row 1 commits, row 2 is marked rollback-only and row 3 fails, so only one
		// row is committed.
		assertEquals("r1", template.execute(insert(1, false)));
		assertEquals("r2", template.execute(insert(2, true)));
		try {
			template.execute(new ITransactionCallbackWithoutResult() {
				public void doInTransaction(ITransactionStatus status) {
					dao.insert(3);
					throw new IllegalStateException();
				}
			});
			fail();
		} catch (IllegalStateException e) {
		}
		assertEquals(1, committed());
		try {
			// The Spring template is expected to refuse executeIndepend with a RuntimeException,
			// and row 4 is never committed.
			template.executeIndepend(insert(4, false));
			fail();
		} catch (RuntimeException e) {
		}
		assertEquals(1, committed());
	}

	@Test(expected = RuntimeException.class)
	public void factoryRefusesOtherTypes() {
		((BpmDefineConfig) ctx.getBean("bpmDefineConfig")).setTransactionType("jta");
		// Any type other than the two known ones makes the factory throw; tearDown restores the
		// type.
		TransactionFactory.getTransactionTemplate();
	}
}
