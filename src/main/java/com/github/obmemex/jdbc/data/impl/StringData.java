/*
 * Adapts a single text value to every getter of DataConvert using the standard Java parsers, and
 * moves strings between ResultSet and PreparedStatement columns. value() stores the text first,
 * and the getters then read it. On null text getString gives null and getBoolean gives false,
 * while the number, date and byte getters throw.
 */
package com.github.obmemex.jdbc.data.impl;

import com.github.obmemex.jdbc.data.DataConvert;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Wraps one String. The numeric, date and time getters parse the text and throw when it is not
 * in the form they expect (for dates the JDBC escape forms, e.g. "yyyy-MM-dd" for getDate);
 * getBytes gives its UTF-8 bytes.
 */
public class StringData extends DataConvert<String> {

    private String value;

    @Override
    public void value(Object value, String format) {
        // The format is ignored here, and anything that is not a String throws ClassCastException.
        this.value = (String) value;
    }

    @Override
    public String getString(){
        return value;
    }

    /**
     * No trimming happens: " true" and "yes" both give false.
     */
    @Override
    public boolean getBoolean(){
        // "1" counts as true, as does "true" in any case.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    @Override
    public byte getByte(){
        // Surrounding spaces are not trimmed, and text outside -128..127, such as "200", throws
        // NumberFormatException.
        return Byte.parseByte(value);
    }

    @Override
    public short getShort(){
        return Short.parseShort(value);
    }

    @Override
    public int getInt(){
        return Integer.parseInt(value);
    }

    @Override
    public long getLong(){
        return Long.parseLong(value);
    }

    @Override
    public float getFloat(){
        return Float.parseFloat(value);
    }

    @Override
    public double getDouble(){
        return Double.parseDouble(value);
    }

    /**
     * The scale follows the text, so "1.50" keeps scale 2 and is not equal to the BigDecimal of
     * "1.5".
     */
    @Override
    public BigDecimal getBigDecimal(){
        return new BigDecimal(value);
    }

    @Override
    public byte[] getBytes(){
        return value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Date getDate(){
        return Date.valueOf(value);
    }

    @Override
    public Time getTime(){
        return Time.valueOf(value);
    }

    @Override
    public Timestamp getTimestamp(){
        return Timestamp.valueOf(value);
    }

    /**
     * None of the stream getters exposes the text; each returns null.
     */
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

    /**
     * The two get overloads and set work on the statement alone and neither read nor change the
     * held value.
     */
    @Override
    public String get(ResultSet rs,String columnName) throws SQLException {
        return rs.getString(columnName);
    }

    @Override
    public String get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getString(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,String value) throws SQLException {
        stmt.setString(index,value);
    }


}
