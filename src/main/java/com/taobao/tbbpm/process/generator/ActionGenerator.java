/*
 * Base for generators whose node may carry an action. GeneratorFactory passes the action to this
 * constructor, possibly null, and subclasses read it through getAction when they emit code.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.generator.action.IProcessAction;

public abstract class ActionGenerator extends Generator implements
		IActionGenerator {

	private IProcessAction action;
	
	public ActionGenerator(INode nodeDefine,
			GeneratorContainer nodeContainer, IProcessAction action,
			ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, runtime);
		this.action = action;
	}


	public IProcessAction getAction() {
		return this.action;
	}

}
