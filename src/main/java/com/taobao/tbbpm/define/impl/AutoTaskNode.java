/*
 * Auto task node read from an autoTask XML element, holding one Action whose presence is validated
 * in constraintCheck.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.IAutoTaskNode;
import com.taobao.tbbpm.define.INode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("autoTask")
public class AutoTaskNode extends AbstractNode implements IAutoTaskNode {

    private static final long serialVersionUID = -1987177413671450710L;

    @XStreamAlias("action")
    private Action                  action;

    /**
     * Appends messages rather than throwing: it reports unless there is exactly one outgoing node,
     * reports a missing action, and checks the handle only when an action exists, so at most one
     * action message appears. getToNodes throws IllegalArgumentException if no link was ever
     * added, so links must be built first.
     */
    @Override
    public void constraintCheck(List<String> errorList) {
        List<INode> to = getToNodes();
        if (to == null || to.size() != 1) {
            errorList.add("autoTask node should have one outgoing node "
                          + this);
        }
        if (action == null) {
            errorList.add("autoTask node should have action defination " + this);
        }

        if (action != null && action.getActionHandle() == null) {
            errorList.add("autoTask node should have actionHandle defination "
                          + this);
        }
    }

    @Override
    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

}
