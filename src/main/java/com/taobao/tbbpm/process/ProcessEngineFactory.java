/*
 * Holds one shared ProcessEngine, so every caller shares its compiled class cache.
 */
package com.taobao.tbbpm.process;

/**
 * 流程引擎工厂
 * 
 */
public class ProcessEngineFactory {

	private static final ProcessEngine processEngine = new ProcessEngine();

	public static ProcessEngine getProcessEngine() {
		return processEngine;
	}
}
