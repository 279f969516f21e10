/*
 * Auto-task node that XStream reads and writes as "machineTask". It adds a taskType string stored
 * as an XML attribute, and all other behaviour is inherited from AutoTaskNode.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IMachineNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("machineTask")
public class MachineNode extends AutoTaskNode implements IMachineNode {

	private static final long serialVersionUID = -557087094243739917L;
	@XStreamAsAttribute
	private String taskType;
	
	
	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	
	

}
