/*
 * Contract for a SQL dialect: map a column to a ClickHouse or Oracle type pair, a Java type name
 * or a default value, take the column list through init, and build CREATE TABLE DDL.
 */
package com.github.obmemex.jdbc.dialect;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.jdbc.bean.ColumnBean;

import java.util.List;

public interface SqlDialect {
    String defaultValue(ColumnBean columnBean);

    String[] toClickhouseType(String type, ColumnBean columnBean);

    String[] toOracleType(String type, ColumnBean columnBean);

    String toJavaType(ColumnBean columnBean);

    void init(List<ColumnBean> columnBeans);

    StringBuilder genDDL(SqlDialect sqlDialect, List<ColumnBean> list, String tableName, ColumnBean columnBean) throws SysException;
}
