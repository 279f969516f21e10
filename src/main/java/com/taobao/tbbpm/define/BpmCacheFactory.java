package com.taobao.tbbpm.define;

/**
 * Lazily creates one shared BpmCache using double-checked locking: the Spring bean named bpmCache,
 * or else a LocalBpmDefineCache.
 */
public class BpmCacheFactory {
	private static volatile BpmCache bpmCache;
	private static Object lock = new Object();
	
	public static BpmCache getBpmCache(){
		if( bpmCache == null ){
			synchronized (lock) {
				initBpmCache();
			}
		}
		return bpmCache;
	}

	private static void initBpmCache() {
		if( bpmCache == null ){
			try{
				bpmCache = (BpmCache)BpmDefineConfig.getBean("bpmCache");
			} catch(Throwable e){}
			if(bpmCache == null){
				bpmCache = new LocalBpmDefineCache();
			} 
		}
	}
}
