package com.taobao.tbbpm.define.persistence;

import com.taobao.tbbpm.define.IBpmDefine;
import com.taobao.tbbpm.define.impl.BpmDefine;

import java.util.Date;

/**
 * Storage of process definitions. A stored record carries the definition XML, and getBpmDefine
 * returns that XML parsed. Lookup by code matches on code, run environment and time.
 * updateBpmDefine changes status and end time. archiveBpmDefine takes the definition out of that
 * code lookup.
 */
public interface IBpmdefineDAO {

    /**
     * Returns the parsed process definition.
     * @param defineId
     * @return
     * @throws Exception
     */
    public IBpmDefine getBpmDefine(long defineId) throws Exception;
	
    /**
     * Returns the stored definition record.
     * @param defineId
     * @return
     * @throws Exception
     */
    public BpmDefineDO getBpmDefineInstance(long defineId) throws Exception;
	
    /**
     * Stores a definition record.
     * @param bpmDefineDO
     * @return
     * @throws Exception
     */
    long deployBpmDefine(BpmDefineDO bpmDefineDO) throws Exception;

    /**
     * Redeploys an existing process definition.
     * @param id
     * @param bpmDefine
     * @param creator
     * @param reason
     * @throws Exception
     */
    public void reDeployBpmDefine(long id,BpmDefine bpmDefine,String creator,String reason)throws Exception;
	
    /**
     * Updates status and end time of a definition.
     * @param defineId
     * @param creator
     * @param status
     * @param endTime
     * @throws Exception
     */
    public void updateBpmDefine(long defineId, String creator, long status,
			Date endTime) throws Exception;
	
    /**
     * Archives a definition.
     * @param defineId
     * @param creator
     * @throws Exception
     */
    public void archiveBpmDefine(long defineId, String creator) throws Exception;

    /**
     * Looks up the active definition for a code and environment at a given time.
     * @param definedCode
     * @param runEnv
     * @param nowTime
     * @return
     */
    public BpmDefineDO getBpmDefineInstance(String definedCode,String runEnv,Date nowTime)throws Exception;

}
