/*
 * One outgoing edge of a node, kept as string attributes of a transition element. ProcessRuntime
 * follows to in order to find the next node's generator. For a node that is not a decision, it
 * follows only the first transition in the list. A decision node turns each of its transitions
 * into a branch.
 */
package com.taobao.tbbpm.define;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

/**
 * 节点的连接出口, 序列化为 &lt;transition name=".." to=".." expression=".." priority=".." g=".."/&gt;
 */
@XStreamAlias("transition")
public class Transition implements Serializable {

    private static final long serialVersionUID = -4306118386437592614L;

    @XStreamAsAttribute
    private String name;

    /**
     * 目标节点id
     */
    @XStreamAsAttribute
    private String to;

    /**
     * 流转条件, 为空时是默认出口
     */
    @XStreamAsAttribute
    private String expression;

    /**
     * 优先级, 数字越大越先判断; 为空按0计
     */
    @XStreamAsAttribute
    private String priority;

    /**
     * 连线在图中的拐点与标签位置
     */
    @XStreamAsAttribute
    private String g;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Returned as the raw attribute text, possibly null; no parsing to a number happens here.
     */
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }
}
