package com.github.obmemex.jdbc.data.impl;

import com.github.obmemex.jdbc.data.DataConvert;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The getters shared by the number converters. Each subclass casts its value in value(), so a
 * value of another type fails there. The numeric getters narrow or widen the value, getBoolean is
 * true when its integer part is non-zero, and the date and stream getters give null.
 */
public abstract class NumberData<T extends Number> extends DataConvert<T> {

    protected T value;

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
}
