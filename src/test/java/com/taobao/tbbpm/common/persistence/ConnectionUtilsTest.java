/*
 * Covers the id sequence and the queue-scope helpers of ConnectionUtils. The first two tests start
 * persistence through PersistenceTestSupport. They check that BPMDEFINE ids keep rising without
 * repeats while a second DefaultSequence draws from the same DAO. They also check that a range
 * taken inside a rolled-back transaction is not handed out again. The last test is plain
 * computation of hash-code scopes and their SQL text.
 */
package com.taobao.tbbpm.common.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.persistence.PersistenceTestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ConnectionUtilsTest {

	/** Ids keep rising across range refills while another sequence of the same name takes ranges too. */
	@Test
	public void getIdAcrossRefills() throws Exception {
		PersistenceTestSupport.start();
		DefaultSequence other = new DefaultSequence();
		other.setName(ConnectionUtils.BPMDEFINE);
		other.setSequenceDAO(TransactionFactory.getSequenceDAO());
		Set<Long> seen = new HashSet<Long>();
		long last = 0;
		// Draws 2 * STEP + 1 ids, enough to pass more than one range end if a range holds STEP
		// ids.
		for (int i = 0; i <= 2 * SequenceDAOImpl.STEP; i++) {
			long id = ConnectionUtils.getId(ConnectionUtils.BPMDEFINE);
			assertTrue(id > last);
			assertTrue(seen.add(id));
			last = id;
			// At i = 0, 500, 1000 and so on the other sequence takes an id, which must differ from
			// every id getId gave; later getId ids must still exceed last.
			if (i % 500 == 0) {
				assertTrue(seen.add(other.nextValue()));
			}
		}
	}

	/** A range taken in a transaction that rolls back stays taken, under both transaction types. */
	@Test
	public void rangeOutlivesRolledBackTransaction() throws Exception {
		PersistenceTestSupport.start();
		BpmDefineConfig config = (BpmDefineConfig) BpmDefineConfig.getBean("bpmDefineConfig");
		try {
			// The same check runs under both transaction types; finally sets TB_TRANSACTION back
			// so later tests do not inherit the Spring type.
			for (String type : new String[] { BpmDefineConfig.TB_TRANSACTION, BpmDefineConfig.SPRING_TRANSACTION }) {
				config.setTransactionType(type);
				final DefaultSequence inside = new DefaultSequence();
				inside.setName(ConnectionUtils.BPMDEFINE);
				inside.setSequenceDAO(TransactionFactory.getSequenceDAO());
				long id = (Long) TransactionFactory.getTransactionTemplate().execute(new ITransactionCallback() {
					public Object doInTransaction(ITransactionStatus status) {
						// Marked rollback-only before nextValue runs, so whatever the transaction
						// wrote is rolled back.
						status.setRollbackOnly();
						try {
							return inside.nextValue();
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
				// A range taken afterwards must start above the id drawn inside, so the range
				// update survived the rollback.
				assertTrue(type, TransactionFactory.getSequenceDAO().nextRange(ConnectionUtils.BPMDEFINE).getAndIncrement() > id);
			}
		} finally {
			config.setTransactionType(BpmDefineConfig.TB_TRANSACTION);
		}
	}

	@Test
	public void directiveQueueScopeAndQueryStr() {
		ConnectionUtils utils = new ConnectionUtils();
		// 3 queues split 0 to 1000 into [0,333), [333,666) and [666,1000); queues "0" and "2" pick
		// the first and third, joined by OR.
		List<Map<String, Long>> scope = utils.getDirectiveQueueScope(3, Arrays.asList("0", "2"));
		assertEquals("AND (( HASH_CODE >= 0 AND  HASH_CODE < 333)OR( HASH_CODE >= 666 AND  HASH_CODE < 1000))",
				utils.fetchQueryStr(scope));

		// With 2 queues, "1" and "0" cover [500,1000) and [0,500), which join into one scope from
		// 0 to 1000 whatever the list order.
		scope = utils.getDirectiveQueueScope(2, Arrays.asList("1", "0"));
		assertEquals(1, scope.size());
		assertEquals(Long.valueOf(0), scope.get(0).get(ConnectionUtils.SCOPE_START_INDEX));
		assertEquals(Long.valueOf(1000), scope.get(0).get(ConnectionUtils.SCOPE_END_INDEX));

		// No chosen queues or a queue count of 0 gives null, and a null scope renders as an empty
		// string, so no filter is added.
		assertNull(utils.getDirectiveQueueScope(5, Collections.<String>emptyList()));
		assertNull(utils.getDirectiveQueueScope(0, Arrays.asList("1")));
		assertEquals("", utils.fetchQueryStr(null));
	}
}
