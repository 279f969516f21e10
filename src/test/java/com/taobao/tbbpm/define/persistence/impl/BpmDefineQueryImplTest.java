/*
 * Checks the query facade's count, list and single-object lookups around one deploy. The counts
 * are taken before the deploy and compared after it, so rows left by earlier runs or other tests
 * do not break the assertions. "ence depl" is a fragment of NAME and "deployProc" is a fragment of
 * CODE.
 */
package com.taobao.tbbpm.define.persistence.impl;

import static com.taobao.tbbpm.define.persistence.PersistenceTestSupport.CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.define.BpmDefineQuery;
import com.taobao.tbbpm.define.BpmDefineQueryFactory;
import com.taobao.tbbpm.define.persistence.BpmDefineDO;
import com.taobao.tbbpm.define.persistence.PersistenceTestSupport;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class BpmDefineQueryImplTest {

	@BeforeClass
	public static void start() {
		PersistenceTestSupport.start();
	}

	/** A deployed definition is listed and counted by part of its code or name, and is the newest of its code. */
	@Test
	public void listCountAndObject() throws Exception {
		BpmDefineQuery query = BpmDefineQueryFactory.getBpmDefineQuery();
		int byName = query.queryCount("ence depl");
		int byCode = query.queryCount("deployProc");
		BpmDefineFactory.deployBpmDefine(CODE, "frank", BpmDefineConfig.getOwnSign(),
				new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L));
		// The id of the definition just deployed is taken from the database load, so the list and
		// object lookups can be compared with it.
		long id = BpmDefineFactory.loadBpmDefine(CODE, BpmDefineConfig.LOAD_FROM_DB).getId();

		assertEquals(byName + 1, query.queryCount("ence depl"));
		List<BpmDefineDO> list = query.queryList("deployProc");
		assertEquals(byCode + 1, list.size());
		// The test expects the list to come back newest first, so the deploy just made is element
		// 0.
		assertEquals(id, list.get(0).getId());
		assertEquals(id, query.queryObject(CODE).getId());
		// For an unknown code, queryObject returns null, whereas loadBpmDefine throws.
		assertNull(query.queryObject("persistence.unknown"));
	}
}
