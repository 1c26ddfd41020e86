/*
 * Callback that binds values from a map onto a prepared statement.
 */
package com.github.obmemex.jdbc.dao.callback;

import java.sql.PreparedStatement;
import java.util.Map;

public interface InsertCallBack {
    void addStmt(Map<String, Object> map, PreparedStatement statement) throws Exception;
}
