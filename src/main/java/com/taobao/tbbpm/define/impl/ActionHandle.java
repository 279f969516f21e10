/*
 * Holds an action's parameter list, mapped from XML with each ParameterDefine as a direct child of
 * actionHandle, and derives two views from it by each parameter's inOutType: "param" entries form
 * the method parameters and the first "return" entry is the return value.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.IActionHandle;
import com.taobao.tbbpm.define.ParameterDefine;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

@XStreamAlias("actionHandle")
public class ActionHandle implements IActionHandle {

    private static final long     serialVersionUID = -3396911670531245745L;

    @XStreamImplicit
    private List<ParameterDefine> vars;

    public List<ParameterDefine> getVars() {
        return vars;
    }

    public void setVars(List<ParameterDefine> vars) {
        this.vars = vars;
    }

    /**
     * Builds a new list on each call, keeping vars order, so the result is never null. For vars
     * [a:param, r:return, b:param] it returns [a, b]; the match is case-sensitive and a null
     * inOutType never matches.
     */
    @Override
    public List<ParameterDefine> getMethodParameter() {
        List<ParameterDefine> methodParams = new ArrayList<ParameterDefine>();
        if (ParamChecker.isNotEmpty(vars)) {
            for (ParameterDefine parameter : vars) {
                if ("param".equals(parameter.getInOutType())) {
                    methodParams.add(parameter);
                }
            }
        }
        return methodParams;
    }

    /**
     * Returns only the first "return" entry, ignoring later ones; for [a:param, r:return] it gives
     * r, and null when nothing matches.
     */
    @Override
    public ParameterDefine getReturnParameter() {
        if (ParamChecker.isNotEmpty(vars)) {
            for (ParameterDefine parameter : vars) {
                if ("return".equals(parameter.getInOutType())) {
                    return parameter;
                }
            }
        }
        return null;
    }

    public String toString() {
        return ReflectionToStringBuilder.reflectionToString(this);
    }
}
