/*
 * Issues MySQL statements through the inherited jdbcDaoFace to copy, drop, rename and fill tables,
 * and reads table, column, key, view and schema metadata from information_schema. Table names
 * arrive either already combined or as separate database and table parts. The four-argument
 * overloads pass each pair through $ and then delegate to the two-argument form, so both routes
 * run the same statement. Column metadata from selectColumns feeds toJavaType and
 * toClickhouseType, which turn a type name into a Java type label or a ClickHouse column type
 * pair.
 */
package com.github.obmemex.jdbc.db;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.TableBean;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;

import java.util.List;

public class MysqlUtil extends DatabaseCommonUtil {

    public MysqlUtil(JdbcDaoFace jdbcDaoFace) {
        super(jdbcDaoFace);
    }

    /**
     * CREATE TABLE ... LIKE copies the source table's column and index definitions but none of its
     * rows. Both names are spliced into the SQL unquoted, so they must already be valid
     * identifiers.
     */
    @Override
    public void createTable(String originDBTable, String dbTableName) throws Exception {
        jdbcDaoFace.execute(StringUtil.append("create table ",dbTableName," like ",originDBTable));
    }

    @Override
    public void createTable(String odb, String originTable, String db, String tableName) throws Exception {
        String originDBTable = $(odb, originTable);
        String dbTableName = $(db,tableName);
        createTable(originDBTable,dbTableName);
    }

    @Override
    public void dropTable(String dbTableName) throws Exception {
        jdbcDaoFace.execute(StringUtil.append("drop table ",dbTableName));
    }

    @Override
    public void dropTable(String database, String tableName) throws Exception {
        jdbcDaoFace.execute(StringUtil.append("drop table ",database,'.',tableName));
    }

    /**
     * Checks existence first, so a missing table leads to no statement at all rather than a
     * database error. The check and the drop run as two separate statements.
     */
    @Override
    public void dropTableIfExits(String database, String tableName) throws Exception {
        if(tableExists(database,tableName)){
            String dbTableName = $(database,tableName);
            jdbcDaoFace.execute(StringUtil.append("drop table ",dbTableName));
        }
    }

    @Override
    public void renameTable(String originDbTableName,String dbTableName) throws Exception {
        jdbcDaoFace.execute(StringUtil.append("rename table ",originDbTableName," to ",dbTableName));
    }

    /**
     * INSERT ... SELECT * matches columns by position, so both tables need the same column order
     * and compatible types, as a table made by createTable has.
     */
    @Override
    public void importData(String originDBTable, String dbTableName) throws Exception {
        jdbcDaoFace.execute("insert into "+dbTableName+" select * from "+originDBTable);
    }

    @Override
    public void importData(String odb, String originTable, String db, String tableName) throws Exception {
        String originDBTable = $(odb,originTable);
        String dbTableName = $(db,tableName);
        importData(originDBTable,dbTableName);
    }

    @Override
    public List<ColumnBean> selectColumns(String database, String tableName) throws Exception {
        return selectColumns(jdbcDaoFace,database,tableName);
    }

    /**
     * Each information_schema column is aliased to a ColumnBean property name so selectBean can
     * fill the beans. COLUMN_TYPE holds the full declared type, for example varchar(255), and
     * lands in dataLength. Arguments are bound tableName first, matching the placeholder order.
     */
    @Override
    public List<ColumnBean> selectColumns(JdbcDaoFace jdbcDaoFace, String database, String tableName) throws Exception {
        return jdbcDaoFace.selectBean("select COLUMN_NAME AS columnName,DATA_TYPE AS dataType,"
                + "COLUMN_TYPE AS dataLength,COLUMN_COMMENT AS dataComments from information_schema.columns "
                + "WHERE TABLE_NAME=? and TABLE_SCHEMA=?",ColumnBean.class,tableName,database);
    }

    /**
     * A table exists when the lookup yields a value that StringUtil.notNull accepts. The
     * one-argument overload below has no schema filter, so a table of that name in any visible
     * schema counts.
     */
    @Override
    public boolean tableExists(String database, String tableName) throws Exception {
        String s  = jdbcDaoFace.getString("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA=? and TABLE_NAME=?",
                new Object[]{database,tableName});
        return StringUtil.notNull(s);
    }

    @Override
    public boolean tableExists(String tableName) throws Exception {
        String s  = jdbcDaoFace.getString("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_NAME=?",
                new Object[]{tableName});
        return StringUtil.notNull(s);
    }

