/*
 * Script action handle that XStream reads and writes as "mvelActionHandle"; it adds no fields.
 */
package com.taobao.tbbpm.define.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("mvelActionHandle")
public class MVELActionHandle extends ScriptActionHandle {

	private static final long serialVersionUID = -1079731033686411519L;

}
