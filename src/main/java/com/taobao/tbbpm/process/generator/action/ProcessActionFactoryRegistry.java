/*
 * Maps action handle classes to the factories that build their code generators. The shared
 * INSTANCE is created eagerly and registers the Java, Spring bean, QL and MVEL handles, and
 * lookups resolve a handle to the factory of its nearest registered class.
 */
package com.taobao.tbbpm.process.generator.action;

import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.define.impl.JavaActionHandle;
import com.taobao.tbbpm.define.impl.MVELActionHandle;
import com.taobao.tbbpm.define.impl.QLActionHandle;
import com.taobao.tbbpm.define.impl.SpringBeanActionHandle;

import java.util.HashMap;
import java.util.Map;

public class ProcessActionFactoryRegistry {

	public static final ProcessActionFactoryRegistry INSTANCE = new ProcessActionFactoryRegistry();
	
	private Map<Class<? extends IActionHandle>, ProcessActionFactory> registry;
	 
	private ProcessActionFactoryRegistry()
	{
		registry = new HashMap<Class<? extends IActionHandle>, ProcessActionFactory>();
		
		register(JavaActionHandle.class,new ProcessActionFactory(JavaProcessAction.class));
		register(SpringBeanActionHandle.class,new ProcessActionFactory(SpringBeanProcessAction.class));
		register(QLActionHandle.class,new ProcessActionFactory(QLProcessAction.class));
		register(MVELActionHandle.class,new ProcessActionFactory(MVELProcessAction.class));
	}
	
	/**
	 * Registering a class again replaces its earlier factory.
	 */
	public void register(Class<? extends IActionHandle> cls, ProcessActionFactory factory){
		registry.put(cls, factory);
	}
	
	/**
	 * 按处理器的类及其父类查找已注册的动作工厂
     *
     * @param handle 动作处理器
     * @return 动作工厂，未注册时为null
     */
    public ProcessActionFactory getProcessActionFactory (final IActionHandle handle) {
        Class<?> _class = handle.getClass();
        // Only the superclass chain is walked, not interfaces, so a subclass of JavaActionHandle
        // resolves to the Java factory unless it is registered itself.
        for (; _class != null; _class = _class.getSuperclass()) {
            ProcessActionFactory result = registry.get(_class);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
