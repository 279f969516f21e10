/*
 * Generator whose generateCode writes nothing, so a node mapped to it leaves the method body
 * unchanged.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.process.ProcessRuntime;

import org.mybatis.generator.api.dom.java.Method;

public class NoopGenerator extends Generator {

	public NoopGenerator(INode nodeDefine,
			GeneratorContainer nodeContainer, ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, runtime);
	}

	@Override
	public void generateCode(Method method) {
	}

}
