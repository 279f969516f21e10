/*
 * Represents one parsed process or workflow definition: its attributes, global variables, node
 * list, monitor and timeout, mapped to and from XML by XStream under the element bpm. Callers look
 * up nodes by id, tag or kind by scanning the single nodes list in order, and the first match
 * wins. validate appends problems to the caller's list instead of throwing: it checks the start
 * and end counts, then the node classes and each node's own constraintCheck. getGotoNode turns a
 * node's transitions into GotoNode pairs, so it needs every transition target id to exist in the
 * list.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.common.NodeConfig;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.IBpmDefine;
import com.taobao.tbbpm.define.IEndNode;
import com.taobao.tbbpm.define.IGotoNode;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.INoteNode;
import com.taobao.tbbpm.define.IStartNode;
import com.taobao.tbbpm.define.IUserNode;
import com.taobao.tbbpm.define.Monitor;
import com.taobao.tbbpm.define.ParameterDefine;
import com.taobao.tbbpm.define.Timeout;
import com.taobao.tbbpm.define.Transition;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 流程、工作流程定义实体类<br>
 */

@XStreamAlias("bpm")
public class BpmDefine implements IBpmDefine {


    private static final long serialVersionUID = 3946609581853655980L;
    /*
     * 基本信息
     */
    @XStreamAsAttribute
    private String code;
    
    @XStreamAsAttribute
    private String name;
    
    /**
     * Selects the node registry that validate uses: only "process" and "workflow" get the per-node
     * checks, and any other value gets only the start and end count check.
     */
    @XStreamAsAttribute
    private String type;

    @XStreamAsAttribute
    private String domain;
    
    @XStreamAsAttribute
    private String description;
    
    /*
     * 全局变量
     */
    @XStreamImplicit
    private List<ParameterDefine> vars;

    /*
     * 节点
     */
    @XStreamImplicit
    private List<INode> nodes;
    
    @XStreamAlias("monitor")
    //流程监控信息
    private Monitor monitor;
    
    @XStreamAlias("timeout")
    //流程超时信息
    private Timeout timeout;
    
    /**
     * Excluded from XML, so after parsing it keeps the default 0 until setId assigns it.
     */
    @XStreamOmitField
    private long id;
    
    /**
     * Errors are only appended, so a caller must inspect errorList afterwards. The order is the
     * start and end messages first, then each node's class message followed by its constraint
     * messages.
     */
    @SuppressWarnings("unchecked")
    public void validate(List<String> errorList) {
        // 拓扑结构验证
        //check start and end node
        checkStartAndEnd(errorList);

        if (type.equals("process")) {
            for (INode node : getRuntimeNodes()) {

                // A node passes when its exact runtime class name equals a registered define class
                // name. A subclass of a registered class does not match. The registry list is
                // fetched again for every node.
                List<NodeConfig.Node> el = NodeConfig.getInstance().getEngineNodes("process");
                boolean isValid = false;
                for (NodeConfig.Node pNode : el) {
                    if (node.getClass().getName().equals(pNode.getDefineClass())) {
                        isValid = true;
                        break;
                    }
                }

                // A node of an unregistered class is still passed to constraintCheck, so a single
                // node can report both kinds of error.
                if (!isValid) {
                    errorList.add("node " + node.getId() + " is not a process node, check bpm : " + this.code);
                }
                node.constraintCheck(errorList);
            }
        }
        if (type.equals("workflow")) {
            for (INode node : getRuntimeNodes()) {
                
                List<NodeConfig.Node> el = NodeConfig.getInstance().getEngineNodes("workflow");
                boolean isValid = false;
                for (NodeConfig.Node pNode : el) {
                    if (node.getClass().getName().equals(pNode.getDefineClass())) {
                        isValid = true;
                        break;
                    }
                }
                
                if (!isValid) {
                    errorList.add("node " + node.getId() + " is not a workflow node, check bpm : " + this.code);
                }
                node.constraintCheck(errorList);
            }
        }

    }

