/*
 * Callback that binds values from a map onto an update statement.
 */
package com.github.obmemex.jdbc.dao.callback;

import java.sql.PreparedStatement;
import java.util.Map;

public interface UpdateCallBack {
    void addStmt(Map<String, Object> map, PreparedStatement statement) throws Exception;
}
