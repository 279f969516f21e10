/*
 * A plain mutable rollback flag that starts false; the boolean setter lets
 * SpringTransactionTemplate seed it from an existing transaction.
 */
package com.taobao.tbbpm.common.persistence;

public class TbbpmTransactionStatus implements ITransactionStatus{

	private boolean rollbackOnly = false;
	public TbbpmTransactionStatus(){

	}
    
   
	public void setRollbackOnly(boolean rollbackOnly) {
			this.rollbackOnly = rollbackOnly;
	}
	
	public void setRollbackOnly() {
		this.rollbackOnly = true;
		
	}

	public boolean isRollbackOnly() {
		return this.rollbackOnly;
	}
}
