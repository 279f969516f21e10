/*
 * Marker for process monitoring settings; it has no fields, so XStream writes it as an empty
 * monitor element.
 */
package com.taobao.tbbpm.define;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * 流程监控信息, 序列化为空的 &lt;monitor/&gt;
 */
@XStreamAlias("monitor")
public class Monitor implements Serializable {

    private static final long serialVersionUID = -2301635372208517870L;

}
