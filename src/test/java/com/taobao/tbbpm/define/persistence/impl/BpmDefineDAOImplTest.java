/*
 * Exercises the definition DAO against the database. A row is found by code, own sign and time
 * while it is active, and drops out of that lookup once it is ended or archived. Lookups by id
 * still return it after that. Each run uses an own sign built from the clock, so rows from earlier
 * runs never match its lookups.
 */
package com.taobao.tbbpm.define.persistence.impl;

import static com.taobao.tbbpm.define.persistence.PersistenceTestSupport.CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.tbbpm.define.persistence.BpmDefineDO;
import com.taobao.tbbpm.define.persistence.BpmDefineMangerFactory;
import com.taobao.tbbpm.define.persistence.IBpmdefineDAO;
import com.taobao.tbbpm.define.persistence.PersistenceTestSupport;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class BpmDefineDAOImplTest {

	@BeforeClass
	public static void start() {
		PersistenceTestSupport.start();
	}

	/** An ended or archived row leaves the code lookup but is still found by id. */
	@Test
	public void updateArchiveAndGetById() throws Exception {
		IBpmdefineDAO dao = BpmDefineMangerFactory.getBpmDefineDAO();
		String ownSign = "dao" + System.currentTimeMillis();
		BpmDefineDO ended = PersistenceTestSupport.row(ownSign);
		dao.deployBpmDefine(ended);
		assertEquals(ended.getId(), dao.getBpmDefineInstance(CODE, ownSign, new Date()).getId());
		// Setting the end time to one second ago makes the row inactive at new Date(). The same
		// call records "dave" as the modifier.
		dao.updateBpmDefine(ended.getId(), "dave", 1, new Date(System.currentTimeMillis() - 1000L));
		assertNull(dao.getBpmDefineInstance(CODE, ownSign, new Date()));
		assertEquals("dave", dao.getBpmDefineInstance(ended.getId()).getModifiedNick());

		BpmDefineDO archived = PersistenceTestSupport.row(ownSign);
		dao.deployBpmDefine(archived);
		dao.archiveBpmDefine(archived.getId(), "erin");
		assertNull(dao.getBpmDefineInstance(CODE, ownSign, new Date()));
		// Rows are deployed with status 1, and archiving sets the status to 0.
		assertEquals(0, dao.getBpmDefineInstance(archived.getId()).getStatus());
		assertEquals(CODE, dao.getBpmDefine(archived.getId()).getCode());
		assertEquals(archived.getId(), dao.getBpmDefine(archived.getId()).getId());
	}

	@Test(expected = BpmDefineNotFindException.class)
	public void unknownIdIsNotFound() throws Exception {
		// The test relies on no row having id -1, so that getBpmDefine signals the missing row by
		// throwing BpmDefineNotFindException.
		BpmDefineMangerFactory.getBpmDefineDAO().getBpmDefine(-1L);
	}
}
