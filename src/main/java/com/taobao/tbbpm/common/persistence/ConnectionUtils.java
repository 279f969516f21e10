/*
 * Gives DAO code connections and transaction steps that follow the transaction type configured in
 * BpmDefineConfig, and builds SQL hash-range filters that split work across queues. With
 * tbTransactionTemplate this class drives the JDBC connection itself, committing, rolling back and
 * closing it. With springTransactionTemplate it obtains and releases the connection through
 * Spring's DataSourceUtils and leaves commit and rollback to the enclosing Spring transaction. Any
 * other type makes each of the four connection methods throw. getDirectiveQueueScope turns queue
 * numbers into [start, end) ranges of a 0 to 1000 hash space, and fetchQueryStr renders those
 * ranges as a HASH_CODE clause.
 */
package com.taobao.tbbpm.common.persistence;

import com.taobao.pamirs.transaction.TBTransactionHint;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.BpmDefineConfig;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

public class ConnectionUtils implements TBTransactionHint{
    public static final String  SCOPE_START_INDEX ="scopeStartIndex";
    public static final String  SCOPE_END_INDEX ="scopeEndIndex"; 
    public static final String  WORKFLOW ="workflow"; 
    public static final String  TASK ="task"; 
    public static final String  BPMDEFINE ="bpmDefine";
    public static final String  TIMERTASK ="timerTask";
    public static final String  PARAMS ="params";
    public static final String  MACHINETASK ="machineTask";
    public static final String STATE_MACHINE = "statemachine";
    protected DataSource dataSource;

    public  Connection getConnection() throws Exception{
    	Connection con;
    	if("tbTransactionTemplate".equals(BpmDefineConfig.getTransactionType())){
        con =dataSource.getConnection();
    	}else if("springTransactionTemplate".equals(BpmDefineConfig.getTransactionType())){
    		con = DataSourceUtils.getConnection(dataSource);
    	}else{
    		throw new RuntimeException("only support two transaction type");
    	}
        return con;
    }
    
    /**
     * Under Spring the commit happens when the enclosing Spring transaction completes, so this
     * call does nothing for that type.
     */
    public void commit(Connection conn) throws SQLException {
    	if("tbTransactionTemplate".equals(BpmDefineConfig.getTransactionType())){
    		conn.commit();	
    	}else if("springTransactionTemplate".equals(BpmDefineConfig.getTransactionType())){
    		//do nothing
    	}else{
    		throw new RuntimeException("only support two transaction type");
    	}
	}
    public void rollback(Connection conn) throws SQLException {
    	if("tbTransactionTemplate".equals(BpmDefineConfig.getTransactionType())){
    		conn.rollback();
    	}else if("springTransactionTemplate".equals(BpmDefineConfig.getTransactionType())){
    		//do nothing
    	}else{
    		throw new RuntimeException("only support two transaction type");
    	}
    }
    
    public void closeConnection(Connection conn) throws SQLException {
    	if("tbTransactionTemplate".equals(BpmDefineConfig.getTransactionType())){
    		conn.close();
    	}else if("springTransactionTemplate".equals(BpmDefineConfig.getTransactionType())){
    		DataSourceUtils.releaseConnection(conn, getDataSource());
    	}else{
    		throw new RuntimeException("only support two transaction type");
    	}
	}
    /**
     * 
     * @param queueNum
     * @param queryCondition
    * 	HashCode范围	Directive队列编号
    *0~199 	0
    *200~399 	1
    *400~599 	2
    *600~799 	3
    *800~999 	4
     */
	public List<Map<String,Long>> getDirectiveQueueScope(Integer queueNum,List<String> queryCondition){
		
		List<Map<String,Long>> rtnConditionList = new ArrayList<Map<String,Long>>();
		// A null return means no restriction: an empty condition list, or a null or zero queue
		// count, selects every hash code.
		if(queryCondition.size() == 0 || queueNum == null || queueNum == 0){
		//没有限制，全找
			return null;
		}
		
		// When every queue is requested, the whole range [0, 1000) is returned as a single scope
		// instead of one scope per queue.
		if(queryCondition.size() == queueNum){
			long startIndex = 0;
			long endIndex = 1000;
			Map<String,Long> scopeMap = new HashMap<String,Long>();
			scopeMap.put(SCOPE_START_INDEX, startIndex);
			scopeMap.put(SCOPE_END_INDEX, endIndex );
			
			rtnConditionList.add(scopeMap);
			return rtnConditionList;
		}
		//划分为x等份
		int baseNum = BigInteger.valueOf(1000).divide(BigInteger.valueOf(queueNum)).intValue();
		
		// Each condition is a queue index parsed as an int. With queueNum 3 the width is 333, so
		// index 1 gives [333, 666), and index 2, the last, runs to 1000 to take the remainder.
		for(String q: queryCondition){
			Map<String,Long> scopeMap = new HashMap<String,Long>();
			int num = Integer.parseInt(q);
			long startIndex = num * baseNum;
			long endIndex;
			if(num == (queueNum - 1)){
				endIndex = 1000;
			}else{
				endIndex = (num + 1) * baseNum;
			}
			scopeMap.put(SCOPE_START_INDEX, startIndex);
			scopeMap.put(SCOPE_END_INDEX, endIndex );
			
			rtnConditionList.add(scopeMap);
		}
		return rtnConditionList;
	}
	
	/**
	 * Renders the ranges as one parenthesised OR group. For [0,200) and [400,600) the result is
	 * "AND (( HASH_CODE >= 0 AND  HASH_CODE < 200)OR( HASH_CODE >= 400 AND  HASH_CODE < 600))".
	 * Because of the leading AND, it must follow an existing condition; a list that fails
	 * ParamChecker.isNotEmpty yields an empty string.
	 */
	public String fetchQueryStr(List<Map<String,Long>> rtnConditionList){
		StringBuffer sb = new StringBuffer();
		if(ParamChecker.isNotEmpty(rtnConditionList)){
			sb.append("AND ");
			int i=1;
			sb.append("(");
			for(Map<String,Long> map:rtnConditionList){
				sb.append("( ");
				sb.append("HASH_CODE >= " + map.get(SCOPE_START_INDEX));
				sb.append(" AND ");
				sb.append(" HASH_CODE < ");
				sb.append(map.get(SCOPE_END_INDEX));
				sb.append(")");
				// The counter i puts OR between scopes but not after the last one.
				if(i != rtnConditionList.size()){
					sb.append("OR");
				}
				i++;
			}
			sb.append(")");
		}
	
		return sb.toString();
	}
    
    /**
     * Looks up the Sequence bean named name plus "Seq", so getId(TASK) draws from the bean
     * "taskSeq".
     */
    public  static long getId(String name) throws Exception{
        Sequence sequence=(Sequence)(BpmDefineConfig.getBean(name+"Seq"));
        return sequence.nextValue();
    }
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
