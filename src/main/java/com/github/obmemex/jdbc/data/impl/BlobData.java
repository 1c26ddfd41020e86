/*
 * Adapts a JDBC Blob column to the DataConvert getters. get reads a Blob from a ResultSet and set
 * binds one; value stores the Blob that getString, getBytes, getBinaryStream and getBlob then
 * read. The remaining getters return fixed answers without touching it. getBytes and
 * getBinaryStream declare no checked exception, so SysException must be unchecked, and read
 * failures leave those getters as that exception.
 */
package com.github.obmemex.jdbc.data.impl;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.jdbc.data.DataConvert;
import com.github.obmemex.jdbc.util.ColumnUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Wraps one Blob. getString reads it as text through ColumnUtil.blobToString, and getBytes and
 * getBinaryStream give its content; failures while reading are rethrown as SysException.
 */
public class BlobData extends DataConvert<Blob> {

    /**
     * Set by value(); every reading getter dereferences it, so value must be called first.
     */
    private Blob value;

    @Override
    public void value(Object value, String format) {
        this.value = (Blob) value;
    }

    @Override
    public String getString() throws SQLException {
        try {
            // The IOException is wrapped because getString declares only SQLException.
            return ColumnUtil.blobToString(value);
        } catch (IOException e) {
            throw new SysException(e);
        }
    }

    @Override
    public boolean getBoolean(){
        // Fixed answers: false, zero, null or an empty array; none of these touches the Blob.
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
        // Blob.getBytes takes an int length, hence the cast from the long length(); a 10-byte
        // Blob, for example, reads positions 1 to 10.
        try {
            // Blob positions start at 1.
            return value.getBytes(1,(int) value.length());
        } catch (SQLException e) {
            throw new SysException(e);
        }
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
        return null;
    }

    @Override
    public InputStream getUnicodeStream() {
        return null;
    }

    @Override
    public InputStream getBinaryStream() {
        // Wrapped the same way as in getBytes, because this signature declares no checked
        // exception.
        try {
            return value.getBinaryStream();
        } catch (SQLException e) {
            throw new SysException(e);
        }
    }

    @Override
    public Blob getBlob() {
        // Returns the stored Blob object itself.
        return value;
    }

    @Override
    public Blob get(ResultSet rs,String columnName) throws SQLException {
        // Gives null for SQL NULL, per the JDBC contract.
        return rs.getBlob(columnName);
    }

    @Override
    public Blob get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getBlob(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,Blob value) throws SQLException {
        stmt.setBlob(index,value);
    }


}
