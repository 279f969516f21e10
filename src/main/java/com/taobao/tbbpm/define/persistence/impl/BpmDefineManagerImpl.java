/*
 * Implements deploy, redeploy and lookup of definitions by delegating to the DAO from
 * BpmDefineMangerFactory, fetched anew on each call. Deploy follows a fixed order. It finds the
 * row active now, inserts a new row built from the BpmDefine and the given code, version and
 * period, and only then ends the row it found.
 */
package com.taobao.tbbpm.define.persistence.impl;

import com.taobao.tbbpm.common.persistence.ConnectionUtils;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.define.impl.BpmDefine;
import com.taobao.tbbpm.define.persistence.BpmDefineDO;
import com.taobao.tbbpm.define.persistence.BpmDefineMangerFactory;
import com.taobao.tbbpm.define.persistence.IBpmDefineManager;
import com.taobao.tbbpm.define.persistence.IBpmdefineDAO;

import java.util.Date;

/**
 * Stores definitions through the "bpmDefineDAO" bean. Deploying a code ends the row that is active
 * now for the same code and ownSign at the new row's start, so one version is active at a time.
 */
public class BpmDefineManagerImpl implements IBpmDefineManager {

	@Override
	public void deployBpmDefine(BpmDefine bpmDefine, String createNick, String code,
			String ownSign, long version, Date startTime, Date endTime) throws Exception {
		IBpmdefineDAO dao = BpmDefineMangerFactory.getBpmDefineDAO();
		// Looked up before inserting, so the new row cannot be mistaken for the active one; the
		// lookup uses the current time, not startTime.
		BpmDefineDO active = dao.getBpmDefineInstance(code, ownSign, new Date());

		BpmDefineDO defineDO = new BpmDefineDO();
		defineDO.setId(ConnectionUtils.getId(ConnectionUtils.BPMDEFINE));
		defineDO.setCode(code);
		defineDO.setName(bpmDefine.getName());
		defineDO.setBpmType(bpmDefine.getType());
		defineDO.setDomain(bpmDefine.getDomain());
		defineDO.setDescription(bpmDefine.getDescription());
		// Content is the XStream XML of the definition encoded with the platform default charset,
		// which getContentStr decodes the same way.
		defineDO.setContent(BpmDefineFactory.x.toXML(bpmDefine).getBytes());
		defineDO.setStatus(1);
		defineDO.setVersion(version);
		defineDO.setCreateNick(createNick);
		defineDO.setModifiedNick(createNick);
		defineDO.setOwnSign(ownSign);
		defineDO.setStartTime(startTime);
		defineDO.setEndTime(endTime);
		dao.deployBpmDefine(defineDO);

		// Runs after the insert, so a failed insert leaves the old row active. When there is no
		// active row, as on the first deploy of a code, nothing is ended.
		if (active != null) {
			dao.updateBpmDefine(active.getId(), createNick, 1, startTime);
		}
	}

	@Override
	public void reDeployBpmDefine(long bpmDefineId, BpmDefine bpmDefine, String creator,
			String reason) throws Exception {
		BpmDefineMangerFactory.getBpmDefineDAO().reDeployBpmDefine(bpmDefineId, bpmDefine, creator, reason);
	}

	@Override
	public BpmDefineDO getBpmDefineInstance(String definedCode, String runEnv, Date nowTime)
			throws Exception {
		return BpmDefineMangerFactory.getBpmDefineDAO().getBpmDefineInstance(definedCode, runEnv, nowTime);
	}
}
