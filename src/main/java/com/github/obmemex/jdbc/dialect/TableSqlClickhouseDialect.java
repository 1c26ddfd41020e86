/*
 * Builds ClickHouse SQL on top of the shared table dialect. It provides a delete prefix that
 * always matches on concatenated keys, ClickHouse-to-Java type names, default values, and a
 * ReplacingMergeTree CREATE TABLE. Column types for the DDL come from whichever dialect is passed
 * to genDDL, so any dialect's ClickHouse mapping can be used. As in the base class, init must have
 * run before deleteSql.
 */
package com.github.obmemex.jdbc.dialect;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.core.util.callback.JoinCallBack;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.db.ClickhouseUtil;
import com.github.obmemex.jdbc.db.DatabaseCommonUtil;

import java.util.List;

public class TableSqlClickhouseDialect extends TableSqlDialect {

    @Override
    public String deleteSql(String database, String tableName) {
        String databaseTableName = DatabaseCommonUtil.$(database, tableName);
        List<ColumnBean> pks = columnBeanUtil.getPkColumn();
        String where = StringUtil.join("concat(", ")", ",", pks, new JoinCallBack<ColumnBean>() {
            @Override
            public String call(ColumnBean columnBean) {
                return StringUtil.valueOf(columnBean.getTargetName(), columnBean.getColumnName());
            }
        });
        return "alter table " + databaseTableName + " delete where " + where + " in ";
    }

    @Override
    public String[] toOracleType(String type, ColumnBean columnBean) {
        return new String[0];
    }

    @Override
    public String[] toClickhouseType(String type, ColumnBean columnBean) {
        return new String[]{"String", "''"};
    }

    @Override
    public String toJavaType(ColumnBean columnBean) {
        String typeStr = null;
        String type = StringUtil.valueOf(columnBean.getDataType());
        // Unwraps one Nullable layer, e.g. Nullable(Int32) becomes Int32 and maps to Long.
        // Nullable(Array(String)) is cut at the first ")" to Array(String, which the Array check
        // below still catches.
        if (type.indexOf("Nullable(") > -1) {
            int left = type.indexOf("(");
            type = type.substring(left + 1);
            int right = type.indexOf(")");
            type = type.substring(0, right);
        }
        if (type.indexOf("Array(") > -1) {
            type = "Array";
        }
        // Names not listed, such as String or Decimal types, map to String.
        switch (type) {
            case "Int8":
            case "UInt8":
                typeStr = "Int";
                break;
            case "Int16":
            case "UInt16":
            case "Int32":
            case "UInt32":
            case "Int64":
            case "UInt64":
                typeStr = "Long";
                break;
            case "Float32":
            case "Float64":
                typeStr = "Double";
                break;
            case "Date":
                typeStr = "Date";
                break;
            case "DateTime":
                typeStr = "Timestamp";
                break;
            case "Array":
                typeStr = "Array";
                break;
            default:
                typeStr = "String";
                break;
        }
        return typeStr;
    }

    @Override
    public String defaultValue(ColumnBean columnBean) {

        String defaultValue=null;
        String type = StringUtil.valueOf(columnBean.getDataType());
        // Any Nullable column gets the same placeholder the base class returns, before the inner
        // type is looked at.
        if (type.indexOf("Nullable(") > -1) {
            return   "<空>";
        }
        if (type.indexOf("Array(") > -1) {
            type = "Array";
        }
        // The numeric cases fall through to DateTime's break, so every Int, UInt, Float, Date and
        // DateTime type yields "0". Array falls into default and yields the empty string.
        switch (type) {
            case "Int8":
            case "UInt8":
                defaultValue = "0";
                break;
            case "Int16":
            case "UInt16":
            case "Int32":
            case "UInt32":
            case "Int64":
            case "UInt64":
                defaultValue = "0";
            case "Float32":
            case "Float64":
                defaultValue = "0";
            case "Date":
                defaultValue = "0";
            case "DateTime":
                defaultValue = "0";
                break;
            case "Array":

            default:
                defaultValue = "";
                break;
        }
        return defaultValue;
    }

    @Override
    public StringBuilder genDDL(SqlDialect sqlDialect, List<ColumnBean> list, String tableName, ColumnBean pk) throws SysException {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName.toUpperCase()).append(" ( \n");
        for (ColumnBean column : list) {
            String columnName = StringUtil.valueOf(column.getColumnName());
            String comments = StringUtil.valueOf(column.getDataComments());
            // The type is upper-cased before the given dialect maps it, so that dialect's mapping
            // must accept upper-case names.
            String type = StringUtil.valueOf(column.getDataType()).toUpperCase();
            String[] objects = sqlDialect.toClickhouseType(type, column);
            sb.append(columnName).append(" ").append(objects[0]);
            // A DEFAULT is written only when the mapping gives one: String gets DEFAULT '' while
            // the Nullable types get none.
            if (StringUtil.notNull(objects[1])) {
                sb.append(" DEFAULT  ").append(objects[1]);
            }
            sb.append(" COMMENT ").append(ClickhouseUtil.quote(comments));
            sb.append(",\n ");
        }
        String pkName;
        // Without a key column, or when its name is null, the sort key falls back to $ID.
        if (pk == null) {
            pkName = "$ID";
        } else {
            pkName = StringUtil.valueOf(pk.getColumnName(), "$ID");
        }
        // Each column line ends with a comma, so this extra insert-time column closes the list. It
        // also drives the monthly partitioning below.
        sb.append(" G_INSERT_TIME DateTime DEFAULT now() ");
        sb.append("\n )  ENGINE = ReplacingMergeTree() PARTITION BY toYYYYMM(G_INSERT_TIME) ").append(" ORDER BY ").append(pkName).append(" SETTINGS index_granularity = 8192");
        return sb;
    }
}
