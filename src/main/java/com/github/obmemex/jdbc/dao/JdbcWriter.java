package com.github.obmemex.jdbc.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the batch writers. Rows are collected by add and handed to execute each time batch of
 * them are held; end hands over the rest.
 */
public abstract class JdbcWriter<T> {

    protected String insertSql;
    protected int batch;
    protected JdbcDaoFace jdbcDaoFace;
    protected Class clazz;
    protected List<T> params = new ArrayList<>();
    protected int count = 0;

    public JdbcWriter(String insertSql, int batch, JdbcDaoFace jdbcDaoFace, Class clazz) {
        this.insertSql = insertSql;
        this.batch = batch;
        this.jdbcDaoFace = jdbcDaoFace;
        this.clazz = clazz;
    }

    public void add(T t) throws Exception {
        params.add(t);
        count++;
        if (count >= batch) {
            execute(params);
            params = new ArrayList<>();
            count = 0;
        }
    }

    /**
     * Executes the rows still held; with none held nothing runs.
     */
    public void end() throws Exception {
        if (!params.isEmpty()) {
            execute(params);
            params = new ArrayList<>();
            count = 0;
        }
    }

    public abstract void execute(List<T> params) throws Exception;
}
