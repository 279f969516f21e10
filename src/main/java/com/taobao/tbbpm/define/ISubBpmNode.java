/*
 * State node that refers to a sub-process by code, says whether to wait for it, and declares its
 * variables, method parameters, return value and type.
 */
package com.taobao.tbbpm.define;

import java.util.List;

/**
 * 子流程节点
 */
public interface ISubBpmNode extends IStateNode {

    public String getSubBpmCode();

    public boolean isWaitForCompletion();
    
    public List<ParameterDefine> getVars();

    public List<ParameterDefine> getMethodParameter();

    public ParameterDefine getReturnParameter();
    
    public String getType();

}
