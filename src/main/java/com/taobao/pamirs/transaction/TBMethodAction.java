/*
 * Pairs a method name with a proceed step; both may throw Throwable.
 */
package com.taobao.pamirs.transaction;

public interface TBMethodAction {
  public String getMethodName() throws Throwable;
  
  public Object proceed() throws Throwable;
  
}
