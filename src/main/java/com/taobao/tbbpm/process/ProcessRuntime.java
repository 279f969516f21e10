/*
 * Builds Java source for one process definition. generate first creates a generator for every node
 * through GeneratorFactoryRegistry, passing this object to each. It then writes the execute
 * method: context reads for param variables, node code in transition order, and a map of the
 * return variables. Finally it formats the class with the MyBatis generator DOM. recurseNode
 * writes into the method that generate is building, so it only works once generate has set it.
 * Decision nodes split the walk: each branch runs up to the node where all branches meet, and the
 * nodes after that point belong to the decision generator.
 */
package com.taobao.tbbpm.process;

import com.taobao.tbbpm.common.util.DataType;
import com.taobao.tbbpm.common.util.ObjectInvokeUtil;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.IBpmDefine;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.INodeContainer;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.define.Transition;
import com.taobao.tbbpm.process.generator.DecisionGenerator;
import com.taobao.tbbpm.process.generator.GeneratorContainer;
import com.taobao.tbbpm.process.generator.GeneratorFactory;
import com.taobao.tbbpm.process.generator.GeneratorFactoryRegistry;
import com.taobao.tbbpm.process.generator.IGenerator;
import com.taobao.tbbpm.process.util.GeneratorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mybatis.generator.api.dom.DefaultJavaFormatter;
import org.mybatis.generator.api.dom.java.Field;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.JavaVisibility;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.Parameter;
import org.mybatis.generator.api.dom.java.TopLevelClass;

/**
 * 一个流程定义的代码生成现场: 生成的类, 正在写的方法, 各节点的生成器<br>
 * 生成的类以流程变量为字段, 其 execute(Map) 读入 param 变量, 按连线顺序执行各节点, 返回 return 变量
 * 
 */
public class ProcessRuntime {

	/**
	 * 生成类中执行流程的方法
	 */
	public static final String EXECUTE_METHOD = "execute";

	/**
	 * Name of the context parameter inside the generated execute method, also used in the
	 * generated containsKey and get calls.
	 */
	private static final String CONTEXT = "_context";

	private IBpmDefine define;

	private TopLevelClass clazz;

	/**
	 * Set by generate and written to by recurseNode, so it is null before generate runs.
	 */
	private Method method;

	public ProcessRuntime(IBpmDefine define) {
		this.define = define;
		// ProcessEngine loads the compiled class by this same name, derived from code and id.
		this.clazz = new TopLevelClass(GeneratorUtil.getSpecifiedClassName(define.getCode(), define.getId()));
		this.clazz.setVisibility(JavaVisibility.PUBLIC);
		// 节点生成的代码直接使用而不自行导入的类型
		this.clazz.addImportedType(Map.class.getName());
		this.clazz.addImportedType(HashMap.class.getName());
		this.clazz.addImportedType(Date.class.getName());
		this.clazz.addImportedType(ObjectInvokeUtil.class.getName());
	}

	public TopLevelClass getClazz() {
		return clazz;
	}

	public List<ParameterDefine> getVars() {
		return define.getVars();
	}