    /**
     * Uses the host alone when no port is given, otherwise host:port, and binds that address and
     * the credentials as parameters. The source is built with $ from database and table, while the
     * insert target is the bare tableName.
     */
    @Override
    public void importRemote(String ip, String remotePort, String database, String tableName, String username, String password) throws Exception {
        String dbTableName = $(database,tableName);
        String ipAddr = StringUtil.isNull(remotePort)?ip:StringUtil.append(ip,":",remotePort);
        jdbcDaoFace.execute("insert into "+tableName+" select * from remote(?,"+dbTableName+",?,?)",ipAddr,username,password);
    }

    @Override
    public void importRemote(String ip, String remotePort, String targetDatabase, String targetTableName, String sourceDatabase, String sourceTableName, String username, String password) throws Exception {

    }

    @Override
    protected String[] toOracleType(String type, ColumnBean columnBean) {
        return new String[0];
    }

    /**
     * Matches exact lowercase MySQL type names, for example bigint to Long and tinyint to Boolean.
     * Any unlisted type, such as varchar, falls back to String.
     */
    @Override
    public String toJavaType(ColumnBean columnBean) {
        String typeStr = null;
        String type = StringUtil.valueOf(columnBean.getDataType());
        switch (type){
            case "int":typeStr="Int";break;
            case "double":
            case "float":
            case "decimal":typeStr="Double";break;
            case "bigint":typeStr="Long";break;
            case "tinyint":typeStr="Boolean";break;
            case "datetime":
            case "timestamp":typeStr="Timestamp";break;
            case "date":typeStr="Date";break;
            default:{typeStr="String";break;}
        }
        return typeStr;
    }

    /**
     * Lowercases the name first, so INT and int both give Nullable(Int32). The second element is
     * empty for the nullable types and a quoted empty literal for the String fallback.
     */
    @Override
    public String[] toClickhouseType(String type,ColumnBean columnBean) {
        String[] v = null;
        switch (type.toLowerCase()){
            case "int":{
                v = new String[]{"Nullable(Int32)",""};
                break;
            }
            case "long":{
                v = new String[]{"Nullable(Int64)",""};
                break;
            }
            case "datetime":{
                v = new String[]{"Nullable(DateTime)",""};
                break;
            }
            case "float":{
                v = new String[]{"Nullable(Float32)",""};
                break;
            }
            case "double":{
                v = new String[]{"Nullable(Float64)",""};
                break;
            }
            default:{
                v = new String[]{"String","''"};
                break;
            }
        }
        return v;
    }

    @Override
    public StringBuilder genDDL(DatabaseCommonUtil commonUtil, List<ColumnBean> list, String tableName, ColumnBean pk) throws SysException {
        return null;
    }



    /**
     * ddl is selected as an empty string, so every TableBean comes back with that field set but
     * blank.
     */
    @Override
    public List<TableBean> selectTables(String database) throws Exception {
        return jdbcDaoFace.selectBean("SELECT TABLE_NAME as name,'' as ddl FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=? ORDER BY TABLE_NAME",TableBean.class,database);
    }

    @Override
    public TableBean selectTable(String database, String tableName) throws Exception {
        return jdbcDaoFace.selectOneBean("SELECT TABLE_NAME as name,'' as ddl FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=? and TABLE_NAME=? order by TABLE_NAME",TableBean.class,database,tableName);
    }

    /**
     * MySQL names every primary key constraint PRIMARY, so this filter picks the primary key
     * column of the given table.
     */
    @Override
    public ColumnBean selectPk(String database, String tableName) throws Exception {
        String sql = "SELECT COLUMN_NAME as columnName,TABLE_NAME as tableName,TABLE_SCHEMA as `database` FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA=? AND TABLE_NAME=? and  CONSTRAINT_NAME='PRIMARY'";
        return jdbcDaoFace.selectOneBean(sql,ColumnBean.class,database,tableName);
    }

    @Override
    public List<TableBean> selectViews(String database) throws Exception {
        String sql = "SELECT TABLE_NAME as name FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=? AND TABLE_TYPE='VIEW' ORDER BY TABLE_NAME";
        return  jdbcDaoFace.selectBean(sql,TableBean.class,database);
    }

    @Override
    public List<String> selectDatabase() throws Exception {
        return jdbcDaoFace.getListOne("select SCHEMA_NAME from information_schema.SCHEMATA ORDER BY SCHEMA_NAME");
    }
}
