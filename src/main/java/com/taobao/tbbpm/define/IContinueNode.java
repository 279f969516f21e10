package com.taobao.tbbpm.define;

/**
 * 退出当前容器,回到布局图起点,优先级要高于normalTransition的跳转,与BreakNode对应.
 * 注意:这个布局节点只能在布局流程内被引用，其他地方出现该节点，则抛wrong define exception
 */
public interface IContinueNode extends INode {

}
