/*
 * Implements ITransactionTemplate on the pamirs TransactionManager. Each method wraps the callback
 * in a TBMethodAction adapter and passes it to TransactionManager.executeMethod, using JOIN for
 * execute and INDEPEND for executeIndepend. Every call gets a fresh TbbpmTransactionStatus, and
 * after the callback returns, the adapter forwards any rollback request to the current transaction
 * manager. Any Throwable escaping executeMethod reaches the caller as a RuntimeException: runtime
 * exceptions pass through unchanged, and everything else, Errors included, is wrapped.
 */
package com.taobao.tbbpm.common.persistence;

import com.taobao.pamirs.transaction.TBMethodAction;
import com.taobao.pamirs.transaction.TBTransactionType;
import com.taobao.pamirs.transaction.TransactionManager;

public class TBTransactionTemplate implements ITransactionTemplate{

	public Object execute(ITransactionCallback action) {
		TbbpmTransactionStatus status = new TbbpmTransactionStatus();
		try {
			return TransactionManager.executeMethod(new TbbpmMethodAction(action, status), TBTransactionType.JOIN);
		}catch (Throwable e){
			// Throwable is caught because executeMethod declares it; rethrowing a RuntimeException
			// unwrapped keeps its original type for callers.
			if(e instanceof RuntimeException ){
				throw (RuntimeException) e;
			}else{
				throw new RuntimeException(e);
			}
		}
	}
	
	public Object executeIndepend(ITransactionCallback action) {
		TbbpmTransactionStatus status = new TbbpmTransactionStatus();
		try {
			return TransactionManager.executeMethod(new TbbpmMethodAction(action, status), TBTransactionType.INDEPEND);
		}catch (Throwable e){
			if(e instanceof RuntimeException ){
				throw (RuntimeException) e;
			}else{
				throw new RuntimeException(e);
			}
		}
	}
	
	
	public void execute(ITransactionCallbackWithoutResult action) {
		TbbpmTransactionStatus status = new TbbpmTransactionStatus();
		try {
			TransactionManager.executeMethod(new TbbpmMethodActionWithoutResult(action, status), TBTransactionType.JOIN);
		}catch (Throwable e){
			if(e instanceof RuntimeException ){
				throw (RuntimeException) e;
			}else{
				throw new RuntimeException(e);
			}
		}
	}
	
	public void executeIndepend(ITransactionCallbackWithoutResult action){
		TbbpmTransactionStatus status = new TbbpmTransactionStatus();
		try {
			TransactionManager.executeMethod(new TbbpmMethodActionWithoutResult(action, status), TBTransactionType.INDEPEND);
		}catch (Throwable e){
			if(e instanceof RuntimeException ){
				throw (RuntimeException) e;
			}else{
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Adapts ITransactionCallback to TBMethodAction; as an inner class, each instance holds a
	 * reference to its enclosing template.
	 */
	class TbbpmMethodAction  implements TBMethodAction{
		private ITransactionCallback action;
		private TbbpmTransactionStatus status ;
		public TbbpmMethodAction(ITransactionCallback action,
				TbbpmTransactionStatus status) {
			this.action = action;
			this.status = status;
		}
		public String getMethodName() throws Throwable {
			// Reports the adapter's own binary class name, such as
			// TBTransactionTemplate$TbbpmMethodAction, not the callback's class.
			return this.getClass().getName();
		}
		public Object proceed() throws Throwable {
			Object result = action.doInTransaction(status);
			// Runs only when the callback returns normally; if the callback throws, this step is
			// skipped.
			if (status.isRollbackOnly()) {
				TransactionManager.getTransactionManager().setRollbackOnly();
			}
			return result;
		}
	}

	/**
	 * Works like TbbpmMethodAction but returns null, since this callback produces no result.
	 */
	class TbbpmMethodActionWithoutResult implements TBMethodAction{
		private ITransactionCallbackWithoutResult action;
		private TbbpmTransactionStatus status ;
		public TbbpmMethodActionWithoutResult(ITransactionCallbackWithoutResult action,
				TbbpmTransactionStatus status) {
			this.action = action;
			this.status = status;
		}
		public String getMethodName() throws Throwable {
			return this.getClass().getName();
		}
		public Object proceed() throws Throwable {
			action.doInTransaction(status);
			if (status.isRollbackOnly()) {
				TransactionManager.getTransactionManager().setRollbackOnly();
			}
			return null;
		}
	}

}
