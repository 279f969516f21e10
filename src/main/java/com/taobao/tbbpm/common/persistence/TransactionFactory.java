/*
 * Fetches transaction and sequence beans by fixed names from the Spring context held in
 * BpmDefineConfig, choosing the transaction template that matches the configured transaction type.
 */
package com.taobao.tbbpm.common.persistence;

import com.taobao.tbbpm.define.BpmDefineConfig;

public class TransactionFactory {
    
    public static ITransactionTemplate getTbTransactionTemplate(){
    	return (TBTransactionTemplate)BpmDefineConfig.getBean("tbTransactionTemplate");
    }
    
    public static ISequenceDAO getSequenceDAO(){
    	return (ISequenceDAO)BpmDefineConfig.getBean("sequenceDAO");
    }
    
    /**
     * A transaction type other than the two constants throws RuntimeException, and each bean is
     * cast to its concrete template class.
     */
    public static ITransactionTemplate getTransactionTemplate(){
    	if(BpmDefineConfig.TB_TRANSACTION.equals(BpmDefineConfig.getTransactionType())){
    			return (TBTransactionTemplate)BpmDefineConfig.getBean("tbTransactionTemplate");
    	}
    	else if(BpmDefineConfig.SPRING_TRANSACTION.equals(BpmDefineConfig.getTransactionType())){
    		return (SpringTransactionTemplate)BpmDefineConfig.getBean("springTransactionTemplate");
    	}
    	else
    	   throw new RuntimeException("only support two transaction type");
    }
}
