/*
 * Emits a continue statement into the generated method body; that code compiles only inside a loop
 * opened by enclosing generated code.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.impl.ContinueNode;
import com.taobao.tbbpm.process.ProcessRuntime;

import org.apache.commons.lang.StringUtils;
import org.mybatis.generator.api.dom.java.Method;

public class ContinueGenerator extends Generator {

	public ContinueGenerator(INode nodeDefine,
			GeneratorContainer nodeContainer, ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, runtime);
	}

	@Override
	public void generateCode(Method method) {

		ContinueNode node = (ContinueNode)this.getNodeDefine();

		// A non-empty expression is pasted verbatim as an if condition, which makes the continue
		// conditional; a null or empty expression gives a bare continue.
		if (StringUtils.isNotEmpty(node.getExpression())) {
			method.addBodyLine("if (" + node.getExpression() + ") {");
			method.addBodyLine("continue;");
			method.addBodyLine("}");
		} else {
			method.addBodyLine("continue;");
		}
	}

}
