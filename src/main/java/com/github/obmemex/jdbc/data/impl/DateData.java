/*
 * Adapts an SQL DATE column. get reads a java.sql.Date, set binds one, valueOf turns text into
 * one, and value stores it along with the pattern getString uses. getLong, getBigDecimal, getTime
 * and getTimestamp all derive from the same getTime() milliseconds, so they carry whatever time of
 * day the stored value holds.
 */
package com.github.obmemex.jdbc.data.impl;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.core.util.ThreadLocalDateUtil;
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
 * Wraps one java.sql.Date. getLong and getBigDecimal give its epoch milliseconds, and getTime
 * and getTimestamp are built from that same instant.
 */
public class DateData extends DataConvert<Date> {

    /**
     * Set by value(); getLong, getBigDecimal, getTime and getTimestamp dereference it.
     */
    private Date value;

    /**
     * Used only by getString; the other getters ignore it.
     */
    private String format;

    @Override
    public void value(Object value, String format) {
        this.value = (Date) value;
        // An empty format falls back to "yyyy-MM-dd".
        this.format = StringUtil.isNull(format)?
                "yyyy-MM-dd":format;
    }

    @Override
    public String getString(){
        // Uses the pattern fixed at value() time, so calling value again with another format
        // changes this output.
        return ThreadLocalDateUtil.formatDate(value,format);
    }

    @Override
    public boolean getBoolean(){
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
        // Epoch milliseconds: a Date made by valueOf("0") gives 0 here and BigDecimal 0 below.
        return value.getTime();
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
        return new BigDecimal(value.getTime());
    }

    @Override
    public byte[] getBytes(){
        return new byte[0];
    }

    @Override
    public Date getDate(){
        return value;
    }

    @Override
    public Time getTime(){
        // The Time keeps the full instant, date included; only its toString limits the text to the
        // time of day.
        return new Time(value.getTime());
    }

    @Override
    public Timestamp getTimestamp(){
        return new Timestamp(value.getTime());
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
    public Date get(ResultSet rs,String columnName) throws SQLException {
        // Gives null for SQL NULL, per the JDBC contract.
        return rs.getDate(columnName);
    }

    @Override
    public Date get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getDate(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,Date value) throws SQLException {
        stmt.setDate(index,value);
    }

    /**
     * "now" keeps the current time of day, while Date.valueOf gives local midnight; text in any
     * other form throws IllegalArgumentException.
     */
    @Override
    public Object valueOf(String value) throws Exception {
        // Checked first because Date.valueOf accepts only yyyy-[m]m-[d]d.
        if("now".equals(value)){
            return new Date(System.currentTimeMillis());
        }
        if("0".equals(value)){
            return new Date(0);
        }
        return Date.valueOf(value);
    }


}
