/*
 * Lets transaction callbacks ask their surrounding unit to roll back.
 */
package com.taobao.tbbpm.common.persistence;

public interface ITransactionStatus {
	
	/**
	 * 设置执行事务代码单元的状态，是提交还是回滚
	 * 
	 */
    void setRollbackOnly();

    /**
     * 获取执行事务代码单元的状态是否回滚
     */
    boolean isRollbackOnly();

}
