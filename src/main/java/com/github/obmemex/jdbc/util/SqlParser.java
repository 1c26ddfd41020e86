/*
 * Builds SELECT and INSERT statements from a table name and a column list given as names or
 * ColumnBean entries. Each builder puts a comma before every column and then removes the first
 * character, so columns a and b give "select a,b from t" and "insert into t(a,b) values (?,?)".
 * insertSql1 writes #{column} markers in place of '?', in the form that ColumnUtil.sqlParams later
 * turns into '?' plus a name list.
 */
package com.github.obmemex.jdbc.util;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;

import java.util.List;

public class SqlParser {
    public static String selectSql(String tableName, String[] selectColumns) {
        StringBuilder sb1 = new StringBuilder();
        for (String column : selectColumns) {
            sb1.append(",").append(column);
        }
        sb1.append(" from ").append(tableName);
        return StringUtil.append("select ", sb1.deleteCharAt(0));
    }

    public static String selectSql(String tableName, List<ColumnBean> selectColumns) {
        StringBuilder sb1 = new StringBuilder();
        for (ColumnBean column : selectColumns) {
            sb1.append(",").append(column.getColumnName());
        }
        sb1.append(" from ").append(tableName);
        return StringUtil.append("select ", sb1.deleteCharAt(0));
    }

    public static String insertSql(String tableName, String[] insertColumns) {
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (String column : insertColumns) {
            sb1.append(",").append(column);
            sb2.append(",?");
        }
        // An empty column array leaves both builders empty, so deleteCharAt(0) throws
        // StringIndexOutOfBoundsException.
        return StringUtil.append("insert into ", tableName, "(", sb1.deleteCharAt(0), ") values (", sb2.deleteCharAt(0), ")");
    }

    public static String insertSql(String tableName, List<ColumnBean> insertColumns) {
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (ColumnBean column : insertColumns) {
            sb1.append(",").append(column.getColumnName());
            sb2.append(",?");
        }
        return StringUtil.append("insert into ", tableName, "(", sb1.deleteCharAt(0), ") values (", sb2.deleteCharAt(0), ")");
    }

    public static String insertSql1(String tableName, List<ColumnBean> insertColumns) {
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (ColumnBean column : insertColumns) {
            sb1.append(",").append(column.getColumnName());
            // Each placeholder uses the raw column name, so a later sqlParams call yields names
            // such as user_name, not camelCase; column names with characters other than word
            // characters and dots are not matched by its pattern.
            sb2.append(",#{").append(column.getColumnName()).append("}");
        }
        return StringUtil.append("insert into ", tableName, "(", sb1.deleteCharAt(0), ") values (", sb2.deleteCharAt(0), ")");
    }
}
