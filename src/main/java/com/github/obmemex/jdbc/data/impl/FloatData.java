package com.github.obmemex.jdbc.data.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Wraps one Float. The numeric getters narrow or widen it, and getBoolean is true when its
 * integer part is non-zero.
 */
public class FloatData extends NumberData<Float> {

    @Override
    public void value(Object value, String format) {
        this.value = (Float) value;
    }

    @Override
    public Float get(ResultSet rs,String columnName) throws SQLException {
        // getFloat gives 0 for SQL NULL; wasNull tells the two apart.
        float v = rs.getFloat(columnName);
        return rs.wasNull() ? null : v;
    }

    @Override
    public Float get(ResultSet rs,int columnIndex) throws SQLException {
        float v = rs.getFloat(columnIndex);
        return rs.wasNull() ? null : v;
    }

    @Override
    public void set(PreparedStatement stmt,int index,Float value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value. A Java float is SQL REAL;
        // SQL FLOAT is double precision.
        stmt.setObject(index,value,Types.REAL);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return Float.valueOf(value);
    }


}
