package com.github.obmemex.jdbc.data.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Wraps one Double. The numeric getters narrow or widen it, and getBoolean is true when its
 * integer part is non-zero.
 */
public class DoubleData extends NumberData<Double> {

    @Override
    public void value(Object value, String format) {
        this.value = (Double) value;
    }

    @Override
    public Double get(ResultSet rs,String columnName) throws SQLException {
        // getDouble gives 0 for SQL NULL; wasNull tells the two apart.
        double v = rs.getDouble(columnName);
        return rs.wasNull() ? null : v;
    }

    @Override
    public Double get(ResultSet rs,int columnIndex) throws SQLException {
        double v = rs.getDouble(columnIndex);
        return rs.wasNull() ? null : v;
    }

    @Override
    public void set(PreparedStatement stmt,int index,Double value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value.
        stmt.setObject(index,value,Types.DOUBLE);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return Double.valueOf(value);
    }


}
