/*
 * Streams the first column of each row as a plain value into pages handed to a ReadCallBack, with
 * end delivering the last page, which may be empty.
 */
package com.github.obmemex.jdbc.dao.executor;

import com.github.obmemex.jdbc.dao.callback.ReadCallBack;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FetchValueExecutor extends FetchExecutor {
    private int size;
    private List list = new ArrayList();
    private ColumnConvert columnConvert;
    private int page = 1;
    private int count = 0;
    private ReadCallBack readCallBack;

    public FetchValueExecutor(ColumnConvert columnConvert, int batch, ReadCallBack readCallBack) {
        this.columnConvert = columnConvert;
        this.batch = batch;
        this.readCallBack = readCallBack;
    }

    @Override
    public void add(ResultSet rs) throws Exception {
        // Only column 1 is read and any extra columns in the query are ignored; getObject returns
        // the driver's default Java type for it.
        list.add(rs.getObject(1));
        count++;
        if (count >= batch) {
            // Page numbers start at 1, and the row argument is the batch size, not the list's
            // size.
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
