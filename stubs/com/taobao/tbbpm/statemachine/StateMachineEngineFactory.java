/*
 * Stand-in for the state-machine engine, which is not part of this code base. It serves only the
 * call that SubBpmGenerator emits for a subBpm node of type stateMachine: it loads the named
 * definition, checks that it is a state machine and hands out a new instance id; it runs nothing.
 */
package com.taobao.tbbpm.statemachine;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.define.IBpmDefine;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class StateMachineEngineFactory {

	private static final StateMachineEngineFactory instance = new StateMachineEngineFactory();

	private final AtomicLong instanceIds = new AtomicLong();

	public static StateMachineEngineFactory getInstance() {
		return instance;
	}

	/**
	 * @return the id of the new state-machine instance
	 */
	public long createStateMachineInstance(String code, String bizId, String bizType, Map<String, Object> context) {
		IBpmDefine define;
		try {
			define = BpmDefineFactory.loadBpmDefine(code, BpmDefineConfig.getLoadDefineType());
		} catch (Exception e) {
			throw new RuntimeException("cannot load state machine " + code + ": " + e.getMessage(), e);
		}
		if (!IBpmDefine.BPM_DEFINE_STATEMACHINE.equals(define.getType())) {
			throw new RuntimeException(code + " is not a state machine");
		}
		return instanceIds.incrementAndGet();
	}
}
