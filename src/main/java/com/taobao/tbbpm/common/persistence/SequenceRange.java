package com.taobao.tbbpm.common.persistence;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A block of sequence values from min to max, both inclusive, handed out one by one.
 */
public class SequenceRange {
	private final long min;
	private final long max;
	private final AtomicLong value;

	public SequenceRange(long min, long max) {
		this.min = min;
		this.max = max;
		this.value = new AtomicLong(min);
	}

	/**
	 * Returns the next value of the block, or -1 once the block is used up.
	 */
	public long getAndIncrement() {
		// value keeps growing past max, so every call after the block is used up returns -1. For
		// example, with min 1 and max 1000 the 1001st call gives -1.
		long current = value.getAndIncrement();
		if (current > max) {
			return -1;
		}
		return current;
	}

	public long getMin() {
		return min;
	}

	public long getMax() {
		return max;
	}
}
