package com.taobao.tbbpm.svg;

import com.taobao.tbbpm.define.IBpmDefine;

import java.util.HashMap;
import java.util.Map;

/**
 * 流程定义页面模型。
 *
 */
public class BpmDefineModel {

	/**
	 * 流程设计定义数据。
	 */
	private IBpmDefine bpmDefine;

	/**
	 * 当前流程下属的子流程。
	 */
	private Map<String, BpmDefineModel> subBpmDefineModels;

	/**
	 * @return the bpmDefine
	 */
	public IBpmDefine getBpmDefine() {
		return bpmDefine;
	}

	/**
	 * @param bpmDefine the bpmDefine to set
	 */
	public void setBpmDefine(IBpmDefine bpmDefine) {
		this.bpmDefine = bpmDefine;
	}

	/**
	 * @return the subBpmDefineModels
	 */
	public Map<String, BpmDefineModel> getSubBpmDefineModels() {
		// When unset, a new empty map is returned on each call and never stored, so entries added
		// to it are lost; use setSubBpmDefineModels to keep them.
		if (this.subBpmDefineModels == null) {
			return new HashMap<String, BpmDefineModel>();
		} else {
			return subBpmDefineModels;
		}
	}

	/**
	 * @param subBpmDefineModels the subBpmDefineModels to set
	 */
	public void setSubBpmDefineModels(Map<String, BpmDefineModel> subBpmDefineModels) {
		this.subBpmDefineModels = subBpmDefineModels;
	}

}
