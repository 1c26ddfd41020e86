/*
 * Streams rows into maps built from a fixed list of ColumnBean descriptions rather than from
 * result metadata. It passes full pages to a ReadCallBack, and end passes the rest. Each entry is
 * read with the column's own DataConvert, passed through DataFactory.convert, and stored under the
 * column label as given. The main method is a console probe that prints how the driver reports
 * each column's type.
 */
package com.github.obmemex.jdbc.dao.executor;

import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.dao.JdbcDao;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.callback.ReadCallBack;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;
import com.github.obmemex.jdbc.data.DataConvert;
import com.github.obmemex.jdbc.data.DataFactory;
import com.github.obmemex.jdbc.db.DatabaseCommonUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchMapQueryExecutor extends FetchExecutor {
    private int size;
    private List list = new ArrayList();
    private ColumnConvert columnConvert;
    private int page = 1;
    private int count = 0;
    private ReadCallBack readCallBack;
    /**
     * Only these columns go into each map; any other columns in the result are skipped.
     */
    private List<ColumnBean> columnBeans;

    public FetchMapQueryExecutor(ColumnConvert columnConvert, int batch, List<ColumnBean> columnBeans, ReadCallBack readCallBack) {
        this.columnConvert = columnConvert;
        this.batch = batch;
        this.readCallBack = readCallBack;
        this.columnBeans = columnBeans;
    }

    @Override
    public void add(ResultSet rs) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (ColumnBean column : columnBeans) {
            String name = column.columnLabel();
            DataConvert dataConvert = column.getDataConvert();

            // Reads the raw value by label, then converts it using both the converter and the
            // column description.
            Object value = dataConvert.get(rs, name);
            Object obj = DataFactory.convert(dataConvert, column, value);
            map.put(name, obj);
        }
        list.add(map);
        count++;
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
        // Called once after the last row; it delivers an empty list when the row count is an exact
        // multiple of batch.
        readCallBack.readData(page, batch, list);
    }

    public static void main(String[] args) throws Exception {
        // Connects to a local MySQL schema through DatabaseCommonUtil and reads the whole test1
        // table.
        JdbcDaoFace jdbcDaoFace = new JdbcDao(DatabaseCommonUtil.createMySqlDataSource("localhost", "3306", "eps_schedule", "eps", "<PASSWORD>"));
        Connection connection = jdbcDaoFace.conn();
        PreparedStatement stmt = connection.prepareStatement("select * from test1");
        ResultSet rs = stmt.executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        int size = rsmd.getColumnCount();
        // For every row and column, prints the label, the JDBC class name, the java.sql.Types
        // code, the database type name and the value.
        while (rs.next()) {
            for (int i = 1; i <= size; i++) {
                String name = rsmd.getColumnLabel(i);
                Object obj = rs.getObject(name);
                System.out.println("----------");
                System.out.println(name + " getColumnClassName " + rsmd.getColumnClassName(i));
                System.out.println(name + " getColumnType " + rsmd.getColumnType(i));
                System.out.println(name + " getColumnTypeName " + rsmd.getColumnTypeName(i));
                System.out.println(name + " " + obj);
                System.out.println("----------");
            }
        }
    }
}
