/*
 * Adapts a JDBC Clob column. get reads it from a ResultSet and set binds one; value stores the
 * Clob that getString, getAsciiStream and getClob then read. The remaining getters return fixed
 * answers without touching it. getAsciiStream declares no checked exception, so its read failures
 * leave as the unchecked SysException.
 */
package com.github.obmemex.jdbc.data.impl;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.jdbc.data.DataConvert;
import com.github.obmemex.jdbc.util.ColumnUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Wraps one Clob. getString reads its text through ColumnUtil.clobToString and getAsciiStream
 * gives its content; failures while reading are rethrown as SysException.
 */
public class ClobData extends DataConvert<Clob> {

    /**
     * Set by value(); the reading getters dereference it, so value must be called before them.
     */
    private Clob value;

    @Override
    public void value(Object value, String format) {
        this.value = (Clob) value;
    }

    @Override
    public String getString() throws SQLException {
        try {
            // The IOException from the helper is wrapped because getString declares only
            // SQLException.
            return ColumnUtil.clobToString(value);
        } catch (IOException e) {
            throw new SysException(e);
        }
    }

    @Override
    public boolean getBoolean(){
        // Fixed answers (false, zero, an empty byte array or null); there is no numeric or date
        // reading of the text.
        return false;
    }

    @Override
    public byte getByte(){
        return 0;
    }

    @Override
    public short getShort(){
        return 0;
    }

    @Override
    public int getInt(){
        return 0;
    }

    @Override
    public long getLong(){
        return 0;
    }

    @Override
    public float getFloat(){
        return 0;
    }

    @Override
    public double getDouble(){
        return 0;
    }

    @Override
    public BigDecimal getBigDecimal(){
        return null;
    }

    @Override
    public byte[] getBytes(){
        return new byte[0];
    }

    @Override
    public Date getDate(){
        return null;
    }

    @Override
    public Time getTime(){
        return null;
    }

    @Override
    public Timestamp getTimestamp(){
        return null;
    }

    @Override
    public InputStream getAsciiStream(){
        // Only the ASCII stream is offered; getUnicodeStream below gives null, so full character
        // content comes through getString.
        try {
            return value.getAsciiStream();
        } catch (SQLException e) {
            throw new SysException(e);
        }
    }

    @Override
    public InputStream getUnicodeStream() {
        return null;
    }

    @Override
    public InputStream getBinaryStream() {
        return null;
    }

    @Override
    public Clob getClob() {
        // Returns the stored Clob object itself.
        return value;
    }

    @Override
    public Clob get(ResultSet rs,String columnName) throws SQLException {
        // Gives null for SQL NULL, per the JDBC contract.
        return rs.getClob(columnName);
    }

    @Override
    public Clob get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getClob(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,Clob value) throws SQLException {
        // Binds the given Clob as it is.
        stmt.setClob(index,value);
    }


}
