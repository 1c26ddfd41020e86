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
 * Wraps one BigDecimal. getString gives its plain form without an exponent, and the numeric
 * getters narrow it, dropping any fraction for the integral types.
 */
public class BigDecimalData extends DataConvert<BigDecimal> {

    private BigDecimal value;

    @Override
    public void value(Object value, String format) {
        this.value = (BigDecimal) value;
    }

    @Override
    public String getString(){
        return value.toPlainString();
    }

    @Override
    public boolean getBoolean(){
        return value.signum() != 0;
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
        return value;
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
    public BigDecimal get(ResultSet rs,String columnName) throws SQLException {
        return rs.getBigDecimal(columnName);
    }

    @Override
    public BigDecimal get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getBigDecimal(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,BigDecimal value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value.
        stmt.setObject(index,value,Types.DECIMAL);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return new BigDecimal(value);
    }


}
