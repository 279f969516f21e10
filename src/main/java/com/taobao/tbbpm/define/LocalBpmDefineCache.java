/*
 * Keeps process definitions in a plain HashMap by string key; put casts the value to IBpmDefine,
 * so any other type fails with ClassCastException, get returns null for an unknown key, and clear
 * drops one key.
 */
package com.taobao.tbbpm.define;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地定义cache,作用在单用户或单线程流程定义模拟情况下使用
 */
public class LocalBpmDefineCache implements BpmCache {

	private Map<String, IBpmDefine>	defines	= new HashMap<String, IBpmDefine>();

	@Override
	public void put(String key, Object object) {
		defines.put(key, (IBpmDefine) object);
	}

	@Override
	public Object get(String key) {
		return defines.get(key);
	}

	@Override
	public void clear(String key) {
		defines.remove(key);

	}

}
