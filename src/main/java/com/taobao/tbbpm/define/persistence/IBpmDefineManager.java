package com.taobao.tbbpm.define.persistence;

import com.taobao.tbbpm.define.impl.BpmDefine;

import java.util.Date;

/**
 * Manager-level operations on process definitions. A definition is addressed either by id or by
 * code plus run environment at a point in time.
 */
public interface IBpmDefineManager {

	/**
	 * Deploys a process definition.
	 * @param bpmDefine
	 * @param createNick
	 * @param code
	 * @param ownSign
	 * @param version
	 * @param startTime
	 * @param endTime
	 * @throws Exception
	 */
	public void deployBpmDefine(BpmDefine bpmDefine,String createNick,String code,String ownSign,long version,Date startTime,Date endTime)throws Exception;

    /**
     * Redeploys an existing process definition.
     * @param bpmDefineId
     * @param bpmDefine
     * @param creator
     * @param reason
     * @throws Exception
     */
    public void reDeployBpmDefine(long bpmDefineId, BpmDefine bpmDefine,
                                  String creator, String reason) throws Exception;
	
	/**
	 * Looks up the active definition for a code and environment at a given time.
	 * @param definedCode
	 * @param runEnv
	 * @param nowTime
	 * @return
	 */
	public BpmDefineDO getBpmDefineInstance(String definedCode, String runEnv,Date nowTime)throws Exception;

}
