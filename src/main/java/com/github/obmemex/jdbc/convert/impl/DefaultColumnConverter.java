/*
 * Passes values through unchanged for convert, and renders them with String.valueOf for text,
 * writing the bare word null for a null value.
 */
package com.github.obmemex.jdbc.convert.impl;

import com.github.obmemex.jdbc.convert.ColumnConverter;

import java.sql.SQLException;

public class DefaultColumnConverter implements ColumnConverter<Object> {
    @Override
    public String convertToString(Object obj) throws SQLException {
        return obj==null?"null":String.valueOf(obj);
    }

    @Override
    public Object convert(Object obj) throws Exception {
        return obj;
    }
}
