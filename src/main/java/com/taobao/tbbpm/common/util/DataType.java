/*
 * Turns dataType strings into classes and writes the Java source fragments used in generated code:
 * literals for default values and expressions that convert one type to another. TYPES and BOXES
 * are filled once in the static block and only read afterwards. Each method first passes types
 * through box, so all of its comparisons are made on wrapper classes.
 */
package com.taobao.tbbpm.common.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 变量数据类型: var 的 dataType 对应的 Java 类型, 以及生成代码所用的字面量和类型转换表达式
 * 
 */
public class DataType {

	/**
	 * dataType 的简写; 其他值按类全名加载
	 */
	private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();

	/**
	 * 基本类型到包装类型
	 */
	private static final Map<Class<?>, Class<?>> BOXES = new HashMap<Class<?>, Class<?>>();

	static {
		BOXES.put(int.class, Integer.class);
		BOXES.put(long.class, Long.class);
		BOXES.put(short.class, Short.class);
		BOXES.put(byte.class, Byte.class);
		BOXES.put(float.class, Float.class);
		BOXES.put(double.class, Double.class);
		BOXES.put(boolean.class, Boolean.class);
		BOXES.put(char.class, Character.class);
		// Each pair registers both names, so "int" gives int.class and "Integer" gives
		// Integer.class; the keys are distinct, so the map's iteration order does not matter.
		for (Map.Entry<Class<?>, Class<?>> e : BOXES.entrySet()) {
			TYPES.put(e.getKey().getName(), e.getKey());
			TYPES.put(e.getValue().getSimpleName(), e.getValue());
		}
		TYPES.put("String", String.class);
		TYPES.put("Object", Object.class);
		TYPES.put("BigDecimal", BigDecimal.class);
		TYPES.put("Date", Date.class);
		TYPES.put("List", List.class);
		TYPES.put("Map", Map.class);
		TYPES.put("Collection", Collection.class);
	}

	/**
	 * dataType 对应的 Java 类; 为空时是 Object
	 */
	public static Class<?> getJavaClass(String dataType) {
		if (dataType == null || dataType.trim().length() == 0) {
			return Object.class;
		}
		Class<?> clazz = TYPES.get(dataType.trim());
		if (clazz != null) {
			return clazz;
		}
		try {
			// Any name that is not a shortcut must be a fully qualified class name loadable from
			// here, such as java.util.ArrayList.
			return Class.forName(dataType.trim());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("unknown dataType: " + dataType, e);
		}
	}

	/**
	 * dataType 的包装类型名, 用于强制转换
	 */
	public static String getJavaObjectType(String dataType) {
		// For example, "int" gives java.lang.Integer and "List" gives java.util.List.
		return box(getJavaClass(dataType)).getCanonicalName();
	}

