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
 * Wraps one Double. The numeric getters narrow or widen it, and getBoolean is true when its
 * integer part is non-zero.
 */
public class DoubleData extends DataConvert<Double> {

    private Double value;

    @Override
    public void value(Object value, String format) {
        this.value = (Double) value;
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
    public Double get(ResultSet rs,String columnName) throws SQLException {
        // getDouble gives 0 for SQL NULL; wasNull tells the two apart.
        double v = rs.getDouble(columnName);
        return rs.wasNull() ? null : v;
    }

    @Override
    public Double get(ResultSet rs,int columnIndex) throws SQLException {
        double v = rs.getDouble(columnIndex);
        return rs.wasNull() ? null : v;
    }

    @Override
    public void set(PreparedStatement stmt,int index,Double value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value.
        stmt.setObject(index,value,Types.DOUBLE);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return Double.valueOf(value);
    }


}
