/*
 * Emits, inside its own brace block, a call that starts a sub process, workflow or state machine
 * identified by the node's code. Each parameter goes into a fresh _innerContext map, either
 * converted from a context variable or set from its default value. When a return parameter is set,
 * the call's result is cast and assigned to that parameter's context variable.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.common.util.DataType;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.ISubBpmNode;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.process.ProcessEngineFactory;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.util.GeneratorUtil;

import java.util.List;

import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.TopLevelClass;

public class SubBpmGenerator extends Generator {

	public SubBpmGenerator(INode nodeDefine, GeneratorContainer nodeContainer,
			ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, runtime);

	}

	@Override
	public void generateCode(Method method) {
		// All three factory imports are added whatever the node type; addImport drops repeats when
		// several sub nodes generate code.
		TopLevelClass clazz = this.getRuntime().getClazz();
		//add import
		this.addImport(clazz, ProcessEngineFactory.class.getName());
		this.addImport(clazz, "com.taobao.tbbpm.workflow.WorkflowEngineFactory");
		this.addImport(clazz, "com.taobao.tbbpm.statemachine.StateMachineEngineFactory");

		ISubBpmNode node = (ISubBpmNode) this.getNodeDefine();

		List<ParameterDefine> params = node.getMethodParameter();
		ParameterDefine returnVar = node.getReturnParameter();

		method.addBodyLine("{");
		method.addBodyLine("//subBpm block");
		method.addBodyLine("Map<String, Object> _innerContext = new HashMap<String, Object>();");

		// parameter transfer
		for (ParameterDefine p : params) {
			// The conversion code depends on the variable's declared type among the runtime vars
			// and on the parameter's Java class.
			if (p.getContextVarName() != null) {
				String var = DataType.getVarTransferString(GeneratorUtil
						.getSourceType(p.getContextVarName(), this.getRuntime()
								.getVars()), DataType.getJavaClass(p
						.getDataType()), p.getContextVarName());
				method.addBodyLine("_innerContext.put(\"" + p.getName() + "\","
						+ var + ");");
			} else {
				// A parameter without a context variable gets its default value, rendered by
				// DataType for the parameter's Java class.
				String var = DataType.getDefaultValueString(DataType
						.getJavaClass(p.getDataType()), p.getDefaultValue());
				method.addBodyLine("_innerContext.put(\"" + p.getName() + "\","
						+ var + ");");
			}
		}

		String noReturnCode = "";
		// Type names are compared case-sensitively; a null type throws NullPointerException, and
		// any other unmatched type throws the RuntimeException below.
		if(node.getType().equals("process")){
		noReturnCode = "(ProcessEngineFactory.getProcessEngine()).start(\""
				+ node.getSubBpmCode() + "\", _innerContext)";
		if (returnVar != null) {
			// Example: a return parameter result with context variable count and object type
			// Integer gives count =
			// (Integer)((ProcessEngineFactory.getProcessEngine()).start("code",
			// _innerContext)).get("result"); so the value is read by key from the returned map.
			String str = returnVar.getContextVarName()
					+ " = ("
					+ DataType.getJavaObjectType(returnVar.getDataType())
					+ ")" + "(" + noReturnCode + ").get(\""
					+ returnVar.getName() + "\");";
			method.addBodyLine(str);
		} else {
			method.addBodyLine(noReturnCode + ";");
		}
		}else if(node.getType().equals("workflow")){
			// These locals read fixed keys from the context, so they hold values only if
			// parameters with those names were put into it above; otherwise they are null.
			method.addBodyLine("String _user = (String)_innerContext.get(\"_user\");");
			method.addBodyLine("String _bizId = (String)_innerContext.get(\"_bizId\");");
			method.addBodyLine("String _bizType = (String)_innerContext.get(\"_bizType\");");
			method.addBodyLine("Date _startTime = (Date)_innerContext.get(\"_startTime\");");
			method.addBodyLine("String _memo = (String)_innerContext.get(\"_memo\");");
			noReturnCode = "WorkflowEngineFactory.getWorkflowEngineInstance().createWorkflow(-1, \""
					+ node.getSubBpmCode() + "\", "
					+ "_user, _bizId, _bizType, _innerContext, _startTime, _memo)";
			if (returnVar != null) {
				// Here the engine's return value itself is cast and assigned, unlike the process
				// case, which reads a key from the result.
				String str = returnVar.getContextVarName()
						+ " = "
						+ "("
						+ DataType.getJavaObjectType(returnVar.getDataType())
						+ ")" + noReturnCode + ";";
				method.addBodyLine(str);
			} else {
				method.addBodyLine(noReturnCode + ";");
			}
			
		}else if(node.getType().equals("stateMachine")){
			method.addBodyLine("String _bizId = (String)_innerContext.get(\"_bizId\");");
			method.addBodyLine("String _bizType = (String)_innerContext.get(\"_bizType\");");
			noReturnCode = "StateMachineEngineFactory.getInstance().createStateMachineInstance(\""
					+ node.getSubBpmCode() + "\", _bizId, _bizType, _innerContext)";
			if (returnVar != null) {
				String str = returnVar.getContextVarName()
						+ " = "
						+ "("
						+ DataType.getJavaObjectType(returnVar.getDataType())
						+ ")" + noReturnCode + ";";
				method.addBodyLine(str);
			} else {
				method.addBodyLine(noReturnCode + ";");
			}
		}else{
			throw new RuntimeException("unsupported bpm type");
		}

		
		method.addBodyLine("}");
		addBlankLine(method);

	}

}
