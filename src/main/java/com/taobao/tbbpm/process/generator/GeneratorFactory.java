/*
 * Builds, by reflection, a generator of one configured class for a node definition. Classes
 * implementing IActionGenerator get the four-argument constructor plus an action built from the
 * node's action handle through ProcessActionFactoryRegistry; other classes get the three-argument
 * constructor. Any failure during construction surfaces as a RuntimeException that names the class
 * and the node id.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.define.IAction;
import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.define.IAutoTaskNode;
import com.taobao.tbbpm.define.IDecisionNode;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.IScriptTaskNode;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.generator.action.IProcessAction;
import com.taobao.tbbpm.process.generator.action.ProcessActionFactoryRegistry;

import java.lang.reflect.Constructor;

public class GeneratorFactory {

	public final Class<? extends IGenerator> cls;

	public GeneratorFactory(final Class<? extends IGenerator> cls) {
		this.cls = cls;
	}

	public IGenerator getProcessNode(INode node,
			GeneratorContainer nodeContainer, ProcessRuntime runtime) {
		try {

			if (IActionGenerator.class.isAssignableFrom(this.cls)) {
				Constructor<? extends IGenerator> constructor = cls
						.getConstructor(INode.class,
								GeneratorContainer.class,
								IProcessAction.class, ProcessRuntime.class);
				IActionHandle handle = getActionHandle(node);
				IProcessAction action = null;

				// The action stays null when the node is not an auto task, script task or decision
				// node, or when it has no action.
				if (handle != null) {
					action = ProcessActionFactoryRegistry.INSTANCE
							.getProcessActionFactory(handle).getProcessAction(
									handle, runtime);
				}

				// Because of the cast to Generator, a class that implements IGenerator without
				// extending Generator fails here, and the catch below wraps that failure too.
				return (Generator) constructor.newInstance(node,
						nodeContainer, action, runtime);

			} else {
				Constructor<? extends IGenerator> constructor = cls
						.getConstructor(new Class[] { INode.class,
								GeneratorContainer.class,
								ProcessRuntime.class });

				return (Generator) constructor.newInstance(new Object[] { node,
						nodeContainer, runtime });
			}
		} catch (Exception e) {
			// Covers missing constructors, exceptions thrown inside constructors and failed casts,
			// and keeps the original exception as the cause.
			throw new RuntimeException("Unable to instantiate node: '"
					+ this.cls.getName() + "': node id" + node.getId()
					+ " cause by:" + e.getMessage(), e);
		}
	}

	private IActionHandle getActionHandle(INode node) {
		if (node instanceof IAutoTaskNode) {
			IAction action = ((IAutoTaskNode) node).getAction();
			return action != null ? action.getActionHandle() : null;

		} else if (node instanceof IScriptTaskNode) {
			IAction action = ((IScriptTaskNode) node).getAction();
			return action != null ? action.getActionHandle() : null;

		} else if (node instanceof IDecisionNode) {
			IAction action = ((IDecisionNode) node).getAction();
			return action != null ? action.getActionHandle() : null;
		}

		return null;
	}
}
