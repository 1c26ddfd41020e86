/*
 * Maps Oracle column types to Java type names, Oracle column definitions and ClickHouse types, and
 * builds an Oracle CREATE TABLE. genDDL takes each column's definition from the dialect it is
 * given. It collects column comments into separate COMMENT ON COLUMN statements appended after the
 * table.
 */
package com.github.obmemex.jdbc.dialect;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;

import java.util.List;

public class TableSqlOracleDialect extends TableSqlDialect {


    @Override
    public String toJavaType(ColumnBean columnBean) {
        String typeStr = null;
        // Upper-casing makes the match case-insensitive, but only exact names hit, so a type with
        // a suffix such as TIMESTAMP(6) becomes String.
        String type = StringUtil.valueOf(columnBean.getDataType()).toUpperCase();
        // NUMBER maps by scale and precision. Scale > 0 gives Double, e.g. NUMBER(8,2). Otherwise
        // precision > 9 gives Long, e.g. NUMBER(10,0). A smaller or absent precision gives Int. A
        // non-numeric scale or precision throws NumberFormatException.
        switch (type) {
            case "NUMBER":
                String scale = StringUtil.valueOf(columnBean.getDataScale());
                if (StringUtil.notNull(scale)) {
                    int f = Integer.parseInt(scale);
                    if (f > 0) {
                        typeStr = "Double";
                    } else {
                        String dataPrecision = columnBean.getDataPrecision();
                        if (dataPrecision != null) {
                            int precision = Integer.parseInt(dataPrecision);
                            if (precision > 9) {
                                typeStr = "Long";
                            } else {
                                typeStr = "Int";
                            }
                        } else {
                            typeStr = "Int";
                        }
                    }
                } else {
                    typeStr = "Int";
                }
                break;
            // FLOAT maps to Float here but to Float64 in the ClickHouse mapping; DATE and
            // TIMESTAMP both become Timestamp.
            case "FLOAT":
                typeStr = "Float";
                break;
            case "CLOB":
                typeStr = "Clob";
                break;
            case "BLOB":
                typeStr = "Blob";
                break;
            case "TIMESTAMP":
            case "DATE":
                typeStr = "Timestamp";
                break;
            default:
                typeStr = "String";
                break;
        }
        return typeStr;
    }

    @Override
    public String[] toOracleType(String type, ColumnBean columnBean) {
        // If the format has no "(", indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String length = StringUtil.valueOf(columnBean.getDataLengthFormat());
        // dataLengthFormat is "length(precision,scale)"; only the length before "(" is kept.
        length = length.substring(0, length.indexOf("("));
        String scale = StringUtil.valueOf(columnBean.getDataScale());
        String l = "";
        // DATE, CLOB and BLOB get no length. Any TIMESTAMP variant is reduced to plain TIMESTAMP
        // with no precision.
        if (type.indexOf("DATE") > -1 || type.indexOf("LOB") > -1) {
            l = "";
        } else if (type.indexOf("TIMESTAMP") > -1) {
            type = "TIMESTAMP";
            l = "";
        } else {
            // E.g. NUMBER with length 22 and scale 2 gives NUMBER(22,2), and VARCHAR2 with length
            // 50 and no scale gives VARCHAR2(50).
            if (!StringUtil.isNull(scale)) {
                l = "(" + length + "," + scale + ")";
            } else {
                l = "(" + length + ")";
            }
        }
        // The second element is always empty, so the pair has the same {type, default} shape as
        // the ClickHouse mapping.
        return new String[]{type + l, ""};
    }

    @Override
    public String[] toClickhouseType(String type, ColumnBean columnBean) {
        String[] objects = null;
        // Expects an upper-case type, as genDDL supplies. Unlike toJavaType, precision is ignored:
        // a NUMBER with scale above 0 becomes Float64 and any other NUMBER becomes Int64, all
        // nullable with no default. Unlisted types become String with an empty-string default.
        switch (type) {
            case "NUMBER":
                String scale = StringUtil.valueOf(columnBean.getDataScale());
                if (!"".equals(scale)) {
                    int f = Integer.parseInt(scale);
                    if (f > 0) {
                        objects = new String[]{"Nullable(Float64)", ""};
                    } else {
                        objects = new String[]{"Nullable(Int64)", ""};
                    }
                } else {
                    objects = new String[]{"Nullable(Int64)", ""};
                }
                break;
            case "FLOAT":
                objects = new String[]{"Nullable(Float64)", ""};
                break;
            case "TIMESTAMP":
            case "DATE":
                objects = new String[]{"Nullable(DateTime)", ""};
                break;
            default:
                objects = new String[]{"String", "''"};
                break;
        }
        return objects;
    }

    /**
     * pk is dereferenced without a null check, so a key column must be supplied; its name may
     * still be null and then falls back. Each column line ends with a comma, which the PRIMARY KEY
     * clause closes.
     */
    @Override
    public StringBuilder genDDL(SqlDialect sqlDialect, List<ColumnBean> list, String tableName, ColumnBean pk) throws SysException {
        StringBuilder sb = new StringBuilder();
        // Table and column names are double-quoted, so Oracle keeps their case as given.
        sb.append("CREATE TABLE ").append("\"").append(tableName).append("\" ( \n");
        StringBuilder ddl = new StringBuilder();
        StringBuilder commentSql = new StringBuilder();
        for (ColumnBean column : list) {
            String columnName = StringUtil.valueOf(column.getColumnName());
            String comments = StringUtil.valueOf(column.getDataComments());
            String type = StringUtil.valueOf(column.getDataType()).toUpperCase();
            String[] objects = sqlDialect.toOracleType(type, column);
            ddl.append("\"").append(columnName).append("\" ").append(objects[0]);
            ddl.append(",\n ");
            // Only non-empty comments produce a statement, and single quotes are doubled, e.g.
            // it's becomes 'it''s'.
            if (StringUtil.notNull(comments)) {
                commentSql.append("COMMENT ON COLUMN ").append("\"").append(tableName).append("\"").append(".").append("\"").append(columnName).append("\"").append(" IS '").append(comments.replace("'", "''")).append("'; \n");
            }
        }
        // The key name falls back to $ID. It is quoted, so it keeps the case of its column.
        String primaryKey = StringUtil.valueOf(pk.getColumnName(), "$ID");
        ddl.append("PRIMARY KEY (").append("\"").append(primaryKey).append("\"").append("));");
        // The result holds several statements: the CREATE TABLE ending in ");" followed by one
        // COMMENT ON COLUMN for each commented column.
        sb.append(ddl).append("\n").append(commentSql);
        return sb;
    }
}
