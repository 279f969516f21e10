/*
 * Turns a decision node into an if / else if / else chain. The action's lines come first, then one
 * branch for each transition whose target has a list in branchNodes, with that list's generators
 * as the branch body. The followNodes generators then emit code that runs after whichever branch
 * was taken. The class never adds to either collection itself, so callers must fill both through
 * the getters before generateCode.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.Transition;
import com.taobao.tbbpm.define.impl.DecisionNode;
import com.taobao.tbbpm.process.ProcessRuntime;
import com.taobao.tbbpm.process.generator.action.IProcessAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mybatis.generator.api.dom.java.Method;

public class DecisionGenerator extends ActionGenerator {

	/**
	 * Keyed by a transition's target id; a transition whose target has no entry emits no branch,
	 * one with an empty list emits its condition with an empty body.
	 */
	private Map<String, List<IGenerator>> branchNodes = new HashMap<String, List<IGenerator>>();

	/**
	 * Generators emitted in list order after the whole branch chain.
	 */
	private List<IGenerator> followNodes = new ArrayList<IGenerator>();

	public DecisionGenerator(INode nodeDefine,
			GeneratorContainer nodeContainer, IProcessAction action,
			ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, action, runtime);
	}

	public void generateCode(Method method) {
		if (this.getAction() != null) {
			List<String> actionCodes = this.getAction().generateCode();
			method.addBodyLine("{");
			method.addBodyLines(actionCodes);
			method.addBodyLine("}");
		} else {
			method.addBodyLine("//" + this.getNodeDefine().getName());
		}

		List<Transition> trans = this.getNodeDefine().getTransitionList();
	
		DecisionNode node = (DecisionNode)this.getNodeDefine();
		// Each transition's position in this list decides whether it becomes if, else if or else,
		// so the loop depends on the priority order this call sets.
		node.sortPriority(trans);
		
		for (Transition t : trans) {
			if (this.branchNodes.containsKey(t.getTo())) {
				String condition = StringUtils.isEmpty(t.getExpression()) ? t
						.getName() : t.getExpression();
				// The first transition opens the chain. When only one target has a branch, that
				// branch is always a plain if, so no else is left without a preceding if.
				if ((t.equals(trans.get(0)))||(this.branchNodes.size()==1)) {
					String ifCondition = "if(" + condition + ") {";
					method.addBodyLine(ifCondition);
					executeNodes(this.branchNodes.get(t.getTo()), method);
					method.addBodyLine("}");
				} else {
					
					// Example: transitions with x>0, then x<0, then a last one with no expression,
					// all with branches, give if(x>0){..} else if(x<0){..} else {..}. A last
					// transition that has an expression stays an else if.
					if((StringUtils.isEmpty(t.getExpression()))&&(t.equals(trans.get(trans.size()-1)))){
						method.addBodyLine("else {");
						executeNodes(this.branchNodes.get(t.getTo()), method);
						method.addBodyLine("}");
					}else{
						String elseIfCondition = "else if(" + condition + "){";
						method.addBodyLine(elseIfCondition);
						executeNodes(this.branchNodes.get(t.getTo()), method);
						method.addBodyLine("}");
					}
				}
			}

		}

		if (ParamChecker.isNotEmpty(followNodes)) {
			executeNodes(this.followNodes, method);
		}
		addBlankLine(method);

	}

	private void executeNodes(List<IGenerator> nodes, Method method) {
		for (IGenerator n : nodes) {
			n.generateCode(method);
		}
	}

	public Map<String, List<IGenerator>> getBranchNodes() {
		return branchNodes;
	}

	public List<IGenerator> getFollowNodes() {
		return followNodes;
	}

}