	/**
	 * 生成流程类, 返回其源代码
	 */
	public String generate() {
		// Generators are built for all nodes before any code is written, because the chain walk
		// looks nodes up by id in the container.
		GeneratorContainer container = new GeneratorContainer();
		buildGenerators(define.getRuntimeNodes(), container);

		FullyQualifiedJavaType mapType = new FullyQualifiedJavaType("java.util.Map<java.lang.String, java.lang.Object>");
		method = new Method(EXECUTE_METHOD);
		method.setVisibility(JavaVisibility.PUBLIC);
		method.setReturnType(mapType);
		method.addParameter(new Parameter(mapType, CONTEXT));
		// Declaring throws Exception lets node code call methods with checked exceptions without
		// wrapping them; ProcessEngine unwraps them from InvocationTargetException.
		method.addException(new FullyQualifiedJavaType(Exception.class.getName()));

		// A definition without variables gets an empty list, so no fields and no context reads are
		// written.
		List<ParameterDefine> vars = ParamChecker.isNotEmpty(define.getVars()) ? define.getVars()
				: new ArrayList<ParameterDefine>();
		// 流程变量为字段, 事务节点的匿名回调类也能赋值; param 变量有传入值时取传入值
		for (ParameterDefine v : vars) {
			Class<?> type = DataType.getJavaClass(v.getDataType());
			Field field = new Field(v.getName(), new FullyQualifiedJavaType(type.getCanonicalName()));
			field.setVisibility(JavaVisibility.PRIVATE);
			// Each variable starts from its default. A param variable is overwritten only when the
			// context holds its key, even if the mapped value is null.
			field.setInitializationString(DataType.getDefaultValueString(type, v.getDefaultValue()));
			clazz.addField(field);
			// Compared ignoring case, so Param and PARAM also read from the context; other
			// variables are not read from it.
			if ("param".equalsIgnoreCase(v.getInOutType())) {
				method.addBodyLine("if (" + CONTEXT + ".containsKey(\"" + v.getName() + "\")) {");
				// For a variable amount this writes amount = followed by the conversion of
				// _context.get("amount") from Object to the field's type.
				method.addBodyLine(v.getName() + " = "
						+ DataType.getVarTransferString(Object.class, type, CONTEXT + ".get(\"" + v.getName() + "\")") + ";");
				method.addBodyLine("}");
			}
		}
		method.addBodyLine("");

		// Code starts at the start node and follows transitions; nodes not reached by that walk
		// produce no code.
		recurseNode(container.getNode(define.getStartNode().getId()), container);

		method.addBodyLine("Map<String, Object> _result = new HashMap<String, Object>();");
		// Each return variable must also be in getVars, since only those become fields the
		// generated put can read.
		for (ParameterDefine v : define.getReturnVars()) {
			method.addBodyLine("_result.put(\"" + v.getName() + "\", " + v.getName() + ");");
		}
		method.addBodyLine("return _result;");
		clazz.addMethod(method);

		// Renders imports, fields and methods as source text for ProcessEngine to compile.
		return new DefaultJavaFormatter().getFormattedContent(clazz);
	}

	/**
	 * 为各节点建生成器放入容器; 容器节点(事务, 循环)的子节点放入其生成器自己的容器
	 */
	private void buildGenerators(List<INode> nodes, GeneratorContainer container) {
		// A node container without child nodes gives null here and is skipped.
		if (nodes == null) {
			return;
		}
		for (INode node : nodes) {
			// Each node needs a registered factory; failing here names the node instead of leaving
			// a gap in the generated flow.
			GeneratorFactory factory = GeneratorFactoryRegistry.INSTANCE.getProcessNodeFactory(node);
			if (factory == null) {
				throw new RuntimeException("no generator for node " + node.getId() + " in process " + define.getCode());
			}
			IGenerator generator = factory.getProcessNode(node, container, this);
			container.addNode(generator);
			// Children go into the generator's own container, so their transitions are resolved
			// only against nodes in that same container.
			if (node instanceof INodeContainer) {
				buildGenerators(((INodeContainer) node).getRuntimeNodes(), generator.getNodeContainer());
			}
		}
	}

	/**
	 * 从该生成器起, 按连线顺序把到容器末端的各节点代码写入正在生成的方法
	 */
	public void recurseNode(IGenerator generator, GeneratorContainer nodeContainer) {
		// No stop nodes, so the chain runs until a node without transitions, a target missing from
		// the container, or a decision, whose branches carry on.
		Set<INode> stops = Collections.emptySet();
		for (IGenerator g : collectChain(generator, stops, nodeContainer)) {
			// Nodes in decision branches and after the meeting point are not in this chain; they
			// are held in the decision generator's lists.
			g.generateCode(method);
		}
	}

