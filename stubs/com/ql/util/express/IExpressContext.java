/*
 * Replacement for the QL expression library's context interface (com.ql.util.express), which is
 * not used here: only the members this code base calls. Expressions run on MVEL, see ExpressRunner.
 */
package com.ql.util.express;

/**
 * Variables an expression reads and writes.
 */
public interface IExpressContext<K, V> {

	V get(Object key);

	V put(K name, V object);
}
