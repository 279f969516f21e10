/*
 * Creates action generators reflectively from a class given at construction.
 */
package com.taobao.tbbpm.process.generator.action;

import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.process.ProcessRuntime;

import java.lang.reflect.Constructor;

public class ProcessActionFactory {
	
	public final Class<? extends IProcessAction> cls;
    
	public ProcessActionFactory(Class<? extends IProcessAction> cls) {
		super();
		this.cls = cls;
	}

	/**
	 * Needs a public constructor taking (IActionHandle, ProcessRuntime). A missing or failing
	 * constructor, or a class that does not extend ProcessAction, ends in a RuntimeException
	 * naming the class and the original message.
	 */
	public IProcessAction getProcessAction (IActionHandle handle, ProcessRuntime runtime) {
        try {
            Constructor<? extends IProcessAction> ct =
            		cls.getConstructor(
                    new Class[] { IActionHandle.class, ProcessRuntime.class });
            return (ProcessAction) ct.newInstance(
                    new Object[] { handle, runtime });
        } catch (Exception e) {
            throw new RuntimeException(
                    "Unable to instantiate processActionHandle: '" + cls.getName() + "':" + e.getMessage());
        }
    }
}
