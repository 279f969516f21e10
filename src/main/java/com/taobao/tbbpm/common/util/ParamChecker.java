/*
 * Argument checks shared by other code: notNull throws IllegalArgumentException with the given
 * message on null, and isEmpty treats a null collection the same as an empty one.
 */
package com.taobao.tbbpm.common.util;

import java.util.Collection;

/**
 * 参数检查工具
 */
public class ParamChecker {

    /**
     * 为 null 时抛出 IllegalArgumentException, 消息为 message
     */
    public static void notNull(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * null 或没有元素
     */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
