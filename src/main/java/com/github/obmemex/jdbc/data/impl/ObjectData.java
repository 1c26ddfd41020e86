/*
 * Adapts a column of any type. get reads it with getObject, set binds it with setObject and leaves
 * the SQL type to the driver, and value stores the raw object. The boolean, numeric and BigDecimal
 * getters all convert through getString, so the object's text decides their answers.
 */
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

/**
 * Wraps any Object. The boolean and numeric getters work on its String.valueOf text, and
 * getDate, getTime and getTimestamp give it back only when it already is of that class.
 */
public class ObjectData extends DataConvert<Object> {

    private Object value;

    @Override
    public void value(Object value, String format) {
        this.value = value;
    }

    @Override
    public String getString(){
        // Null becomes "null", which makes the numeric getters throw NumberFormatException and
        // getBoolean give false.
        return String.valueOf(value);
    }

    @Override
    public boolean getBoolean(){
        String text = getString();
        // Uses the same rule as BooleanData.valueOf: an Integer 1 gives true, while 2 gives false.
        return "1".equals(text) || Boolean.parseBoolean(text);
    }

    @Override
    public byte getByte(){
        // Through BigDecimal so that text such as "1.0" or "1E3" is accepted too.
        return new BigDecimal(getString()).byteValue();
    }

    @Override
    public short getShort(){
        // The fraction is dropped and the low bits kept: "1.9" gives 1, and "70000" gives short
        // 4464.
        return new BigDecimal(getString()).shortValue();
    }

    @Override
    public int getInt(){
        return new BigDecimal(getString()).intValue();
    }

    @Override
    public long getLong(){
        // Text that is not a number, such as "abc", throws NumberFormatException.
        return new BigDecimal(getString()).longValue();
    }

    @Override
    public float getFloat(){
        return new BigDecimal(getString()).floatValue();
    }

    @Override
    public double getDouble(){
        return new BigDecimal(getString()).doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(){
        return new BigDecimal(getString());
    }

    @Override
    public byte[] getBytes(){
        return new byte[0];
    }

    @Override
    public Date getDate(){
        // A Timestamp extends java.util.Date, not java.sql.Date, so a stored Timestamp gives null
        // here.
        return value instanceof Date ? (Date) value : null;
    }

    @Override
    public Time getTime(){
        return value instanceof Time ? (Time) value : null;
    }

    @Override
    public Timestamp getTimestamp(){
        return value instanceof Timestamp ? (Timestamp) value : null;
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
    public Object get(ResultSet rs,String columnName) throws SQLException {
        return rs.getObject(columnName);
    }

    @Override
    public Object get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getObject(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,Object value) throws SQLException {
        // No SQL type is given, so the driver chooses one from the Java class of the value.
        stmt.setObject(index,value);
    }


}
