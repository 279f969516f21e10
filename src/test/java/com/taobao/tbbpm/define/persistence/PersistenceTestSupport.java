/*
 * Shares one Spring context among the persistence tests and builds fresh definition rows from the
 * packaged test definition. Each test class calls start from @BeforeClass before it uses row or
 * the DAO. Every row gets a new id from ConnectionUtils, so a test can deploy several rows without
 * clashes.
 */
package com.taobao.tbbpm.define.persistence;

import com.taobao.tbbpm.common.persistence.ConnectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the library's Spring context once and builds BPM_DEFINE rows of the test definition.
 */
public class PersistenceTestSupport {

	public static final String CODE = "persistence.deployProcess";
	public static final String NAME = "persistence deploy";

	private static ClassPathXmlApplicationContext context;

	/**
	 * The method is synchronized and checks for null, so several test classes in one JVM create
	 * the context only once.
	 */
	public static synchronized void start() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("tbbpm-context.xml");
		}
	}

	/** A row holding persistence/deployProcess.bpm, active from an hour ago for a day. */
	public static BpmDefineDO row(String ownSign) throws Exception {
		InputStream in = PersistenceTestSupport.class.getResourceAsStream("/persistence/deployProcess.bpm");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The resource is copied in 4096-byte chunks, and the loop stops when read returns -1 at
		// the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		long now = System.currentTimeMillis();
		BpmDefineDO row = new BpmDefineDO();
		row.setId(ConnectionUtils.getId(ConnectionUtils.BPMDEFINE));
		row.setCode(CODE);
		row.setName(NAME);
		row.setContent(out.toByteArray());
		row.setStatus(1);
		row.setOwnSign(ownSign);
		// The row starts one hour (3600000 ms) before now and ends a day (86400000 ms) after, so a
		// lookup at the current time finds it active.
		row.setStartTime(new Date(now - 3600000L));
		row.setEndTime(new Date(now + 86400000L));
		return row;
	}
}
