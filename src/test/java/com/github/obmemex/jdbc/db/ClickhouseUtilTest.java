/*
 * Integration tests for the ClickHouse DatabaseCommonUtil against a local server. setUp rewrites
 * the URL template, creates two databases, and binds the util to one of them. The tests cover
 * structure copy, data import (local and over the native port), listing, rename, drop,
 * missing-table behaviour, waiting on an async delete, and running generated DDL.
 */
package com.github.obmemex.jdbc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.TableBean;
import com.github.obmemex.jdbc.dao.JdbcDao;
import com.github.obmemex.jdbc.dialect.SqlDialect;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ClickHouse 18.16 server on 127.0.0.1 (HTTP 8123, native 9000, user default).
 */
public class ClickhouseUtilTest {

    private static final String DB = "jdbctest";
    private static final String DB2 = "jdbctest2";

    private static JdbcDao dao;
    private static DatabaseCommonUtil ck;

    @BeforeClass
    public static void setUp() throws Exception {
        // Static template with ${ip}, ${port} and ${database}. It must be set before any dao()
        // call, and nothing restores it, so it stays changed for later tests in the JVM.
        DatabaseCommonUtil.clickhouseUrl = "jdbc:clickhouse://${ip}:${port}/${database}?socket_timeout=30000000&server_version=18.16.1"
                + "&server_time_zone=UTC&compress=0&format=TabSeparatedWithNamesAndTypes"
                + "&custom_http_params=default_format=TabSeparatedWithNamesAndTypes%2Cdatabase=${database}";
        // "default" always exists on a ClickHouse server, so it is used to create the test
        // databases.
        JdbcDao root = dao("default");
        root.execute("create database if not exists " + DB);
        root.execute("create database if not exists " + DB2);
        dao = dao(DB);
        // "ck" is the factory key for the ClickHouse util, bound to the jdbctest connection.
        ck = DatabaseCommonFactory.commonUtil("ck", dao);
    }

    private static JdbcDao dao(String database) throws Exception {
        return new JdbcDao(DatabaseCommonUtil.createClickhouseDataSource("127.0.0.1", "8123", database, "default", ""));
    }

    /**
     * A fresh, empty MergeTree table: id UInt32, name String.
     */
    private static void fresh(String dbTable) throws Exception {
        dao.execute("drop table if exists " + dbTable);
        // MergeTree requires an order key, so id serves as one.
        dao.execute("create table " + dbTable + " (id UInt32, name String) engine = MergeTree order by id");
    }

    private static int count(String dbTable) throws Exception {
        return dao.getIntValue("select count() from " + dbTable);
    }

    private static List<String> names(List<TableBean> tables) {
        return tables.stream().map(TableBean::getName).collect(Collectors.toList());
    }

    @Test
    public void tableLifecycle() throws Exception {
        // Clears leftovers from an earlier run. The view is dropped with plain SQL.
        dao.execute("drop table if exists " + DB + ".ck_view");
        ck.dropTableIfExits(DB, "ck_copy");
        ck.dropTableIfExits(DB, "ck_moved");
        fresh(DB + ".ck_src");
        dao.execute("insert into " + DB + ".ck_src values (1,'a'),(2,'b')");

        // createTable copies structure only, as the zero count shows, and importData then copies
        // both rows.
        ck.createTable(DB, "ck_src", DB, "ck_copy");
        assertTrue(ck.tableExists(DB, "ck_copy"));
        List<ColumnBean> columns = ck.selectColumns(DB, "ck_copy");
        assertEquals(Arrays.asList("id", "name"), columns.stream().map(ColumnBean::getColumnName).collect(Collectors.toList()));
        assertEquals(Arrays.asList("UInt32", "String"), columns.stream().map(ColumnBean::getDataType).collect(Collectors.toList()));
        assertEquals(0, count(DB + ".ck_copy"));
        ck.importData(DB, "ck_src", DB, "ck_copy");
        assertEquals(2, count(DB + ".ck_copy"));

        dao.execute("create view " + DB + ".ck_view as select name from " + DB + ".ck_src");
        // selectTables lists views as well as tables, while selectViews returns only the view. A
        // null database still finds it.
        assertTrue(names(ck.selectTables(DB)).containsAll(Arrays.asList("ck_copy", "ck_src", "ck_view")));
        TableBean table = ck.selectTable(DB, "ck_copy");
        assertEquals("MergeTree", table.getEngine());
        assertTrue(table.getDdl(), table.getDdl().contains("ck_copy"));
        assertEquals(Arrays.asList("ck_view"), names(ck.selectViews(DB)));
        assertTrue(names(ck.selectViews(null)).contains("ck_view"));
        assertTrue(ck.selectDatabase().containsAll(Arrays.asList(DB, DB2, "system")));

        // The bare target name resolves in the connection's database, so pull into jdbctest2.
        fresh(DB2 + ".ck_src");
        // The six-argument form pulls jdbctest.ck_src over port 9000 into the same-named table of
        // this util's database.
        DatabaseCommonFactory.commonUtil("ck", dao(DB2)).importRemote("127.0.0.1", "9000", DB, "ck_src", "default", "");
        assertEquals(2, count(DB2 + ".ck_src"));
        fresh(DB2 + ".ck_to");
        // The eight-argument form names the target database and table explicitly.
        ck.importRemote("127.0.0.1", "9000", DB2, "ck_to", DB, "ck_src", "default", "");
        assertEquals(2, count(DB2 + ".ck_to"));

        ck.renameTable(DB + ".ck_copy", DB + ".ck_moved");
        assertFalse(ck.tableExists(DB, "ck_copy"));
        // The one-argument tableExists looks in the connection's database, jdbctest.
        assertTrue(ck.tableExists("ck_moved"));

        ck.dropTable(DB, "ck_moved");
        // The qualified one-argument dropTable also removes a view.
        ck.dropTable(DB + ".ck_view");
        assertFalse(ck.tableExists(DB, "ck_moved"));
        assertFalse(ck.tableExists(DB, "ck_view"));
    }

