/*
 * GeneratorFactory checks for this type when it decides to build a generator with an action.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.process.generator.action.IProcessAction;

public interface IActionGenerator extends IGenerator {
	
	IProcessAction getAction();
}
