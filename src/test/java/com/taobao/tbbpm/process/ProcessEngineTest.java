package com.taobao.tbbpm.process;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ProcessEngineTest {

	/**
	 * java action of process.basic
	 */
	public int twice(int p) {
		return p * 2;
	}

	private static Map<String, Object> run(String code, Object... keyValues) {
		Map<String, Object> context = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			context.put((String) keyValues[i], keyValues[i + 1]);
		}
		return ProcessEngineFactory.getProcessEngine().start(code, context);
	}

	@Test
	public void basicProcessReturnsVarsFollowingInput() {
		Map<String, Object> big = run("process.basic", "a", 60, "name", "x");
		assertEquals(120, big.get("r"));
		assertEquals("big:x", big.get("level"));
		assertEquals("big:x/120", big.get("msg"));
		assertEquals("mid/40", run("process.basic", "a", 20).get("msg"));
		assertEquals("small/8", run("process.basic", "a", 4).get("msg"));
	}
}
