/*
 * Base class for IStateNode implementations: holds the shared XML-mapped attributes (id, name,
 * tag, layout g, description, retry and task settings) and the outgoing transitions, and tracks
 * neighbor nodes through a private Connection. The Connection is created lazily by addFromNode or
 * addToNode, always keyed by this node, and is left out of XML, so a node read from XML has no
 * neighbors until links are added again. constraintCheck is left to subclasses.
 */
package com.taobao.tbbpm.define.impl;

import com.taobao.tbbpm.define.Connection;
import com.taobao.tbbpm.define.INode;
import com.taobao.tbbpm.define.IStateNode;
import com.taobao.tbbpm.define.Transition;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public abstract class AbstractNode implements IStateNode{

    private static final long          serialVersionUID = -3958185608966673867L;

    @XStreamAsAttribute
    private String                     id;

    @XStreamAsAttribute
    private String                     name;

    @XStreamAsAttribute
    private String                     tag;

    @XStreamAsAttribute
    private String                     g;

    @XStreamImplicit
    private List<Transition>           transitionList;

    /**
     * Boxed so a missing attribute stays null; the setter takes any Integer and is not checked
     * against the IStateNode retry constants 1 to 4.
     */
    @XStreamAsAttribute
    private Integer                    retryType;

    @XStreamAsAttribute
    private Long                       retryMax;

    @XStreamAsAttribute
    private Long                       retryInterVal;

    /**
     * Not part of IStateNode; reachable only through this class's getter and setter, and kept as a
     * string.
     */
    @XStreamAsAttribute
    private String                     maxRetryContinue;

    @XStreamAsAttribute
    private String                     description;

    /**
     * Omitted from XML; null until the first addFromNode or addToNode, and null again after
     * removeConnection.
     */
    @XStreamOmitField
    private Connection                 connection;

    @XStreamAsAttribute
    private String                     taskGroup;

    @XStreamAsAttribute
    private String                     taskRoute;

    /**
     * Adds fromNode to this node's list once; repeated adds of an equal node are ignored, so
     * adding A twice leaves [A].
     */
    @Override
    public void addFromNode(INode fromNode) {
        if (connection == null) {
            connection = new Connection();
        }
        connection.addFromConnection(this, fromNode);
    }

    @Override
    public void addToNode(INode toNode) {
        if (connection == null) {
            connection = new Connection();
        }
        connection.addToConnection(this, toNode);

    }

    /**
     * Throws IllegalArgumentException when no link was ever added or after removeConnection, and
     * returns null when only to-links exist, since the from list is then absent.
     */
    @Override
    public List<INode> getFromNodes() {
        if (connection == null) {
            throw new IllegalArgumentException("connection can't be null " + this);
        }
        return connection.getFromNodes(this);

    }

    @Override
    public List<INode> getToNodes() {
        if (connection == null) {
            throw new IllegalArgumentException("connection can't be null " + this);
        }
        return connection.getToNodes(this);
    }

    /**
     * Drops both neighbor lists at once; later getFromNodes or getToNodes calls throw until a link
     * is added again.
     */
    @Override
    public void removeConnection() {
        connection = null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<Transition> getTransitionList() {
        return transitionList;
    }

    public void setTransitionList(List<Transition> transitionList) {
        this.transitionList = transitionList;
    }

    /**
     * Lists every field by reflection; the connection-null error messages in the getters use this
     * text.
     */
    public String toString() {

        return ReflectionToStringBuilder.reflectionToString(this);
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public Long getRetryMax() {
        return retryMax;
    }

    public void setRetryMax(Long retryMax) {
        this.retryMax = retryMax;
    }

    public Long getRetryInterVal() {
        return retryInterVal;
    }

    public void setRetryInterVal(Long retryInterVal) {
        this.retryInterVal = retryInterVal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getMaxRetryContinue() {
        return maxRetryContinue;
    }

    public void setMaxRetryContinue(String maxRetryContinue) {
        this.maxRetryContinue = maxRetryContinue;
    }

    public String getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(String taskGroup) {
        this.taskGroup = taskGroup;
    }

    public String getTaskRoute() {
        return taskRoute;
    }

    public void setTaskRoute(String taskRoute) {
        this.taskRoute = taskRoute;
    }

    public Integer getRetryType() {
        return retryType;
    }

    public void setRetryType(Integer retryType) {
        this.retryType = retryType;
    }

}
