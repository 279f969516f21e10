/*
 * Describes a whole process definition: identity fields, the node graph inherited from
 * INodeContainer, variables grouped by role (all, upstream parameters, internal, returned), user
 * nodes, a global Monitor, a Timeout and goto targets by tag. validate receives a caller-supplied
 * list in which error messages are collected.
 */
package com.taobao.tbbpm.define;

import java.io.Serializable;
import java.util.List;

/**
 * 流程（数据/元素）管理
 */
public interface IBpmDefine extends INodeContainer, Serializable {

    /**
     * The five constants are the values listed for getType; the interface itself checks none of
     * them.
     */
    String BPM_DEFINE_PROCESS          = "process";

    String BPM_DEFINE_PAGEFLOW         = "pageflow";

    String BPM_DEFINE_STATEMACHINE     = "stateMachine";

    String BPM_DEFINE_WORKFLOW         = "workflow";

    String BPM_DEFINE_CLOUD_WORKFLOW   = "cloudWorkflow";

    /**
     * 主键
     */
    long getId();

    /**
     * Only id and domain have setters here; code, name, type and the rest are read-only through
     * this interface.
     */
    void setId(long id);

    /***
     * 流程定义编码
     */
    public String getCode();

    /**
     * 空间ID
     */
    public String getDomain();

    public void setDomain(String domain);

    /**
     * 名字
     */
    public String getName();

    /***
     * 流程定义类型:process, pageflow, stateMachine, workflow, cloudWorkflow
     */
    public String getType();

    /**
     * 描述获取
     */
    public String getDescription();

    /**
     * 所有可由用户干预( 或者可能回退之地)之非提交节点
     */
    public List<INode> getUserNodes();

    /***
     * 流程中定义的变量
     * 
     * @return
     */
    public List<ParameterDefine> getVars();

    /***
     * 上游传递的参数
     */
    public List<ParameterDefine> getParamVars();

    /***
     * 内部使用的参数
     */
    public List<ParameterDefine> getInnerVars();

    /***
     * 向上游流程传递的参数结果
     * 
     * @return
     */
    public List<ParameterDefine> getReturnVars();

    /**
     * 流程全局监听器
     */
    public Monitor getMonitor();

    /***
     * 流程校验
     */
    void validate(List<String> errorList);

    /***
     * 这个tag对应的节点可以跳转过来的之地
     */
    public List<IGotoNode> getGotoNode(String tag);

    /***
     * 任务超时时间设置
     */
    public Timeout getTimeout();

}