    /**
     * Counts over every node, including note nodes, and requires exactly one of each. For example,
     * two start nodes and no end node add two messages: "more than one start nodes" and "should
     * have one end node".
     */
    private void checkStartAndEnd(List<String> errorList) {
        int startNum = 0;
        int endNum = 0;
        for (INode node : nodes) {
            if (node instanceof IStartNode) {
                startNum++;
            }

            if (node instanceof IEndNode) {
                endNum++;
            }
        }

        if (startNum == 0) {
            errorList.add("process should have one start node, check process : " + this.code);
        }

        if (startNum > 1) {
            errorList.add("more than one start nodes in the process,check process : " + this.code);
        }

        if (endNum == 0) {
            errorList.add("process should have one end node, check process : " + this.code);
        }

        if (endNum > 1) {
            errorList.add("more than one end nodes in the process, check process : " + this.code);
        }
    }

    /**
     * 获取引擎真正运行的节点
     * @return
     */
    public List<INode> getRuntimeNodes() {
        // Returns a new list that leaves out INoteNode entries and keeps the original order. The
        // result is null rather than an empty list when ParamChecker reports nodes as empty.
        if (ParamChecker.isNotEmpty(nodes)) {
            List<INode> runtimeNodes = new ArrayList<INode>();
            for (INode node : nodes) {
                if (node instanceof INoteNode) {
                    continue;
                }
                runtimeNodes.add(node);
            }
            return runtimeNodes;
        } else {
            return null;
        }
    }

    /**
     * 根据节点ID查找节点，若不存在，则抛出异常<br>
     * 
     * @param nodeId 流程节点ID
     * @return 节点信息对象
     */
    public INode getNode(String nodeId) {
        // With duplicate ids the earliest node in the list is returned. A missing id throws
        // instead of returning null.
        if (ParamChecker.isNotEmpty(nodes)) {
            for (INode n : nodes) {
                if (n.getId().equals(nodeId)) {
                    return n;
                }
            }
        }

        throw new RuntimeException("undefined node " + nodeId);
    }

    /**
     * 根据节点标签查找节点，若不存在，则抛出异常<br>
     * 
     * @param tag 流程节点标签
     * @return 节点信息
     */
    public INode getNodeByTag(String tag) {
        // Matches tags with equals, in list order, so the first node with the tag wins. A missing
        // tag throws.
        if (ParamChecker.isNotEmpty(nodes)) {
            for (INode n : nodes) {
                if (n.getTag().equals(tag)) {
                    return n;
                }
            }
        }

        throw new RuntimeException("undefined node tag: " + tag);
    }

    /**
     * 获取任务流程开始节点，若不存在则抛出异常<br>
     * 
     * @return 节点信息对象
     */
    public INode getStartNode() {
        // validate reports more than one start node, but this lookup simply returns the first
        // IStartNode found.
        if (ParamChecker.isNotEmpty(nodes)) {
            for (INode n : nodes) {
                if (n instanceof IStartNode) {
                    return n;
                }
            }
        }

        throw new RuntimeException("no start node found");
    }

    /**
     * 获取任务流程结束节点，若不存在则抛出异常<br>
     * 
     * @return 节点信息对象
     */
    public INode getEndNode() {
        if (ParamChecker.isNotEmpty(nodes)) {
            for (INode n : nodes) {
                if (n instanceof IEndNode) {
                    return n;
                }
            }
        }

        throw new RuntimeException("no end node found");
    }

    /**
     * 添加流程节点信息<br>
     * 
     * @param node 节点信息对象
     */
    public void addNode(INode node) {
        // Creates the backing list lazily, so adding to a definition that has no nodes yet works.
        if (ParamChecker.isEmpty(nodes)) {
            nodes = new ArrayList<INode>();
        }

        nodes.add(node);
    }

    /**
     * 移除流程节点<br>
     * 
     * @param node 节点信息对象
     */
    public void removeNode(INode node) {
        // Uses List.remove(Object), which removes only the first element equal to the argument.
        // Removing from an empty definition leaves an empty list behind.
        if (ParamChecker.isEmpty(nodes)) {
            nodes = new ArrayList<INode>();
        }

        nodes.remove(node);
    }

