/*
 * State node that adds a single IAction to the IStateNode members.
 */
package com.taobao.tbbpm.define;

/**
 * 脚本节点:(界面中集成ruleConfig, javaScript-server等等)
 */
public interface IScriptTaskNode extends IStateNode {

    public IAction getAction();

}
