/*
 * XML continue element with an expression attribute, and the graph rules that validation applies
 * to it.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IContinueNode;
import com.taobao.tbbpm.define.INode;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

@XStreamAlias("continue")
public class ContinueNode extends AbstractNode implements IContinueNode {

    private static final long serialVersionUID = 5518039224708251128L;
    
    @XStreamAsAttribute
    private String expression;

    /**
     * Needs exactly one incoming node and exactly one outgoing node, and null counts as zero.
     * Unlike the break node, the messages do not name which node failed.
     */
    public void constraintCheck(List<String> errorList) {
        List<INode> from = this.getFromNodes();
        List<INode> to = this.getToNodes();

        if (from == null || from.size() != 1) {
            errorList.add("continue node should have one incoming node");
        }

        if (to == null || to.size() != 1) {
            errorList.add("continue node should have one outgoing node");
        }
    }

    public String getExpression() {
        return this.expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

}
