/*
 * Wraps ClickHouse DDL, metadata lookups, copies between tables and imports from remote servers as
 * SQL text run through the inherited jdbcDaoFace, with names joined by the base class's $ helper.
 * Metadata comes from the system.columns, system.tables, system.databases and system.mutations
 * tables. Type mapping turns a ClickHouse type string into a Java type name or a default value.
 * genDDL builds a ReplacingMergeTree table whose column types come from whichever
 * DatabaseCommonUtil is passed in. sqlWait polls system.mutations through checkComplete until the
 * matching mutation reports done.
 */
package com.github.obmemex.jdbc.db;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.DateUtil;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.TableBean;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClickhouseUtil extends DatabaseCommonUtil {

    public ClickhouseUtil(JdbcDaoFace jdbcDaoFace) {
        super(jdbcDaoFace);
    }

    private static final Logger logger = LoggerFactory.getLogger(ClickhouseUtil.class);

    @Override
    public void createTable(String originDBTable, String dbTableName) throws Exception {
        // In ClickHouse, "create table X as Y" copies the structure and engine of Y but no rows;
        // importData copies the rows.
        jdbcDaoFace.execute(StringUtil.append("create table ", dbTableName, " as ", originDBTable));
    }

    @Override
    public void createTable(String odb, String originTable, String db, String tableName) throws Exception {
        String originDBTable = $(odb, originTable);
        String dbTableName = $(db, tableName);
        createTable(originDBTable, dbTableName);
    }

    @Override
    public void dropTable(String dbTableName) throws Exception {
        jdbcDaoFace.execute(StringUtil.append("drop table ", dbTableName));
    }

    @Override
    public void dropTable(String database, String tableName) throws Exception {
        String dbTableName = $(database, tableName);
        jdbcDaoFace.execute(StringUtil.append("drop table ", dbTableName));
    }

    @Override
    public void dropTableIfExits(String database, String tableName) throws Exception {
        // The existence check avoids the server error a plain drop raises for a missing table.
        if (tableExists(database, tableName)) {
            String dbTableName = $(database, tableName);
            jdbcDaoFace.execute(StringUtil.append("drop table ", dbTableName));
        }
    }

    @Override
    public void renameTable(String originDbTableName, String dbTableName) throws Exception {
        jdbcDaoFace.execute(StringUtil.append("rename table ", originDbTableName, " to ", dbTableName));
    }

    @Override
    public void importData(String originDBTable, String dbTableName) throws Exception {
        jdbcDaoFace.execute("insert into " + dbTableName + " select * from " + originDBTable);
    }

    @Override
    public void importData(String odb, String originTable, String db, String tableName) throws Exception {
        String originDBTable = $(odb, originTable);
        String dbTableName = $(db, tableName);
        importData(originDBTable, dbTableName);
    }

    @Override
    public List<ColumnBean> selectColumns(String database, String tableName) throws Exception {
        return selectColumns(jdbcDaoFace, database, tableName);
    }

    @Override
    public List<ColumnBean> selectColumns(JdbcDaoFace jdbcDaoFace, String database, String tableName) throws Exception {
        // The aliases map the system.columns fields onto ColumnBean properties, with dataLength
        // fixed at 0. Rows come sorted by name rather than by column position, and the arguments
        // go table first, then database, to match the placeholder order.
        return jdbcDaoFace.selectBean("select name as columnName,type as dataType,0 as dataLength,comment as dataComments from system.columns where table=? and database=? order by name", ColumnBean.class, tableName, database);
    }

    @Override
    public boolean tableExists(String database, String tableName) throws Exception {
        String s = jdbcDaoFace.getString("select name from system.tables where database=? and name=?", database, tableName);
        // The table exists exactly when the lookup returns a non-empty name.
        return StringUtil.notNull(s);
    }

    @Override
    public boolean tableExists(String tableName) throws Exception {
        // With no database filter, a table of this name in any database counts.
        String s = jdbcDaoFace.getString("select name from system.tables where name=?", tableName);
        return StringUtil.notNull(s);
    }

    @Override
    public void importRemote(String ip, String remotePort, String database, String tableName, String username, String password) throws Exception {
        String dbTableName = $(database, tableName);
        // A blank port leaves the address as the bare ip, so the server's default port is used;
        // otherwise it becomes "ip:port".
        String ipAddr = StringUtil.isNull(remotePort) ? ip : StringUtil.append(ip, ":", remotePort);
        // The remote() table function reads database.tableName from the remote host. The local
        // target is the bare tableName, so it resolves in the connection's current database.
        jdbcDaoFace.execute("insert into " + tableName + " select * from remote(" + quote(ipAddr) + "," + dbTableName + "," + quote(username) + "," + quote(password) + ")");
    }

    @Override
    public void importRemote(String ip, String remotePort, String targetDatabase, String targetTableName, String sourceDatabase, String sourceTableName, String username, String password) throws Exception {
        String source = $(sourceDatabase, sourceTableName);
        String target = $(targetDatabase, targetTableName);
        String ipAddr = StringUtil.isNull(remotePort) ? ip : StringUtil.append(ip, ":", remotePort);
        // Unlike the six-argument form, this one names both the source and the target with their
        // databases.
        jdbcDaoFace.execute("insert into " + target + " select * from remote(" + quote(ipAddr) + "," + source + "," + quote(username) + "," + quote(password) + ")");
    }

    /**
     * Builds a single-quoted SQL literal. Backslashes are escaped before quotes, because the
     * reverse order would double the backslash added for each quote. For example, O'Brien gives
     * 'O\'Brien', and a null value gives 'null'.
     */
    public static String quote(String value) {
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    @Override
    public String[] toOracleType(String type, ColumnBean columnBean) {
        return new String[0];
    }

    @Override
    public String toJavaType(ColumnBean columnBean) {
        String typeStr = null;
        String type = StringUtil.valueOf(columnBean.getDataType());
        if (type.indexOf("Nullable(") > -1) {
            // The text is cut from the first "(" to the next ")". So Nullable(Array(String))
            // becomes "Array(String", which the Array check below still catches.
            int left = type.indexOf("(");
            type = type.substring(left + 1);
            int right = type.indexOf(")");
            type = type.substring(0, right);
        }

        if (type.indexOf("Array(") > -1) {
            type = "Array";
        }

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
        String defaultValue = null;
        String type = StringUtil.valueOf(columnBean.getDataType());
        if (type.indexOf("Nullable(") > -1) {
            return "<空>";
        }

        if (type.indexOf("Array(") > -1) {
            type = "Array";
        }

        switch (type) {
            case "Int8":
            case "UInt8":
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
                defaultValue = "<空>";
                break;
        }
        return defaultValue;
    }

    @Override
    public StringBuilder genDDL(DatabaseCommonUtil commonUtil, List<ColumnBean> list, String tableName, ColumnBean pk) throws SysException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName.toUpperCase()).append(" ( \n");
        for (ColumnBean column : list) {
            String columnName = StringUtil.valueOf(column.getColumnName());
            String comments = StringUtil.valueOf(column.getDataComments());
            String type = StringUtil.valueOf(column.getDataType()).toUpperCase();
            String[] objects = commonUtil.toClickhouseType(type, column);
            sb.append(columnName).append(" ").append(objects[0]);
            if (StringUtil.notNull(objects[1])) {
                sb.append(" DEFAULT  ").append(objects[1]);
            }
            sb.append(" COMMENT ").append(quote(comments));
            sb.append(",\n ");
        }
        String pkName;
        // Without a key bean, ORDER BY uses $ID. Otherwise it uses the key's column name, with $ID
        // passed as the fallback.
        if (pk == null) {
            pkName = "$ID";
        } else {
            pkName = StringUtil.valueOf(pk.getColumnName(), "$ID");
        }
        sb.append(" G_INSERT_TIME DateTime DEFAULT now() ");
        sb.append("\n )  ENGINE = ReplacingMergeTree() PARTITION BY toYYYYMM(G_INSERT_TIME) ").append(" ORDER BY ").append(pkName).append(" SETTINGS index_granularity = 8192");
        return sb;
    }

    @Override
    public String[] toClickhouseType(String type, ColumnBean columnBean) {
        // Every source type maps to String with an empty-string default, so DDL built with this
        // util gets only String columns.
        return new String[]{"String", "''"};
    }

    @Override
    public List<TableBean> selectTables(String database) throws Exception {
        return jdbcDaoFace.selectBean("select name as name,create_table_query as ddl,engine from system.tables t  where database =? order by name", TableBean.class, database);
    }

    @Override
    public TableBean selectTable(String database, String tableName) throws Exception {
        return jdbcDaoFace.selectOneBean("select name as name,create_table_query as ddl,engine from system.tables t  where database =? and name=?", TableBean.class, database, tableName);
    }

    @Override
    public List<TableBean> selectViews(String database) throws Exception {
        // The database filter and its bind value are added together, so the placeholder count
        // always matches the arguments. A blank database lists views from all databases.
        String sql = "select name as name,create_table_query as ddl  from system.tables where 1=1  " + (StringUtil.isNull(database) ? "" : " and database=? ") + " and engine='View' order by name";
        return jdbcDaoFace.selectBean(sql, TableBean.class, StringUtil.isNull(database) ? new Object[0] : new Object[]{database});
    }

    @Override
    public List<String> selectDatabase() throws Exception {
        return jdbcDaoFace.getListOne("select name from system.databases order by name");
    }

    @Override
    public ColumnBean selectPk(String database, String tableName) throws Exception {
        return null;
    }

    @Override
    public void sqlWait(String database, String table, String command) throws Exception {
        boolean complete = true;
        long start = System.currentTimeMillis();
        logger.info("check database {},{}", database, table);
        while (complete) {
            Thread.sleep(500);
            complete = checkComplete(database, table, command);
        }
        logger.info("check complete {} {}", complete, DateUtil.getTimeDes(System.currentTimeMillis() - start));
    }

    /**
     * Returns true while the newest mutation on the table whose command contains the given text
     * has is_done other than "1". When no matching mutation exists it returns false, so sqlWait
     * stops at once.
     */
    private boolean checkComplete(String database, String table, String command) throws Exception{
        String sql = "select * from system.mutations where command like concat('%',?,'%') and database=? and table=? order by create_time desc limit 1";

        Map<String, Object> map = jdbcDaoFace.selectOne(sql, command, database, table);
        if(StringUtil.mapNotNull(map)){
            String done = StringUtil.mapValueString(map, "is_done");
            return !done.equals("1");
        }else{
            return false;
        }
    }

    /**
     * Runs the Nullable unwrapping from toJavaType on a sample and prints "DateTime".
     */
    public static void main(String[] args) {
        String type = StringUtil.valueOf("Nullable(DateTime)");
        int left = type.indexOf("(");
        type = type.substring(left + 1);
        int right = type.indexOf(")");
        type = type.substring(0, right);
        System.out.println(type);
    }
}
