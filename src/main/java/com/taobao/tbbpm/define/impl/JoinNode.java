/*
 * XML join element with a joinType attribute that merges several branches into one.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IJoinNode;
import com.taobao.tbbpm.define.INode;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

@XStreamAlias("join")
public class JoinNode extends AbstractNode implements IJoinNode {


    private static final long serialVersionUID = -6721388832401308310L;

    @XStreamAsAttribute
    private String joinType;

    /**
     * Needs two or more incoming nodes and exactly one outgoing node, and null counts as zero.
     * joinType is stored but not checked here.
     */
    public void constraintCheck(List<String> errorList) {
        List<INode> from = this.getFromNodes();
        List<INode> to = this.getToNodes();

        if (from == null || from.size() <= 1) {
            errorList.add("JoinNode should more than one incoming node" + this);
        }

        if (to == null || to.size() != 1) {
            errorList.add("JoinNode should have only one outgoing node" + this);
        }

    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }
}