    @Test
    public void missingTable() throws Exception {
        // Only the IfExits variant tolerates an absent table.
        ck.dropTableIfExits(DB, "ck_none");
        assertFalse(ck.tableExists(DB, "ck_none"));
        assertFalse(ck.tableExists("ck_none"));
        // A missing table gives null from selectTable and an empty column list, not an error.
        assertNull(ck.selectTable(DB, "ck_none"));
        assertTrue(ck.selectColumns(DB, "ck_none").isEmpty());
        try {
            // A plain drop of a missing table throws, with the table name in the message.
            ck.dropTable(DB, "ck_none");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ck_none"));
        }
    }

    /**
     * The timeout stops a sqlWait that never returns from hanging the run.
     */
    @Test(timeout = 30000)
    public void sqlWaitBlocksUntilMutationIsDone() throws Exception {
        fresh(DB + ".ck_mut");
        dao.execute("insert into " + DB + ".ck_mut values (1,'a'),(2,'b')");
        // A ClickHouse alter-delete runs as a background mutation. sqlWait blocks on the mutation
        // matching this table and condition, so the select sees only "b".
        dao.execute("alter table " + DB + ".ck_mut delete where id = 1");
        ck.sqlWait(DB, "ck_mut", "id = 1");
        assertEquals("b", dao.getString("select name from " + DB + ".ck_mut"));
        // No matching mutation counts as done.
        ck.sqlWait(DB, "ck_none", "id = 1");
    }

    /**
     * genDDL upper-cases the table name (unqualified, in the connection's database) and keeps the
     * key column's case; comments keep their quotes.
     */
    @Test
    public void genDDLRunsOnTheServer() throws Exception {
        dao.execute("drop table if exists " + DB + ".ck_shape");
        // The Java escape sends it\'s to the server, giving the comment it's.
        dao.execute("create table " + DB + ".ck_shape (id UInt32, name String COMMENT 'it\\'s') engine = MergeTree order by id");
        ck.dropTableIfExits(DB, "CK_DDL");
        ck.dropTableIfExits(DB, "CK_DDL2");
        List<ColumnBean> columns = ck.selectColumns(DB, "ck_shape");
        // genDDL gets this util as the dialect and id as the key column. The DDL it builds is run
        // as is.
        dao.execute(ck.genDDL(ck, columns, "CK_DDL", columns.get(0)).toString());
        assertTrue(ck.tableExists(DB, "CK_DDL"));
        // The generated table has a DateTime column in front, and both copied columns come back as
        // String. The name column, at index 2, keeps its comment.
        assertEquals(Arrays.asList("DateTime", "String", "String"),
                ck.selectColumns(DB, "CK_DDL").stream().map(ColumnBean::getDataType).collect(Collectors.toList()));
        assertEquals("it's", ck.selectColumns(DB, "CK_DDL").get(2).getDataComments());
        SqlDialect dialect = DatabaseCommonFactory.createSqlDialect("ck");
        // A dialect made from the "ck" key produces DDL that keeps the quoted comment the same
        // way.
        dao.execute(dialect.genDDL(dialect, columns, "CK_DDL2", columns.get(0)).toString());
        assertEquals("it's", ck.selectColumns(DB, "CK_DDL2").get(2).getDataComments());
    }
}
