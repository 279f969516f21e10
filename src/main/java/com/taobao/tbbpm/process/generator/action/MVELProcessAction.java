/*
 * Generates statements that run an MVEL expression against a fresh map named _innerContext. The
 * map is declared first, each parameter is then put into it under its name, and the script call
 * comes last, assigned to the return variable when one names a context variable.
 */
package com.taobao.tbbpm.process.generator.action;

import com.taobao.tbbpm.common.util.DataType;
import com.taobao.tbbpm.common.util.ScriptUtil;
import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.define.impl.MVELActionHandle;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.util.GeneratorUtil;

import java.util.ArrayList;
import java.util.List;

import org.mybatis.generator.api.dom.java.TopLevelClass;

public class MVELProcessAction extends ProcessAction {

	private String expression;
	
	public MVELProcessAction(IActionHandle actionHandleDefine, ProcessRuntime runtime) {
		super(actionHandleDefine, runtime);
		this.expression = ((MVELActionHandle)actionHandleDefine).getExpression();
	}

	@Override
	public List<String> generateCode() {
		
		TopLevelClass clazz = runtime.getClazz();
		this.addImport(clazz, ScriptUtil.class.getName());

		List<String> codes = new ArrayList<String>();
		codes.add("Map<String, Object> _innerContext = new HashMap<String, Object>();");
		
		// Built first but added last, after all the puts, so the script sees every parameter;
		// escape keeps the expression valid inside the Java string literal.
		String noReturnCode = "ScriptUtil.excuteMVELScript(\""+DataType.escape(expression)+"\", _innerContext)";
		
		for(ParameterDefine p:this.paramVars){
			if(p.getContextVarName() != null){
				String var = DataType.getVarTransferString(GeneratorUtil.getSourceType(p.getContextVarName(), runtime.getVars()), DataType.getJavaClass(p.getDataType()),p.getContextVarName());
				codes.add("_innerContext.put(\""+ p.getName() +"\","+var+");");
			}else{
				String var = DataType.getDefaultValueString(DataType.getJavaClass(p.getDataType()),p.getDefaultValue());
				codes.add("_innerContext.put(\""+ p.getName() +"\","+var+");");
			}
		}
		
		if(returnVar != null && returnVar.getContextVarName() != null){
			// The script result is cast to DataType's object type for the return parameter's data
			// type; without a target variable, the call stands alone and its result is discarded.
			String str = returnVar.getContextVarName()+" = ("+ DataType.getJavaObjectType(returnVar.getDataType())+")"+noReturnCode+";";
			codes.add(str);
		}else{
			codes.add(noReturnCode+";");
		}
		
		return codes;
	}

}
