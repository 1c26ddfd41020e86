/*
 * Describes reading a typed value from a ResultSet by column name or index, and binding it to a
 * PreparedStatement parameter.
 */
package com.github.obmemex.jdbc.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface DataHandler<T> {
    T get(ResultSet rs, String name) throws SQLException;
    T get(ResultSet rs, int index) throws SQLException;
    void set(PreparedStatement stmt, int index, T value) throws SQLException;
}
