package com.taobao.tbbpm.define;

/**
 * Key-value store for process definitions, with removal of a single key.
 */
public interface BpmCache {
	
	public void put(String key, Object value);
	
	public Object get(String key);
	
	public void clear(String key);

}
