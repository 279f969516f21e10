/*
 * Script action handle that XStream reads and writes as "qlActionHandle"; it adds no fields.
 */
package com.taobao.tbbpm.define.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("qlActionHandle")
public class QLActionHandle extends ScriptActionHandle {

	private static final long serialVersionUID = 7711882558112276051L;

}
