/*
 * Callback that binds one bean's values onto a prepared statement.
 */
package com.github.obmemex.jdbc.dao.callback;

import java.sql.PreparedStatement;

public interface BeanJdbcCallBack<T> {
    void addStmt(T bean, PreparedStatement statement) throws Exception;
}
