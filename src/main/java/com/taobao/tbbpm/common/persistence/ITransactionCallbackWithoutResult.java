package com.taobao.tbbpm.common.persistence;

/**
 * 没有返回值{@link ITransactionCallback}事务回执简版
 * 
 */
public interface ITransactionCallbackWithoutResult {
	/**
	 * 执行事务处理代码
	 * 
	 * @param status 事务状态
	 */
	void doInTransaction(ITransactionStatus status);
}
