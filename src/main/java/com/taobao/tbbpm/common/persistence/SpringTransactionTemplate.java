/*
 * Implements ITransactionTemplate on a Spring PlatformTransactionManager. The class is itself the
 * transaction definition, so propagation and isolation come from the settings it inherits from
 * DefaultTransactionDefinition. Both execute methods open or join a transaction and copy its
 * rollback-only flag into a TbbpmTransactionStatus that the callback can change. They then carry
 * any rollback request back to Spring and commit. A RuntimeException or Error from the callback
 * rolls the transaction back and is rethrown, while the executeIndepend variants are unsupported
 * and throw.
 */
package com.taobao.tbbpm.common.persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class SpringTransactionTemplate extends DefaultTransactionDefinition implements ITransactionTemplate, InitializingBean{
    
	private static final long serialVersionUID = 389312032309983737L;
	
	private PlatformTransactionManager transactionManager;
    
    private static final Logger logger = LoggerFactory.getLogger(SpringTransactionTemplate.class);
    
    public Object execute(ITransactionCallback action)  {
        //获取一个事务
        TransactionStatus status = this.transactionManager.getTransaction(this);
        TbbpmTransactionStatus tbbpmStatus = new TbbpmTransactionStatus();
        //贯穿事务的传播特性
        tbbpmStatus.setRollbackOnly(status.isRollbackOnly());
        Object result = null;
        try {
            //执行用户的功能调用
        	result = action.doInTransaction(tbbpmStatus);
        	//最后确定是否回滚
            if(tbbpmStatus.isRollbackOnly()) {
                status.setRollbackOnly();
            }
        }
        catch (RuntimeException ex) {
            status.setRollbackOnly();
            rollbackOnException(status, ex);
            throw ex;
        }
        catch (Error err) {
            status.setRollbackOnly();
            rollbackOnException(status, err);
            throw err;
        }
        //提交事务
        this.transactionManager.commit(status);
        return result;
    }
    
    /**
     * If the rollback itself fails, the original exception is only logged, and the rollback
     * failure is thrown wrapped in a RuntimeException instead.
     */
    private void rollbackOnException(TransactionStatus status, Throwable ex) {
        logger.debug("Initiating transaction rollback on application exception", ex);
        try {
            transactionManager.rollback(status);
        }
        catch (Throwable ex1) {
            logger.error("Application exception overridden by rollback exception", ex);
            throw new RuntimeException(ex1);
        }
    }

	/**
	 * Spring runs this after injecting properties, so a bean defined without transactionManager
	 * fails at startup rather than on its first execute.
	 */
	public void afterPropertiesSet() throws Exception {
		if(transactionManager == null){
			throw new IllegalArgumentException("Property 'transactionManager' is required");
		}
	}

	public Object executeIndepend(ITransactionCallback action) {
		throw new RuntimeException("executeIndepend ' is not support!");
	}
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	

	/**
	 * Follows the same steps as the result-returning execute, without a return value.
	 */
	public void execute(ITransactionCallbackWithoutResult action) {
		 //获取一个事务
        TransactionStatus status = this.transactionManager.getTransaction(this);
        TbbpmTransactionStatus tbbpmStatus = new TbbpmTransactionStatus();
        //贯穿事务的传播特性
        tbbpmStatus.setRollbackOnly(status.isRollbackOnly());
        try {
            //执行用户的功能调用
        	action.doInTransaction(tbbpmStatus);
        	//最后确定是否回滚
            if(tbbpmStatus.isRollbackOnly()) {
                status.setRollbackOnly();
            }
        }
        catch (RuntimeException ex) {
            status.setRollbackOnly();
            rollbackOnException(status, ex);
            throw ex;
        }
        catch (Error err) {
            status.setRollbackOnly();
            rollbackOnException(status, err);
            throw err;
        }
        //提交事务
        this.transactionManager.commit(status);
        
	}

	public void executeIndepend(ITransactionCallbackWithoutResult action) {
		throw new RuntimeException("executeIndepend ' is not support!");
	}
	
}
