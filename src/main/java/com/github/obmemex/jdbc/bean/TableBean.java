/*
 * Plain mutable holder with four string fields, each read and written only through its own getter
 * and setter. Nothing here is derived or checked, and every field stays null until it is set.
 */
package com.github.obmemex.jdbc.bean;

/**
 * A table or view as the table helpers list it.
 */
public class TableBean {

    private String name;

    private String ddl;

    private String engine;

    private String owner;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDdl() {
        return ddl;
    }

    public void setDdl(String ddl) {
        this.ddl = ddl;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
