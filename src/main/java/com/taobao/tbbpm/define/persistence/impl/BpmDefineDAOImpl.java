/*
 * Reads and writes process definitions in the BPM_DEFINE table over JDBC. The table name always
 * passes through BpmDefineConfig.transferTableName, and connections come from the inherited
 * ConnectionUtils. Row reads are mapped by setBpmDefineData, and getBpmDefine also parses the
 * stored XML through BpmDefineFactory and keeps the result in memory by id. Writes call commit
 * after their statements run. For MySQL the CONTENT blob is bound directly from the bytes. For
 * Oracle an empty BLOB is written, selected back, filled through its stream and then bound to the
 * update. update, redeploy and archive wrap any failure in Exception after a rollback.
 */
package com.taobao.tbbpm.define.persistence.impl;

import com.taobao.tbbpm.common.persistence.ConnectionUtils;
import com.taobao.tbbpm.common.util.ParamChecker;
import com.taobao.tbbpm.define.BpmDefineConfig;
import com.taobao.tbbpm.define.BpmDefineFactory;
import com.taobao.tbbpm.define.IBpmDefine;
import com.taobao.tbbpm.define.impl.BpmDefine;
import com.taobao.tbbpm.define.persistence.BpmDefineDO;
import com.taobao.tbbpm.define.persistence.IBpmdefineDAO;

import java.io.BufferedOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.serial.SerialBlob;

import oracle.sql.BLOB;

