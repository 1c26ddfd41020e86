/*
 * Adapts a JDBC Array column to the DataConvert getters. get reads the column from a ResultSet and
 * set binds an Array to a statement; value stores an Array for getString and getArray to read. The
 * other getters return fixed answers and never look at the stored array, so only getString and
 * getArray need value to have been called first.
 */
package com.github.obmemex.jdbc.data.impl;

import com.github.obmemex.jdbc.data.DataConvert;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * Wraps one java.sql.Array. getArray gives its elements and getString lists them; the other
 * getters have no meaning for an array.
 */
public class ArrayData extends DataConvert<Array> {

    /**
     * Set only by value(); getArray calls through it, so it must be non-null when getString or
     * getArray runs.
     */
    private Array value;

    @Override
    public void value(Object value, String format) {
        this.value = (Array) value;
    }

    @Override
    public String getString() throws SQLException {
        // Arrays.toString is not deep, so a nested array element prints as its identity text
        // rather than as its contents.
        return Arrays.toString(getArray());
    }

    @Override
    public boolean getBoolean(){
        // Fixed answers for a non-scalar value (false, zero, an empty byte array or null); none of
        // them reads the array.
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
        return null;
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
    public Object[] getArray() throws SQLException {
        // Assumes the driver returns an array of objects, not of primitives.
        return (Object[]) value.getArray();
    }

    @Override
    public Array get(ResultSet rs,String columnName) throws SQLException {
        // Gives null for SQL NULL, per the JDBC contract.
        return rs.getArray(columnName);
    }

    @Override
    public Array get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getArray(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,Array value) throws SQLException {
        // Binds the given Array as it is; the stored value is not used here.
        stmt.setArray(index,value);
    }


}
