package com.taobao.tbbpm.define;

/**
 * 所有执行类动作的抽象
 */
public interface IAction {
	/**
	 * Values expected from getType; comparisons against them are case-sensitive string matches.
	 */
	public final static String SPRING_BEAN_ACTION = "spring-bean";

	public final static String JAVA_ACTION = "java";
	
	public final static String QL_ACTION = "ql";
	
	public final static String MVEL_ACTION = "mvel";

	/***
	 * 动作定义
	 */
	IActionHandle getActionHandle();

	/**
	 * 动作类型:spring-bean, java, ql, mvel
	 * @return
	 */
	String getType();

	/**
	 * @param actionHandle the actionHandle to set
	 */
	void setActionHandle(IActionHandle actionHandle);

	/**
	 * @param type the type to set
	 */
	void setType(String type);

}
