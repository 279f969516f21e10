package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.generator.action.IProcessAction;

import java.util.List;

import org.mybatis.generator.api.dom.java.Method;

public class AutoTaskGenerator extends ActionGenerator {

	public AutoTaskGenerator(INode nodeDefine,
			GeneratorContainer nodeContainer, IProcessAction action,
			ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, action, runtime);
	}

	/**
	 * Emits the action's code lines in their own brace block, so their local variables do not
	 * clash with those of other actions, or only a comment with the node name when there is no action.
	 */
	public void generateCode(Method method) {
		if (this.getAction() != null) {
			List<String> actionCodes = this.getAction().generateCode();
			method.addBodyLine("{");
			method.addBodyLines(actionCodes);
			method.addBodyLine("}");
		} else {
			method.addBodyLine("//" + this.getNodeDefine().getName());
		}

	}

}
