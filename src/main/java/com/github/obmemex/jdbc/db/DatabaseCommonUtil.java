/*
 * Serves as the base for each database-specific util, holding the shared JdbcDaoFace that
 * subclasses run their SQL through. Dialect work is left abstract, while table swapping, creating
 * a table only when missing, row-by-row copying between two DAOs, and connection or URL building
 * are written here once. The copy reads the source columns, builds the select and insert
 * statements, pages rows through a callback and writes them in batches. The static URL templates
 * are filled in by url() before a driver connection or data source is created.
 */
package com.github.obmemex.jdbc.db;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.TableBean;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcFacotry;
import com.github.obmemex.jdbc.dao.JdbcWriter;
import com.github.obmemex.jdbc.dao.callback.ReadCallBack;
import com.github.obmemex.jdbc.dao.writer.JdbcMapWriter;
import com.github.obmemex.jdbc.exception.DaoException;
import com.github.obmemex.jdbc.util.ColumnBeanUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public abstract class DatabaseCommonUtil {
    /**
     * The DAO used by every subclass statement, except where a method takes its own DAO as a
     * parameter.
     */
    protected JdbcDaoFace jdbcDaoFace;

    public DatabaseCommonUtil(JdbcDaoFace jdbcDaoFace) {
        this.jdbcDaoFace = jdbcDaoFace;
    }

    public abstract void createTable(String originDBTable, String dbTableName) throws Exception;

    public abstract void createTable(String odb, String originTable, String db, String tableName) throws Exception;

    /**
     * Creation is skipped when db.dbTableName already exists, and the existing table is not
     * checked against the origin's structure.
     */
    public void createTableIfNotExits(String odb, String originTable, String db, String dbTableName) throws Exception {
        if (tableExists( db, dbTableName)) {
            return;
        }
        createTable(odb, originTable, db, dbTableName);
    }

    public abstract void dropTable(String dbTableName) throws Exception;

    public abstract void dropTable(String database, String tableName) throws Exception;

    public abstract void dropTableIfExits(String database, String tableName) throws Exception;

    public abstract void renameTable(String originDbTableName, String dbTableName) throws Exception;

    /**
     * Swaps a prepared table into place. For example, with t, t_bak and t_tmp, t is renamed to
     * t_bak and t_tmp to t. If the second rename fails, t_bak is renamed back to t and the error
     * is rethrown. If the first rename fails, nothing has moved. A true flag drops the backup only
     * after the swap succeeds.
     */
    public void bakTable(String tableName, String bakName, String tempName, boolean flag) throws Exception {
        renameTable(tableName, bakName);
        try {
            renameTable(tempName, tableName);
        } catch (Exception e) {
            renameTable(bakName, tableName);
            throw e;
        }
        if (flag) {
            dropTable(bakName);
        }
    }

    public abstract void importData(String originDBTable, String dbTableName) throws Exception;

    public abstract void importData(String odb, String originTable, String db, String tableName) throws Exception;

    /**
     * Qualifies a table name: ("db", "t") gives "db.t", and a dbName that StringUtil.isNull treats
     * as empty gives just "t".
     */
    public static String $(String dbName, String tableName) {
        String db = StringUtil.isNull(dbName) ? "" : dbName + ".";
        return StringUtil.append(db, tableName);
    }

    public abstract List<String> selectDatabase() throws DaoException, Exception;

    public abstract ColumnBean selectPk(String database, String tableName) throws Exception;

    public abstract List<TableBean> selectViews(String database) throws DaoException, Exception;

    public abstract List<ColumnBean> selectColumns(String database, String tableName) throws DaoException, Exception;

    public abstract List<ColumnBean> selectColumns(JdbcDaoFace jdbcDaoFace, String database, String tableName) throws DaoException, Exception;

    public abstract List<TableBean> selectTables(String database) throws DaoException, Exception;

    public abstract TableBean selectTable(String database, String tableName) throws DaoException, Exception;

    public abstract boolean tableExists(String database, String tableName) throws DaoException, Exception;

    public abstract boolean tableExists(String tableName) throws DaoException, Exception;

    public abstract void importRemote(String ip, String remotePort, String database, String tableName, String username, String password) throws Exception;

    public abstract void importRemote(String ip, String remotePort, String targetDatabase, String targetTableName, String sourceDatabase, String sourceTableName, String username, String password) throws Exception;

    /**
     * The jdbcDaoFace parameter shadows the field, so columns and rows are read through the passed
     * source DAO, while writes go to targetJdbcDaoFace. Rows are fetched in pages of batch, with
     * max passed on to fetchRead. Each row goes through executeCallBack, and a null result drops
     * that row.
     */
    public void importData(JdbcDaoFace jdbcDaoFace,JdbcDaoFace targetJdbcDaoFace, String database, String tableName, String targetDatabase, String targetTableName, int batch, int max, ExecuteCallBack executeCallBack) throws Exception {
        List<ColumnBean> columnBeans = selectColumns(jdbcDaoFace, database, tableName);
        ColumnBeanUtil columnBeanUtil = new ColumnBeanUtil(columnBeans);
        String select = columnBeanUtil.select(database, tableName);
        String insert = columnBeanUtil.insert(targetDatabase, targetTableName);
        JdbcWriter<Map<String, Object>> jdbcWriter = new JdbcMapWriter(insert, batch, targetJdbcDaoFace, columnBeanUtil.getColumns().toArray(new String[0]));
        jdbcDaoFace.fetchRead(select, batch, max, new ReadCallBack<Map<String, Object>>() {
            @Override
            public void readData(int page, int batch, List<Map<String, Object>> list) throws Exception {
                for (Map<String, Object> map : list) {
                    Map<String, Object> data = executeCallBack.execute(map);
                    if (data != null) {
                        jdbcWriter.add(data);
                    }
                }
            }
        });
        // Called only after fetchRead returns, so the writer is ended after the last row has been
        // added.
        jdbcWriter.end();
    }



    /**
     * These static templates are not final and are shared by every caller, so changing one changes
     * the URLs built for all connections.
     */
    public static String mysqlDriver = "com.mysql.jdbc.Driver";
    public static String mysqlUrl = "jdbc:mysql://${ip}:${port}/${database}?characterEncoding=utf8&zeroDateTimeBehavior=convertToNull&autoReconnect=true&serverTimezone=GMT%2B8&useSSL=false&allowPublicKeyRetrieval=true";
    public static String clickhouseDriver = "com.clickhouse.jdbc.ClickHouseDriver";
    public static String clickhouseUrl = "jdbc:clickhouse://${ip}:${port}/${database}?socket_timeout=30000000";
    public static String oracleDriver = "oracle.jdbc.driver.OracleDriver";
    public static String oracleUrl = "jdbc:oracle:thin:@${ip}:${port}:${database}";

    public static Connection createMySqlConnection(String ip, String port, String database, String username, String password) throws Exception {
        return JdbcFacotry.createConn(mysqlDriver, url(mysqlUrl, ip, port, database), username, password);
    }

    public static DataSource createMySqlDataSource(String ip, String port, String database, String username, String password) throws Exception {
        return JdbcFacotry.createSingleDataSource(mysqlDriver, url(mysqlUrl, ip, port, database), username, password);
    }

    public static Connection createClickhouseConnection(String ip, String port, String database, String username, String password) throws Exception {
        return JdbcFacotry.createConn(clickhouseDriver, url(clickhouseUrl, ip, port, database), username, password);
    }

    public static DataSource createClickhouseDataSource(String ip, String port, String database, String username, String password) throws Exception {
        return JdbcFacotry.createSingleDataSource(clickhouseDriver, url(clickhouseUrl, ip, port, database), username, password);
    }

    public static Connection createOracleConnection(String ip, String port, String database, String username, String password) throws Exception {
        return JdbcFacotry.createConn(oracleDriver, url(oracleUrl, ip, port, database), username, password);
    }

    public static DataSource createOracleDataSource(String ip, String port, String database, String username, String password) throws Exception {
        return JdbcFacotry.createSingleDataSource(oracleDriver, url(oracleUrl, ip, port, database), username, password);
    }

    public static String url(String url, String ip, String port, String database) {
        Map<Object, Object> map = StringUtil.createMap("${ip}", ip, "${port}", port, "${database}", database);
        return StringUtil.parse$(url, map);
    }

    public static DatabaseCommonUtil createClickhouse(JdbcDaoFace jdbcDaoFace) {
        return new ClickhouseUtil(jdbcDaoFace);
    }

    public static DatabaseCommonUtil createMysql(JdbcDaoFace jdbcDaoFace) {
        return new MysqlUtil(jdbcDaoFace);
    }

    public static DatabaseCommonUtil createOracle(JdbcDaoFace jdbcDaoFace) {
        return new OracleUtil(jdbcDaoFace);
    }

    public void execute(String sql, Object... params) throws Exception {
        jdbcDaoFace.execute(sql, params);
    }

    public List<Map<String, Object>> executeQuery(String sql, Object... params) throws Exception {
        return jdbcDaoFace.executeQuery(sql, params);
    }

    public <T> T value(String sql, Object... params) throws Exception {
        return jdbcDaoFace.value(sql, params);
    }

    /**
     * Does nothing by default, so callers return at once unless a subclass polls for completion as
     * ClickhouseUtil does.
     */
    public void sqlWait(String database, String table, String command) throws Exception{

    }

    protected abstract String[] toOracleType(String type, ColumnBean columnBean);

    protected abstract String toJavaType(ColumnBean columnBean);

    protected abstract String[] toClickhouseType(String type,ColumnBean columnBean);

    protected abstract StringBuilder genDDL(DatabaseCommonUtil commonUtil, List<ColumnBean> list, String tableName, ColumnBean pk) throws SysException;

    /**
     * Returns the "<空>" marker for every column unless a subclass maps types to defaults.
     */
    protected String defaultValue(ColumnBean columnBean) {
        return "<空>";
    }
}
