/*
 * Contract for every process node: identity and layout fields, outgoing Transitions, neighbor
 * links added with addFromNode and addToNode and dropped by removeConnection, and constraintCheck,
 * which reports problems into a caller-supplied list.
 */
package com.taobao.tbbpm.define;

import java.io.Serializable;
import java.util.List;

/**
 * 节点抽象接口
 */ 
public interface INode extends Serializable {

    /***
     * 全局唯一, flowdefine需要保证
     */
    public String getId();

    public String getName(); 

    /***
     * flowDefine中id
     */
    public String getTag();

    /***
     * 在图样式里面的位置
     */
    public String getG();

    /***
     * 节点描述
     */
    public String getDescription();

    /**
     * 当前节点的连接出口
     */
    public List<Transition> getTransitionList();

    /**
     * 可能存在2个elseif共同作用后面的endIf, 所以此处添加[]
     */
    public List<INode> getFromNodes();

    public List<INode> getToNodes();

    /**
     * 所有配置校验
     */
    public void constraintCheck(List<String> errorList);

    /**
     * AbstractNode creates its link store on the first add call; reading neighbors before any add
     * throws IllegalArgumentException there.
     */
    public void addFromNode(INode fromNode);

    public void addToNode(INode toNode);

    /***
     * 设置fromNode和ToNode为null
     */
    public void removeConnection();

}
