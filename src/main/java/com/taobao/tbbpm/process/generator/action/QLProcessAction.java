/*
 * Generates statements that run a QL expression. A DefaultContext named _innerContext is declared,
 * each parameter is put into it under its parameter name, and the ScriptUtil call comes last,
 * assigned to the return variable when one names a context variable.
 */
package com.taobao.tbbpm.process.generator.action;

import com.ql.util.express.DefaultContext;
import com.ql.util.express.IExpressContext;
import com.taobao.tbbpm.common.util.DataType;
import com.taobao.tbbpm.common.util.ScriptUtil;
import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.define.impl.QLActionHandle;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.util.GeneratorUtil;

import java.util.ArrayList;
import java.util.List;

import org.mybatis.generator.api.dom.java.TopLevelClass;

public class QLProcessAction extends ProcessAction {

	private String expression;
	
	public QLProcessAction(IActionHandle actionHandleDefine, ProcessRuntime runtime) {
		super(actionHandleDefine, runtime);
		this.expression = ((QLActionHandle)actionHandleDefine).getExpression();
	}

	@Override
	public List<String> generateCode() {
		
		// The generated code names IExpressContext, DefaultContext and ScriptUtil, so all three
		// are imported into the target class.
		TopLevelClass clazz = runtime.getClazz();
		this.addImport(clazz, IExpressContext.class.getName());
		this.addImport(clazz, DefaultContext.class.getName());
		this.addImport(clazz, ScriptUtil.class.getName());

		List<String> codes = new ArrayList<String>();
		codes.add("IExpressContext<String, Object> _innerContext = new DefaultContext<String, Object>();");
		
		// Added only after the parameter puts, so the script runs with every value in place;
		// escape keeps the expression legal as a Java string literal.
		String noReturnCode = "ScriptUtil.excuteQLScript(\""+DataType.escape(expression)+"\", _innerContext)";
		
		for(ParameterDefine p:this.paramVars){
			// A parameter bound to a context variable is converted from that variable's type to
			// its own Java class; otherwise its default value becomes a literal.
			if(p.getContextVarName() != null){
				String var = DataType.getVarTransferString(GeneratorUtil.getSourceType(p.getContextVarName(), runtime.getVars()), DataType.getJavaClass(p.getDataType()),p.getContextVarName());
				codes.add("_innerContext.put(\""+ p.getName() +"\","+var+");");
			}else{
				String var = DataType.getDefaultValueString(DataType.getJavaClass(p.getDataType()),p.getDefaultValue());
				codes.add("_innerContext.put(\""+ p.getName() +"\","+var+");");
			}
		}
		
		if(returnVar != null && returnVar.getContextVarName() != null){
			String str = returnVar.getContextVarName()+" = ("+ DataType.getJavaObjectType(returnVar.getDataType())+")"+noReturnCode+";";
			codes.add(str);
		}else{
			codes.add(noReturnCode+";");
		}
		
		return codes;
	}

}
