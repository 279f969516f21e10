/*
 * Base for action generators: it holds the runtime and takes the handle's parameter list and
 * return parameter, so subclasses can build code from them.
 */
package com.taobao.tbbpm.process.generator.action;

import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.process.ProcessRuntime;

import java.util.List;

import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.TopLevelClass;

public abstract class ProcessAction implements IProcessAction {

	protected IActionHandle actionHandleDefine;
	protected ProcessRuntime runtime;
	protected List<ParameterDefine> paramVars;
	protected ParameterDefine returnVar;
	
	public ProcessAction(IActionHandle actionHandleDefine,ProcessRuntime runtime) {
		this.runtime = runtime;
		this.actionHandleDefine = actionHandleDefine;

		paramVars = actionHandleDefine.getMethodParameter();
		returnVar = actionHandleDefine.getReturnParameter();
	}
	
	/**
	 * Adds the import only when the class does not already list that type, so a type is added once
	 * however many actions need it.
	 */
	public void addImport(TopLevelClass clazz,String classType){
		FullyQualifiedJavaType cType = new FullyQualifiedJavaType(classType);
		if(!clazz.getImportedTypes().contains(cType)){
			clazz.addImportedType(cType);
		}
	}
}
