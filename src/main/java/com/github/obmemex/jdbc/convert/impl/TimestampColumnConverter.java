/*
 * Renders a value as a quoted, formatted date string for SQL text by first converting it to a
 * Timestamp; convert always returns null.
 */
package com.github.obmemex.jdbc.convert.impl;

import com.github.obmemex.core.util.DateUtil;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.convert.ColumnConverter;
import com.github.obmemex.jdbc.util.ColumnUtil;

import java.sql.Timestamp;

public class TimestampColumnConverter implements ColumnConverter<Object> {
    @Override
    public String convertToString(Object obj) throws Exception {
        // Null gives the unquoted word null rather than a quoted literal.
        if(obj==null)
            return "null";
        Timestamp time = ColumnUtil.toTimestamp(obj);
        return StringUtil.append("'",DateUtil.dateFormat(time),"'");
    }

    @Override
    public Object convert(Object obj) throws Exception {
        return null;
    }
}
