/*
 * Maps MySQL column types to Java type names and to ClickHouse column types, the latter for use by
 * the ClickHouse DDL builder.
 */
package com.github.obmemex.jdbc.dialect;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;

import java.util.List;

public class TableSqlMysqlDialect extends TableSqlDialect {


    @Override
    public String[] toOracleType(String type, ColumnBean columnBean) {
        return new String[0];
    }

    @Override
    public String toJavaType(ColumnBean columnBean) {
        String typeStr;
        String type = StringUtil.valueOf(columnBean.getDataType());
        // Matching is case-sensitive on the type as read, so only lower-case names hit. tinyint
        // becomes Boolean, and anything unlisted, such as varchar or an upper-case INT, becomes
        // String.
        switch (type) {
            case "int":
                typeStr = "Int";
                break;
            case "double":
            case "float":
            case "decimal":
                typeStr = "Double";
                break;
            case "tinyint":
                typeStr = "Boolean";
                break;
            case "timestamp":
            case "datetime":
                typeStr = "Timestamp";
                break;
            case "bigint":
                typeStr = "Long";
                break;
            case "date":
                typeStr = "Date";
                break;
            default:
                typeStr = "String";
                break;
        }
        return typeStr;
    }

    @Override
    public String[] toClickhouseType(String type, ColumnBean columnBean) {
        String[] v = null;
        // The type is lower-cased first, so the upper-cased type the ClickHouse DDL passes in
        // still matches. Listed numeric and datetime types become Nullable with no default; all
        // others, including bigint and date, become String with an empty-string default.
        switch (type.toLowerCase()) {
            case "int":
                v = new String[]{"Nullable(Int32)", ""};
                break;
            case "long":
                v = new String[]{"Nullable(Int64)", ""};
                break;
            case "datetime":
                v = new String[]{"Nullable(DateTime)", ""};
                break;
            case "double":
                v = new String[]{"Nullable(Float64)", ""};
                break;
            case "float":
                v = new String[]{"Nullable(Float32)", ""};
                break;
            default:
                v = new String[]{"String", "''"};
                break;
        }
        return v;
    }

    @Override
    public StringBuilder genDDL(SqlDialect sqlDialect, List<ColumnBean> list, String tableName, ColumnBean pk) throws SysException {
        return null;
    }
}
