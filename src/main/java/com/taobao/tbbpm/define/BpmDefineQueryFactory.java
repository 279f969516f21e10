/*
 * Hands out one shared BpmDefineQuery, looked up through BpmDefineConfig under the name
 * "bpmDefineQuery" on first use and then kept in a static field.
 */
package com.taobao.tbbpm.define;

/**
 * BpmDefineQuery的工厂类
 */
public class BpmDefineQueryFactory {
    private static BpmDefineQuery bpmDefineQuery;

    private static Object           lock            = new Object();

    public static BpmDefineQuery getBpmDefineQuery() {
        if (bpmDefineQuery == null) {
            synchronized (lock) {
                // Rechecked under the lock; a null lookup result is not kept, so the next call
                // tries again.
                if (bpmDefineQuery == null) {
                    bpmDefineQuery = (BpmDefineQuery) BpmDefineConfig.getBean("bpmDefineQuery");
                }
            }
        }
        return bpmDefineQuery;
    }

}
