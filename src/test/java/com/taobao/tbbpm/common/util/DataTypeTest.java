/*
 * Checks DataType's mapping from type names to classes and object types, and the Java source text
 * it builds for default values and for converting a value from one type to another.
 */
package com.taobao.tbbpm.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class DataTypeTest {

	@Test
	public void dataTypesAndLiterals() {
		assertEquals(int.class, DataType.getJavaClass("int"));
		assertEquals(List.class, DataType.getJavaClass("java.util.List"));
		assertEquals("java.lang.Long", DataType.getJavaObjectType("long"));
		// A Long default gets an L suffix; a String default is quoted with its inner quotes
		// escaped.
		assertEquals("5L", DataType.getDefaultValueString(Long.class, "5"));
		assertEquals("\"say \\\"hi\\\"\"", DataType.getDefaultValueString(String.class, "say \"hi\""));
		// With no default, a primitive int gives 0 but a wrapper gives null.
		assertEquals("0", DataType.getDefaultValueString(int.class, null));
		assertEquals("null", DataType.getDefaultValueString(Integer.class, null));
		try {
			// Text that is not a number cannot default an int, and the message names both the
			// value and the type.
			DataType.getDefaultValueString(int.class, "x");
			fail();
		} catch (RuntimeException e) {
			assertEquals("default value x is not a int", e.getMessage());
		}
	}

	@Test
	public void varTransfers() {
		// Boxing needs no code; int to String uses String.valueOf, String to int goes through
		// Integer.valueOf, Integer to long casts to Number, and Object to String is a plain cast.
		assertEquals("v", DataType.getVarTransferString(int.class, Integer.class, "v"));
		assertEquals("String.valueOf(v)", DataType.getVarTransferString(int.class, String.class, "v"));
		assertEquals("java.lang.Integer.valueOf(v)", DataType.getVarTransferString(String.class, int.class, "v"));
		assertEquals("((Number)v).longValue()", DataType.getVarTransferString(Integer.class, long.class, "v"));
		assertEquals("(java.lang.String)v", DataType.getVarTransferString(Object.class, String.class, "v"));
	}
}
