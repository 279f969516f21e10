package com.taobao.tbbpm.common.persistence;

/**
 * 包装事务代码单元接口
 */
public interface ITransactionCallback {
	
	/**
	 * 执行事务处理代码
	 * 
	 * @param status 事务状态
	 * @return 回执对象
	 */
	Object doInTransaction(ITransactionStatus status);
}
