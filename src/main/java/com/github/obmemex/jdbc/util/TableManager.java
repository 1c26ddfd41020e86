/*
 * Describes one versioned copy of a template table and runs its life cycle: create it from the
 * template, truncate it, list its columns and drop it. The constructors set tableName to
 * templateTable, the optional type and version joined by '_', and set databaseTable to
 * DatabaseCommonUtil.$ of database and tableName. dropTable acts only after createTableIfNotExits
 * has stored the DatabaseCommonUtil, so a manager that never created its table never drops one.
 */
package com.github.obmemex.jdbc.util;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.db.DatabaseCommonUtil;

import java.util.List;

public class TableManager {

    private String database;
    private String templateTable;
    private String tableName;
    private String databaseTable;
    private String version;
    private DatabaseCommonUtil commonUtil;

    public TableManager(String database, String templateTable, String version) {
        this.database = database;
        this.templateTable = templateTable;
        this.version = version;
        this.tableName = String.join("_", templateTable, version);
        this.databaseTable = DatabaseCommonUtil.$(database, tableName);
    }
    public TableManager(String database, String templateTable, String type, String version) {
        this.database = database;
        this.templateTable = templateTable;
        this.version = version;
        // type is only folded into tableName and is not kept in a field.
        this.tableName = String.join("_", templateTable, type, version);
        this.databaseTable = DatabaseCommonUtil.$(database, tableName);
    }

    public String getTemplateTable() {
        return templateTable;
    }

    /**
     * Each setter changes one field only; setting templateTable, version or database leaves
     * tableName and databaseTable as the constructor built them.
     */
    public void setTemplateTable(String templateTable) {
        this.templateTable = templateTable;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDatabaseTable() {
        return databaseTable;
    }

    public void setDatabaseTable(String databaseTable) {
        this.databaseTable = databaseTable;
    }

    public void createTableIfNotExits(DatabaseCommonUtil commonUtil) throws Exception {
        commonUtil.createTableIfNotExits(database, templateTable, database, tableName);
        // The field is set after the call returns, so if creation throws, commonUtil stays null
        // and dropTable later does nothing.
        this.commonUtil = commonUtil;
    }

    public void truncateTable(JdbcDaoFace jdbcDaoFace) throws Exception {
        // Uses the databaseTable form, while create, columns and drop pass database and tableName
        // separately.
        jdbcDaoFace.execute("truncate table " + databaseTable);
    }

    /**
     * The exclude names are compared with the column names exactly as selectColumns returns them;
     * the result is comma-joined, for example "id,name".
     */
    public String columns(DatabaseCommonUtil commonUtil, String[] exclude) throws Exception {
        List<ColumnBean> columns = commonUtil.selectColumns(database, tableName);
        return ColumnUtil.joinColumnBean(columns, StringUtil.createSet(exclude), ",");
    }


    public void dropTable() throws Exception {
        if (commonUtil != null) {
            commonUtil.dropTable(database, tableName);
        }
    }
}
