/*
 * Shared base of the node generators. It holds the node definition, the container used to look up
 * other generators by id, and the ProcessRuntime that gives access to the class being generated.
 * It also offers helpers that add a blank body line or an import.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.process.ProcessRuntime;

import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.TopLevelClass;

public abstract class Generator implements IGenerator{
	
	private GeneratorContainer nodeContainer;
	private INode nodeDefine;
	private ProcessRuntime runtime;

	public Generator(INode nodeDefine,
			GeneratorContainer nodeContainer, ProcessRuntime runtime) {
		this.nodeDefine = nodeDefine;
		this.nodeContainer = nodeContainer;
		this.runtime = runtime;
	}
	public void addBlankLine(Method method){
		method.addBodyLine("");
	}
	
	public void addImport(TopLevelClass clazz,String classType){
		FullyQualifiedJavaType cType = new FullyQualifiedJavaType(classType);
		// FullyQualifiedJavaType equality means repeated calls from several nodes add each import
		// only once.
		if(!clazz.getImportedTypes().contains(cType)){
			clazz.addImportedType(cType);
		}
		
	}
	public String getNodeId(){
		return getNodeDefine().getId();
	}
	
	public ProcessRuntime getRuntime(){
		return runtime;
	}
	
	public IGenerator getNode(String id){
		return getNodeContainer().getNode(id);
	}
	public INode getNodeDefine(){
		return nodeDefine;
	}
	public GeneratorContainer getNodeContainer(){
		return nodeContainer;
	}
}
