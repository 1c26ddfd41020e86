/*
 * Fills a row map from a fixed list of ColumnBean entries: each value is fetched by column name
 * with getObject, converted through the DataFactory instance, and stored under that column name.
 */
package com.github.obmemex.jdbc.dao.impl;

import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.dao.callback.QueryCallBack;
import com.github.obmemex.jdbc.data.DataFactory;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;
import java.util.Map;

public class QueryCallBackImpl implements QueryCallBack {
    private List<ColumnBean> columns;
    private DataFactory dataFactory;

    public QueryCallBackImpl(List<ColumnBean> columns) {
        this.columns = columns;
        dataFactory = DataFactory.getInstance();
    }

    @Override
    public void addMap(ResultSet rs, Map<String, Object> map, ResultSetMetaData rsmd, int size) throws Exception {
        for (ColumnBean column : columns) {
            String name = column.getColumnName();
            Object obj = dataFactory.convert(column, rs.getObject(name));
            map.put(name, obj);
        }
    }
}
