/*
 * XML break element with an expression attribute, and graph rules checked during definition
 * validation.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IBreakNode;
import com.taobao.tbbpm.define.INode;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

@XStreamAlias("break")
public class BreakNode extends AbstractNode implements IBreakNode {

    private static final long serialVersionUID = 3343854695022969830L;
    
    @XStreamAsAttribute
    private String expression;

    /**
     * Needs at least one incoming node and exactly one outgoing node. A null neighbour list counts
     * as zero. Each message ends with this node's toString.
     */
    public void constraintCheck(List<String> errorList) {
        List<INode> from = this.getFromNodes();
        List<INode> to = this.getToNodes();

        if (from == null || from.size() < 1) {
            errorList.add("break node should at least have one incoming node" + this);
        }

        if (to == null || to.size() != 1) {
            errorList.add("break node should have one outgoing node" + this);
        }
    }

    public String getExpression() {
        return this.expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

}
