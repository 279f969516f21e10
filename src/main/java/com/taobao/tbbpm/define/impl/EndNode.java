/*
 * XML end element whose only validation rule is that no node follows it.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IEndNode;
import com.taobao.tbbpm.define.INode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("end")
public class EndNode extends AbstractNode implements IEndNode {

    private static final long serialVersionUID = 555323986265306271L;

    /**
     * Any non-null result from getToNodes is reported, even an empty list.
     */
    public void constraintCheck(List<String> errorList) {
        List<INode> to = this.getToNodes();

        if (to != null) {
            errorList.add("end node should not have any outgoing node");
        }
    }

}
