/*
 * Emits the action's lines in a brace block that opens with a script block comment and is followed
 * by a blank line. Without an action, only a comment with the node name is written.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.generator.action.IProcessAction;

import java.util.List;

import org.mybatis.generator.api.dom.java.Method;

public class ScriptTaskGenerator extends ActionGenerator {

	public ScriptTaskGenerator(INode nodeDefine,
			GeneratorContainer nodeContainer, IProcessAction action,
			ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, action, runtime);
	}

	public void generateCode(Method method) {
		if (this.getAction() != null) {
			method.addBodyLine("{");
			method.addBodyLine("//script block");
			// The braces keep local variables declared by the script from clashing with other
			// generated code.
			List<String> actionCodes = this.getAction().generateCode();
			method.addBodyLines(actionCodes);
			method.addBodyLine("}");
			addBlankLine(method);
		} else {
			method.addBodyLine("//" + this.getNodeDefine().getName());
		}
	}

}
