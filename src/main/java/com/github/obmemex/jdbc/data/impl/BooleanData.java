/*
 * Adapts a boolean column. get reads it as a nullable Boolean, set binds one, valueOf parses text
 * into one, and value stores the Boolean the getters answer from. getString, getBoolean, the
 * numeric getters and getBigDecimal use the stored value; the byte-array, date, time and stream
 * getters return fixed answers.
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
import java.sql.Types;

/**
 * Wraps one Boolean. The numeric getters give 1 for true and 0 for false.
 */
public class BooleanData extends DataConvert<Boolean> {

    /**
     * May hold null, because get returns null for SQL NULL. getString then gives "null", but
     * getBoolean, the numeric getters and getBigDecimal unbox it and throw NullPointerException.
     */
    private Boolean value;

    @Override
    public void value(Object value, String format) {
        this.value = (Boolean) value;
    }

    @Override
    public String getString(){
        // Gives "true" or "false", or "null" when nothing is held.
        return String.valueOf(value);
    }

    @Override
    public boolean getBoolean(){
        return value;
    }

    @Override
    public byte getByte(){
        // The casts are needed because the conditional yields an int. True maps to 1 at every
        // width; getDouble, for example, gives 1.0.
        return (byte) (value ? 1 : 0);
    }

    @Override
    public short getShort(){
        return (short) (value ? 1 : 0);
    }

    @Override
    public int getInt(){
        return value ? 1 : 0;
    }

    @Override
    public long getLong(){
        return value ? 1 : 0;
    }

    @Override
    public float getFloat(){
        return value ? 1 : 0;
    }

    @Override
    public double getDouble(){
        return value ? 1 : 0;
    }

    @Override
    public BigDecimal getBigDecimal(){
        return value ? BigDecimal.ONE : BigDecimal.ZERO;
    }

    @Override
    public byte[] getBytes(){
        // A boolean has no byte form, so this gives an empty array, and the date, time and stream
        // getters below give null.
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
    public Boolean get(ResultSet rs,String columnName) throws SQLException {
        // getBoolean gives false for SQL NULL; wasNull tells the two apart.
        boolean v = rs.getBoolean(columnName);
        return rs.wasNull() ? null : v;
    }

    @Override
    public Boolean get(ResultSet rs,int columnIndex) throws SQLException {
        boolean v = rs.getBoolean(columnIndex);
        // Uses the same wasNull check as the column-name form.
        return rs.wasNull() ? null : v;
    }

    @Override
    public void set(PreparedStatement stmt,int index,Boolean value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value.
        stmt.setObject(index,value,Types.BOOLEAN);
    }

    /**
     * Never throws and never returns null. Null text gives false; "TRUE" and "1" give true; "yes"
     * and "0" give false.
     */
    @Override
    public Object valueOf(String value) throws Exception {
        // Accepts "1" as well as "true" in any case; anything else is false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }


}
