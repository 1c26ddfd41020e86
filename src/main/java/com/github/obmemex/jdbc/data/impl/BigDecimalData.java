package com.github.obmemex.jdbc.data.impl;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Wraps one BigDecimal. getString gives its plain form without an exponent, and the numeric
 * getters narrow it, dropping any fraction for the integral types.
 */
public class BigDecimalData extends NumberData<BigDecimal> {

    @Override
    public void value(Object value, String format) {
        this.value = (BigDecimal) value;
    }

    @Override
    public String getString(){
        return value.toPlainString();
    }

    @Override
    public boolean getBoolean(){
        return value.signum() != 0;
    }

    @Override
    public BigDecimal getBigDecimal(){
        return value;
    }

    @Override
    public BigDecimal get(ResultSet rs,String columnName) throws SQLException {
        return rs.getBigDecimal(columnName);
    }

    @Override
    public BigDecimal get(ResultSet rs,int columnIndex) throws SQLException {
        return rs.getBigDecimal(columnIndex);
    }

    @Override
    public void set(PreparedStatement stmt,int index,BigDecimal value) throws SQLException {
        // setObject with an explicit SQL type also binds a null value.
        stmt.setObject(index,value,Types.DECIMAL);
    }

    @Override
    public Object valueOf(String value) throws Exception {
        return new BigDecimal(value);
    }


}
