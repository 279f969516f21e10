/*
 * Searches and fetches definition rows with plain JDBC, reusing getConnection, closeConnection and
 * the row mapping setBpmDefineData inherited from BpmDefineDAOImpl. Each method opens its own
 * connection, runs one prepared statement and releases the connection in finally. The table name
 * is resolved through BpmDefineConfig.transferTableName on every call.
 */
package com.taobao.tbbpm.define.persistence.impl;

import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineQuery;
import com.taobao.tbbpm.define.persistence.BpmDefineDO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries over BPM_DEFINE, whatever the status of the rows; rows are read as BpmDefineDAOImpl reads
 * them.
 */
public class BpmDefineQueryImpl extends BpmDefineDAOImpl implements BpmDefineQuery {

	/**
	 * Shared by queryList and queryCount so both match the same rows; both parameters are bound to
	 * the same pattern.
	 */
	private static final String SEARCH_WHERE = " WHERE CODE LIKE ? OR NAME LIKE ?";

	/**
	 * The rows whose code or name contain searchKey, newest first.
	 */
	@Override
	public List<BpmDefineDO> queryList(String searchKey) throws Exception {
		List<BpmDefineDO> result = new ArrayList<BpmDefineDO>();
		Connection conn = null;
		try {
			conn = this.getConnection();
			// ID DESC orders rows created at the same time, so the order is stable between calls.
			String sql = "SELECT * FROM " + BpmDefineConfig.transferTableName("BPM_DEFINE")
					+ SEARCH_WHERE + " ORDER BY GMT_CREATE DESC, ID DESC";
			PreparedStatement statement = conn.prepareStatement(sql);
			// Wildcards surround the key, so key ord matches code order_v2. A null key becomes the
			// pattern %null%. A % or _ inside the key is not escaped and acts as a wildcard.
			statement.setString(1, "%" + searchKey + "%");
			statement.setString(2, "%" + searchKey + "%");
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				result.add(setBpmDefineData(resultSet));
			}
			resultSet.close();
			statement.close();
		} finally {
			if (conn != null) {
				closeConnection(conn);
			}
		}
		return result;
	}

	/**
	 * The number of rows queryList gives for searchKey.
	 */
	@Override
	public int queryCount(String searchKey) throws Exception {
		int count = 0;
		Connection conn = null;
		try {
			conn = this.getConnection();
			String sql = "SELECT COUNT(*) FROM " + BpmDefineConfig.transferTableName("BPM_DEFINE")
					+ SEARCH_WHERE;
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, "%" + searchKey + "%");
			statement.setString(2, "%" + searchKey + "%");
			ResultSet resultSet = statement.executeQuery();
			// COUNT(*) without GROUP BY yields one row; the guard leaves 0 if none comes back.
			if (resultSet.next()) {
				count = resultSet.getInt(1);
			}
			resultSet.close();
			statement.close();
		} finally {
			if (conn != null) {
				closeConnection(conn);
			}
		}
		return count;
	}

	/**
	 * The newest row of the code, or null when the code has none.
	 */
	@Override
	public BpmDefineDO queryObject(String code) throws Exception {
		BpmDefineDO result = null;
		Connection conn = null;
		try {
			conn = this.getConnection();
			// Newest means latest GMT_CREATE, not highest version or current period, so a row
			// deployed later with a lower version still wins.
			String sql = "SELECT * FROM " + BpmDefineConfig.transferTableName("BPM_DEFINE")
					+ " WHERE CODE = ? ORDER BY GMT_CREATE DESC, ID DESC";
			PreparedStatement statement = conn.prepareStatement(sql);
			// Only the first row in this order is needed, so the driver is asked to fetch at most
			// one.
			statement.setMaxRows(1);
			statement.setString(1, code);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				result = setBpmDefineData(resultSet);
			}
			resultSet.close();
			statement.close();
		} finally {
			if (conn != null) {
				closeConnection(conn);
			}
		}
		return result;
	}
}
