/*
 * Describes one process variable as five string attributes of a var element, kept as text and
 * converted only by its users. ProcessRuntime makes name a field of the generated class, maps
 * dataType to that field's Java type and defaultValue to its initializer. It reads the variable
 * from the execute context only when inOutType is param, ignoring case.
 */
package com.taobao.tbbpm.define;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

/**
 * 变量定义, 序列化为 &lt;var name=".." dataType=".." inOutType=".." defaultValue=".." contextVarName=".."/&gt;
 */
@XStreamAlias("var")
public class ParameterDefine implements Serializable {

    private static final long serialVersionUID = 6590170958946178466L;

    /**
     * Used as a Java field name in the generated process class and as the key in the execute
     * context and result maps, so it must be a valid Java identifier.
     */
    @XStreamAsAttribute
    private String name;

    /**
     * 数据类型, 见 DataType
     */
    @XStreamAsAttribute
    private String dataType;

    /**
     * param / inner / return
     */
    @XStreamAsAttribute
    private String inOutType;

    /**
     * Text form of the initial value; ProcessRuntime passes it with the resolved Java type to
     * DataType.getDefaultValueString to build the field initializer.
     */
    @XStreamAsAttribute
    private String defaultValue;

    /**
     * 取值来源的上下文变量名, 为空时取 defaultValue
     */
    @XStreamAsAttribute
    private String contextVarName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getInOutType() {
        return inOutType;
    }

    public void setInOutType(String inOutType) {
        this.inOutType = inOutType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getContextVarName() {
        return contextVarName;
    }

    public void setContextVarName(String contextVarName) {
        this.contextVarName = contextVarName;
    }
}
