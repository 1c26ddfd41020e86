/*
 * Binds a bean's property values to a statement: each name in columns is read through
 * ClassUtil.invokeGetMethod and set to the next 1-based parameter, so the column order must match
 * the placeholder order.
 */
package com.github.obmemex.jdbc.dao.impl;

import com.github.obmemex.core.util.ClassUtil;
import com.github.obmemex.jdbc.dao.callback.BeanJdbcCallBack;

import java.sql.PreparedStatement;

public class BeanInsertCallBackArray implements BeanJdbcCallBack {
    private String[] columns;

    public BeanInsertCallBackArray(String[] columns) {
        this.columns = columns;
    }

    @Override
    public void addStmt(Object obj, PreparedStatement stmt) throws Exception {
        int i = 1;
        for (String key : columns) {
            stmt.setObject(i, ClassUtil.invokeGetMethod(obj, key));
            i++;
        }
    }

}
