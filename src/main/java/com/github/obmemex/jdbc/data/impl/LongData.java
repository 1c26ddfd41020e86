package com.github.obmemex.jdbc.data.impl;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Wraps one Long. The numeric getters narrow or widen it, getBoolean is true when it
 * is non-zero, and getDate, getTime and getTimestamp read it as epoch milliseconds.
 */
public class LongData extends NumberData<Long> {

    @Override
    public void value(Object value, String format) {
        this.value = (Long) value;
    }

    @Override
    public boolean getBoolean(){
        return value != 0;
    }

    @Override
    public Date getDate(){
        return new Date(value);
    }

    @Override
    public Time getTime(){
        return new Time(value);
    }

    @Override
    public Timestamp getTimestamp(){
        return new Timestamp(value);
    }

    @Override
    public Long get(ResultSet rs,String columnName) throws SQLException {
        // getLong gives 0 for SQL NULL; wasNull tells the two apart.
        long v = rs.getLong(columnName);
        return rs.wasNull() ? null : v;
    }

    @Override
    public Long get(ResultSet rs,int columnIndex) throws SQLException {
        long v = rs.getLong(columnIndex);
        return rs.wasNull() ? null : v;
    }

    @Override
    public void set(PreparedStatement stmt,int index,Long value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value.
        stmt.setObject(index,value,Types.BIGINT);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return Long.valueOf(value);
    }


}
