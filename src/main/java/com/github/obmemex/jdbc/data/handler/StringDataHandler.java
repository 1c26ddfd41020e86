/*
 * Maps String columns straight onto the JDBC string accessors. Reads go through getString by
 * column label or by 1-based index, and writes go through setString at the given parameter index.
 */
package com.github.obmemex.jdbc.data.handler;

import com.github.obmemex.jdbc.data.DataHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("ALL")
public class StringDataHandler implements DataHandler<String> {
    @Override
    public String get(ResultSet rs, String name) throws SQLException {
        return rs.getString(name);
    }

    @Override
    public String get(ResultSet rs, int i) throws SQLException {
        return rs.getString(i);
    }

    @Override
    public void set(PreparedStatement stmt, int index, String value) throws SQLException {
        stmt.setString(index, value);
    }

}
