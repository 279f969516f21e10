/*
 * Generator for the start node that writes no lines; GeneratorContainer.getStartNode finds nodes
 * by this type.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.process.ProcessRuntime;

import org.mybatis.generator.api.dom.java.Method;

public class StartGenerator extends Generator {

	public StartGenerator(INode nodeDefine,
			GeneratorContainer nodeContainer, ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, runtime);
	}

	public void generateCode(Method method) {

	}

}
