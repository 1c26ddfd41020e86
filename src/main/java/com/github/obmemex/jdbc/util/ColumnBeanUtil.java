/*
 * Builds SQL text for one table from a list of ColumnBean entries, and fills in each bean's Java
 * type, converter and default value from a SqlDialect and DataFactory. The constructor derives the
 * column names, the joined name list, the select list and the key subset once. select uses that
 * snapshot, while insert and the SET part of update read the bean list on every call. Statements
 * with ? marks expect values in column order, with update values for non-key columns first and key
 * values last, while variants ending in 1 emit #{label} parameters taken from each bean's
 * columnLabel.
 */
package com.github.obmemex.jdbc.util;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.core.util.callback.JoinCallBack;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.data.DataConvert;
import com.github.obmemex.jdbc.data.DataFactory;
import com.github.obmemex.jdbc.db.DatabaseCommonUtil;
import com.github.obmemex.jdbc.dialect.SqlDialect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * ColumnBean util
 *
 */
public class ColumnBeanUtil {

    /**
     * Replaced in the constructor by the beans' column names, in list order.
     */
    private List<String> columns = new ArrayList<>();

    private List<ColumnBean> columnBeans;

    private String columnJoin;

    private String selectColumn;

    private List<ColumnBean> pkColumn;

    /**
     * columnBeans is stored by reference; adding beans later changes insert and update but not
     * select, columns, columnJoin or pkColumn.
     */
    public ColumnBeanUtil(List<ColumnBean> columnBeans) {
        this.columnBeans = columnBeans;
        this.columns = columnBeans.stream().map(ColumnBean::getColumnName).collect(Collectors.toList());
        this.columnJoin = StringUtil.joinCollection("", "", ",", columns);
        this.selectColumn = selectColumns(columnBeans);
        this.pkColumn = columnBeans.stream().filter(columnBean -> columnBean.isPrimaryKey()).collect(Collectors.toList());
    }

    /**
     * Each entry is the column name, then " as label" when StringUtil.notNull accepts the bean's
     * columnLabel, and the leading comma is removed. For id with no label and user_name labelled
     * userName it returns "id  ,user_name  as userName ". An empty list makes deleteCharAt(0)
     * throw.
     */
    public static String selectColumns(List<ColumnBean> columnBeans) {
        StringBuilder sb = new StringBuilder();
        ColumnBean columnBean;
        for (int i = 0; i < columnBeans.size(); i++) {
            columnBean = columnBeans.get(i);
            sb.append(",").append(columnBean.getColumnName()).append(" ");
            String alias = columnBean.columnLabel();
            if (StringUtil.notNull(alias)) {
                sb.append(" as ").append(alias).append(" ");
            } else {
                sb.append(" ");
            }
        }
        return sb.deleteCharAt(0).toString();
    }

    /**
     * Uses the select list built in the constructor; whatever DatabaseCommonUtil.$ returns for
     * database and table goes after from.
     */
    public String select(String dataBase, String tableName) {
        String tn = DatabaseCommonUtil.$(dataBase, tableName);
        return StringUtil.append("select ", selectColumn, " from ", tn);
    }

    public String count(String dataBase, String tableName) {
        return count(dataBase, tableName, "1");
    }

    /**
     * The two-argument form passes 1 as the column, giving select count(1) from the table.
     */
    public String count(String dataBase, String tableName, String column) {
        String tn = DatabaseCommonUtil.$(dataBase, tableName);
        return StringUtil.append("select count(", column, ")", " from ", tn);
    }

    /**
     * Every bean is listed, keys included, by the name StringUtil.valueOf picks from target name
     * and column name; the ? count comes from columns.size(), so the marks line up with the names.
     */
    public String insert(String dataBase, String tableName) {
        String tn = DatabaseCommonUtil.$(dataBase, tableName);
        List<String> columns =  columnBeans.stream().map(o -> StringUtil.valueOf(o.getTargetName(), o.getColumnName())).collect(Collectors.toList());
        String columnJoin = StringUtil.joinCollection("", "", ",", columns);
        return StringUtil.append("insert into ", tn, "(",columnJoin,") values(", StringUtil.join("", "", columns.size(), "?", ","),")");
    }

    /**
     * Same column list as insert, but each value is #{label} from columnLabel, wrapped in ")
     * values(" and ")" by the join callback, so values bind by label rather than position.
     */
    public String insert1(String dataBase, String tableName) {
        String tn = DatabaseCommonUtil.$(dataBase, tableName);
        List<String> columns =  columnBeans.stream().map(o -> StringUtil.valueOf(o.getTargetName(), o.getColumnName())).collect(Collectors.toList());
        String columnJoin = StringUtil.joinCollection("", "", ",", columns);
        List<String> insertAlias =  columnBeans.stream().map(o -> o.columnLabel()).collect(Collectors.toList());
        return StringUtil.append("insert into ", tn, "(",columnJoin, StringUtil.join(") values(",")", ",", insertAlias,
                new JoinCallBack<String>() {
                    @Override
                    public String call(String obj) {
                        return StringUtil.append("#{",obj,"}");
                    }
                }));
    }

    /**
     * Bind values for the non-key columns in list order, then the keys in pkColumn order.
     */
    public String update(String database, String tableName) {
        String tn = DatabaseCommonUtil.$(database, tableName);
        String columnStr = updateColumns(columnBeans);
        return StringUtil.append("UPDATE ", tn, " SET ", columnStr, " WHERE ", pkWhere());
    }

