/*
 * Adapts one java.sql.Timestamp to the DataConvert interface. value() stores the timestamp and a
 * display pattern. The getters then derive a string, epoch milliseconds, BigDecimal, Date and Time
 * from it, so value() must first be given a non-null Timestamp. The get and set methods move
 * Timestamp columns through JDBC, and valueOf turns text into a Timestamp.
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

public class TimestampData extends DataConvert<Timestamp> {

    private Timestamp value;

    private String format;
    @Override
    public void value(Object value, String format) {
        // Any argument that is not a Timestamp fails here with ClassCastException.
        this.value = (Timestamp) value;
        // When StringUtil.isNull rejects the format, the second-precision pattern is used, so
        // getString drops any fraction of a second.
        this.format = StringUtil.isNull(format)?
                "yyyy-MM-dd HH:mm:ss":format;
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
        // Returns epoch milliseconds, which include the whole milliseconds of the nanosecond part;
        // one second after the epoch gives 1000.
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
        // Built from the full millisecond count, so the Date still carries the time of day, just
        // as the Time below still carries the date.
        return new Date(value.getTime());
    }

    @Override
    public Time getTime(){
        return new Time(value.getTime());
    }

    @Override
    public Timestamp getTimestamp(){
        return value;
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
    public Timestamp get(ResultSet rs,String columnName) throws SQLException {
        return rs.getTimestamp(columnName);
    }

    @Override
    public Timestamp get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getTimestamp(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,Timestamp value) throws SQLException {
        stmt.setTimestamp(index,value);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        // Both keywords are checked before parsing because Timestamp.valueOf would reject them.
        // Any other text must match yyyy-[m]m-[d]d hh:mm:ss[.f...], or an IllegalArgumentException
        // is thrown.
        if("now".equals(value)){
            return new Timestamp(System.currentTimeMillis());
        }
        if("0".equals(value)){
            return new Timestamp(0);
        }
        return Timestamp.valueOf(value);
    }


}
