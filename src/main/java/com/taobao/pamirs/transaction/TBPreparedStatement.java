/*
 * Lets a statement the driver has already prepared be handed out as the TB statement type, with
 * the driver object kept in TBStatement's m_statement. Callers bind parameters by 1-based index
 * and then call one of the execute methods; bound values stay in place until they are replaced or
 * clearParameters runs. The wrapper keeps no state of its own, so all the ordering rules, type
 * conversions and failures are the driver's.
 */
package com.taobao.pamirs.transaction;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Adapts a driver PreparedStatement to the TB statement type. Each method here forwards its
 * arguments unchanged to m_statement, cast to PreparedStatement, and returns the driver's result
 * or SQLException as is; the Statement methods come from TBStatement.
 */
public class TBPreparedStatement extends TBStatement implements PreparedStatement {

  /**
   * Every cast in this class relies on m_statement being the PreparedStatement passed here. The
   * aQueryTimeOut value goes on to TBStatement unchanged.
   */
  public TBPreparedStatement(TBConnection conn, PreparedStatement statement, String sql, int aQueryTimeOut)
      throws SQLException {
    // sql is the statement's text, already prepared by the driver; nothing here needs it again.
    super(conn, statement, aQueryTimeOut);
  }

  /**
   * The ResultSet is the driver's own and is not wrapped, so closing it or walking it involves no
   * TB code.
   */
  @Override
  public ResultSet executeQuery() throws SQLException {
    return ((PreparedStatement) m_statement).executeQuery();
  }

  /**
   * Returns the driver's count of affected rows, or 0 for statements that return nothing.
   */
  @Override
  public int executeUpdate() throws SQLException {
    return ((PreparedStatement) m_statement).executeUpdate();
  }

  /**
   * sqlType is a java.sql.Types constant naming the column type the null is bound as.
   */
  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    ((PreparedStatement) m_statement).setNull(parameterIndex, sqlType);
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    ((PreparedStatement) m_statement).setBoolean(parameterIndex, x);
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException {
    ((PreparedStatement) m_statement).setByte(parameterIndex, x);
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException {
    ((PreparedStatement) m_statement).setShort(parameterIndex, x);
  }

  /**
   * The primitive setters take the value directly; to bind SQL NULL to such a parameter, use
   * setNull instead.
   */
  @Override
  public void setInt(int parameterIndex, int x) throws SQLException {
    ((PreparedStatement) m_statement).setInt(parameterIndex, x);
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException {
    ((PreparedStatement) m_statement).setLong(parameterIndex, x);
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException {
    ((PreparedStatement) m_statement).setFloat(parameterIndex, x);
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException {
    ((PreparedStatement) m_statement).setDouble(parameterIndex, x);
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    ((PreparedStatement) m_statement).setBigDecimal(parameterIndex, x);
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    ((PreparedStatement) m_statement).setString(parameterIndex, x);
  }

  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    ((PreparedStatement) m_statement).setBytes(parameterIndex, x);
  }

  /**
   * Without a Calendar, the driver builds the value in the JVM's default time zone; the overloads
   * further down that take a Calendar use the Calendar's zone instead.
   */
  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    ((PreparedStatement) m_statement).setDate(parameterIndex, x);
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException {
    ((PreparedStatement) m_statement).setTime(parameterIndex, x);
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    ((PreparedStatement) m_statement).setTimestamp(parameterIndex, x);
  }

  /**
   * In this int-length form, length is a count of bytes to read from x; the long-length overloads
   * further down do the same job with a wider range.
   */
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    ((PreparedStatement) m_statement).setAsciiStream(parameterIndex, x, length);
  }

  /**
   * setUnicodeStream is deprecated in JDBC and may be unsupported by a driver, which then throws
   * SQLException.
   */
  @Override
  @Deprecated
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    ((PreparedStatement) m_statement).setUnicodeStream(parameterIndex, x, length);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    ((PreparedStatement) m_statement).setBinaryStream(parameterIndex, x, length);
  }

  /**
   * Drops every bound value at once, so the statement can be reused without old values carrying
   * over.
   */
  @Override
  public void clearParameters() throws SQLException {
    ((PreparedStatement) m_statement).clearParameters();
  }

  /**
   * The driver converts x to the type named by the java.sql.Types constant before sending it.
   */
  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    ((PreparedStatement) m_statement).setObject(parameterIndex, x, targetSqlType);
  }

