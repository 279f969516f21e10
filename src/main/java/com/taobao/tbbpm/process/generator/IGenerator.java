/*
 * Contract of every node generator: expose its node and container, and append its code to a shared
 * method body.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;

import org.mybatis.generator.api.dom.java.Method;

public interface IGenerator {
	
	  String getNodeId();
	  
	  INode getNodeDefine();

	  GeneratorContainer getNodeContainer();
	  
	  void generateCode(Method method);
	
}