    /**
     * Skips key columns; when every column is a key it returns an empty string rather than
     * throwing.
     */
    public String updateColumns(List<ColumnBean> columns) {
        StringBuilder columnBuilder = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            ColumnBean obj = columns.get(i);
            if (!obj.isPrimaryKey()) {
                String key = StringUtil.valueOf(obj.getTargetName(), obj.getColumnName());
                columnBuilder.append(",").append(key).append(" = ?");
            }
        }
        return columnBuilder.length() < 1 ? "" : columnBuilder.deleteCharAt(0).toString();
    }

    /**
     * Same shape as update, but the SET part uses named #{label} parameters while the WHERE part
     * from pkWhere still uses ? marks.
     */
    public String update1(String database, String tableName) {
        String tn = DatabaseCommonUtil.$(database, tableName);
        String columnStr = updateColumns1(columnBeans);
        return StringUtil.append("UPDATE ", tn, " SET ", columnStr, " WHERE ",pkWhere());
    }

    public String updateColumns1(List<ColumnBean> columns) {
        StringBuilder columnBuilder = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            ColumnBean obj = columns.get(i);
            if (!obj.isPrimaryKey()) {
                String key = obj.targetColumnName();
                String params = obj.columnLabel();
                columnBuilder.append(",").append(key).append(" = ").append("#{").append(params).append("}");
            }
        }
        return columnBuilder.length() < 1 ? "" : columnBuilder.deleteCharAt(0).toString();
    }

    /**
     * delete(0,4) drops the first " AND" and keeps its trailing space: keys id and org give " id =
     * ?  AND org = ? ". With no keys the builder is empty, delete clamps its end, and the result
     * is an empty string.
     */
    public String pkWhere() {
        StringBuilder sb = new StringBuilder();
        for (ColumnBean obj : pkColumn) {
            String key = StringUtil.valueOf(obj.getTargetName(), obj.getColumnName());
            sb.append(" AND ").append(key).append(" = ? ");
        }
        return sb.delete(0,4).toString();
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<ColumnBean> getColumnBeans() {
        return columnBeans;
    }

    public String getColumnJoin() {
        return columnJoin;
    }

    /**
     * Keys the map by column name; duplicate names make Collectors.toMap throw
     * IllegalStateException.
     */
    public Map<String, ColumnBean> toMap() {
        return columnBeans.stream().collect(Collectors.toMap(ColumnBean::getColumnName, columnBean -> columnBean));
    }

    public String[] toStringArray() {
        return columns.toArray(new String[0]);
    }

    /**
     * Lists name: value pairs from data in bean order, with absent keys shown as null. Removing
     * only the first character leaves a leading space, as in " id: 1, name: a", and an empty bean
     * list throws.
     */
    public String columnListToString(Map<String, Object> data) {
        StringBuilder sb = new StringBuilder();
        for (ColumnBean columnBean : this.columnBeans) {
            String name = columnBean.getColumnName();
            sb.append(", ").append(name).append(": ").append(data.get(name));
        }
        return sb.deleteCharAt(0).toString();
    }

    /**
     * Beans are updated in order; if createByType throws, the exception propagates, and beans
     * already handled keep their new type and converter while the failing one and the rest stay
     * unchanged.
     */
    public void initJavaType(SqlDialect sqlDialect, DataFactory dataFactory) throws Exception {
        for (ColumnBean columnBean : this.columnBeans) {
            String javaType = sqlDialect.toJavaType(columnBean);
            DataConvert dataConvert = dataFactory.createByType(columnBean.getColumnName(), javaType);
            columnBean.setJavaType(javaType);
            columnBean.setDataConvert(dataConvert);
        }
    }

    /**
     * Uses the shared DataFactory from getInstance.
     */
    public void initJavaType(SqlDialect sqlDialect) throws Exception {
        DataFactory dataFactory = DataFactory.getInstance();
        initJavaType(sqlDialect, dataFactory);
    }

    /**
     * Static form for any list; the checked exception from createByType is wrapped in SysException
     * because the forEach lambda cannot throw it.
     */
    public static void initJavaType(SqlDialect sqlDialect, DataFactory dataFactory, List<ColumnBean> columnBeanList) {
        columnBeanList.forEach(
                o -> {
                    String javaType = sqlDialect.toJavaType(o);
                    DataConvert dataConvert = null;
                    try {
                        dataConvert = dataFactory.createByType(o.getColumnName(), javaType);
                    } catch (Exception e) {
                        throw new SysException(e);
                    }
                    o.setJavaType(javaType);
                    o.setDataConvert(dataConvert);
                }

        );
    }

    /**
     * Only beans whose default value equals the literal "<空>" get the dialect's default; every
     * other value, null included, is left alone.
     */
    public static void initDefaultValue(SqlDialect sqlDialect, List<ColumnBean> columnBeanList) {
        columnBeanList.forEach(
                o -> {
                    if ("<空>".equals(o.getDefaultValue())) {
                        String defaultValue = sqlDialect.defaultValue(o);
                        o.setDefaultValue(defaultValue);
                    }
                }
        );
    }

    /**
     * Keeps each bean's existing javaType and only builds its converter, so it relies on types
     * already set, for instance by the dialect-based initJavaType.
     */
    public static void initJavaType(DataFactory dataFactory, List<ColumnBean> columnBeanList) {
        columnBeanList.forEach(
                o -> {
                    String javaType = o.getJavaType();
                    DataConvert dataConvert = null;
                    try {
                        dataConvert = dataFactory.createByType(o.getColumnName(), javaType);
                    } catch (Exception e) {
                        throw new SysException(e);
                    }
                    o.setDataConvert(dataConvert);
                }

        );
    }

    public List<ColumnBean> getPkColumn() {
        return pkColumn;
    }
}
