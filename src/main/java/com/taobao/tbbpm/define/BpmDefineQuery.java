/*
 * Looks up process definitions: a list and a count for a search key, and a single definition by
 * its code.
 */
package com.taobao.tbbpm.define;

import com.taobao.tbbpm.define.persistence.BpmDefineDO;

import java.util.List;

/**
 * 流程定义查询接口
 */
public interface BpmDefineQuery {

    List<BpmDefineDO> queryList(String searchKey) throws Exception;

    int queryCount(String searchKey) throws Exception;

	BpmDefineDO queryObject(String code) throws Exception;
}
