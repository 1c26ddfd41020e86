/*
 * Shared base for the table dialects: builds count, insert, select, update, delete and check
 * statements from one list of column beans. init stores the list and wraps it in ColumnBeanUtil.
 * The list constructor calls init but the no-argument one does not, so init must run before any
 * SQL method. Delete and check statements end in " in " and expect the caller to append the value
 * list.
 */
package com.github.obmemex.jdbc.dialect;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.core.util.callback.JoinCallBack;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.db.DatabaseCommonUtil;
import com.github.obmemex.jdbc.util.ColumnBeanUtil;

import java.util.List;
import java.util.stream.Collectors;

public abstract class TableSqlDialect implements SqlDialect {

    /**
     * Column list given to init. Select and update read its checked, update and primary-key flags.
     */
    protected List<ColumnBean> columnBeans;
    /**
     * Helper over the same list that supplies the count, insert and primary-key columns.
     */
    protected ColumnBeanUtil columnBeanUtil;

    public TableSqlDialect(List<ColumnBean> columnBeans) {
        init(columnBeans);
    }

    public TableSqlDialect() {
    }

    @Override
    public void init(List<ColumnBean> columnBeans) {
        this.columnBeans = columnBeans;
        this.columnBeanUtil = new ColumnBeanUtil(columnBeans);
    }

    public String countSql(String database, String tableName) {
        return columnBeanUtil.count(database, tableName);
    }


    public String insertSql(String database, String tableName) {
        return columnBeanUtil.insert(database, tableName);
    }

    public String insertSql1(String database, String tableName) {
        return columnBeanUtil.insert1(database, tableName);
    }


    public String selectSql(String database, String tableName) {

        String tn = DatabaseCommonUtil.$(database, tableName);
        // Only checked columns are selected, and an alias gives e.g. "NAME as N".
        List<String> selectColumn = columnBeans.stream().filter(columnBean -> columnBean.isChecked())
                .map(o -> {
                    String alias = o.getAlias();
                    String columnName = o.getColumnName();
                    if (StringUtil.isNull(alias)) {
                        return columnName;
                    } else {
                        return StringUtil.append(columnName, " as ", alias);
                    }
                }).collect(Collectors.toList());
        String select = StringUtil.joinCollection("", "", ",", selectColumn);
        return StringUtil.append("select ", select, " from ", tn);
    }

    public String updateSql(String database, String tableName) {
        String tn = DatabaseCommonUtil.$(database, tableName);
        // Placeholders run in list order, SET columns first and key columns after, e.g. "UPDATE
        // <name> SET A=?,B=? WHERE ID=?", so parameters must be bound in that order. With no
        // update-flagged column the SET part is empty.
        String updateSql = columnBeans.stream().filter(columnBean -> columnBean.getUpdate())
                .map(columnBean -> StringUtil.append(columnBean.targetColumnName(), "=?"))
                .collect(Collectors.joining(","));
        String pkSql = columnBeans.stream().filter(columnBean -> columnBean.isPrimaryKey())
                .map(columnBean -> StringUtil.append(columnBean.targetColumnName(), "=?"))
                .collect(Collectors.joining(" and "));
        return StringUtil.append("UPDATE ", tn, " SET ", updateSql, " WHERE ", pkSql);
    }

    public String updateSql1(String database, String tableName) {
        String tn = DatabaseCommonUtil.$(database, tableName);
        // Same shape as updateSql but with named #{...} placeholders, each keyed by the column's
        // targetParamKey, so binding order does not matter.
        String updateSql = columnBeans.stream().filter(columnBean -> columnBean.getUpdate())
                .map(columnBean -> {
                    String key = columnBean.targetColumnName();
                    String params = columnBean.targetParamKey();
                    return StringUtil.append(key, "=#{", params, "}");
                })
                .collect(Collectors.joining(","));
        String pkSql = columnBeans.stream().filter(columnBean -> columnBean.isPrimaryKey())
                .map(columnBean -> StringUtil.append(columnBean.targetColumnName(), "=#{", columnBean.targetParamKey(), "}"))
                .collect(Collectors.joining(" and "));
        return StringUtil.append("UPDATE ", tn, " SET ", updateSql, " WHERE ", pkSql);
    }

    public String deleteSql(String database, String tableName) {
        String databaseTableName = DatabaseCommonUtil.$(database, tableName);
        List<ColumnBean> pks = columnBeanUtil.getPkColumn();
        String where;
        // One key is matched directly; several are concatenated, e.g. keys A and B give "where
        // concat(A,B) in ".
        if (pks.size() == 1) {
            ColumnBean columnBean = pks.get(0);
            where = columnBean.targetColumnName();
        } else {
            where = StringUtil.join("concat(", ")", ",", pks, new JoinCallBack<ColumnBean>() {
                @Override
                public String call(ColumnBean columnBean) {
                    return columnBean.targetColumnName();

                }
            });
        }
        return "delete from " + databaseTableName + " where " + where + " in ";
    }

    public String checkSql(String database, String tableName) {
        String databaseTableName = DatabaseCommonUtil.$(database, tableName);
        List<ColumnBean> pks = columnBeanUtil.getPkColumn();
        // The key columns, comma-separated, serve as the selected list and also, inside concat, as
        // the match expression when there are several keys.
        String pkJoin = StringUtil.join("", "", ",", pks, new JoinCallBack<ColumnBean>() {
            @Override
            public String call(ColumnBean columnBean) {
                return columnBean.targetColumnName();
            }
        });
        String where;
        if (pks.size() == 1) {
            ColumnBean columnBean = pks.get(0);
            where = columnBean.targetColumnName();
        } else {
            where = StringUtil.append("concat(", pkJoin, ")");
        }
        // E.g. one key ID gives "select ID from <name> where ID in ".
        return "select " + pkJoin + " from " + databaseTableName + " where " + where + " in ";
    }

    @Override
    public String defaultValue(ColumnBean columnBean) {
        // Placeholder used when no default applies. The ClickHouse dialect also returns it for
        // Nullable columns.
        return "<空>";
    }
}
