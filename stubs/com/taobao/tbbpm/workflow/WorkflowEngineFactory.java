/*
 * Stand-in for the workflow engine, which is not part of this code base. It serves only the call
 * that SubBpmGenerator emits for a subBpm node of type workflow: it loads the named definition,
 * checks that it is a workflow and hands out a new instance id; it runs nothing.
 */
package com.taobao.tbbpm.workflow;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.define.IBpmDefine;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class WorkflowEngineFactory {

	private static final WorkflowEngineFactory instance = new WorkflowEngineFactory();

	private final AtomicLong instanceIds = new AtomicLong();

	public static WorkflowEngineFactory getWorkflowEngineInstance() {
		return instance;
	}

	/**
	 * @return the id of the new workflow instance
	 */
	public long createWorkflow(long parentId, String code, String user, String bizId, String bizType,
			Map<String, Object> context, Date startTime, String memo) {
		IBpmDefine define;
		try {
			define = BpmDefineFactory.loadBpmDefine(code, BpmDefineConfig.getLoadDefineType());
		} catch (Exception e) {
			throw new RuntimeException("cannot load workflow " + code + ": " + e.getMessage(), e);
		}
		if (!IBpmDefine.BPM_DEFINE_WORKFLOW.equals(define.getType())) {
			throw new RuntimeException(code + " is not a workflow");
		}
		return instanceIds.incrementAndGet();
	}
}
