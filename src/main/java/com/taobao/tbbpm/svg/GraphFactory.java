/*
 * Returns a new GraphManager for each definition passed in.
 */
package com.taobao.tbbpm.svg;

import com.taobao.tbbpm.define.IBpmDefine;

public class GraphFactory {

	public static GraphManager getGraphManager(IBpmDefine define) {
		return new GraphManager(define);
	}

}
