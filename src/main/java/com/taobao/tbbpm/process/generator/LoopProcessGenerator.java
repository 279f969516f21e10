package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.common.util.DataType;
import com.taobao.tbbpm.define.ILoopProcessNode;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.process.ProcessRuntime;

import org.apache.commons.lang.StringUtils;
import org.mybatis.generator.api.dom.java.Method;

/**
 * Emits a loop node as a Java loop whose body is the code of the loop's nodes, from its start
 * node to its end node. "for" walks the collection var, binding variableName (a local of
 * variableClass) and counting indexVarName (a local from 0); "while" loops while whileExpression
 * holds. Break and continue nodes inside act on this loop.
 */
public class LoopProcessGenerator extends Generator {

	/**
	 * Container for the nested nodes; getNodeContainer returns this one.
	 */
	private GeneratorContainer nodeContainer = new GeneratorContainer();

	public LoopProcessGenerator(INode nodeDefine, GeneratorContainer nodeContainer, ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer, runtime);
	}

	/**
	 * Writes the loop header, then the nested nodes from the loop's start node, then the closing
	 * brace. An unknown loop type throws before any line is written.
	 */
	@Override
	public void generateCode(Method method) {
		ILoopProcessNode node = (ILoopProcessNode) this.getNodeDefine();
		if (ILoopProcessNode.LOOP_WHILE.equals(node.getLoopType())) {
			// whileExpression is pasted into the source as it stands, so it must be a boolean Java
			// expression over names in scope in the generated method.
			method.addBodyLine("while (" + node.getWhileExpression() + ") {");
		} else if (ILoopProcessNode.LOOP_FOR.equals(node.getLoopType())) {
			// The iterator and counter names carry the node id, so nested loops do not clash.
			String suffix = node.getId().replaceAll("\\W", "_");
			// For example, node id "loop 1" gives _iterator_loop_1 and, with no index var set,
			// _index_loop_1.
			String iterator = "_iterator_" + suffix;
			// A configured index name is used as given, with no suffix.
			String index = StringUtils.isEmpty(node.getIndexVarName()) ? "_index_" + suffix : node.getIndexVarName();
			// At run time the collection var must be an Iterable. Otherwise the cast throws
			// ClassCastException, and a null value throws NullPointerException.
			method.addBodyLine("java.util.Iterator<?> " + iterator + " = ((Iterable<?>) " + node.getCollectionVarName()
					+ ").iterator();");
			// The counter steps in the for update, so a continue still counts.
			method.addBodyLine("for (int " + index + " = 0; " + iterator + ".hasNext(); " + index + "++) {");
			// Every pass calls next() exactly once in either branch. That call is what moves
			// hasNext() in the loop test towards false.
			if (StringUtils.isNotEmpty(node.getVariableName())) {
				// The declared type is the class of variableClass, while the cast is to its object
				// type. For example, "long" declares long and casts to java.lang.Long, which
				// unboxes on assignment.
				method.addBodyLine(DataType.getJavaClass(node.getVariableClass()).getCanonicalName() + " "
						+ node.getVariableName() + " = (" + DataType.getJavaObjectType(node.getVariableClass()) + ") "
						+ iterator + ".next();");
			} else {
				// The element is still consumed when no variable is bound. Without this line the
				// loop would never end on a non-empty collection.
				method.addBodyLine(iterator + ".next();");
			}
		} else {
			throw new RuntimeException("unsupported loop type " + node.getLoopType() + " in node " + node.getId());
		}
		// The nested nodes come from this generator's own container and are written before the
		// closing brace, so they land inside the loop body.
		this.getRuntime().recurseNode(this.nodeContainer.getNode(node.getStartNode().getId()), this.nodeContainer);
		method.addBodyLine("}");
		addBlankLine(method);
	}

	@Override
	public GeneratorContainer getNodeContainer() {
		return nodeContainer;
	}
}
