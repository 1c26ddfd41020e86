/*
 * Base for streaming readers: it opens a connection from a DataSource, then prepares and runs a
 * forward-only, read-only statement. Each row's handling is left to add and the finish to end.
 * Calls must go getConnection, createStatement, executeQuery, since each one uses the field the
 * one before it sets. A subclass then receives add once per row and end once.
 */
package com.github.obmemex.jdbc.dao.executor;

import com.github.obmemex.jdbc.dao.JdbcUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * java.sql.Statement_ResultSet 只转发执行，不关闭连接
 */
public abstract class FetchExecutor {
    private Connection conn;
    protected int batch;
    private PreparedStatement stmt;
    protected ResultSetMetaData rsmd;

    public Connection getConnection(DataSource dataSource) throws SQLException {
        this.conn = dataSource.getConnection();
        return this.conn;
    }

    /**
     * sql填入查询语句,填入参数
     * 指定batch大小
     *
     * @param sql
     * @param vars
     * @throws SQLException
     */
    public PreparedStatement createStatement(String sql, Object... vars) throws SQLException {
        stmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
        JdbcUtil.initStmtParams(stmt, vars);
        // getMaxRows is 0 when no limit is set, so a batch of 500 stays 500, while a limit of 1000
        // raises it to 1000.
        int maxRow = stmt.getMaxRows();
        batch = batch > maxRow ? batch : maxRow;
        stmt.setFetchSize(batch);
        stmt.setFetchDirection(ResultSet.FETCH_FORWARD);
        return stmt;
    }

    /**
     * 获取到数据执行动作
     *
     * @param rs
     * @throws Exception
     */
    public abstract void add(ResultSet rs) throws Exception;

    /**
     * 数据读取结束时执行动作
     *
     * @throws Exception
     */
    public abstract void end() throws Exception;

    public ResultSet executeQuery() throws SQLException {
        ResultSet rs = stmt.executeQuery();
        rs.setFetchSize(batch);
        // Subclasses read rsmd right after this call to size their row mapping.
        rsmd = rs.getMetaData();
        return rs;
    }
}
