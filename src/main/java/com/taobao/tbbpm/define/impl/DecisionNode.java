/*
 * XML decision element that checks its branching rules and can order its outgoing transitions by
 * priority. constraintCheck needs at least one incoming node and two or more outgoing ones. An
 * action, when present, must carry an action handle. Exactly one transition must have an empty
 * expression, which makes it the default branch.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.IDecisionNode;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.Transition;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@XStreamAlias("decision")
public class DecisionNode extends AbstractNode implements IDecisionNode {

    private static final long serialVersionUID = 151810441039964285L;

    @XStreamAlias("action")
    private Action action;

    public void constraintCheck(List<String> errorList) {
        List<INode> from = this.getFromNodes();
        List<INode> to = this.getToNodes();

        if (from == null || from.size() < 1) {
            errorList.add("decision node should have at least one incoming node " + this);
        }

        if (to == null || to.size() <= 1) {
            errorList.add("decision node should have more than one outgoing node " + this);
        }

        if ((this.action != null) && (this.action.getActionHandle() == null)) {
            errorList.add("decision node should have actionHandle defination " + this);
        }

        // Counts transitions whose expression is null or empty. Example: expressions "x>1", "" and
        // null give two defaults, so the "more than one default" message is added.
        List<Transition> trans = this.getTransitionList();
        if (ParamChecker.isNotEmpty(trans)) {
            int defaultToNum = 0;

            for (Transition t : trans) {
                if (StringUtils.isEmpty(t.getExpression())) {
                    defaultToNum++;
                }
            }

            if (defaultToNum == 0) {
                errorList.add("decision node should have one default outgoing " + this);
            }

            if (defaultToNum > 1) {
                errorList.add("more than one default outgoing found in decision node " + this);
            }
        }
    }

    /**
     * 按照priority从大到小排序
     * 
     * @param list
     */
    public void sortPriority(List<Transition> list) {
        // Sorts the caller's list in place, highest priority first. An empty or null priority
        // counts as 0, and a non-numeric priority makes Integer.valueOf throw
        // NumberFormatException. Example: priorities "5", "" and "2" end up ordered 5, 2, then the
        // empty one.
        Collections.sort(list, new Comparator<Transition>() {
            public int compare(Transition t1, Transition t2) {
                int p1 = (StringUtils.isEmpty(t1.getPriority())) ? 0 : Integer.valueOf(
                        t1.getPriority()).intValue();
                int p2 = (StringUtils.isEmpty(t2.getPriority())) ? 0 : Integer.valueOf(
                        t2.getPriority()).intValue();

                return p2 - p1;
            }
        });
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
