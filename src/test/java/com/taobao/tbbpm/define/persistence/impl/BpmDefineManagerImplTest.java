/*
 * Runs deploy, load and redeploy through BpmDefineFactory against the database, then reads the
 * stored rows back through the DAO. A deploy stores the definition for the code with the given
 * creator, own sign and validity window, together with its name, type and domain. loadBpmDefine
 * with LOAD_FROM_DB returns the row the tests expect for the code at the current time. The
 * redeploy test changes the config bean's own sign only for its own duration and restores it in
 * finally, because the other tests read the global own sign.
 */
package com.taobao.tbbpm.define.persistence.impl;

import static com.taobao.tbbpm.define.persistence.PersistenceTestSupport.CODE;
import static com.taobao.tbbpm.define.persistence.PersistenceTestSupport.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.define.IBpmDefine;
import com.taobao.tbbpm.define.impl.BpmDefine;
import com.taobao.tbbpm.define.persistence.BpmDefineDO;
import com.taobao.tbbpm.define.persistence.BpmDefineMangerFactory;
import com.taobao.tbbpm.define.persistence.IBpmdefineDAO;
import com.taobao.tbbpm.define.persistence.PersistenceTestSupport;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class BpmDefineManagerImplTest {

	@BeforeClass
	public static void start() {
		PersistenceTestSupport.start();
	}

	/** Deploys the .bpm twice and loads it by code from the database: the second deploy wins. */
	@Test
	public void deployAndLoadByCode() throws Exception {
		// whole seconds, as the DATETIME columns keep them
		Date start = new Date(System.currentTimeMillis() / 1000 * 1000 - 60000L);
		// 86460000 ms is 24 hours plus 60 s, so the window runs from a minute ago to a day from
		// now. Because start is truncated to whole seconds, the read-back times compare equal.
		Date end = new Date(start.getTime() + 86460000L);
		String ownSign = BpmDefineConfig.getOwnSign();
		BpmDefineFactory.deployBpmDefine(CODE, "alice", ownSign, start, end);
		IBpmDefine first = BpmDefineFactory.loadBpmDefine(CODE, BpmDefineConfig.LOAD_FROM_DB);
		assertTrue(first.getId() > 0);
		assertEquals("persistenceDomain", first.getDomain());
		BpmDefineDO row = BpmDefineMangerFactory.getBpmDefineDAO().getBpmDefineInstance(first.getId());
		assertEquals(CODE, row.getCode());
		assertEquals("alice", row.getCreateNick());
		assertEquals(NAME, row.getName());
		assertEquals("process", row.getBpmType());
		assertEquals("persistenceDomain", row.getDomain());
		assertEquals(start, row.getStartTime());
		assertEquals(end, row.getEndTime());

		BpmDefineFactory.deployBpmDefine(CODE, "bob", ownSign, start, end);
		IBpmDefine second = BpmDefineFactory.loadBpmDefine(CODE, BpmDefineConfig.LOAD_FROM_DB);
		// The later deploy gets the larger id, and loading by code picks it even though both rows
		// are active.
		assertTrue(second.getId() > first.getId());
	}

	@Test(expected = BpmDefineNotFindException.class)
	public void unknownCodeIsNotFound() throws Exception {
		// No definition is deployed under this code, so a database load throws instead of
		// returning null.
		BpmDefineFactory.loadBpmDefine("persistence.unknown", BpmDefineConfig.LOAD_FROM_DB);
	}

	/** A stale stored XML, loaded by id and by code, is replaced by the .bpm on redeploy. */
	@Test
	public void loadByIdAndRedeploy() throws Exception {
		BpmDefineConfig config = (BpmDefineConfig) BpmDefineConfig.getBean("bpmDefineConfig");
		String ownSign = BpmDefineConfig.getOwnSign();
		// A unique own sign makes the stale row the only one for CODE under it, so the code lookup
		// cannot pick up a row left by another test.
		config.setOwnSign("redeploy" + System.currentTimeMillis());
		try {
			IBpmdefineDAO dao = BpmDefineMangerFactory.getBpmDefineDAO();
			BpmDefineDO row = PersistenceTestSupport.row(BpmDefineConfig.getOwnSign());
			// The XML is round-tripped through the model and renamed, so the stored content
			// differs from the .bpm only by its name.
			BpmDefine stale = (BpmDefine) BpmDefineFactory.getBpmDefinefromXml(row.getContentStr());
			stale.setName("stale");
			row.setContent(BpmDefineFactory.convertToXml(stale).getBytes());
			// The domain is set on the row but not in the XML. The loaded definition reports
			// "rowDomain", which shows the loader takes the domain from the row.
			row.setDomain("rowDomain");
			dao.deployBpmDefine(row);
			IBpmDefine byId = BpmDefineFactory.loadBpmDefine(row.getId(), CODE, BpmDefineConfig.LOAD_FROM_DB);
			assertEquals("stale", byId.getName());
			assertEquals(row.getId(), byId.getId());
			assertEquals("rowDomain", byId.getDomain());
			assertEquals("stale", BpmDefineFactory.loadBpmDefine(CODE, BpmDefineConfig.LOAD_FROM_DB).getName());

			// The redeploy rewrites the content of the existing row id from the .bpm and records
			// carol as the modifier. Lookups by id and by code then both see NAME again.
			BpmDefineFactory.reDeployBpmDefine(CODE, row.getId(), "carol", "memo");
			assertEquals(NAME, BpmDefineFactory.loadBpmDefine(row.getId(), CODE, BpmDefineConfig.LOAD_FROM_DB).getName());
			assertEquals(NAME, BpmDefineFactory.loadBpmDefine(CODE, BpmDefineConfig.LOAD_FROM_DB).getName());
			assertEquals("carol", dao.getBpmDefineInstance(row.getId()).getModifiedNick());
		} finally {
			config.setOwnSign(ownSign);
		}
	}
}