    public List<IGotoNode> getGotoNode(String nodeId) {
        INode currentNode = getNode(nodeId);
        // An end node yields null. Any other node with no usable transitions yields an empty list,
        // so callers must handle both results.
        if (currentNode instanceof IEndNode) {
            return null;
        }

        List<IGotoNode> nextNodeList = new ArrayList<IGotoNode>();

        if (currentNode != null) {
            List<Transition> tos = currentNode.getTransitionList();
            if (ParamChecker.isNotEmpty(tos)) {
                for (Transition t : tos) {
                    // Transitions with no target are skipped. A target id missing from the
                    // definition makes getNode throw. Example: node A with transitions to B and to
                    // null returns one GotoNode holding B and the first transition.
                    if (t.getTo() != null) {
                        GotoNode node = new GotoNode();
                        node.setNode(getNode(t.getTo()));
                        node.setTransition(t);
                        nextNodeList.add(node);
                    }
                }
            }
        }

        return nextNodeList;
    }

    /**
     * Filters by inOutType without regard to case, so "PARAM" matches. A null inOutType never
     * matches. The result is always a new list, empty when nothing matches.
     */
    public List<ParameterDefine> getParamVars() {
        List<ParameterDefine> paramVars = new ArrayList<ParameterDefine>();
        if (ParamChecker.isNotEmpty(vars)) {
            for (ParameterDefine v : vars) {
                if ("param".equalsIgnoreCase(v.getInOutType())) {
                    paramVars.add(v);
                }
            }
        }

        return paramVars;
    }

    /**
     * Same filter as getParamVars, with the value "inner".
     */
    public List<ParameterDefine> getInnerVars() {
        List<ParameterDefine> globalVars = new ArrayList<ParameterDefine>();
        if (ParamChecker.isNotEmpty(vars)) {
            for (ParameterDefine v : vars) {
                if ("inner".equalsIgnoreCase(v.getInOutType())) {
                    globalVars.add(v);
                }
            }
        }

        return globalVars;
    }

    /**
     * Same filter, with the value "return".
     */
    public List<ParameterDefine> getReturnVars() {
        List<ParameterDefine> returnVars = new ArrayList<ParameterDefine>();
        if (ParamChecker.isNotEmpty(vars)) {
            for (ParameterDefine v : vars) {
                if ("return".equalsIgnoreCase(v.getInOutType())) {
                    returnVars.add(v);
                }
            }
        }

        return returnVars;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the field itself, which may be null, with no filtering by inOutType.
     */
    public List<ParameterDefine> getVars() {
        return vars;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setVars(List<ParameterDefine> vars) {
        this.vars = vars;
    }

    /**
     * Returns the backing list itself, including note nodes, so changes made through it change
     * this definition.
     */
    public List<INode> getAllNodes() {
        return nodes;
    }

    public void setAllNodes(List<INode> nodes) {
        this.nodes = nodes;
    }

    public Monitor getMonitor() {
        return monitor;
    }

    public void setMonitor(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public String toString() {
        // Prints every field through reflection, including the full node and variable lists, one
        // per line.
        return ReflectionToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public Timeout getTimeout() {
        return timeout;
    }

    public void setTimeout(Timeout timeout) {
        this.timeout = timeout;
    }

	@Override
	public long getId() {
		return this.id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

    @Override
    public List<INode> getUserNodes() {
        List<INode> userNodeList = new ArrayList<INode>();
        
        if(ParamChecker.isNotEmpty(nodes)){
            for (INode n : nodes) {
                if(n instanceof IUserNode){
                    userNodeList.add(n);
                }
            }
        }
        
        return userNodeList;
    }

    @Override
    public void setStartNodeId(String startNodeId) {
       throw new RuntimeException("unimplemented method");
    }

    @Override
    public void setEndNodeId(String endNodeId) {
        throw new RuntimeException("unimplemented method");
    }
}
