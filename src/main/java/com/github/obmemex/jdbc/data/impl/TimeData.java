/*
 * Adapts a held java.sql.Time to the DataConvert getters and reads or writes TIME columns. value()
 * must run first, since getString, getLong, getBigDecimal, getDate and getTimestamp all read the
 * held value. Text comes from formatting with the chosen pattern. The numeric getters other than
 * getLong and getBigDecimal give 0, getBoolean gives false and getBytes gives an empty array.
 * valueOf turns default-value text into a Time.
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
 * Wraps one java.sql.Time. getLong and getBigDecimal give its epoch milliseconds, and getDate
 * and getTimestamp are built from that same instant.
 */
public class TimeData extends DataConvert<Time> {

    private Time value;

    private String format;

    @Override
    public void value(Object value, String format) {
        // A null value is accepted here, but then getLong, getBigDecimal, getDate and getTimestamp
        // throw NullPointerException.
        this.value = (Time) value;
        // An empty format falls back to "HH:mm:ss".
        this.format = StringUtil.isNull(format)?
                "HH:mm:ss":format;
    }

    @Override
    public String getString(){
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
        // Milliseconds from the epoch. A Time from Time.valueOf is built in the default time zone,
        // so "01:00:00" gives 3600000 only where that zone is UTC.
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
        return new Date(value.getTime());
    }

    @Override
    public Time getTime(){
        // Hands out the held object itself, so changes the caller makes to it change this
        // converter's value.
        return value;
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
    public Time get(ResultSet rs,String columnName) throws SQLException {
        return rs.getTime(columnName);
    }

    @Override
    public Time get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getTime(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,Time value) throws SQLException {
        stmt.setTime(index,value);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        // Checked first because Time.valueOf accepts only hh:mm:ss.
        if("now".equals(value)){
            return new Time(System.currentTimeMillis());
        }
        if("0".equals(value)){
            // The epoch instant, which reads as 00:00:00 only in UTC.
            return new Time(0);
        }
        // Any other text must be hh:mm:ss, otherwise IllegalArgumentException is thrown.
        return Time.valueOf(value);
    }


}