  /**
   * With no target type, the driver picks the SQL type from x's Java class.
   */
  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    ((PreparedStatement) m_statement).setObject(parameterIndex, x);
  }

  /**
   * Returns true when the first result is a ResultSet, and false when it is an update count or
   * there is no result; the results themselves are read through the inherited Statement methods.
   */
  @Override
  public boolean execute() throws SQLException {
    return ((PreparedStatement) m_statement).execute();
  }

  /**
   * Adds the currently bound values as one entry of a batch; the batch is then run by the
   * inherited executeBatch.
   */
  @Override
  public void addBatch() throws SQLException {
    ((PreparedStatement) m_statement).addBatch();
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    ((PreparedStatement) m_statement).setCharacterStream(parameterIndex, reader, length);
  }

  @Override
  public void setRef(int parameterIndex, Ref x) throws SQLException {
    ((PreparedStatement) m_statement).setRef(parameterIndex, x);
  }

  @Override
  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    ((PreparedStatement) m_statement).setBlob(parameterIndex, x);
  }

  @Override
  public void setClob(int parameterIndex, Clob x) throws SQLException {
    ((PreparedStatement) m_statement).setClob(parameterIndex, x);
  }

  @Override
  public void setArray(int parameterIndex, Array x) throws SQLException {
    ((PreparedStatement) m_statement).setArray(parameterIndex, x);
  }

  /**
   * A driver may return null here when it cannot describe the columns before the statement runs.
   */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    return ((PreparedStatement) m_statement).getMetaData();
  }

  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    ((PreparedStatement) m_statement).setDate(parameterIndex, x, cal);
  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    ((PreparedStatement) m_statement).setTime(parameterIndex, x, cal);
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    ((PreparedStatement) m_statement).setTimestamp(parameterIndex, x, cal);
  }

  /**
   * typeName is the fully qualified SQL type name, which JDBC uses for user-defined and REF
   * parameters.
   */
  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    ((PreparedStatement) m_statement).setNull(parameterIndex, sqlType, typeName);
  }

  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException {
    ((PreparedStatement) m_statement).setURL(parameterIndex, x);
  }

  /**
   * Describes the parameters' number and types as the driver reports them.
   */
  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    return ((PreparedStatement) m_statement).getParameterMetaData();
  }

  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    ((PreparedStatement) m_statement).setRowId(parameterIndex, x);
  }

  @Override
  public void setNString(int parameterIndex, String value) throws SQLException {
    ((PreparedStatement) m_statement).setNString(parameterIndex, value);
  }

  /**
   * For the character-stream setters, length counts characters rather than bytes.
   */
  @Override
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
    ((PreparedStatement) m_statement).setNCharacterStream(parameterIndex, value, length);
  }

  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    ((PreparedStatement) m_statement).setNClob(parameterIndex, value);
  }

  @Override
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    ((PreparedStatement) m_statement).setClob(parameterIndex, reader, length);
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    ((PreparedStatement) m_statement).setBlob(parameterIndex, inputStream, length);
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    ((PreparedStatement) m_statement).setNClob(parameterIndex, reader, length);
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    ((PreparedStatement) m_statement).setSQLXML(parameterIndex, xmlObject);
  }

  /**
   * For DECIMAL and NUMERIC targets, scaleOrLength is the number of digits after the decimal
   * point; for stream and reader values it is the length of the data.
   */
  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    ((PreparedStatement) m_statement).setObject(parameterIndex, x, targetSqlType, scaleOrLength);
  }

  /**
   * This and the next two methods are the long-length forms of the int-length stream setters
   * above.
   */
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    ((PreparedStatement) m_statement).setAsciiStream(parameterIndex, x, length);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    ((PreparedStatement) m_statement).setBinaryStream(parameterIndex, x, length);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    ((PreparedStatement) m_statement).setCharacterStream(parameterIndex, reader, length);
  }

  /**
   * The setters without a length make the driver read the stream or reader until it ends.
   */
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    ((PreparedStatement) m_statement).setAsciiStream(parameterIndex, x);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    ((PreparedStatement) m_statement).setBinaryStream(parameterIndex, x);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    ((PreparedStatement) m_statement).setCharacterStream(parameterIndex, reader);
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    ((PreparedStatement) m_statement).setNCharacterStream(parameterIndex, value);
  }

  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    ((PreparedStatement) m_statement).setClob(parameterIndex, reader);
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    ((PreparedStatement) m_statement).setBlob(parameterIndex, inputStream);
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    ((PreparedStatement) m_statement).setNClob(parameterIndex, reader);
  }

  /**
   * These two overloads name the target type with an SQLType object instead of an int from
   * java.sql.Types.
   */
  @Override
  public void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
    ((PreparedStatement) m_statement).setObject(parameterIndex, x, targetSqlType, scaleOrLength);
  }

  @Override
  public void setObject(int parameterIndex, Object x, SQLType targetSqlType) throws SQLException {
    ((PreparedStatement) m_statement).setObject(parameterIndex, x, targetSqlType);
  }

  /**
   * Same as executeUpdate, but the count is a long, so it can report more than Integer.MAX_VALUE
   * rows.
   */
  @Override
  public long executeLargeUpdate() throws SQLException {
    return ((PreparedStatement) m_statement).executeLargeUpdate();
  }
}
