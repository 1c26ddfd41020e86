package com.github.obmemex.jdbc.util;

import com.github.obmemex.jdbc.data.DataConvert;
import com.github.obmemex.jdbc.data.impl.ArrayData;
import com.github.obmemex.jdbc.data.impl.BlobData;
import com.github.obmemex.jdbc.data.impl.BooleanData;
import com.github.obmemex.jdbc.data.impl.ClobData;
import com.github.obmemex.jdbc.data.impl.DateData;
import com.github.obmemex.jdbc.data.impl.DoubleData;
import com.github.obmemex.jdbc.data.impl.FloatData;
import com.github.obmemex.jdbc.data.impl.IntData;
import com.github.obmemex.jdbc.data.impl.LongData;
import com.github.obmemex.jdbc.data.impl.ObjectData;
import com.github.obmemex.jdbc.data.impl.StringData;
import com.github.obmemex.jdbc.data.impl.TimeData;
import com.github.obmemex.jdbc.data.impl.TimestampData;

/**
 * A column's default value as text. Each value&lt;Type&gt; method, one per type name of
 * DataFactory, turns it into that type through the type's converter, so "0" gives 0 for Int and
 * the epoch for Timestamp. No text gives null.
 */
public class Value {

    private String value;

    public Value(String value) {
        this.value = value;
    }

    private Object value(DataConvert dataConvert) throws Exception {
        return value == null ? null : dataConvert.defaultValue(value);
    }

    public Object valueInt() throws Exception {
        return value(new IntData());
    }

    public Object valueFloat() throws Exception {
        return value(new FloatData());
    }

    public Object valueDouble() throws Exception {
        return value(new DoubleData());
    }

    public Object valueString() throws Exception {
        return value(new StringData());
    }

    public Object valueObject() throws Exception {
        return value(new ObjectData());
    }

    public Object valueLong() throws Exception {
        return value(new LongData());
    }

    public Object valueTimestamp() throws Exception {
        return value(new TimestampData());
    }

    public Object valueBoolean() throws Exception {
        return value(new BooleanData());
    }

    public Object valueDate() throws Exception {
        return value(new DateData());
    }

    public Object valueTime() throws Exception {
        return value(new TimeData());
    }

    public Object valueBlob() throws Exception {
        return value(new BlobData());
    }

    public Object valueClob() throws Exception {
        return value(new ClobData());
    }

    public Object valueArray() throws Exception {
        return value(new ArrayData());
    }
}
