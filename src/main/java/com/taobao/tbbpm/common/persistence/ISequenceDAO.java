/*
 * Contract for fetching the next SequenceRange of a named sequence.
 */
package com.taobao.tbbpm.common.persistence;

public interface ISequenceDAO {
    SequenceRange nextRange(String name) throws Exception;
}
