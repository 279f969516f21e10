/*
 * Emits a break statement into the generated method body; that code compiles only inside a loop or
 * switch opened by enclosing generated code.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.impl.BreakNode;
import com.taobao.tbbpm.process.ProcessRuntime;

import org.apache.commons.lang.StringUtils;
import org.mybatis.generator.api.dom.java.Method;

public class BreakGenerator extends Generator {

	public BreakGenerator(INode nodeDefine,
			GeneratorContainer nodeContainer, ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, runtime);
	}

	@Override
	public void generateCode(Method method) {

		BreakNode node = (BreakNode)this.getNodeDefine();

		// A non-empty expression is pasted verbatim as an if condition, which makes the break
		// conditional; a null or empty expression gives a bare break.
		if (StringUtils.isNotEmpty(node.getExpression())) {
			method.addBodyLine("if (" + node.getExpression() + ") {");
			method.addBodyLine("break;");
			method.addBodyLine("}");
		} else {
			method.addBodyLine("break;");
		}
	}

}
