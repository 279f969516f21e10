package com.taobao.tbbpm.common.persistence;

/**
 * Both execute methods join an existing transaction. The executeIndepend methods always run in a
 * transaction of their own.
 */
public interface ITransactionTemplate {
	/**
	 * 执行事务处理代码 支持事务的传播特性
	 * 
	 * @param action 事务处理代码包装对象
	 * @return 回执对象
	 */
	public Object execute(ITransactionCallback action);
	

	/**
	 * 执行事务处理代码 支持事务的传播特性
	 * 
	 * @param action 事务处理代码包装对象，用于不需要回执的场合
	 */
	public void execute(ITransactionCallbackWithoutResult action);
	

	
	/**
	 * 独立的事务执行，不进行事务传播
	 * @param action
	 */
	public Object executeIndepend(ITransactionCallback action);
	
	/**
	 * 独立的事务执行，不进行事务传播
	 * @param action
	 */
	public void executeIndepend(ITransactionCallbackWithoutResult action);
}
