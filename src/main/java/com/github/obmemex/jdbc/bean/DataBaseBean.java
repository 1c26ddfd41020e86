package com.github.obmemex.jdbc.bean;

/**
 * A database by its type key: "mysql", "oracle" or "ck".
 */
public class DataBaseBean {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
