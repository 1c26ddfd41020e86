/*
 * Adapts a date-time column to LocalDateTime. get asks the driver for a LocalDateTime, set binds
 * it as a Timestamp, valueOf parses text, and value stores the value plus the pattern used by
 * getString. Only getLong and getBigDecimal go through DateUtil.toMilli; getDate, getTime and
 * getTimestamp are built with the java.sql valueOf factories.
 */
package com.github.obmemex.jdbc.data.impl;

import com.github.obmemex.core.util.DateUtil;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.data.DataConvert;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Wraps one LocalDateTime. getLong and getBigDecimal give its epoch milliseconds through
 * DateUtil.toMilli, and getDate, getTime and getTimestamp keep its local date and time fields.
 */
public class LocalDateTimeData extends DataConvert<LocalDateTime> {

    private LocalDateTime value;

    /**
     * Used only by getString.
     */
    private String format;

    @Override
    public void value(Object value, String format) {
        this.value = (LocalDateTime) value;
        // An empty format falls back to "yyyy-MM-dd HH:mm:ss".
        this.format = StringUtil.isNull(format)?
                "yyyy-MM-dd HH:mm:ss":format;
    }

    @Override
    public String getString(){
        // A new formatter is built from the stored pattern on each call, so a pattern with unknown
        // letters throws IllegalArgumentException here, not in value().
        return DateTimeFormatter.ofPattern(format).format(value);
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
        return DateUtil.toMilli(value);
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
        // Built from getLong, so it always equals the millisecond value.
        return new BigDecimal(getLong());
    }

    @Override
    public byte[] getBytes(){
        return new byte[0];
    }

    @Override
    public Date getDate(){
        // Keeps only the date; the time of day is dropped.
        return Date.valueOf(value.toLocalDate());
    }

    @Override
    public Time getTime(){
        // Keeps only the time of day; Time.valueOf also drops the nanoseconds.
        return Time.valueOf(value.toLocalTime());
    }

    @Override
    public Timestamp getTimestamp(){
        // Keeps the nanoseconds, unlike getTime.
        return Timestamp.valueOf(value);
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
    public LocalDateTime get(ResultSet rs,String columnName) throws SQLException {
        // The conversion is left to the driver; SQL NULL gives null.
        return rs.getObject(columnName, LocalDateTime.class);
    }

    @Override
    public LocalDateTime get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getObject(columnIndex, LocalDateTime.class);
    }

    @Override
    public void set(PreparedStatement stmt,int index,LocalDateTime value) throws SQLException {
        // The null check is needed because Timestamp.valueOf would throw on null; null is passed
        // on to setTimestamp instead.
        stmt.setTimestamp(index,value == null ? null : Timestamp.valueOf(value));
    }

    @Override
    public Object valueOf(String value) throws Exception {
        // "now" is checked first; any other text is left to DateUtil.getLocalDateTime and the
        // forms it accepts.
        if("now".equals(value)){
            return LocalDateTime.now();
        }
        return DateUtil.getLocalDateTime(value);
    }


}
