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
 * Wraps one Float. The numeric getters narrow or widen it, and getBoolean is true when its
 * integer part is non-zero.
 */
public class FloatData extends DataConvert<Float> {

    private Float value;

    @Override
    public void value(Object value, String format) {
        this.value = (Float) value;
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
    public Float get(ResultSet rs,String columnName) throws SQLException {
        // getFloat gives 0 for SQL NULL; wasNull tells the two apart.
        float v = rs.getFloat(columnName);
        return rs.wasNull() ? null : v;
    }

    @Override
    public Float get(ResultSet rs,int columnIndex) throws SQLException {
        float v = rs.getFloat(columnIndex);
        return rs.wasNull() ? null : v;
    }

    @Override
    public void set(PreparedStatement stmt,int index,Float value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value. A Java float is SQL REAL;
        // SQL FLOAT is double precision.
        stmt.setObject(index,value,Types.REAL);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return Float.valueOf(value);
    }


}
