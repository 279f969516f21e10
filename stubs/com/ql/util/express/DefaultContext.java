/*
 * Replacement for the QL expression library's default context (com.ql.util.express), which is not
 * used here: a HashMap that is also an IExpressContext. Expressions run on MVEL, see ExpressRunner.
 */
package com.ql.util.express;

import java.util.HashMap;

/**
 * Context backed by a HashMap.
 */
public class DefaultContext<K, V> extends HashMap<K, V> implements IExpressContext<K, V> {

	private static final long serialVersionUID = -3414405519567232567L;
}
