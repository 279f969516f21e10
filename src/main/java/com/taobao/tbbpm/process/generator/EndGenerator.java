/*
 * Generator for an end node; its generateCode writes no lines, so the end of the process adds
 * nothing to the generated method body.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.process.ProcessRuntime;

import org.mybatis.generator.api.dom.java.Method;

public class EndGenerator extends Generator {

	public EndGenerator(INode nodeDefine, GeneratorContainer nodeContainer,
			ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, runtime);
	}

	public void generateCode(Method method) {
	}

}
