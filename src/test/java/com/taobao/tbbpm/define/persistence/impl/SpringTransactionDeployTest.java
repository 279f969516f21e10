package com.taobao.tbbpm.define.persistence.impl;

import static com.taobao.tbbpm.define.persistence.PersistenceTestSupport.CODE;
import static org.junit.Assert.assertEquals;

import com.taobao.tbbpm.common.persistence.ITransactionCallbackWithoutResult;
import com.taobao.tbbpm.common.persistence.ITransactionStatus;
import com.taobao.tbbpm.common.persistence.TransactionFactory;
import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The library's context started with Spring transactions. The mode is chosen when the context
 * starts and the DAO is looked up once, so this class needs a JVM of its own: surefire forks one
 * per test class.
 */
public class SpringTransactionDeployTest {

	/**
	 * A context of its own, not the one PersistenceTestSupport shares.
	 */
	private static ClassPathXmlApplicationContext context;

	private static int stored(String ownSign) throws Exception {
		// A connection of its own on the target data source, so rows of a transaction that is
		// still open are not counted. The check inside the callback relies on this.
		Connection conn = ((DataSource) context.getBean("targetDataSource")).getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM bpm_define WHERE own_sign = ?");
			ps.setString(1, ownSign);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}

	/** A deploy outside a transaction is stored; one inside a transaction rolls back with it. */
	@Test
	public void deployCommitsOutsideAndRollsBackInside() throws Exception {
		// Set before the context is built, because the transaction mode is read when the context
		// starts.
		System.setProperty("tbbpm.transactionType", BpmDefineConfig.SPRING_TRANSACTION);
		context = new ClassPathXmlApplicationContext("tbbpm-context.xml");
		final String ownSign = "spring" + System.currentTimeMillis();
		final Date start = new Date();
		final Date end = new Date(start.getTime() + 86400000L);
		BpmDefineFactory.deployBpmDefine(CODE, "sam", ownSign, start, end);
		assertEquals(1, stored(ownSign));

		TransactionFactory.getTransactionTemplate().execute(new ITransactionCallbackWithoutResult() {
			public void doInTransaction(ITransactionStatus status) {
				try {
					// Its own sign keeps the rolled-back deploy apart from the committed one
					// above.
					BpmDefineFactory.deployBpmDefine(CODE, "sam", ownSign + "r", start, end);
					assertEquals(0, stored(ownSign + "r"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// The rollback is marked instead of thrown, so execute returns normally and the
				// last assertion sees only the rollback.
				status.setRollbackOnly();
			}
		});
		assertEquals(0, stored(ownSign + "r"));
	}
}
