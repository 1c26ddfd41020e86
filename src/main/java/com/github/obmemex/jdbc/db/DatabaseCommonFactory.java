/*
 * Picks the database util and the SQL dialect from a type key: "mysql", "oracle" or "ck". Any
 * other key makes both switches throw SysException, and a null key throws NullPointerException
 * from the switch. The overloads that take a DataBaseBean read its type and delegate to the string
 * versions.
 */
package com.github.obmemex.jdbc.db;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.DataBaseBean;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dialect.TableSqlClickhouseDialect;
import com.github.obmemex.jdbc.dialect.TableSqlDialect;
import com.github.obmemex.jdbc.dialect.TableSqlMysqlDialect;
import com.github.obmemex.jdbc.dialect.TableSqlOracleDialect;

import java.util.List;

public class DatabaseCommonFactory {

    /**
     * A new util is built on each call and wraps the given DAO, so nothing is cached between
     * calls.
     */
    public static DatabaseCommonUtil createCommonUtil(DataBaseBean dataBaseBean, JdbcDaoFace jdbcDaoFace) {
        String type = dataBaseBean.getType();
        return commonUtil(type, jdbcDaoFace);
    }

    public static DatabaseCommonUtil commonUtil(String type, JdbcDaoFace jdbcDaoFace) {
        DatabaseCommonUtil databaseCommonUtil;
        switch (type) {
            case "mysql":
                databaseCommonUtil = new MysqlUtil(jdbcDaoFace);
                break;
            case "oracle":
                databaseCommonUtil = new OracleUtil(jdbcDaoFace);
                break;
            case "ck":
                databaseCommonUtil = new ClickhouseUtil(jdbcDaoFace);
                break;
            default:
                throw new SysException("不支持的数据库 " + type);
        }
        return databaseCommonUtil;
    }

    public static TableSqlDialect createSqlDialect(DataBaseBean dataBaseBean, List<ColumnBean> columnBeans) {
        // init runs with the columns before the dialect is returned, so callers get a dialect
        // ready to use.
        TableSqlDialect tableSqlDialect = createSqlDialect(dataBaseBean);
        tableSqlDialect.init(columnBeans);
        return tableSqlDialect;
    }

    public static TableSqlDialect createSqlDialect(DataBaseBean dataBaseBean) {
        String type = dataBaseBean.getType();
        return createSqlDialect(type);
    }

    public static TableSqlDialect createSqlDialect(String type) {
        TableSqlDialect tableSqlDialect;
        switch (type) {
            case "ck":
                tableSqlDialect = new TableSqlClickhouseDialect();
                break;
            case "mysql":
                tableSqlDialect = new TableSqlMysqlDialect();
                break;
            case "oracle":
                tableSqlDialect = new TableSqlOracleDialect();
                break;
            default:
                throw new SysException("不支持的数据库 " + type);
        }
        return tableSqlDialect;
    }
}
