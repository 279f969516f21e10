/*
 * Builds names for generated classes from a possibly dotted name and an optional id, and finds the
 * Java type of a named parameter. getClassName keeps only the last dotted segment, while
 * getSpecifiedClassName keeps the package prefix. Both pass the simple name to getBpmClassName,
 * which capitalises it and appends the suffix.
 */
package com.taobao.tbbpm.process.util;

import com.taobao.tbbpm.common.util.DataType;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.ParameterDefine;

import java.util.List;

/**
 * 生成帮助类
 * 
 */
public class GeneratorUtil {
	public static String upFristChar(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		char firstChar = Character.toUpperCase(str.charAt(0));
		sb.append(firstChar);
		sb.append(str.substring(1));
		return sb.toString();
	}

	public static String getClassName(String name, long id) {
		int index = name.lastIndexOf(".");
		// A name with no dot, or with its only dot at position 0, is used whole. For example,
		// "a.b.order" with id 5 gives "Order_TBBPM_5".
		if (index > 0) {
			String className = name.substring(index + 1, name.length());
			return getBpmClassName(className, id);
		} else {
			return getBpmClassName(name, id);
		}
	}

	public static String getSpecifiedClassName(String name, Long id) {
		int index = name.lastIndexOf(".");
		if (index > 0) {
			return name.substring(0, index) + "." +
					getBpmClassName(name.substring(index + 1, name.length()), id);
		} else {
			return getBpmClassName(name, id);
		}
	}

	public static String getTestClassName(String name) {
		// A null id gives the bare suffix, so "a.b" becomes "a.B_TBBPM_TEST".
		return getSpecifiedClassName(name, null) + "_TEST";
	}

	private static String getBpmClassName(String className, Long id) {
		return upFristChar(className) + (id == null ? "_TBBPM" : ("_TBBPM_" + id));
	}

	/**
	 * 获取源头类型
	 */
	public static Class<?> getSourceType(String sourceName, List<ParameterDefine> parameters) {
		if (ParamChecker.isNotEmpty(parameters)) {
			for (ParameterDefine parameterDefine : parameters) {
				// The first parameter whose name matches wins.
				if (parameterDefine.getName().equals(sourceName)) {
					return DataType.getJavaClass(parameterDefine.getDataType());
				}
			}
		}
		// Object.class is used when the list is empty or no name matches.
		return Object.class;
	}
}
