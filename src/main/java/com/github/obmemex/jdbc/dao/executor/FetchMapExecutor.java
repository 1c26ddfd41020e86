/*
 * Streams rows into maps keyed by the converted column label and passes them to a ReadCallBack in
 * pages of batch rows. executeQuery records the column count. add uses that count to read every
 * column through the DataConvert that DataFactory returns for the column's JDBC class name.
 */
package com.github.obmemex.jdbc.dao.executor;

import com.github.obmemex.jdbc.dao.JdbcUtil;
import com.github.obmemex.jdbc.dao.callback.ReadCallBack;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;
import com.github.obmemex.jdbc.data.DataFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchMapExecutor extends FetchExecutor {
    private int size;
    private List list = new ArrayList();
    private ColumnConvert columnConvert;
    private int page = 1;
    private int count = 0;
    private ReadCallBack readCallBack;
    private DataFactory dataFactory;

    public FetchMapExecutor(ColumnConvert columnConvert, int batch, ReadCallBack readCallBack) {
        this.columnConvert = columnConvert;
        this.batch = batch;
        this.readCallBack = readCallBack;
        dataFactory = DataFactory.getInstance();
    }

    @Override
    public void add(ResultSet rs) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (int i = 1; i <= size; i++) {
            String name = rsmd.getColumnLabel(i);
            String type = rsmd.getColumnClassName(i);
            Object obj = dataFactory.create(type).get(rs, name);
            // Labels that convert to the same key overwrite each other, leaving the later column's
            // value.
            map.put(JdbcUtil.toCamelCase(name, columnConvert), obj);
        }
        list.add(map);
        count++;
        // With batch 2 and 5 rows, add sends pages 1 and 2 with two maps each and end sends page 3
        // with one; with 4 rows, end sends page 3 empty.
        if (count >= batch) {
            readCallBack.readData(page, batch, list);
            list = new ArrayList();
            page++;
            count = 0;
        }
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        ResultSet rs = super.executeQuery();
        size = rsmd.getColumnCount();
        return rs;
    }

    @Override
    public void end() throws Exception {
        readCallBack.readData(page, batch, list);
    }
}
