/*
 * The user-task node of a process definition, read from and written to XML by XStream under the
 * element userTask. It holds the assignee, optional entry and exit actions, a due-time timeout, a
 * sign type and percent, a priority and a form key, and IUserNode exposes them through getters.
 * constraintCheck does not throw. It appends one message, followed by the node's own string form,
 * to the caller's list for each rule the node breaks. A single pass can therefore report every
 * problem at once.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.IAction;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.IUser;
import com.taobao.tbbpm.define.IUserNode;
import com.taobao.tbbpm.define.Timeout;
import com.taobao.tbbpm.define.Transition;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@XStreamAlias("userTask")
public class UserTaskNode extends AbstractNode implements IUserNode {
	private static final long serialVersionUID = -5354162495863866621L;

	/**
	 * The checks run in this order: incoming and outgoing nodes, assignee, due time, entry and
	 * exit actions, then the default transition. None of them returns early, so one node can add
	 * several messages.
	 */
	@Override
	public void constraintCheck(List<String> errorList) {
		List<INode> from = getFromNodes();
		List<INode> to = getToNodes();

		if (from == null || from.size() < 1)
			errorList.add("UserTaskNode node should have one incoming node"
					+ this);
		if (to == null || to.size() < 1)
			errorList
					.add("UserTaskNode node should have more than one outgoing node"
							+ this);
		if (user == null)
			errorList

			.add("UserTaskNode node should have user defination" + this);
		// An assignee may carry a userId or a groupId but not both. For example, userId set and
		// groupId set adds this message, while userId set and groupId null passes.
		if (user != null && user.getUserId() != null
				&& user.getGroupId() != null)
			errorList
					.add("userTaskNode can not assign to userId and groupId at the same time"
							+ this);

		if (dueTime != null) {
			if (dueTime.getTimeExpress() == null) {
				errorList.add("UserTaskNode node should have dueTime defination"
						+ this);
			}
			// a relative timeout must parse as a duration
			try {
				// Only timers of type relative are parsed here. Any other timer type passes this
				// block as long as it has an expression.
				if ("relative".equals(dueTime.getTimerType())) {
					new Duration(dueTime.getTimeExpress()).toDate();
				}
			} catch (Throwable e) {
				errorList.add("dueTime.getTimeExpress() configure error"
						+ dueTime.getTimeExpress());
			}
		}
		if (inAction != null) {
			if (inAction.getActionHandle() == null) {
				errorList
						.add("inAction should have actionHandle defination "
								+ this);
			}
		}

		if (outAction != null) {
			if (outAction.getActionHandle() == null) {
				errorList
						.add("outAction should have actionHandle defination "
								+ this);
			}
		}
		List<Transition> trans = this.getTransitionList();
		// exactly one outgoing transition must have no expression
		if (ParamChecker.isNotEmpty(trans)) {
			int defaultToNum = 0;
			for (Transition t : trans) {
				// StringUtils.isEmpty counts both null and "" as a default transition, but a blank
				// " " is not counted. For example, expressions [null, "x>1", ""] give defaultToNum
				// 2 and the "more than one" message.
				if (StringUtils.isEmpty(t.getExpression())) {
					defaultToNum++;
				}
			}
			if (defaultToNum == 0) {
				errorList
						.add("userTask node should have one default outgoing"
								+ this);
			}

			if (defaultToNum > 1) {
				errorList
						.add("more than one default outgoing found in userTask node"
								+ this);
			}
		}

	}

	/**
	 * The assignee is mapped from the child element user. getUser and getAssignUser both return
	 * this same object.
	 */
	@XStreamAlias("user")
	private WorkflowUser user;

	@XStreamAlias("inAction")
	private Action inAction;

	@XStreamAlias("outAction")
	private Action outAction;

	/**
	 * The XML element is named timeout. constraintCheck reads its timerType and timeExpress.
	 */
	@XStreamAlias("timeout")
	private Timeout dueTime;

	@XStreamAlias("signType")
	private String signType;

	@XStreamAlias("percent")
	private String signPercent;

	/**
	 * priority and formKey are written as XML attributes of userTask rather than as child
	 * elements.
	 */
	@XStreamAsAttribute
	private int priority;

	@XStreamAsAttribute
	private String formKey;

	@Override
	public IAction getInAction() {
		return inAction;
	}

	@Override
	public IAction getOutAction() {
		return outAction;
	}

	/**
	 * This returns the same WorkflowUser that getUser returns, typed as IUser for the interface.
	 */
	@Override
	public IUser getAssignUser() {
		return user;
	}

	public void setUser(WorkflowUser user) {
		this.user = user;
	}

	public void setInAction(Action inAction) {
		this.inAction = inAction;
	}

	public void setOutAction(Action outAction) {
		this.outAction = outAction;
	}

	@Override
	public Timeout getDueTime() {
		return dueTime;
	}

	public void setDueTime(Timeout dueTime) {
		this.dueTime = dueTime;
	}

	public WorkflowUser getUser() {
		return user;
	}

	@Override
	public String getSignType() {
		return signType;
	}

	@Override
	public String getSignPercent() {
		return signPercent;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public void setSignPercent(String signPercent) {
		this.signPercent = signPercent;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}
}