	/**
	 * 从 start 沿连线收集生成器, 到 stops 中的节点或容器末端为止; 遇到决策节点时, 其各分支(到分支汇合点)
	 * 与汇合点之后的节点交给决策生成器, 链到此为止
	 */
	private List<IGenerator> collectChain(IGenerator start, Set<INode> stops, GeneratorContainer container) {
		List<IGenerator> chain = new ArrayList<IGenerator>();
		IGenerator g = start;
		// Stops on a null generator, meaning a target id not in this container, or on a stop node,
		// which belongs to an enclosing chain.
		while (g != null && !stops.contains(g.getNodeDefine())) {
			chain.add(g);
			if (g instanceof DecisionGenerator) {
				fillDecision((DecisionGenerator) g, stops, container);
				// The nodes after the meeting point are already in the decision's follow list, so
				// continuing here would write them twice.
				break;
			}
			List<Transition> trans = g.getNodeDefine().getTransitionList();
			// Only the first transition is followed; a task with transitions to B and C continues
			// with B only.
			g = ParamChecker.isEmpty(trans) ? null : container.getNode(trans.get(0).getTo());
		}
		return chain;
	}

	private void fillDecision(DecisionGenerator decision, Set<INode> stops, GeneratorContainer container) {
		List<Transition> trans = decision.getNodeDefine().getTransitionList();
		INode meet = getMeetingNode(trans, container);
		// Copied so the meeting node stops these branches without also stopping the enclosing
		// chain.
		Set<INode> branchStops = new HashSet<INode>(stops);
		if (meet != null) {
			branchStops.add(meet);
		}
		// Cleared so the lists hold only this fill's results if the same decision is filled again.
		decision.getBranchNodes().clear();
		decision.getFollowNodes().clear();
		// Branches are keyed by target id, so two transitions to the same target share one entry
		// and the later one replaces the earlier.
		for (Transition t : trans) {
			// 空分支也放入, 它的条件仍占 if/else 链中的位置
			decision.getBranchNodes().put(t.getTo(), collectChain(container.getNode(t.getTo()), branchStops, container));
		}
		// Without a meeting node, branches run to the end of the container and no code follows the
		// decision.
		if (meet != null) {
			decision.getFollowNodes().addAll(collectChain(container.getNode(meet.getId()), stops, container));
		}
	}

	/**
	 * 各分支都能到达的节点中最先到达的一个(从它能到达其余各个); 没有时为 null
	 */
	private INode getMeetingNode(List<Transition> trans, GeneratorContainer container) {
		// Intersects the node sets reachable from each branch target, target included; the first
		// branch's set is kept and trimmed, so its visiting order decides ties below.
		Set<INode> common = null;
		for (Transition t : trans) {
			Set<INode> reach = new LinkedHashSet<INode>();
			reach(container.getNode(t.getTo()), container, reach);
			if (common == null) {
				common = reach;
			} else {
				common.retainAll(reach);
			}
		}
		// Stays null when the decision has no transitions.
		if (common != null) {
			// For example, branches A→M→E and B→M→E give common {M, E}. M reaches both M and E, so
			// M is returned; E reaches only itself.
			for (INode candidate : common) {
				Set<INode> reach = new LinkedHashSet<INode>();
				reach(container.getNode(candidate.getId()), container, reach);
				// A candidate that reaches every other common node lies before them on every path,
				// so it is where the branches first meet; in a loop several qualify and the first
				// in order wins.
				if (reach.containsAll(common)) {
					return candidate;
				}
			}
		}
		return null;
	}

	private void reach(IGenerator g, GeneratorContainer container, Set<INode> reach) {
		// The result set doubles as the visited set, so a cycle ends when a node is seen again; an
		// unknown target id gives a null generator and ends that path.
		if (g == null || !reach.add(g.getNodeDefine())) {
			return;
		}
		List<Transition> trans = g.getNodeDefine().getTransitionList();
		if (ParamChecker.isNotEmpty(trans)) {
			for (Transition t : trans) {
				reach(container.getNode(t.getTo()), container, reach);
			}
		}
	}
}
