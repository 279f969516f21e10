/*
 * Replacement for the QL expression library's runner (com.ql.util.express), which is not used here:
 * execute hands the expression to MVEL, so expressions must be written in the syntax QL and MVEL
 * share (Java-like operators, variables, method calls).
 */
package com.ql.util.express;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mvel2.MVEL;

/**
 * Runs expressions against a context; the context must be a Map, such as DefaultContext.
 */
public class ExpressRunner {

	private final Map<String, Serializable> compiled = new ConcurrentHashMap<String, Serializable>();

	/**
	 * Evaluates expressString with the context's entries as variables; assignments in the
	 * expression are written back to the context. isCache keeps the compiled expression for the
	 * next call; errorList and isTrace are not used.
	 */
	@SuppressWarnings("unchecked")
	public Object execute(String expressString, IExpressContext<String, Object> context, List<String> errorList,
			boolean isCache, boolean isTrace) throws Exception {
		// A context that is not a Map throws in this stub. QL accepts any IExpressContext.
		if (!(context instanceof Map)) {
			throw new IllegalArgumentException("context must be a java.util.Map, such as DefaultContext");
		}
		Serializable expression = isCache ? compiled.get(expressString) : null;
		if (expression == null) {
			expression = MVEL.compileExpression(expressString);
			if (isCache) {
				compiled.put(expressString, expression);
			}
		}
		return MVEL.executeExpression(expression, (Map<String, Object>) context);
	}
}
