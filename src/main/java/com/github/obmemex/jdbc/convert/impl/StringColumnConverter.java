package com.github.obmemex.jdbc.convert.impl;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.convert.ColumnConverter;

import java.sql.SQLException;

/**
 * Output is always wrapped in single quotes. For example, O'Brien becomes 'O''Brien'.
 */
public class StringColumnConverter implements ColumnConverter<String> {
    @Override
    public String convertToString(String obj) throws SQLException {
        // single quotes are doubled so the value stays inside the SQL string literal
        return StringUtil.append("'",StringUtil.valueOf(obj,"").replace("'","''"),"'");
    }

    @Override
    public Object convert(String obj) throws Exception {
        return null;
    }
}
