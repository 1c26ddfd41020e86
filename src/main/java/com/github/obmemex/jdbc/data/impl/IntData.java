package com.github.obmemex.jdbc.data.impl;

import com.github.obmemex.jdbc.data.DataConvert;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Wraps one Integer. The numeric getters narrow or widen it, and getBoolean is true for any
 * non-zero value.
 */
public class IntData extends DataConvert<Integer> {

    private Integer value;

    @Override
    public void value(Object value, String format) {
        this.value = (Integer) value;
    }

    @Override
    public String getString(){
        return String.valueOf(value);
    }

    @Override
    public boolean getBoolean(){
        return value.intValue() != 0;
    }

    @Override
    public byte getByte(){
        return value.byteValue();
    }

    @Override
    public short getShort(){
        return value.shortValue();
    }

    @Override
    public int getInt(){
        return value.intValue();
    }

    @Override
    public long getLong(){
        return value.longValue();
    }

    @Override
    public float getFloat(){
        return value.floatValue();
    }

    @Override
    public double getDouble(){
        return value.doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(){
        return new BigDecimal(value.toString());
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
    public Integer get(ResultSet rs,String columnName) throws SQLException {
        // getInt gives 0 for SQL NULL; wasNull tells the two apart.
        int v = rs.getInt(columnName);
        return rs.wasNull() ? null : v;
    }

    @Override
    public Integer get(ResultSet rs,int columnIndex) throws SQLException {
        int v = rs.getInt(columnIndex);
        return rs.wasNull() ? null : v;
    }

    @Override
    public void set(PreparedStatement stmt,int index,Integer value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value.
        stmt.setObject(index,value,Types.INTEGER);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return Integer.valueOf(value);
    }


}
