package com.github.obmemex.jdbc.data.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Wraps one Integer. The numeric getters narrow or widen it, and getBoolean is true for any
 * non-zero value.
 */
public class IntData extends NumberData<Integer> {

    @Override
    public void value(Object value, String format) {
        this.value = (Integer) value;
    }

    @Override
    public Integer get(ResultSet rs,String columnName) throws SQLException {
        // getInt gives 0 for SQL NULL; wasNull tells the two apart.
        int v = rs.getInt(columnName);
        return rs.wasNull() ? null : v;
    }

    @Override
    public Integer get(ResultSet rs,int columnIndex) throws SQLException {
        int v = rs.getInt(columnIndex);
        return rs.wasNull() ? null : v;
    }

    @Override
    public void set(PreparedStatement stmt,int index,Integer value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value.
        stmt.setObject(index,value,Types.INTEGER);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return Integer.valueOf(value);
    }


}
