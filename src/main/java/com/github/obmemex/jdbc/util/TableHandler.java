/*
 * Keeps a registry of TableManager objects, keyed by each manager's databaseTable value. create
 * builds a manager, rejects a key that is already registered with SysException, and stores it.
 * getTableManager rebuilds the same key from the same parts to find the manager again. drop asks
 * every stored manager to drop its table, while clear only forgets the managers.
 */
package com.github.obmemex.jdbc.util;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.jdbc.db.DatabaseCommonUtil;

import java.util.HashMap;
import java.util.Map;

public class TableHandler {

    private Map<String, TableManager> tableManagerMap;

    public TableHandler() {
        this.tableManagerMap = new HashMap<>();
    }

    public TableManager create(String database, String templateTable, String version) {
        TableManager tableManager = new TableManager(database, templateTable, version);
        if (tableManagerMap.containsKey(tableManager.getDatabaseTable())) {
            throw new SysException("表已存在 " + tableManager.getDatabaseTable());
        }
        tableManagerMap.put(tableManager.getDatabaseTable(), tableManager);
        return tableManager;
    }
    public TableManager create(String database, String templateTable, String type, String version) {
        TableManager tableManager = new TableManager(database, templateTable, type, version);
        if (tableManagerMap.containsKey(tableManager.getDatabaseTable())) {
            throw new SysException("表已存在 " + tableManager.getDatabaseTable());
        }
        tableManagerMap.put(tableManager.getDatabaseTable(), tableManager);
        return tableManager;
    }

    public void drop(DatabaseCommonUtil commonUtil) throws Exception {
        for (Map.Entry<String, TableManager> entry : tableManagerMap.entrySet()) {
            TableManager tableManager = entry.getValue();
            // Managers never passed to createTableIfNotExits have no DatabaseCommonUtil, so they
            // skip dropping; all entries stay in the map afterwards.
            tableManager.dropTable();
        }
    }

    public TableManager getTableManager(String database, String templateTable, String type, String version) {
        // Joins the parts the same way as the four-argument TableManager constructor, so
        // templateTable "order", type "his" and version "v1" give "order_his_v1". A lookup with
        // other parts, or with the parts in another order, returns null.
        String tableName = String.join("_", templateTable, type, version);
        String databaseTable = DatabaseCommonUtil.$(database, tableName);
        return tableManagerMap.get(databaseTable);
    }

    public TableManager getTableManager(String database, String templateTable, String version) {
        String tableName = String.join("_", templateTable, version);
        String databaseTable = DatabaseCommonUtil.$(database, tableName);
        return tableManagerMap.get(databaseTable);
    }

    public Map<String, TableManager> getTableManagerMap() {
        // Returns the live map, so changes made through it affect later lookups and drop.
        return tableManagerMap;
    }

    public void clear() {
        // Only empties the registry; the tables stay in the database.
        tableManagerMap.clear();
    }
}
