/*
 * Holds a group of nodes: lookup by id or tag, full and runtime listings, start and end nodes, and
 * adding or removing nodes.
 */
package com.taobao.tbbpm.define;

import java.util.List;

public interface INodeContainer {

    public INode getNode(String id);

    public INode getNodeByTag(String tag);

    public List<INode> getAllNodes();
    
    /**
     * 此处返回的节点可能是stateNode对应的tFrom, tCurr, tTo
     * 因此, id, tag都不可用, 运行栈时key使用node.hashCode
     * @return
     */
    public List<INode> getRuntimeNodes();

    public INode getStartNode();

    public INode getEndNode();

    public void addNode(INode node);

    public void removeNode(INode node);

    /**
     * Start and end are set by id, while their getters return nodes.
     */
    public void setStartNodeId(String startNodeId);

    public void setEndNodeId(String endNodeId);

}
