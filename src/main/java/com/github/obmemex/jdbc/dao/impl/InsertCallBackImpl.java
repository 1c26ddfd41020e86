/*
 * Binds one row, held as a map, to a prepared insert statement, filling one parameter for each
 * column name in the given order.
 */
package com.github.obmemex.jdbc.dao.impl;

import com.github.obmemex.jdbc.dao.callback.InsertCallBack;

import java.sql.PreparedStatement;
import java.util.Map;

public class InsertCallBackImpl implements InsertCallBack {
    private String[] columns;

    public InsertCallBackImpl(String[] columns) {
        this.columns = columns;
    }

    @Override
    public void addStmt(Map<String, Object> map, PreparedStatement stmt) throws Exception {
        int i = 1;
        for (String key : columns) {
            // Parameters count from 1, so columns[0] fills parameter 1; a name absent from the map
            // gives null from map.get, which is passed on as is.
            stmt.setObject(i, map.get(key));
            i++;
        }
    }

}
