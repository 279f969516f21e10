/*
 * Emits Java source that wraps a transaction node's inner nodes in a callback run by the
 * transaction template. generateCode first imports the callback, status and factory types into the
 * target class. It then writes the template call and the callback header, and hands the node's
 * start node to the runtime's recursion. Last it writes the closing lines, so the inner code sits
 * inside a try block in doInTransaction.
 */
package com.taobao.tbbpm.process.generator;

import com.taobao.tbbpm.common.persistence.ITransactionCallback;
import com.taobao.tbbpm.common.persistence.ITransactionCallbackWithoutResult;
import com.taobao.tbbpm.common.persistence.ITransactionStatus;
import com.taobao.tbbpm.common.persistence.TransactionFactory;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.ITransactionNode;
import com.taobao.tbbpm.process.ProcessRuntime;

import org.apache.commons.lang.StringUtils;
import org.mybatis.generator.api.dom.java.Method;
import org.mybatis.generator.api.dom.java.TopLevelClass;

public class TransactionGenerator extends Generator {

	/**
	 * This container is separate from the one passed to the constructor, which goes only to the
	 * superclass; the start node for the recursion is looked up here, and getNodeContainer returns
	 * it.
	 */
	private GeneratorContainer nodeContainer =new GeneratorContainer();
	
	public TransactionGenerator(INode nodeDefine, GeneratorContainer nodeContainer,ProcessRuntime runtime) {
		super(nodeDefine, nodeContainer,runtime);
	}
	@Override
	public void generateCode(Method method) {
		TopLevelClass clazz = this.getRuntime().getClazz();
		this.addImport(clazz, ITransactionCallback.class.getName());
		this.addImport(clazz, ITransactionStatus.class.getName());
		this.addImport(clazz, ITransactionCallbackWithoutResult.class.getName());
		this.addImport(clazz, TransactionFactory.class.getName());
		
		ITransactionNode node = (ITransactionNode)this.getNodeDefine();
		String transactionType = node.getTransactionType();
		// A null or empty type counts as join, and "independ" selects executeIndepend; any other
		// value, such as "nested", throws a RuntimeException before any body line is written.
		if(StringUtils.isEmpty(transactionType) || transactionType.equals("join")){
			method.addBodyLine("TransactionFactory.getTransactionTemplate().execute(new ITransactionCallbackWithoutResult() {");
		}else if(StringUtils.isNotEmpty(transactionType) && transactionType.equals("independ")){
			method.addBodyLine("TransactionFactory.getTransactionTemplate().executeIndepend(new ITransactionCallbackWithoutResult() {");
		}else{
			throw new RuntimeException("unsupported transaction type");
		}
		method.addBodyLine("public void doInTransaction(ITransactionStatus status){");
		method.addBodyLine("try {");
		// Called between the try and catch lines so the code the inner nodes generate lands inside
		// the try block, where the generated catch rethrows any Exception as a RuntimeException.
		this.getRuntime().recurseNode(this.nodeContainer.getNode(node.getStartNode().getId()), this.nodeContainer);
		method.addBodyLine("} catch (Exception e) {");
		method.addBodyLine("throw new RuntimeException(e);");
		method.addBodyLine("}");
		method.addBodyLine("}");
		method.addBodyLine("});");
	}
	@Override
	public GeneratorContainer getNodeContainer() {
		return nodeContainer;	
	}
}
