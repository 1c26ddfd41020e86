/*
 * Binds a bean's values for an update: the named columns fill the first parameters and the key
 * names fill the ones after them, each read through ClassUtil.invokeGetMethod.
 */
package com.github.obmemex.jdbc.dao.impl;

import com.github.obmemex.core.util.ClassUtil;
import com.github.obmemex.jdbc.dao.callback.BeanJdbcCallBack;

import java.sql.PreparedStatement;

public class BeanUpdateCallBackArray implements BeanJdbcCallBack {
    private String[] columns;
    private String[] pks;

    public BeanUpdateCallBackArray(String[] columns, String[] pks) {
        this.columns = columns;
        this.pks = pks;
    }

    @Override
    public void addStmt(Object obj, PreparedStatement stmt) throws Exception {
        int i = 1;
        for (String key : columns) {
            stmt.setObject(i, ClassUtil.invokeGetMethod(obj, key));
            i++;
        }
        // i carries on from the columns loop, so columns {name, age} and pks {id} bind to
        // parameters 1, 2 and 3.
        for (String key : pks) {
            stmt.setObject(i, ClassUtil.invokeGetMethod(obj, key));
            i++;
        }
    }

}
