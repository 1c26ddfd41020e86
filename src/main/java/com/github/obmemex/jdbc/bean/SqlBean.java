package com.github.obmemex.jdbc.bean;

import java.util.List;

/**
 * A statement with '?' markers and the names bound to them, in order.
 */
public class SqlBean {

    private String sql;

    private List<String> fields;

    public SqlBean(String sql, List<String> fields) {
        this.sql = sql;
        this.fields = fields;
    }

    public String getSql() {
        return sql;
    }

    public List<String> getFields() {
        return fields;
    }
}
