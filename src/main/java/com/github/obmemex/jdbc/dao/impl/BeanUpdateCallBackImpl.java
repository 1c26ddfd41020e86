/*
 * Binds a bean's values for an update using ColumnBean names: column values take the first
 * parameters and key values the ones after them. Each value is fetched from the bean through
 * ClassUtil.invokeGetMethod.
 */
package com.github.obmemex.jdbc.dao.impl;

import com.github.obmemex.core.util.ClassUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.dao.callback.BeanJdbcCallBack;

import java.sql.PreparedStatement;

public class BeanUpdateCallBackImpl implements BeanJdbcCallBack {
    private ColumnBean[] columns;
    private ColumnBean[] pks;

    public BeanUpdateCallBackImpl(ColumnBean[] columns, ColumnBean[] pks) {
        this.columns = columns;
        this.pks = pks;
    }

    @Override
    public void addStmt(Object obj, PreparedStatement stmt) throws Exception {
        int i = 1;
        for (ColumnBean key : columns) {
            stmt.setObject(i, ClassUtil.invokeGetMethod(obj, key.getName()));
            i++;
        }
        // Key parameters start right after the last column, so two columns and one key use
        // parameters 1, 2 and 3.
        for (ColumnBean key : pks) {
            stmt.setObject(i, ClassUtil.invokeGetMethod(obj, key.getName()));
            i++;
        }
    }

}
