/*
 * Turns either a class's fields or a list of column names into column metadata sorted into key,
 * insert, select, update and update-all groups, then builds insert, update and select SQL text
 * from those groups. A constructor fills the arrays first; initInsert, initUpdate and initSelect
 * then read them and store their statements in sql, updateSql and selectSql. A field name becomes
 * a column name by putting an underscore before each upper-case letter, unless a Column annotation
 * names the column. Setters replace stored values but never rebuild statements already made.
 */
package com.github.obmemex.jdbc.util;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.annotation.Column;
import com.github.obmemex.jdbc.bean.ColumnBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeanSqlParser {

    /**
     * Insert statement from initInsert; null until that method runs.
     */
    private String sql;
    private Field[] fields;
    /**
     * Columns named in the pks argument or marked by Column.primaryKey; they are left out of
     * updateColumns and form the WHERE clause of the update.
     */
    private ColumnBean[] pks;
    private ColumnBean[] columns;
    private ColumnBean[] updateColumns;
    private ColumnBean[] insertColumns;
    private ColumnBean[] selectColumns;
    /**
     * Non-key update columns followed by the keys, the same order as the ? marks in updateSql, so
     * values can be bound by walking this array.
     */
    private ColumnBean[] updateAllColumns;
    private String tableName;
    private String updateSql;
    private String selectSql;

    /**
     * Makes one column per non-static field declared on the class itself; inherited fields are not
     * included. pks holds field names and must not be null. If there are no fields, every column
     * array stays null.
     */
    public BeanSqlParser(final Class clazz, String tableName, String[] pks) {
        fields = clazz.getDeclaredFields();
        this.tableName = tableName;
        List<ColumnBean> pkList = new ArrayList<>();
        List<ColumnBean> columnList = new ArrayList<>();
        List<ColumnBean> updateColumnList = new ArrayList<>();
        List<ColumnBean> selectColumnList = new ArrayList<>();
        List<ColumnBean> insertColumnList = new ArrayList<>();
        List<ColumnBean> updateAllColumnList = new ArrayList<>();
        Set<String> pkSet = new HashSet<>(Arrays.asList(pks));
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String fieldName = field.getName();
            boolean pk = pkSet.contains(fieldName);
            boolean apk = false;
            boolean select = true;
            boolean update = true;
            boolean insert = true;
            String name = null;
            // An annotated column name wins when StringUtil.notNull accepts it; the annotation's
            // flags also replace the defaults, which put every column in select, insert and
            // update.
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                String value = column.column();
                if (StringUtil.notNull(value)) {
                    name = value;
                }
                apk = column.primaryKey();
                insert = column.insert();
                select = column.select();
                update = column.update();
            }
            if (StringUtil.isNull(name)) {
                name = parseName(fieldName);
            }
            // A field counts as a key if it is listed in pks or flagged by the annotation; a key
            // never enters updateColumns even when its update flag is true, but it still follows
            // its select and insert flags.
            boolean primaryKey = pk || apk;
            ColumnBean columnBean = new ColumnBean(fieldName, name, "", primaryKey);
            if (pk || apk) {
                pkList.add(columnBean);
            } else {
                if (update) {
                    updateColumnList.add(columnBean);
                }
            }
            if (select) {
                selectColumnList.add(columnBean);
            }
            if (insert) {
                insertColumnList.add(columnBean);
            }
            columnList.add(columnBean);
            // The arrays are rebuilt on each pass, so after the loop they reflect all non-static
            // fields; a class whose fields are all static leaves them null.
            this.columns = columnList.toArray(new ColumnBean[]{});
            this.pks = pkList.toArray(new ColumnBean[]{});
            this.updateColumns = updateColumnList.toArray(new ColumnBean[]{});
            this.selectColumns = selectColumnList.toArray(new ColumnBean[]{});
            this.insertColumns = insertColumnList.toArray(new ColumnBean[]{});
            updateAllColumnList.clear();
            updateAllColumnList.addAll(updateColumnList);
            updateAllColumnList.addAll(pkList);
            this.updateAllColumns = updateAllColumnList.toArray(new ColumnBean[]{});
        }
    }

    /**
     * Same grouping as the class constructor but from plain names: with camelCase each name goes
     * through parseName, otherwise it is used as is. apk stays false and all flags stay true, so
     * every column is selected and inserted and every non-key is updated. pks must not be null,
     * and an empty columns array leaves every column array null.
     */
    public BeanSqlParser(String[] columns, String tableName, String[] pks, boolean camelCase) {
        this.tableName = tableName;
        List<ColumnBean> pkList = new ArrayList<>();
        List<ColumnBean> columnList = new ArrayList<>();
        List<ColumnBean> updateColumnList = new ArrayList<>();
        List<ColumnBean> selectColumnList = new ArrayList<>();
        List<ColumnBean> insertColumnList = new ArrayList<>();
        List<ColumnBean> updateAllColumnList = new ArrayList<>();
        Set<String> pkSet = new HashSet<>(Arrays.asList(pks));
        for (String column : columns) {
            String fieldName = column;
            boolean pk = pkSet.contains(fieldName);
            boolean apk = false;
            boolean select = true;
            boolean update = true;
            boolean insert = true;
            String name;
            if (camelCase) {
                name = parseName(fieldName);
            } else {
                name = fieldName;
            }
            boolean primaryKey = pk || apk;
            ColumnBean columnBean = new ColumnBean(fieldName, name, "", primaryKey);
            if (pk || apk) {
                pkList.add(columnBean);
            } else {
                if (update) {
                    updateColumnList.add(columnBean);
                }
            }
            if (select) {
                selectColumnList.add(columnBean);
            }
            if (insert) {
                insertColumnList.add(columnBean);
            }
            columnList.add(columnBean);
            this.columns = columnList.toArray(new ColumnBean[]{});
            this.pks = pkList.toArray(new ColumnBean[]{});
            this.updateColumns = updateColumnList.toArray(new ColumnBean[]{});
            this.selectColumns = selectColumnList.toArray(new ColumnBean[]{});
            this.insertColumns = insertColumnList.toArray(new ColumnBean[]{});
            updateAllColumnList.clear();
            updateAllColumnList.addAll(updateColumnList);
            updateAllColumnList.addAll(pkList);
            this.updateAllColumns = updateAllColumnList.toArray(new ColumnBean[]{});
        }
    }

    /**
     * Needs at least one insert column, because the leading comma is removed with deleteCharAt(0),
     * which throws on an empty builder. For insert columns id and user_name the two pieces are
     * id,user_name and ?,? in matching order.
     */
    public void initInsert() {
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (ColumnBean columnBean : insertColumns) {
            sb1.append(",").append(columnBean.getColumnName());
            sb2.append(",").append("?");
        }
        this.sql = StringUtil.append("insert into ", this.tableName, "(", sb1.deleteCharAt(0), ") values (", sb2.deleteCharAt(0), ")");
    }

    /**
     * SET lists the non-key update columns and WHERE joins the keys with and, so values must be
     * bound in that order, which updateAllColumns follows. At least one update column is needed
     * for deleteCharAt(0).
     */
    public void initUpdate() {
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (ColumnBean column : updateColumns) {
            sb1.append(",").append(column.getColumnName()).append("=").append("?");
        }
        for (ColumnBean column : pks) {
            sb2.append(" and ").append(column.getColumnName()).append("=").append("?");
        }
        // delete(0, 5) strips the leading five-character " and ", so " and id=? and org=?" becomes
        // "id=? and org=?".
        this.updateSql = StringUtil.append("update ", this.tableName, " set ", sb1.deleteCharAt(0), " where ",sb2.delete(0, 5));
    }

    /**
     * Lists the select columns by column name; like initInsert it needs at least one column.
     */
    public void initSelect() {
        StringBuilder sb1 = new StringBuilder();
        for (ColumnBean column : selectColumns) {
            sb1.append(",").append(column.getColumnName());
        }
        this.selectSql = StringUtil.append("select ", sb1.deleteCharAt(0), " from ", this.tableName);
    }

    /**
     * Puts an underscore before each upper-case letter and lowercases that letter: userName gives
     * user_name, and a leading capital as in Id gives _id.
     */
    private String parseName(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                sb.append("_").append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public Field[] getFields() {
        return fields;
    }

    public void setFields(Field[] fields) {
        this.fields = fields;
    }

    public ColumnBean[] getPks() {
        return pks;
    }

    public void setPks(ColumnBean[] pks) {
        this.pks = pks;
    }

    public ColumnBean[] getColumns() {
        return columns;
    }

    public void setColumns(ColumnBean[] columns) {
        this.columns = columns;
    }

    public ColumnBean[] getUpdateColumns() {
        return updateColumns;
    }

    /**
     * Statements already built keep the old columns; call initUpdate again after replacing update
     * or key columns.
     */
    public void setUpdateColumns(ColumnBean[] updateColumns) {
        this.updateColumns = updateColumns;
    }

    public ColumnBean[] getUpdateAllColumns() {
        return updateAllColumns;
    }

    public void setUpdateAllColumns(ColumnBean[] updateAllColumns) {
        this.updateAllColumns = updateAllColumns;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getUpdateSql() {
        return updateSql;
    }

    public void setUpdateSql(String updateSql) {
        this.updateSql = updateSql;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }


    public ColumnBean[] getInsertColumns() {
        return insertColumns;
    }

    public void setInsertColumns(ColumnBean[] insertColumns) {
        this.insertColumns = insertColumns;
    }

    public String getSelectSql() {
        return selectSql;
    }

    public void setSelectSql(String selectSql) {
        this.selectSql = selectSql;
    }

}
