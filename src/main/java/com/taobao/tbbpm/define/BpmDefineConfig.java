/*
 * Spring-configured holder of global settings: instance setters write static fields, so values
 * injected into the bean are read anywhere through static getters. It keeps the ApplicationContext
 * for bean lookup, maps logical table names, and detects the database type to choose the SQL
 * current-time expression. Defaults are file loading and tbTransactionTemplate.
 */
package com.taobao.tbbpm.define;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class BpmDefineConfig implements ApplicationContextAware,InitializingBean {

	public static final String LOAD_FROM_FILE = "file";
    public static final String LOAD_FROM_DB = "db";
    public static final String TB_TRANSACTION = "tbTransactionTemplate";
    public static final String SPRING_TRANSACTION = "springTransactionTemplate";
	
	public static final String ORACLE = "oracle";
	public static final String MYSQL = "mysql";
	private static Map<String,String> tableMap;
	
	private static String dataBaseType = null;
	
	private static String ownSign = "daily";
	
	/**
	 * 流程定义加载方式: file / db
	 */
	private static String loadDefineType = LOAD_FROM_FILE;
	
	/**
	 * tbTransactionTemplate
	 * springTransactionTemplate
	 */
	private static String transactionType = TB_TRANSACTION;
	
	private static ApplicationContext applicationContext;
	
	/**
	 * Depends on setApplicationContext having run; before that the static context is null and this
	 * throws NullPointerException.
	 */
	public static Object getBean(String bean){
		return applicationContext.getBean(bean);
	}
	
	
	
	
	public void afterPropertiesSet() throws Exception {
		
	}
	
	/**
	 * The mapping lookup uses the name exactly as given, and the result is always lowercased; with
	 * map {"T_A":"X_A"}, "T_A" gives "x_a" and "t_b" gives "t_b".
	 */
	public static String transferTableName(String name){
		if(tableMap == null)
			return name.toLowerCase();
		if(tableMap.containsKey(name))
			return tableMap.get(name).toLowerCase();
		else
			return name.toLowerCase();
	}
	
	/**
	 * Returns sysdate for Oracle and now() for MySQL; any other type throws.
	 */
	public static String getDataBaseSysdateString(Connection conn) throws Exception{
		String type = getDataBaseType(conn);
		if(ORACLE.equalsIgnoreCase(type)){
			return "sysdate";
		}
		else if(MYSQL.equalsIgnoreCase(type)){
			return "now()";
		}
		else{
			throw new Exception("不支持的数据库类型：" + type);
		}
	}

	/**
	 * Detects the type once and stores it statically, so later calls ignore conn; a value set
	 * through setDataBaseType skips detection entirely.
	 */
	public static String getDataBaseType(Connection conn) throws SQLException {
		if(dataBaseType == null){
			// Product names are compared ignoring case, so "Oracle" or "MySQL" are accepted and
			// stored as reported.
			String type = conn.getMetaData().getDatabaseProductName();
			if(ORACLE.equalsIgnoreCase(type)
					|| MYSQL.equalsIgnoreCase(type)){
				dataBaseType = type;
			}
			else{
				throw new SQLException("不支持的数据库类型：" + type+",请设置数据库属性dataBaseType：oracle or mysql");
			}
		}
		return dataBaseType;
	}
	
	/**
	 * Writes the static field, so the latest bean configured replaces the mapping for all callers.
	 */
	public void setTableMap(Map<String,String> tableMap){
		this.tableMap = tableMap;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;		
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	
	public static String getOwnSign() {
		return ownSign;
	}

	public void setOwnSign(String ownSign) {
		this.ownSign = ownSign;
	}

	public static String getLoadDefineType() {
		return loadDefineType;
	}

	public void setLoadDefineType(String loadDefineType) {
		this.loadDefineType = loadDefineType;
	}

	public static Map<String, String> getTableMap() {
		return tableMap;
	}

	public static String getTransactionType() {
		return transactionType;
	}
	public static String getDataBaseType() {
		return dataBaseType;
	}
	public void setDataBaseType(String dataBaseType) {
		this.dataBaseType = dataBaseType;
	}
	

}
