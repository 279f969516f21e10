package com.taobao.tbbpm.common.persistence;

import com.taobao.tbbpm.define.BpmDefineConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Sequences kept in table BPM_SEQUENCE, one row per name whose VALUE is the last value handed
 * out. A range is taken by moving VALUE on by STEP and reading it back in the same transaction,
 * so the row lock keeps two callers from getting the same range. That transaction is its own, on
 * a connection taken straight from the data source (the context gives the plain one), so the
 * range stays taken whatever transaction the caller has open.
 */
public class SequenceDAOImpl extends ConnectionUtils implements ISequenceDAO {

	/** Number of values in one range. */
	public static final int STEP = 1000;

	@Override
	public SequenceRange nextRange(String name) throws Exception {
		String table = BpmDefineConfig.transferTableName("BPM_SEQUENCE");
		Connection conn = null;
		try {
			conn = this.getDataSource().getConnection();
			conn.setAutoCommit(false);
			PreparedStatement update = conn.prepareStatement("UPDATE " + table
					+ " SET VALUE = VALUE + ?, GMT_MODIFIED = " + BpmDefineConfig.getDataBaseSysdateString(conn)
					+ " WHERE NAME = ?");
			update.setLong(1, STEP);
			update.setString(2, name);
			int rows = update.executeUpdate();
			update.close();
			// Rows are never inserted here, so a sequence must already have its row before first
			// use.
			if (rows != 1) {
				throw new Exception("sequence " + name + " not found in " + table);
			}

			PreparedStatement query = conn.prepareStatement("SELECT VALUE FROM " + table + " WHERE NAME = ?");
			query.setString(1, name);
			ResultSet resultSet = query.executeQuery();
			resultSet.next();
			// After the update, VALUE is the last value of the new range.
			long value = resultSet.getLong(1);
			resultSet.close();
			query.close();

			conn.commit();
			// For example, VALUE 3000 after the update gives the range 2001 to 3000, which is STEP
			// values.
			return new SequenceRange(value - STEP + 1, value);
		} catch (Exception e) {
			if (conn != null) {
				// Rolling back undoes the VALUE update, so no range is taken when anything fails.
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
}
