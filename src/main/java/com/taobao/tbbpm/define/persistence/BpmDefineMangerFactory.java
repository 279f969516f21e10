/*
 * Lazily creates one process-definition DAO, looked up from BpmDefineConfig by the bean name
 * bpmDefineDAO, and one BpmDefineManagerImpl, then hands the same instances to every caller. Both
 * getters use double-checked locking. The volatile fields make an instance assigned in one thread
 * visible to the others.
 */
package com.taobao.tbbpm.define.persistence;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.persistence.impl.BpmDefineManagerImpl;

public class BpmDefineMangerFactory {

	private static volatile IBpmdefineDAO bpmDefineDAO;
	private static volatile IBpmDefineManager bpmDefineManager;
	/**
	 * Both getters synchronize on this one lock, so the first calls to either getter wait on each
	 * other.
	 */
	private static Object lock = new Object();

	public static IBpmdefineDAO getBpmDefineDAO() {
		if (bpmDefineDAO == null) {
			synchronized (lock) {
				if (bpmDefineDAO == null) {
					bpmDefineDAO = (IBpmdefineDAO) BpmDefineConfig
							.getBean("bpmDefineDAO");
				}
			}
		}

		return bpmDefineDAO;
	}

	public static IBpmDefineManager getBpmDefineManager() {
		if (bpmDefineManager == null) {
			synchronized (lock) {
				if (bpmDefineManager == null) {
					bpmDefineManager = new BpmDefineManagerImpl();
				}
			}
		}

		return bpmDefineManager;
	}
}
