/*
 * Wraps a JDBC CallableStatement so stored-procedure calls go through the TB connection and
 * prepared-statement layer that this class extends. Every CallableStatement-specific method here
 * casts the inherited m_statement to CallableStatement and forwards the call unchanged, returning
 * the driver's value and letting any SQLException propagate as is. None of these overrides adds
 * state, logging or conversion, and the execute methods are not overridden here, so running the
 * statement goes through the superclass. Callers follow the usual JDBC order: set IN values and
 * register OUT parameters, execute, then read OUT values with the getters and wasNull.
 */
package com.taobao.pamirs.transaction;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Declares no fields of its own and depends on the inherited m_statement holding a
 * CallableStatement, because each override casts it and that cast throws ClassCastException for
 * any other statement type.
 */
public class TBCallableStatement extends TBPreparedStatement implements CallableStatement {

  /**
   * Takes the owning connection, the driver's CallableStatement, the SQL text and a query timeout,
   * checks none of them, and hands all four to the TBPreparedStatement constructor.
   */
  public TBCallableStatement(TBConnection conn, CallableStatement statement, String sql, int aQueryTimeOut)
      throws SQLException {
    // Passing the CallableStatement up, rather than a plain statement, is what lets the casts in
    // every method below succeed, provided the superclass keeps it as m_statement.
    super(conn, statement, sql, aQueryTimeOut);
  }

