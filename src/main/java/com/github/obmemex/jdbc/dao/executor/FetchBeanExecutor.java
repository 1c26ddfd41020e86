/*
 * Streams query rows into instances of a given class and hands them to a ReadCallBack in pages.
 * executeQuery runs the base query and then builds the MethodBean set once from the class and the
 * result metadata. add turns the current row into an object through JdbcUtil.addObject using that
 * set and flushes a page once it is full. end must run after the last row to deliver whatever
 * remains.
 */
package com.github.obmemex.jdbc.dao.executor;

import com.github.obmemex.core.bean.MethodBean;
import com.github.obmemex.jdbc.dao.JdbcUtil;
import com.github.obmemex.jdbc.dao.callback.ReadCallBack;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;
import com.github.obmemex.jdbc.util.ColumnUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FetchBeanExecutor extends FetchExecutor {
    private List list = new ArrayList();
    private ColumnConvert columnConvert;
    private int page = 1;
    private int count = 0;
    /**
     * Page size that add uses; this is a separate field from the base class's batch, which only
     * sets the fetch size.
     */
    private int batch;
    private ReadCallBack readCallBack;
    private Class clazz;
    Set<MethodBean> methodBeans;

    public FetchBeanExecutor(Class clazz, ColumnConvert columnConvert, int batch, ReadCallBack readCallBack) throws SQLException {
        this.columnConvert = columnConvert;
        this.batch = batch;
        this.readCallBack = readCallBack;
        this.clazz = clazz;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        ResultSet rs = super.executeQuery();
        // Must come after super.executeQuery, since rsmd is only set there.
        methodBeans = ColumnUtil.setMethodBeans(clazz, rsmd, columnConvert);
        return rs;
    }

    @Override
    public void add(ResultSet rs) throws Exception {
        Object object = JdbcUtil.addObject(rs, clazz, columnConvert, methodBeans);
        list.add(object);
        count++;
        if (count >= batch) {
            readCallBack.readData(page, batch, list);
            list = new ArrayList();
            page++;
            count = 0;
        }
    }

    @Override
    public void end() throws Exception {
        readCallBack.readData(page, batch, list);
    }
}
