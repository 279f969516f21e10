/*
 * Generates one Java statement that calls a named method on an object from
 * ObjectInvokeUtil.getClazz, cast to the configured class. generateCode imports that class and
 * builds the call, with getReturnStr supplying an optional assignment and getParams the argument
 * list.
 */
package com.taobao.tbbpm.process.generator.action;

import com.taobao.tbbpm.common.util.DataType;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.define.impl.JavaActionHandle;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.util.GeneratorUtil;

import java.util.ArrayList;
import java.util.List;

import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.TopLevelClass;

public class JavaProcessAction extends ProcessAction {

	private String clazz;
	private String method;
	
	/**
	 * The handle must be a JavaActionHandle, or these casts throw ClassCastException.
	 */
	public JavaProcessAction(IActionHandle actionHandleDefine, ProcessRuntime runtime) {
		super(actionHandleDefine, runtime);
		this.clazz = ((JavaActionHandle)actionHandleDefine).getClazz();
		this.method = ((JavaActionHandle)actionHandleDefine).getMethod();
	}

	@Override
	public List<String> generateCode() {
		

		List<String> codes = new ArrayList<String>();
		FullyQualifiedJavaType cType = new FullyQualifiedJavaType(clazz);
		TopLevelClass topLevelClazz = runtime.getClazz();
		if(!topLevelClazz.getImportedTypes().contains(cType)){
			topLevelClazz.addImportedType(cType);
		}
		// For example, class a.b.Foo, method run, return variable total and two arguments give:
		// total = ((Foo)ObjectInvokeUtil.getClazz("a.b.Foo")).run(x,y);
		codes.add(getReturnStr()+"(("+cType.getShortName()+")ObjectInvokeUtil.getClazz(\""+clazz+"\"))."+method+"("+getParams()+");");
		return codes;
	}

	private String getReturnStr(){
		
		if(returnVar != null && returnVar.getContextVarName() != null){
			return returnVar.getContextVarName()+" = ";
		}else{
			return "";
		}
	}
	
	/**
	 * Each parameter becomes either its context variable, converted from the variable's type to
	 * the parameter's Java class, or a literal built from its default value. The pieces are
	 * comma-joined and the trailing comma removed, so no parameters yield an empty string.
	 */
	private String getParams() {
		String params = "";
		if(ParamChecker.isNotEmpty(paramVars)){
			for(ParameterDefine v : paramVars){
				if(v.getContextVarName() != null){//来源于上下文变量
					String param = DataType.getVarTransferString(GeneratorUtil.getSourceType(v.getContextVarName(), runtime.getVars()), DataType.getJavaClass(v.getDataType()),v.getContextVarName());
					params += param+",";
				}else{
					String param = DataType.getDefaultValueString(DataType.getJavaClass(v.getDataType()),v.getDefaultValue());
					params += param+",";
				}
			}
		}
		if(params.length()>0){
			params = params.substring(0,params.length()-1);
		}
		return params;
	}
}
