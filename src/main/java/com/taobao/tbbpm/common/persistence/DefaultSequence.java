package com.taobao.tbbpm.common.persistence;

/**
 * Hands out the values of ranges taken from the sequence DAO, a new range each time the current
 * one is used up.
 */
public class DefaultSequence implements Sequence {

	private String name;
	private ISequenceDAO sequenceDAO;
	private SequenceRange range;

	@Override
	public synchronized long nextValue() throws Exception {
		// -1 means either that no range was taken yet or that the current one is used up; in both
		// cases a fresh range is fetched from the DAO.
		long value = range == null ? -1 : range.getAndIncrement();
		if (value == -1) {
			range = sequenceDAO.nextRange(name);
			value = range.getAndIncrement();
		}
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSequenceDAO(ISequenceDAO sequenceDAO) {
		this.sequenceDAO = sequenceDAO;
	}

	public ISequenceDAO getSequenceDAO() {
		return sequenceDAO;
	}
}