  /**
   * Per JDBC, an OUT parameter must be registered by its 1-based position before execution so the
   * driver knows which SQL type to read back; each registerOutParameter overload only forwards
   * that registration.
   */
  @Override
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    ((CallableStatement) m_statement).registerOutParameter(parameterIndex, sqlType);
  }

  /**
   * The scale matters for DECIMAL and NUMERIC OUT parameters and gives the digits kept after the
   * decimal point, so registering with scale 2 lets a value come back as 12.34.
   */
  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    ((CallableStatement) m_statement).registerOutParameter(parameterIndex, sqlType, scale);
  }

  @Override
  public boolean wasNull() throws SQLException {
    // Reports only on the most recent getter call made on the same underlying statement, so it
    // must follow directly after the getter it checks; all getters here forward to that one
    // object, so the driver's tracking stays correct.
    return ((CallableStatement) m_statement).wasNull();
  }

  @Override
  public String getString(int parameterIndex) throws SQLException {
    // Indexed getters read OUT values after execution, counting placeholders from 1; an index that
    // is out of range or was not registered as OUT makes the driver throw SQLException, which
    // passes through unchanged.
    return ((CallableStatement) m_statement).getString(parameterIndex);
  }

  @Override
  public boolean getBoolean(int parameterIndex) throws SQLException {
    // Primitive getters such as this return false or zero when the OUT value is SQL NULL, so
    // wasNull is the only way to tell a stored 0 from a NULL.
    return ((CallableStatement) m_statement).getBoolean(parameterIndex);
  }

  @Override
  public byte getByte(int parameterIndex) throws SQLException {
    // Narrowing to a byte or short is left entirely to the driver; this layer does no range check
    // of its own before returning.
    return ((CallableStatement) m_statement).getByte(parameterIndex);
  }

  @Override
  public short getShort(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getShort(parameterIndex);
  }

  @Override
  public int getInt(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getInt(parameterIndex);
  }

  @Override
  public long getLong(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getLong(parameterIndex);
  }

  @Override
  public float getFloat(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getFloat(parameterIndex);
  }

  @Override
  public double getDouble(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getDouble(parameterIndex);
  }

  @Override
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
    // Takes the scale from the caller, unlike the one-argument getBigDecimal further down, which
    // returns the value with whatever scale the driver reports.
    return ((CallableStatement) m_statement).getBigDecimal(parameterIndex, scale);
  }

  @Override
  public byte[] getBytes(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getBytes(parameterIndex);
  }

  @Override
  public Date getDate(int parameterIndex) throws SQLException {
    // Without a Calendar the driver builds the Date in the JVM default time zone, as JDBC defines;
    // use the Calendar overload when the stored value belongs to another zone.
    return ((CallableStatement) m_statement).getDate(parameterIndex);
  }

  @Override
  public Time getTime(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getTime(parameterIndex);
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getTimestamp(parameterIndex);
  }

  @Override
  public Object getObject(int parameterIndex) throws SQLException {
    // Returns the driver's Java mapping for the SQL type that was registered, with no conversion
    // here, so callers cast according to what they registered.
    return ((CallableStatement) m_statement).getObject(parameterIndex);
  }

  @Override
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getBigDecimal(parameterIndex);
  }

  @Override
  public Ref getRef(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getRef(parameterIndex);
  }

  @Override
  public Blob getBlob(int parameterIndex) throws SQLException {
    // Per JDBC, LOB objects like this Blob stay valid at least for the transaction in which they
    // were created, so read them before committing or closing.
    return ((CallableStatement) m_statement).getBlob(parameterIndex);
  }

  @Override
  public Clob getClob(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getClob(parameterIndex);
  }

  @Override
  public Array getArray(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getArray(parameterIndex);
  }

  @Override
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    // The Calendar is passed through so the driver builds the Date using that calendar's time
    // zone; with a UTC calendar, a stored midnight comes back as midnight UTC.
    return ((CallableStatement) m_statement).getDate(parameterIndex, cal);
  }

  @Override
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
    return ((CallableStatement) m_statement).getTime(parameterIndex, cal);
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
    return ((CallableStatement) m_statement).getTimestamp(parameterIndex, cal);
  }

  /**
   * The type name is needed for user-defined and REF OUT parameters, where the type code alone
   * does not say which SQL type to expect.
   */
  @Override
  public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
    ((CallableStatement) m_statement).registerOutParameter(paramIndex, sqlType, typeName);
  }

  /**
   * Named overloads identify parameters by the procedure's declared names instead of position;
   * whether named parameters work at all, and whether names and indexes may be mixed in one call,
   * depends on the driver.
   */
  @Override
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    ((CallableStatement) m_statement).registerOutParameter(parameterName, sqlType);
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    ((CallableStatement) m_statement).registerOutParameter(parameterName, sqlType, scale);
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    ((CallableStatement) m_statement).registerOutParameter(parameterName, sqlType, typeName);
  }

  @Override
  public URL getURL(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getURL(parameterIndex);
  }

  /**
   * Like every forwarded call, a feature the driver lacks surfaces as the driver's own
   * SQLException, for instance SQLFeatureNotSupportedException.
   */
  @Override
  public void setURL(String parameterName, URL val) throws SQLException {
    ((CallableStatement) m_statement).setURL(parameterName, val);
  }

  /**
   * A type code is required because the driver cannot infer a SQL type from a null value, for
   * example Types.VARCHAR for a string parameter.
   */
  @Override
  public void setNull(String parameterName, int sqlType) throws SQLException {
    ((CallableStatement) m_statement).setNull(parameterName, sqlType);
  }

  @Override
  public void setBoolean(String parameterName, boolean x) throws SQLException {
    ((CallableStatement) m_statement).setBoolean(parameterName, x);
  }

  @Override
  public void setByte(String parameterName, byte x) throws SQLException {
    ((CallableStatement) m_statement).setByte(parameterName, x);
  }

  @Override
  public void setShort(String parameterName, short x) throws SQLException {
    ((CallableStatement) m_statement).setShort(parameterName, x);
  }

  /**
   * Named setters supply IN values; for an INOUT parameter the same name must also be registered
   * as OUT before its result can be read back.
   */
  @Override
  public void setInt(String parameterName, int x) throws SQLException {
    ((CallableStatement) m_statement).setInt(parameterName, x);
  }

  @Override
  public void setLong(String parameterName, long x) throws SQLException {
    ((CallableStatement) m_statement).setLong(parameterName, x);
  }

  @Override
  public void setFloat(String parameterName, float x) throws SQLException {
    ((CallableStatement) m_statement).setFloat(parameterName, x);
  }

  @Override
  public void setDouble(String parameterName, double x) throws SQLException {
    ((CallableStatement) m_statement).setDouble(parameterName, x);
  }

  @Override
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
    ((CallableStatement) m_statement).setBigDecimal(parameterName, x);
  }

  @Override
  public void setString(String parameterName, String x) throws SQLException {
    ((CallableStatement) m_statement).setString(parameterName, x);
  }

  @Override
  public void setBytes(String parameterName, byte[] x) throws SQLException {
    ((CallableStatement) m_statement).setBytes(parameterName, x);
  }

  @Override
  public void setDate(String parameterName, Date x) throws SQLException {
    ((CallableStatement) m_statement).setDate(parameterName, x);
  }

  @Override
  public void setTime(String parameterName, Time x) throws SQLException {
    ((CallableStatement) m_statement).setTime(parameterName, x);
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    ((CallableStatement) m_statement).setTimestamp(parameterName, x);
  }

  /**
   * The driver reads from the stream as needed up to the given length, possibly not until
   * execution, so the caller must keep the stream open until then.
   */
  @Override
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    ((CallableStatement) m_statement).setAsciiStream(parameterName, x, length);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    ((CallableStatement) m_statement).setBinaryStream(parameterName, x, length);
  }

  /**
   * The driver converts x to the target SQL type before sending; scale gives the digits after the
   * decimal point for DECIMAL and NUMERIC and is ignored for other types.
   */
  @Override
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
    ((CallableStatement) m_statement).setObject(parameterName, x, targetSqlType, scale);
  }

  @Override
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    ((CallableStatement) m_statement).setObject(parameterName, x, targetSqlType);
  }

  /**
   * Without a target type the driver chooses the SQL type from the Java class of x, so the runtime
   * class of the argument decides what reaches the database.
   */
  @Override
  public void setObject(String parameterName, Object x) throws SQLException {
    ((CallableStatement) m_statement).setObject(parameterName, x);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
    ((CallableStatement) m_statement).setCharacterStream(parameterName, reader, length);
  }

  @Override
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    ((CallableStatement) m_statement).setDate(parameterName, x, cal);
  }

  @Override
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    ((CallableStatement) m_statement).setTime(parameterName, x, cal);
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    ((CallableStatement) m_statement).setTimestamp(parameterName, x, cal);
  }

  /**
   * The type name serves user-defined and REF parameters, whose NULL must still carry the exact
   * SQL type it stands for.
   */
  @Override
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
    ((CallableStatement) m_statement).setNull(parameterName, sqlType, typeName);
  }

  @Override
  public String getString(String parameterName) throws SQLException {
    // Named getters read OUT values by declared name and follow the same rules as the indexed
    // ones, including the NULL handling through wasNull.
    return ((CallableStatement) m_statement).getString(parameterName);
  }

  @Override
  public boolean getBoolean(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getBoolean(parameterName);
  }

  @Override
  public byte getByte(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getByte(parameterName);
  }

  @Override
  public short getShort(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getShort(parameterName);
  }

  @Override
  public int getInt(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getInt(parameterName);
  }

  @Override
  public long getLong(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getLong(parameterName);
  }

  @Override
  public float getFloat(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getFloat(parameterName);
  }

  @Override
  public double getDouble(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getDouble(parameterName);
  }

  @Override
  public byte[] getBytes(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getBytes(parameterName);
  }

  @Override
  public Date getDate(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getDate(parameterName);
  }

  @Override
  public Time getTime(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getTime(parameterName);
  }

  @Override
  public Timestamp getTimestamp(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getTimestamp(parameterName);
  }

  @Override
  public Object getObject(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getObject(parameterName);
  }

  @Override
  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    // Returns the value with the driver's own scale; the caller gets no rounding here.
    return ((CallableStatement) m_statement).getBigDecimal(parameterName);
  }

  @Override
  public Ref getRef(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getRef(parameterName);
  }

  @Override
  public Blob getBlob(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getBlob(parameterName);
  }

  @Override
  public Clob getClob(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getClob(parameterName);
  }

  @Override
  public Array getArray(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getArray(parameterName);
  }

  @Override
  public Date getDate(String parameterName, Calendar cal) throws SQLException {
    return ((CallableStatement) m_statement).getDate(parameterName, cal);
  }

  @Override
  public Time getTime(String parameterName, Calendar cal) throws SQLException {
    return ((CallableStatement) m_statement).getTime(parameterName, cal);
  }

  @Override
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
    return ((CallableStatement) m_statement).getTimestamp(parameterName, cal);
  }

  @Override
  public URL getURL(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getURL(parameterName);
  }

  @Override
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    // Returns the driver's Reader as is; nothing here buffers or copies the characters, so reading
    // or closing it acts directly on the driver's stream.
    return ((CallableStatement) m_statement).getCharacterStream(parameterIndex);
  }

  @Override
  public Reader getCharacterStream(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getCharacterStream(parameterName);
  }

  @Override
  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    // The N variants are for national character types such as NCHAR, NVARCHAR and LONGNVARCHAR,
    // which the driver decodes from the national character set.
    return ((CallableStatement) m_statement).getNCharacterStream(parameterIndex);
  }

  @Override
  public Reader getNCharacterStream(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getNCharacterStream(parameterName);
  }

  @Override
  public NClob getNClob(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getNClob(parameterIndex);
  }

  @Override
  public NClob getNClob(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getNClob(parameterName);
  }

  @Override
  public String getNString(int parameterIndex) throws SQLException {
    return ((CallableStatement) m_statement).getNString(parameterIndex);
  }

  @Override
  public String getNString(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getNString(parameterName);
  }

  @Override
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
    // The map supplies Java classes for user-defined SQL types and is used for this call in place
    // of the connection's own type map.
    return ((CallableStatement) m_statement).getObject(parameterIndex, map);
  }

  @Override
  public RowId getRowId(int parameterIndex) throws SQLException {
    // Returns the driver's RowId object, whose usable lifetime and portability are defined by the
    // driver and database, not by this wrapper.
    return ((CallableStatement) m_statement).getRowId(parameterIndex);
  }

  @Override
  public RowId getRowId(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getRowId(parameterName);
  }

  @Override
  public SQLXML getSQLXML(int parameterIndex) throws SQLException {
    // Returns the driver's SQLXML object for the OUT value, still unread; the caller extracts its
    // content through the SQLXML API.
    return ((CallableStatement) m_statement).getSQLXML(parameterIndex);
  }

  @Override
  public SQLXML getSQLXML(String parameterName) throws SQLException {
    return ((CallableStatement) m_statement).getSQLXML(parameterName);
  }

  /**
   * Setters without a length read until the end of the stream, so the caller need not know the
   * size beforehand.
   */
  @Override
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
    ((CallableStatement) m_statement).setAsciiStream(parameterName, x);
  }

  /**
   * The long length lets a stream exceed Integer.MAX_VALUE bytes, which the int-length overloads
   * above cannot express.
   */
  @Override
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
    ((CallableStatement) m_statement).setAsciiStream(parameterName, x, length);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
    ((CallableStatement) m_statement).setBinaryStream(parameterName, x);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
    ((CallableStatement) m_statement).setBinaryStream(parameterName, x, length);
  }

  @Override
  public void setBlob(String parameterName, Blob x) throws SQLException {
    ((CallableStatement) m_statement).setBlob(parameterName, x);
  }

  /**
   * Sending an InputStream through setBlob tells the driver the value is a BLOB rather than
   * LONGVARBINARY data.
   */
  @Override
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    ((CallableStatement) m_statement).setBlob(parameterName, inputStream);
  }

  /**
   * Per JDBC the length must match the bytes actually in the stream; a mismatch makes the driver
   * throw SQLException.
   */
  @Override
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
    ((CallableStatement) m_statement).setBlob(parameterName, inputStream, length);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
    ((CallableStatement) m_statement).setCharacterStream(parameterName, reader);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
    ((CallableStatement) m_statement).setCharacterStream(parameterName, reader, length);
  }

  @Override
  public void setClob(String parameterName, Clob x) throws SQLException {
    ((CallableStatement) m_statement).setClob(parameterName, x);
  }

  @Override
  public void setClob(String parameterName, Reader reader) throws SQLException {
    ((CallableStatement) m_statement).setClob(parameterName, reader);
  }

  @Override
  public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    ((CallableStatement) m_statement).setClob(parameterName, reader, length);
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
    ((CallableStatement) m_statement).setNCharacterStream(parameterName, value);
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
    ((CallableStatement) m_statement).setNCharacterStream(parameterName, value, length);
  }

  /**
   * Accepts an NClob already created through the driver, and passes that object straight through.
   */
  @Override
  public void setNClob(String parameterName, NClob value) throws SQLException {
    ((CallableStatement) m_statement).setNClob(parameterName, value);
  }

  @Override
  public void setNClob(String parameterName, Reader reader) throws SQLException {
    ((CallableStatement) m_statement).setNClob(parameterName, reader);
  }

  @Override
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    ((CallableStatement) m_statement).setNClob(parameterName, reader, length);
  }

  @Override
  public void setNString(String parameterName, String value) throws SQLException {
    ((CallableStatement) m_statement).setNString(parameterName, value);
  }

  @Override
  public void setRowId(String parameterName, RowId x) throws SQLException {
    ((CallableStatement) m_statement).setRowId(parameterName, x);
  }

  @Override
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
    ((CallableStatement) m_statement).setSQLXML(parameterName, xmlObject);
  }

  @Override
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
    return ((CallableStatement) m_statement).getObject(parameterName, map);
  }

  @Override
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
    // Asks the driver to convert the OUT value to the given class; getObject(1, Long.class) yields
    // a Long, or null for SQL NULL, and an unsupported class throws SQLException.
    return ((CallableStatement) m_statement).getObject(parameterIndex, type);
  }

  @Override
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
    // The named form of the typed getObject, with the same conversion and NULL behaviour as the
    // indexed form above.
    return ((CallableStatement) m_statement).getObject(parameterName, type);
  }
}
