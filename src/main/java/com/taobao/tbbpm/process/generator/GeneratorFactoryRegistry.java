/*
 * Singleton that maps node definition classes to GeneratorFactory instances, filled when the class
 * loads from the process entries of NodeConfig. Lookup walks up a node's class hierarchy, so a
 * definition subclass reuses its parent's generator unless it is registered itself.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.common.NodeConfig;
import com.taobao.tbbpm.define.INode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GeneratorFactoryRegistry {

	public static final GeneratorFactoryRegistry INSTANCE = new GeneratorFactoryRegistry();

	private Map<Class<? extends INode>, GeneratorFactory> registry = new HashMap<Class<? extends INode>, GeneratorFactory>();

	private GeneratorFactoryRegistry() {

		List<NodeConfig.Node> processNodes = NodeConfig.getInstance().getEngineNodes(
				"process");
		for (NodeConfig.Node pNode : processNodes) {
			// An entry that lacks either class name is skipped without error.
			if (StringUtils.isNotEmpty(pNode.getDefineClass())
					&& StringUtils.isNotEmpty(pNode.getEngineClass())) {

				try {
					Class<?> dClass = Class.forName(pNode
							.getDefineClass());
					Class<?> pClass = Class.forName(pNode.getEngineClass());

					// asSubclass throws ClassCastException for a class of the wrong type; like a
					// missing class, this aborts initialization of the registry.
					register(dClass.asSubclass(INode.class), new GeneratorFactory(pClass
							.asSubclass(IGenerator.class)));

				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		}
	}

	public void register(Class<? extends INode> cls, GeneratorFactory factory) {
		registry.put(cls, factory);
	}

	public GeneratorFactory getProcessNodeFactory(INode node) {
		Class<?> clazz = node.getClass();
		// Only superclasses are checked, not interfaces; null means no class in the node's chain
		// is registered.
		while (clazz != null) {
			GeneratorFactory result = registry.get(clazz);
			if (result != null) {
				return result;
			}
			clazz = clazz.getSuperclass();
		}
		return null;
	}
}
