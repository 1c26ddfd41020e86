package com.github.obmemex.jdbc.util;

import com.github.obmemex.jdbc.data.DataFactory;

/**
 * A column's default value as text. Each value&lt;Type&gt; method, one per type name of
 * DataFactory, turns it into that type through the converter DataFactory gives for that name, so
 * "0" gives 0 for Int and the epoch for Timestamp. No text gives null.
 */
public class Value {

    private String value;

    public Value(String value) {
        this.value = value;
    }

    private Object value(String type) throws Exception {
        return value == null ? null : DataFactory.getInstance().createByType(value, type).defaultValue(value);
    }

    public Object valueInt() throws Exception {
        return value("Int");
    }

    public Object valueFloat() throws Exception {
        return value("Float");
    }

    public Object valueDouble() throws Exception {
        return value("Double");
    }

    public Object valueString() throws Exception {
        return value("String");
    }

    public Object valueObject() throws Exception {
        return value("Object");
    }

    public Object valueLong() throws Exception {
        return value("Long");
    }

    public Object valueTimestamp() throws Exception {
        return value("Timestamp");
    }

    public Object valueBoolean() throws Exception {
        return value("Boolean");
    }

    public Object valueDate() throws Exception {
        return value("Date");
    }

    public Object valueTime() throws Exception {
        return value("Time");
    }

    public Object valueBlob() throws Exception {
        return value("Blob");
    }

    public Object valueClob() throws Exception {
        return value("Clob");
    }

    public Object valueArray() throws Exception {
        return value("Array");
    }
}