public class BpmDefineDAOImpl extends ConnectionUtils implements
		IBpmdefineDAO {

	
	/**
	 * The key is the id as a String, for example "42". ConcurrentHashMap lets threads read and put
	 * at the same time. If two threads miss together, both parse, and the later put replaces the
	 * earlier entry.
	 */
	private Map<String, IBpmDefine> caches = new ConcurrentHashMap<String, IBpmDefine>();
	
	/**
	 * On a cache hit no query is run. On a miss, the method loads the row, rejects a missing row,
	 * parses the XML and copies id and domain from the row onto the parsed definition before
	 * caching it. Later calls for the same id return that same instance.
	 */
	@Override
	public IBpmDefine getBpmDefine(long defineInId) throws Exception {
		if(caches.get(String.valueOf(defineInId)) != null) {
			return caches.get(String.valueOf(defineInId));
		}
		else {
			BpmDefineDO defineDO = this.getBpmDefineInstance(defineInId); 
			// A null row, meaning no row with this id, becomes BpmDefineNotFindException here,
			// before any field of defineDO is read.
			checkBpmDefine(defineDO);
			ParamChecker.notNull(defineDO.getContent(), "持久化的定义xml不能为空");
			IBpmDefine define = BpmDefineFactory.getBpmDefinefromXml(defineDO.getContextXml());
			define.setId(defineDO.getId());
			define.setDomain(defineDO.getDomain());
			caches.put(String.valueOf(defineInId), define);
			return define;
		}
	}

	/**
	 * Returns null when no row has this id. The finally block releases the connection whether or
	 * not the query throws.
	 */
	@Override
	public BpmDefineDO getBpmDefineInstance(long defineInId) throws Exception {
		BpmDefineDO result = null;

		Connection conn = null;
		try {
			conn = this.getConnection();

			String sql = "SELECT * "
					+ " FROM "+BpmDefineConfig.transferTableName("BPM_DEFINE")+" WHERE ID = ? ";

			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setLong(1, defineInId);

			ResultSet resultSet = statement.executeQuery();
			// Only the first row returned is mapped.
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

	/**
	 * 数据拼装
	 * @param resultSet
	 * @return
	 * @throws SQLException
	 */
	BpmDefineDO setBpmDefineData(ResultSet resultSet) throws SQLException {
		BpmDefineDO result = new BpmDefineDO();
		result.setId(resultSet.getLong("ID"));
		result.setName(resultSet.getString("NAME"));
		result.setCode(resultSet.getString("CODE"));
		result.setDomain(resultSet.getString("DOMAIN"));
		result.setBpmType(resultSet.getString("BPM_TYPE"));
		result.setContent(resultSet.getBytes("CONTENT"));
		result.setVersion(resultSet.getInt("VERSION"));
		result.setStatus(resultSet.getInt("STATUS"));
		result.setGmtCreate(resultSet.getTimestamp("GMT_CREATE"));
		result.setGmtModified(resultSet.getTimestamp("GMT_MODIFIED"));
		result.setCreateNick(resultSet.getString("CREATE_NICK"));
		result.setModifiedNick(resultSet.getString("MODIFIED_NICK"));
		result.setDescription(resultSet.getString("DESCRIPTION"));
		result.setOwnSign(resultSet.getString("OWN_SIGN"));
		result.setStartTime(resultSet.getTimestamp("START_TIME"));
		result.setEndTime(resultSet.getTimestamp("END_TIME"));
		return result;
	}

	/**
	 * Selects a row with STATUS 1 whose time window contains nowTime. START_TIME is inclusive and
	 * END_TIME is exclusive: with a start of 10:00 and an end of 12:00, a nowTime of 10:00 matches
	 * but 12:00 does not. nowTime must not be null, because getTime is called on it. There is no
	 * ORDER BY, so if several rows match, the database decides which one comes first.
	 */
	@Override
	public BpmDefineDO getBpmDefineInstance(String processCode, String runEnv, Date nowTime)
			throws Exception {
		BpmDefineDO result = null;

		Connection conn = null;
		try {
			conn = this.getConnection();

			String sql = "SELECT * "
					+ " from " +BpmDefineConfig.transferTableName("BPM_DEFINE")
					+ " where CODE = ? and OWN_SIGN = ? and STATUS = 1 and START_TIME <= ? and END_TIME > ?";

			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, processCode);
			statement.setString(2, runEnv);
			statement.setTimestamp(3, new Timestamp(nowTime.getTime()));
			statement.setTimestamp(4, new Timestamp(nowTime.getTime()));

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

	/**
	 * The ID comes from defineDO and is returned as is; the database does not generate it.
	 * GMT_CREATE and GMT_MODIFIED take the database's current-time expression. startTime and
	 * endTime must not be null, because getTime is called on each of them.
	 */
	@Override
	public long deployBpmDefine(BpmDefineDO defineDO) throws Exception {
		ParamChecker.notNull(defineDO, "defineDO不能为空");
		ParamChecker.notNull(defineDO.getCode(), "tbbpm code不能为空");

		Connection conn = null;

		try {
			conn = this.getConnection();
			String dbType = BpmDefineConfig.getDataBaseType(conn);
			String insertSql = "insert into "+BpmDefineConfig.transferTableName("BPM_DEFINE")+"(ID,NAME,CODE,CONTENT,VERSION,DESCRIPTION,CREATE_NICK,MODIFIED_NICK,STATUS,"
					+"OWN_SIGN,GMT_CREATE,GMT_MODIFIED,START_TIME,END_TIME,BPM_TYPE,DOMAIN) "
					+"values(?,?,?,?,?,?,?,?,?,?,"+BpmDefineConfig.getDataBaseSysdateString(conn)+","+BpmDefineConfig.getDataBaseSysdateString(conn)+",?,?,?,?)";
			PreparedStatement insertStatement = conn
					.prepareStatement(insertSql);
			insertStatement.setLong(1, defineDO.getId());
			insertStatement.setString(2, defineDO.getName());
			insertStatement.setString(3, defineDO.getCode());
			// The database type is compared without regard to case, so "Oracle" and "ORACLE" both
			// take the Oracle branch.
			if (dbType.equalsIgnoreCase("oracle")) {
				insertStatement.setBlob(4, BLOB.getEmptyBLOB());
			}else if (dbType.equalsIgnoreCase("mysql")) {
				// getBytes uses the platform's default charset, and prepareBlob does the same on
				// the Oracle path.
				insertStatement.setBlob(4, new SerialBlob(defineDO.getContentStr().getBytes()));
			}
			insertStatement.setLong(5, defineDO.getVersion());
			insertStatement.setString(6, defineDO.getDescription());
			insertStatement.setString(7, defineDO.getCreateNick());
			insertStatement.setString(8, defineDO.getModifiedNick());
			insertStatement.setLong(9, defineDO.getStatus());
			insertStatement.setString(10, defineDO.getOwnSign());
			insertStatement.setTimestamp(11, new Timestamp(defineDO
					.getStartTime().getTime()));
			insertStatement.setTimestamp(12, new Timestamp(defineDO.getEndTime()
					.getTime()));
			insertStatement.setString(13, defineDO.getBpmType());
			insertStatement.setString(14, defineDO.getDomain());
			insertStatement.executeUpdate();
			insertStatement.close();
			// On Oracle, the BLOB locator of the row just inserted is selected on the same
			// connection, filled with the XML, and then written back into CONTENT by a separate
			// update.
			if(dbType.equalsIgnoreCase("oracle")){
			BLOB blob = null;

			String sql = "SELECT CONTENT "
					+ " from " +BpmDefineConfig.transferTableName("BPM_DEFINE")+ " WHERE ID= ?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setLong(1, defineDO.getId());
			ResultSet queryResult = statement.executeQuery();
			if (queryResult.next()) {
				blob = (BLOB) queryResult.getBlob("CONTENT");
				prepareBlob(blob, defineDO.getContentStr());
			}

			String sqlQueue = " update " +BpmDefineConfig.transferTableName("BPM_DEFINE")
					+" set CONTENT = ? WHERE ID = ?";

			PreparedStatement stmtQueue = conn.prepareStatement(sqlQueue);
			stmtQueue.setBlob(1, blob);
			stmtQueue.setLong(2, defineDO.getId());
			stmtQueue.executeUpdate();

			stmtQueue.close();		
			}
			// commit runs only after the insert and, on Oracle, the blob fill and update, so all
			// of them are committed together.
			commit(conn);
		} finally {
			if (conn != null) {
				closeConnection(conn);
			}
		}
		
		return defineDO.getId();
	}

	/**
	 * Opens the BLOB's binary stream at position 0 and writes the XML bytes. close flushes the
	 * buffer into the BLOB, so it must run before the blob is bound to an update.
	 */
	private void prepareBlob(BLOB blob, String xmlContent) throws Exception {
		BufferedOutputStream bos = new BufferedOutputStream(blob.setBinaryStream(0L)); 
		bos.write(xmlContent.getBytes()); 
		bos.close();
	}

	/**
	 * Sets STATUS, MODIFIED_NICK and END_TIME, and sets GMT_MODIFIED to the database time. endTime
	 * must not be null. Any Throwable rolls back and is rethrown as an Exception whose cause is
	 * the original error.
	 */
	@Override
	public void updateBpmDefine(long defineId, String modifiedNick,
			long status, Date endTime) throws Exception {

		Connection conn = null;
		try {
			conn = this.getConnection();

			String sqlQueue = " update "
					+BpmDefineConfig.transferTableName("BPM_DEFINE")
					+ " set STATUS = ?, MODIFIED_NICK = ?,END_TIME = ?, GMT_MODIFIED = "+BpmDefineConfig.getDataBaseSysdateString(conn)
					+ " WHERE ID = ?";

			PreparedStatement stmtQueue = conn.prepareStatement(sqlQueue);
			stmtQueue.setLong(1, status);
			stmtQueue.setString(2, modifiedNick);
			stmtQueue.setTimestamp(3, new Timestamp(endTime.getTime()));
			stmtQueue.setLong(4, defineId);
			stmtQueue.executeUpdate();

			stmtQueue.close();
			
			this.commit(conn);
		} catch (Throwable e) {
			if (conn != null) {
				this.rollback(conn);
			}
			throw new Exception(e);
		} finally {
			if (conn != null) {
				this.closeConnection(conn);
			}
		}
		
	}

	/**
	 * Serializes bpmDefine to XML with BpmDefineFactory.x, then replaces CONTENT, MODIFIED_NICK
	 * and GMT_MODIFIED for the row with this id. Rollback and wrapping work as in updateBpmDefine.
	 */
	@Override
	public void reDeployBpmDefine(long id, BpmDefine bpmDefine, String creator,String reason)
			throws Exception {
		Connection conn = null;
		try {
			conn = this.getConnection();
			String dbType = BpmDefineConfig.getDataBaseType(conn);
			String context = BpmDefineFactory.x.toXML(bpmDefine);
					String sqlQueue = " update "
						+BpmDefineConfig.transferTableName("BPM_DEFINE")
						+ " set CONTENT = ? ,MODIFIED_NICK = ?, GMT_MODIFIED = "+BpmDefineConfig.getDataBaseSysdateString(conn)
						+ " WHERE ID = ?";
					PreparedStatement stmtQueue = conn.prepareStatement(sqlQueue);
					// On Oracle, CONTENT is first set to an empty BLOB and only then selected. The
					// stream therefore writes into empty content rather than over the previous
					// document's bytes. The filled locator is then bound as parameter 1 of the
					// main update.
					if(dbType.equalsIgnoreCase("oracle")){
					String sqlUpdate = " update "
							+BpmDefineConfig.transferTableName("BPM_DEFINE")
							+ " set CONTENT = ? WHERE ID = ?";
						PreparedStatement stmtUpdate = conn.prepareStatement(sqlUpdate);
						stmtUpdate.setBlob(1, BLOB.getEmptyBLOB());
						stmtUpdate.setLong(2, id);
						stmtUpdate.executeUpdate();
						BLOB blob = null;
						String sql = "SELECT CONTENT "
								+ " from " +BpmDefineConfig.transferTableName("BPM_DEFINE")+ " WHERE ID= ?";
							PreparedStatement statement = conn.prepareStatement(sql);
							statement.setLong(1, id);
							ResultSet queryResult = statement.executeQuery();
							if (queryResult.next()) {
								blob = (BLOB) queryResult.getBlob("CONTENT");
								prepareBlob(blob, context);
							}
						stmtQueue.setBlob(1, blob);
					}
					else if (dbType.equalsIgnoreCase("mysql")) {
						stmtQueue.setBlob(1,new SerialBlob(context.getBytes()));
					}			
					stmtQueue.setString(2, creator);
					stmtQueue.setLong(3, id);
					stmtQueue.executeUpdate();
					stmtQueue.close();	
		             this.commit(conn);
		} catch (Throwable e) {
			if (conn != null) {
				this.rollback(conn);
			}
			throw new Exception(e);
		} finally {
			if (conn != null) {
				this.closeConnection(conn);
			}
		}
	}
	
	/**
	 * STATUS is set to the literal 0. After that, the row no longer matches getBpmDefineInstance
	 * by code, which requires STATUS 1. For example, archiving id 42 hides it from lookups by
	 * code, but getBpmDefineInstance(42) by id still returns it.
	 */
	@Override
	public void archiveBpmDefine(long defineId, String creator) throws Exception {

		Connection conn = null;
		try {
			conn = this.getConnection();

			String sqlQueue = " update "
					+ BpmDefineConfig.transferTableName("BPM_DEFINE")
					+ " set MODIFIED_NICK = ?, STATUS = "
					+ 0      
					+ ", GMT_MODIFIED = " +BpmDefineConfig.getDataBaseSysdateString(conn)  
					+ " WHERE ID = ?";

			PreparedStatement stmtQueue = conn.prepareStatement(sqlQueue);
			stmtQueue.setString(1, creator);
			stmtQueue.setLong(2, defineId);
			stmtQueue.executeUpdate();

			stmtQueue.close();
			
			this.commit(conn);
		} catch (Throwable e) {
			if (conn != null) {
				this.rollback(conn);
			}
			throw new Exception(e);
		} finally {
			if (conn != null) {
				this.closeConnection(conn);
			}
		}
		
	}
	
	
	
	/**
	 * Rejects only a null row, by throwing BpmDefineNotFindException. Any other value passes,
	 * including one with empty content.
	 */
	public static void checkBpmDefine(BpmDefineDO defineDO) {
		if(defineDO == null) {
			throw new BpmDefineNotFindException("找不到流程定义");
		}
	}
	
}
