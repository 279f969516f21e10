/*
 * Reflection helpers: one builds and caches a single shared instance per class name, and the other
 * reads a declared field by name with access checks turned off.
 */
package com.taobao.tbbpm.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ObjectInvokeUtil {

	/**
	 * Maps a class name to its one cached instance; it is a plain HashMap, so every access goes
	 * through the synchronized getClazz.
	 */
	private static Map<String, Object> clazzCache = new HashMap<String, Object>();
	
	public static synchronized Object getClazz(String specifiedClassName) {
		Class<?> clazz = null;
		try {
			// Later calls for the same name return the same object, so callers share its state.
			if(clazzCache.get(specifiedClassName) != null) {
				return clazzCache.get(specifiedClassName);
			}
			clazz = Class.forName(specifiedClassName);
			Object obj = clazz.newInstance();
			clazzCache.put(specifiedClassName, obj);
			return obj;
		} catch (IllegalAccessException e) {
			try {
				Constructor<?> con[] = clazz.getDeclaredConstructors();
				for (int i = 0; i < con.length; i++) {
					Constructor<?> con1 = con[i];
					Type gpType[] = con1.getGenericParameterTypes();
					if (gpType.length == 0) {
						con1.setAccessible(true);
						Object obj = con1.newInstance();
						clazzCache.put(specifiedClassName, obj);
						return obj;
					} else
						continue;
				}
				// No parameterless constructor exists, so the original access error is rethrown,
				// wrapped once more by the catch below.
				throw new RuntimeException(e.getMessage(), e);
			} catch(Exception e1) {
				throw new RuntimeException(e1.getMessage(), e1);
			}
		} catch (Exception e2) {
			throw new RuntimeException(e2.getMessage(), e2);
		}
	}
	
	  /**
     * 获取对象属性值，参数为object，拥有该属性的对象 和 属性名称
     * @param obj 拥有该属性的对象
     * @param fieldName 属性名称
     * @return 属性值
     */
    public static Object getValue(Object obj, String fieldName) {
        Object value = null;
        try {
            if (obj.getClass() != null) {
                // Only the object's own class is searched, so an inherited field fails with
                // NoSuchFieldException wrapped in RuntimeException; a null obj fails the same way
                // with NullPointerException.
                Field field = obj.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                value = field.get(obj);
            } else {
                throw new NoSuchFieldException("Error field !");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return value;
    }
}