	/**
	 * defaultValue 写成 clazz 类型的 Java 字面量; 没有默认值时基本类型取其零值, 其他为 null
	 */
	public static String getDefaultValueString(Class<?> clazz, String defaultValue) {
		Class<?> type = box(clazz);
		// A blank default counts as missing only for non-String types, so for String the input ""
		// yields the literal "", while for Object it yields null.
		if (defaultValue == null || (type != String.class && defaultValue.trim().length() == 0)) {
			if (!clazz.isPrimitive()) {
				return "null";
			}
			// long also gets "0"; the int literal widens when it is assigned.
			return clazz == boolean.class ? "false" : (clazz == char.class ? "'\\0'" : "0");
		}
		String value = defaultValue.trim();
		try {
			if (type == String.class || type == Object.class) {
				// The untrimmed text is used here, so spaces around a String default are kept.
				return "\"" + escape(defaultValue) + "\"";
			} else if (type == Character.class) {
				// Only the first character is used, so "ab" gives 'a'; a blank value never gets
				// here because it was handled above.
				return "'" + escape(defaultValue.substring(0, 1)) + "'";
			} else if (type == Boolean.class) {
				// parseBoolean returns false for anything except "true" in any case, so this
				// branch never throws.
				return String.valueOf(Boolean.parseBoolean(value));
			} else if (type == Integer.class) {
				return String.valueOf(Integer.parseInt(value));
			} else if (type == Long.class) {
				// The suffixes keep the literal's type; for example, "12" becomes 12L and "1.5"
				// for a float becomes 1.5F.
				return Long.parseLong(value) + "L";
			} else if (type == Short.class) {
				return "(short)" + Short.parseShort(value);
			} else if (type == Byte.class) {
				return "(byte)" + Byte.parseByte(value);
			} else if (type == Float.class) {
				return Float.parseFloat(value) + "F";
			} else if (type == Double.class) {
				return Double.parseDouble(value) + "D";
			} else if (type == BigDecimal.class) {
				// Parsing first makes a malformed number fail here, not in the generated code.
				return "new java.math.BigDecimal(\"" + new BigDecimal(value) + "\")";
			} else if (type == Date.class) {
				// A ten-character value is taken as a date alone and anything longer as date and
				// time. The millisecond value is fixed using the default time zone of the JVM that
				// generates the code.
				String pattern = value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
				return "new java.util.Date(" + new SimpleDateFormat(pattern).parse(value).getTime() + "L)";
			}
		} catch (NumberFormatException e) {
			throw new RuntimeException("default value " + defaultValue + " is not a " + clazz.getName(), e);
		} catch (ParseException e) {
			throw new RuntimeException("default value " + defaultValue + " is not a " + clazz.getName(), e);
		}
		// Types with no literal form, such as List, Map or a custom class, reach here whenever a
		// default value is given.
		throw new RuntimeException("no default value can be written for " + clazz.getName() + ": " + defaultValue);
	}

	/**
	 * 把 sourceClass 类型的变量转成 targetClass 类型的表达式: 可直接赋值时原样, 转字符串用 String.valueOf,
	 * 字符串转数值/布尔用 valueOf, 数值之间取对应的值, 其余强制转换
	 */
	public static String getVarTransferString(Class<?> sourceClass, Class<?> targetClass, String varName) {
		Class<?> source = box(sourceClass);
		Class<?> target = box(targetClass);
		// For example, int to Integer or Integer to Number needs no conversion, so the variable
		// name is returned unchanged.
		if (target.isAssignableFrom(source)) {
			return varName;
		}
		// A source of type Object always falls through to the cast at the end.
		if (source != Object.class) {
			if (target == String.class) {
				return "String.valueOf(" + varName + ")";
			}
			if (source == String.class) {
				if (target == BigDecimal.class) {
					return "new java.math.BigDecimal(" + varName + ")";
				}
				if (Number.class.isAssignableFrom(target) || target == Boolean.class) {
					// For example, String to int gives java.lang.Integer.valueOf(v).
					return target.getCanonicalName() + ".valueOf(" + varName + ")";
				}
			}
			if (Number.class.isAssignableFrom(source)) {
				if (target == BigDecimal.class) {
					return "new java.math.BigDecimal(String.valueOf(" + varName + "))";
				}
				// Finds the primitive that goes with the target wrapper, so an Integer source with
				// a Long target gives ((Number)v).longValue(); Boolean and Character targets are
				// skipped and end in a cast.
				for (Map.Entry<Class<?>, Class<?>> e : BOXES.entrySet()) {
					if (e.getValue() == target && Number.class.isAssignableFrom(target)) {
						return "((Number)" + varName + ")." + e.getKey().getName() + "Value()";
					}
				}
			}
		}
		// For example, Object to Date gives (java.util.Date)v.
		return "(" + target.getCanonicalName() + ")" + varName;
	}

	private static Class<?> box(Class<?> clazz) {
		return clazz.isPrimitive() ? BOXES.get(clazz) : clazz;
	}

	/**
	 * Escapes quotes, backslashes and the three whitespace controls so the text can sit inside a
	 * Java literal; for example, a"b becomes a\"b.
	 */
	public static String escape(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
