/*
 * Container for a list of AutoTaskNode definitions. Because the collection is implicit, each entry
 * appears directly as a child element of registerTaskConfig, with no wrapping list element.
 */
package com.taobao.tbbpm.define;

import com.taobao.tbbpm.define.impl.AutoTaskNode;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.List;

/**
 * 注册的自定义节点, 序列化为 &lt;registerTaskConfig&gt; 下的一组 &lt;autoTask&gt;
 */
@XStreamAlias("registerTaskConfig")
public class RegisterTaskConfig implements Serializable {

    private static final long serialVersionUID = 3077514766716862290L;

    @XStreamImplicit
    private List<AutoTaskNode> autoTasks;

    public List<AutoTaskNode> getAutoTasks() {
        return autoTasks;
    }

    public void setAutoTasks(List<AutoTaskNode> autoTasks) {
        this.autoTasks = autoTasks;
    }
}
