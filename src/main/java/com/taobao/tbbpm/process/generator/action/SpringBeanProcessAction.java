/*
 * Generates one statement that fetches a bean by name through BpmDefineConfig.getBean, casts it to
 * the configured class and calls the configured method. generateCode imports the class and
 * BpmDefineConfig. getReturnStr supplies an optional assignment to the return variable, and
 * getParams builds the argument list, importing each parameter's type along the way.
 */
package com.taobao.tbbpm.process.generator.action;

import com.taobao.tbbpm.common.util.DataType;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.define.impl.SpringBeanActionHandle;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.util.GeneratorUtil;

import java.util.ArrayList;
import java.util.List;

import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.TopLevelClass;

public class SpringBeanProcessAction extends ProcessAction {

	private String bean;
	private String clazz;
	private String method;
	/**
	 * The handle must be a SpringBeanActionHandle, or these casts throw ClassCastException.
	 */
	public SpringBeanProcessAction(IActionHandle actionHandleDefine,ProcessRuntime runtime) {
		super(actionHandleDefine, runtime);
		this.bean = ((SpringBeanActionHandle)actionHandleDefine).getBean();
		this.clazz = ((SpringBeanActionHandle)actionHandleDefine).getClazz();
		this.method = ((SpringBeanActionHandle)actionHandleDefine).getMethod();
	}

	@Override
	public List<String> generateCode() {

		List<String> codes = new ArrayList<String>();
		FullyQualifiedJavaType cType = new FullyQualifiedJavaType(clazz);
		TopLevelClass topLevelClazz = runtime.getClazz();
		if(!topLevelClazz.getImportedTypes().contains(cType)){
			topLevelClazz.addImportedType(cType);
		}
		addImport(topLevelClazz, BpmDefineConfig.class.getName());
		// For example, bean "svc", class x.Svc and method run emit
		// ((Svc)BpmDefineConfig.getBean("svc")).run(...); with an assignment prefix when a
		// return variable is set.
		codes.add(getReturnStr()+"(("+cType.getShortName()+")BpmDefineConfig.getBean(\""+this.bean+"\"))."+method+"("+getParams()+");");
		return codes;
	}

	/**
	 * Yields "name = " only when the return parameter names a context variable, so a result
	 * without a target is discarded.
	 */
	private String getReturnStr(){
		if(returnVar != null && returnVar.getContextVarName() != null){
			return returnVar.getContextVarName()+" = ";
		}else{
			return "";
		}
	}
	
	/**
	 * Arguments are converted context variables or default-value literals joined by commas, with
	 * the trailing comma cut; an empty list gives an empty string, so the call reads method().
	 */
	private String getParams() {
		String params = "";
		if(ParamChecker.isNotEmpty(paramVars)){
			for(ParameterDefine v : paramVars){

				// Each parameter's Java class is added to the target's imports once, before its
				// argument text is built.
				FullyQualifiedJavaType pType = new FullyQualifiedJavaType(DataType.getJavaClass(v.getDataType()).getName());
				TopLevelClass topLevelClazz = runtime.getClazz();
				if(!topLevelClazz.getImportedTypes().contains(pType)){
					topLevelClazz.addImportedType(pType);
				}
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
