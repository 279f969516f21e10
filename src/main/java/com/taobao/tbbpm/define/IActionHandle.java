package com.taobao.tbbpm.define;

import java.io.Serializable;
import java.util.List;

/**
 * 当外部系统提供回调时, 这个类表示执行类动作的具体数据结构
 */
public interface IActionHandle extends Serializable {

	/**
	 * 所有参数
	 * @return
	 */
	List<ParameterDefine> getVars();

	/**
	 * 调用方法形参列表
	 * @return
	 */
	List<ParameterDefine> getMethodParameter();

	/**
	 * 调用方法返回值定义
	 * @return
	 */
	ParameterDefine getReturnParameter();
}
