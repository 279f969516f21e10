/*
 * Source of successive long identifiers; getId reads beans of this type.
 */
package com.taobao.tbbpm.common.persistence;

public interface Sequence {
	long nextValue() throws Exception;
}
