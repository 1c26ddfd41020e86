/*
 * Callback that copies the current result row into a map, given metadata and column count.
 */
package com.github.obmemex.jdbc.dao.callback;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Map;

public interface QueryCallBack {
    void addMap(ResultSet rs, Map<String, Object> map, ResultSetMetaData rsmd, int size) throws Exception;
}
