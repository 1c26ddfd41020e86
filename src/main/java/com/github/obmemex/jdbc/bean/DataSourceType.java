/*
 * Holds one data source name, a map from keys to data source strings, and an autocommit flag, all
 * fixed at construction apart from map entries added later through put.
 */
package com.github.obmemex.jdbc.bean;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceType {

    private String dataSource;

    private Map<String,String> dataSourceMap;

    private boolean autoCommit;

    private final static Logger logger = LoggerFactory.getLogger(DataSourceType.class);

    /**
     * The map starts empty here, so get returns null for every key until put is called.
     */
    public DataSourceType(String dataSource, boolean flag) {
        dataSourceMap = new HashMap<>();
        this.dataSource = dataSource;
        this.autoCommit = flag;
    }

    /**
     * Stores the source in the map under type and leaves the dataSource field null, so
     * getDataSource returns null for objects built this way.
     */
    public DataSourceType(String type, String dataSource, boolean flag) {
        dataSourceMap = new HashMap<>();
        put(type,dataSource);
        this.autoCommit = flag;
    }


    public void put(String key,String value){
        dataSourceMap.put(key,value);
    }

    public String get(String key){
        return dataSourceMap.get(key);
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public Map<String, String> getDataSourceMap() {
        return dataSourceMap;
    }
}
