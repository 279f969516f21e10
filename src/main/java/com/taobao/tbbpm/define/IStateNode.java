package com.taobao.tbbpm.define;

/**
 * 抽象执行类节点,包含sm,wk等多种定义
 */
public interface IStateNode extends INode {

    /**
     * 当前节点节点指定业务重试最大次数
     */
    public Long getRetryMax();

    /**
     * 当前节点指定业务重试时间间隔(毫秒)
     */
    public Long getRetryInterVal();

    /**
     * 当前节点指定业务重试延时方式
     */
    public Integer getRetryType();

    /**
     * tairClient配置
     */
    public String getTaskGroup();

    /**
     * machine机器执行范围
     */
    public String getTaskRoute();

    /**
     * 指定业务重试类型为次数有限,时间间隔固定
     */
    public final static int LIMIT_COUNT_FIX_TIME_RETRY    = 1;

    /**
     * 指定业务重试类型为次数不限,时间间隔固定
     */
    public final static int UNLIMIT_COUNT_FIX_TIME_RETRY  = 2;

    /**
     * 指定业务重试类型为时间间隔递增,有次数限制
     */
    public final static int LIMIT_COUNT_POWER_RETRY       = 3;

    /**
     * 指定业务重试类型为时间间隔递增,没有次数限制
     */
    public final static int UNLIMIT_COUNT_POWER_RETRY     = 4;

}
