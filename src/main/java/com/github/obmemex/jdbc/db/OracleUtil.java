/*
 * Issues Oracle statements through the inherited jdbcDaoFace to copy, drop, rename and fill
 * tables, and reads metadata from the ALL_* dictionary views, where the database argument is
 * matched against OWNER. selectColumns returns ColumnBeans whose dataType, dataLengthFormat,
 * dataPrecision and dataScale drive the type mappers. toJavaType picks a Java label,
 * toClickhouseType a ClickHouse column pair, and toOracleType rebuilds an Oracle column type.
 * genDDL passes a column list through a supplied util's toOracleType to assemble a CREATE TABLE
 * script with a primary key and column comments.
 */
package com.github.obmemex.jdbc.db;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.TableBean;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;

import java.util.List;

public class OracleUtil extends DatabaseCommonUtil {

    public OracleUtil(JdbcDaoFace jdbcDaoFace) {
        super(jdbcDaoFace);
    }

    /**
     * The predicate 1<>1 is never true, so CREATE TABLE AS SELECT copies the source's column
     * definitions but no rows.
     */
    @Override
    public void createTable(String originDBTable, String dbTableName) throws Exception {
        jdbcDaoFace.execute(StringUtil.append("create table ",dbTableName," as select * from ",originDBTable," where 1<>1"));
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

    @Override
    public void dropTableIfExits(String database, String tableName) throws Exception {
        if(tableExists(database,tableName)){
            String dbTableName = $(database,tableName);
            jdbcDaoFace.execute(StringUtil.append("drop table ",dbTableName));
        }
    }

    /**
     * Oracle's RENAME acts on objects in the connected user's own schema.
     */
    @Override
    public void renameTable(String originDbTableName,String dbTableName) throws Exception {
        jdbcDaoFace.execute(StringUtil.append("rename ",originDbTableName," to ",dbTableName));
    }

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
     * Joins column definitions to their comments on column and table name, and binds the owner
     * once for each view. dataLengthFormat is built as length(precision,scale): DATA_LENGTH 22,
     * precision 10 and scale 2 give 22(10,2). Oracle treats NULL as empty in ||, so a VARCHAR2 of
     * length 50 gives 50(,).
     */
    @Override
    public List<ColumnBean> selectColumns(JdbcDaoFace jdbcDaoFace, String database, String tableName) throws Exception {
        return jdbcDaoFace.selectBean("SELECT T.COLUMN_NAME as \"columnName\",T.DATA_TYPE as \"dataType\",T.DATA_LENGTH as \"dataLength\"," +
                "T.DATA_LENGTH || '(' || T.DATA_PRECISION || ',' || T.DATA_SCALE || ')' as \"dataLengthFormat\"," +
                "C.COMMENTS as \"dataComments\",T.DATA_PRECISION AS \"dataPrecision\",T.DATA_SCALE AS \"dataScale\"  FROM ALL_TAB_COLUMNS T,ALL_COL_COMMENTS C"+
                " WHERE C.COLUMN_NAME=T.COLUMN_NAME AND C.TABLE_NAME=T.TABLE_NAME AND T.TABLE_NAME=?  AND T.OWNER=? AND C.OWNER=? ORDER BY T.COLUMN_NAME",ColumnBean.class,tableName,database,database);
    }

    /**
     * Constraint type P marks the primary key. The owner is bound for both views, then the table
     * name.
     */
    @Override
    public ColumnBean selectPk(String database, String tableName) throws Exception {
        String sql = "select COLUMN_NAME as \"columnName\" from  ALL_CONS_COLUMNS ACC,ALL_CONSTRAINTS AC "
                +" where AC.CONSTRAINT_NAME=ACC.CONSTRAINT_NAME  AND AC.OWNER=? AND  ACC.OWNER=? and ACC.TABLE_NAME = ?  and AC.CONSTRAINT_TYPE='P'";
        return jdbcDaoFace.selectOneBean(sql,ColumnBean.class,database,database,tableName);
    }

    /**
     * Names are compared as stored, and Oracle stores them uppercase unless they were quoted at
     * creation.
     */
    @Override
    public boolean tableExists(String database, String tableName) throws Exception {
        String s  = jdbcDaoFace.getString("select TABLE_NAME from ALL_TABLES where OWNER=? and TABLE_NAME=?",
                new Object[]{database,tableName});
        return StringUtil.notNull(s);
    }

    @Override
    public boolean tableExists(String tableName) throws Exception {
        String s  = jdbcDaoFace.getString("select TABLE_NAME from ALL_TABLES where TABLE_NAME=?",
                new Object[]{tableName});
        return StringUtil.notNull(s);
    }

    /**
     * Always throws SysException, so rows can't be pulled from a remote host through this util.
     */
    @Override
    public void importRemote(String ip, String remotePort, String database, String tableName, String username, String password) throws Exception {
        throw new SysException("不支持");
    }

    @Override
    public void importRemote(String ip, String remotePort, String targetDatabase, String targetTableName, String sourceDatabase, String sourceTableName, String username, String password) throws Exception {

    }

    /**
     * WHERE 1=1 lets the owner clause be appended optionally. When StringUtil.isNull accepts the
     * database, both the filter and its parameter are left out, and tables of every visible owner
     * are listed.
     */
    @Override
    public List<TableBean> selectTables(String database) throws Exception {
        return jdbcDaoFace.selectBean("SELECT TABLE_NAME AS \"name\",'' as \"ddl\" FROM ALL_TABLES WHERE 1=1  "+(StringUtil.isNull(database)?"":" AND OWNER=? ")+" ORDER BY TABLE_NAME",TableBean.class,StringUtil.isNull(database)?new Object[0]:new Object[]{database});
    }

    @Override
    public TableBean selectTable(String database, String tableName) throws Exception {
        return jdbcDaoFace.selectOneBean("SELECT TABLE_NAME AS \"name\",'' as \"ddl\" FROM ALL_TABLES WHERE 1=1 AND OWNER=? and TABLE_NAME=? ",TableBean.class,database,tableName);
    }

    /**
     * Also returns each view's owner, aliased to the owner property.
     */
    @Override
    public List<TableBean> selectViews(String database) throws Exception {
        String sql = "SELECT OWNER as \"owner\", VIEW_NAME AS \"name\" FROM ALL_VIEWS WHERE 1=1 AND OWNER=? ORDER BY VIEW_NAME";
        return jdbcDaoFace.selectBean(sql, TableBean.class, database);
    }

    /**
     * In Oracle a schema belongs to a user, so the user list serves as the database list.
     */
    @Override
    public List<String> selectDatabase() throws Exception {
        String sql = "select USERNAME from ALL_USERS order by USERNAME";
        return jdbcDaoFace.getListOne(sql);
    }

    /**
     * The type is uppercased first, so matching ignores case. NUMBER is split by scale and
     * precision. NUMBER(10,2) has a positive scale and becomes Double. NUMBER(12,0) becomes Long
     * because more than 9 digits can exceed an int. NUMBER(5,0), or a NUMBER with no precision or
     * no scale, becomes Int.
     */
    @Override
    public String toJavaType(ColumnBean columnBean) {
        String typeStr = null;
        String type = StringUtil.valueOf(columnBean.getDataType()).toUpperCase();
        switch (type){
            case "NUMBER":{
                String scale = StringUtil.valueOf(columnBean.getDataScale());
                if (StringUtil.notNull(scale)){
                    int f = Integer.parseInt(scale);
                    if(f>0){
                        typeStr = "Double";
                    }else{
                        String dataPrecision = columnBean.getDataPrecision();
                        if (dataPrecision!=null){
                            int precision = Integer.parseInt(dataPrecision);
                            if(precision>9){
                                typeStr = "Long";
                            }else{
                                typeStr = "Int";
                            }
                        }else {
                            typeStr = "Int";
                        }
                    }
                } else{
                    typeStr = "Int";
                }
                break;
            }
            case "FLOAT":typeStr = "Float";break;
            case "CLOB":typeStr="Clob";break;
            case "BLOB":typeStr="Blob";break;
            case "DATE":
            case "TIMESTAMP":typeStr = "Timestamp";break;
            default:typeStr = "String";
        }
        return typeStr;
    }

    /**
     * Relies on dataLengthFormat containing '(', as selectColumns builds it, and takes the text
     * before it as the length, so 22(10,2) yields 22. DATE and LOB types get no size, and any
     * TIMESTAMP variant becomes plain TIMESTAMP. A present scale gives type(22,2); otherwise the
     * result is type(length), such as VARCHAR2(50). The second element is always empty.
     */
    @Override
    protected String[] toOracleType(String type, ColumnBean columnBean) {
        String length = StringUtil.valueOf(columnBean.getDataLengthFormat());
        length = length.substring(0,length.indexOf("("));
        String scale  = StringUtil.valueOf(columnBean.getDataScale());
        String l  = "";
        if(type.indexOf("DATE")>-1||type.indexOf("LOB")>-1){
            l = "";
        }
        else if(type.indexOf("TIMESTAMP")>-1){
            type="TIMESTAMP";
            l = "";
        }
        else if(!StringUtil.isNull(scale)) {
            l = "("+length+","+scale+")";
        }
        else{
            l = "("+length+")";
        }
        return new String[]{type+l,""};
    }

    /**
     * Compares the type name exactly as passed, without changing case. NUMBER with a positive
     * scale maps to Nullable(Float64) and every other NUMBER to Nullable(Int64); precision is not
     * consulted here. Unlisted types become String with a quoted empty literal.
     */
    @Override
    public String[] toClickhouseType(String type, ColumnBean columnBean) {
        String[] objects = null;
        switch (type){
            case "NUMBER":{
                String scale = StringUtil.valueOf(columnBean.getDataScale());
                if (!"".equals(scale)){
                    int f = Integer.parseInt(scale);
                    if(f>0){
                        objects = new String[]{"Nullable(Float64)",""};
                    }else{
                        objects = new String[]{"Nullable(Int64)",""};
                    }
                } else{
                    objects = new String[]{"Nullable(Int64)",""};
                }
                break;
            }
            case "FLOAT":objects = new String[]{"Nullable(Float64)",""}; break;
            case "DATE":
            case "TIMESTAMP":objects = new String[]{"Nullable(DateTime)",""};break;
            default:objects = new String[]{"String","''"};
        }
        return objects;
    }

    /**
     * Every column line ends in a comma, so the trailing PRIMARY KEY clause closes the list; the
     * COMMENT ON COLUMN statements are gathered separately and appended after the table. Types
     * come from commonUtil.toOracleType, not necessarily from this class. For table T and a column
     * NAME of type VARCHAR2, length 50, the column line reads "NAME" VARCHAR2(50), and with an
     * empty list only the key clause remains. pk must be non-null.
     */
    @Override
    public StringBuilder genDDL(DatabaseCommonUtil commonUtil, List<ColumnBean> list, String tableName, ColumnBean pk) throws SysException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE \"").append(tableName).append("\" ( \n");
        StringBuilder ddl = new StringBuilder();
        StringBuilder commentSql = new StringBuilder();
        for(ColumnBean column : list) {
            String columnName = StringUtil.valueOf(column.getColumnName());
            String comments = StringUtil.valueOf(column.getDataComments());
            String type = StringUtil.valueOf(column.getDataType()).toUpperCase();
            String[] objects = commonUtil.toOracleType(type, column);
            ddl.append("\"").append(columnName).append("\" ").append(objects[0]);
            ddl.append(",\n ");
            if (StringUtil.notNull(comments)) {
                // single quotes inside the comment are doubled for the SQL literal
                commentSql.append("COMMENT ON COLUMN \"").append(tableName).append("\".\"").append(columnName)
                        .append("\" IS '").append(comments.replace("'", "''")).append("'; \n");
            }
        }
        // "$ID" is handed to StringUtil.valueOf along with the key column name and serves as the
        // key when pk carries no column name.
        String primaryKey = StringUtil.valueOf(pk.getColumnName(),"$ID");
        ddl.append("PRIMARY KEY (\"").append(primaryKey).append("\"));");
        sb.append(ddl).append("\n").append(commentSql);
        return sb;
    }
}
