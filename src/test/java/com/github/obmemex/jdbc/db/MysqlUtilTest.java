/*
 * Integration tests for the MySQL DatabaseCommonUtil, the table dialect and versioned tables,
 * using TestDb's database. setUp runs before each test: it rebuilds m_user with three rows,
 * creates jdbctest2, and drops every table or view the tests make, so each test starts from the
 * same state.
 */
package com.github.obmemex.jdbc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.jdbc.TestDb;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.DataBaseBean;
import com.github.obmemex.jdbc.dao.JdbcDao;
import com.github.obmemex.jdbc.dialect.TableSqlDialect;
import com.github.obmemex.jdbc.util.TableHandler;
import com.github.obmemex.jdbc.util.TableManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class MysqlUtilTest {

    private static final String DB = TestDb.DATABASE;
    private static final String DB2 = "jdbctest2";

    private JdbcDao dao;
    private DatabaseCommonUtil mysql;

    @Before
    public void setUp() throws Exception {
        // The inserts rely on m_user's column order id, user_name, age.
        dao = TestDb.userTable("m_user");
        dao.execute("insert into m_user values (1, 'a', 10), (2, 'b', 20), (3, 'c', 30)");
        dao.execute("create database if not exists " + DB2);
        for (String table : new String[]{"m_copy", "m_bak", "m_tmp", "m_view", "m_user_v1"}) {
            dao.execute("drop table if exists " + table);
        }
        // Also drops m_view as a view.
        dao.execute("drop view if exists m_view");
        dao.execute("drop table if exists " + DB2 + ".m_user");
        mysql = DatabaseCommonFactory.commonUtil("mysql", dao);
    }

    private List<Object> names(String table) throws Exception {
        // Orders by id so lists compare in a fixed order.
        return dao.getListOne("select user_name from " + table + " order by id");
    }

    @Test
    public void tableHelpers() throws Exception {
        mysql.createTable(DB, "m_user", DB, "m_copy");
        // The IfNotExits form passes silently when m_copy already exists.
        mysql.createTableIfNotExits(DB, "m_user", DB, "m_copy");
        assertTrue(mysql.tableExists(DB, "m_copy"));
        assertTrue(mysql.tableExists("m_copy"));
        mysql.importData(DB, "m_user", DB, "m_copy");
        assertEquals(Arrays.asList("a", "b", "c"), names("m_copy"));
        // Empties m_copy so the qualified two-argument import is checked on its own.
        dao.execute("truncate table m_copy");
        mysql.importData(DB + ".m_user", DB + ".m_copy");
        assertEquals(Arrays.asList("a", "b", "c"), names("m_copy"));

        List<ColumnBean> columns = mysql.selectColumns(DB, "m_user");
        // Sorted because the order of selectColumns is not relied on here.
        assertEquals(Arrays.asList("age", "id", "user_name"), columns.stream().map(ColumnBean::getColumnName).sorted().collect(Collectors.toList()));
        // getDataLength holds the full column type text, not just the number.
        assertEquals("varchar(50)", columns.stream().filter(c -> "user_name".equals(c.getColumnName())).findFirst().get().getDataLength());
        assertEquals("id", mysql.selectPk(DB, "m_user").getColumnName());
        assertTrue(mysql.selectTables(DB).stream().anyMatch(t -> "m_copy".equals(t.getName())));
        assertEquals("m_user", mysql.selectTable(DB, "m_user").getName());
        dao.execute("create view m_view as select id from m_user");
        // get(0) relies on m_view being the only view.
        assertEquals("m_view", mysql.selectViews(DB).get(0).getName());
        assertTrue(mysql.selectDatabase().containsAll(Arrays.asList(DB, DB2)));

        // m_tmp must exist, with m_user's structure, before bakTable is called.
        dao.execute("create table m_tmp like m_user");
        // After this call m_bak and m_tmp are gone and m_copy is empty.
        mysql.bakTable(DB + ".m_copy", DB + ".m_bak", DB + ".m_tmp", true);
        assertFalse(mysql.tableExists(DB, "m_bak"));
        assertFalse(mysql.tableExists(DB, "m_tmp"));
        assertEquals(Long.valueOf(0), dao.getLongValue("select count(*) from m_copy"));
        mysql.renameTable(DB + ".m_copy", DB + ".m_tmp");
        mysql.dropTable(DB + ".m_tmp");
        // The IfExits form is harmless after the table was already dropped.
        mysql.dropTableIfExits(DB, "m_tmp");
        mysql.createTable(DB + ".m_user", DB + ".m_copy");
        mysql.dropTable(DB, "m_copy");
        assertFalse(mysql.tableExists("m_copy"));
    }

    @Test
    public void importDataBetweenDaosDropsWhatTheCallBackDrops() throws Exception {
        // A second DAO on jdbctest2, so rows move between two connections.
        JdbcDao target = new JdbcDao(DatabaseCommonUtil.createMySqlDataSource("127.0.0.1", "3306", DB2, "jdbc", "jdbc"));
        // Adds a datetime column to check that such values survive the copy.
        dao.execute("alter table m_user add created datetime");
        dao.execute("update m_user set created = '2024-03-01 09:15:00'");
        mysql.createTable(DB, "m_user", DB2, "m_user");
        // Batch size 2 with 0 as the last number still reads all three rows. Each row arrives as a
        // map keyed by column name, and returning null drops it, so only a and c arrive.
        mysql.importData(dao, target, DB, "m_user", DB2, "m_user", 2, 0, map -> "b".equals(map.get("user_name")) ? null : map);
        assertEquals(Arrays.asList("a", "c"), target.getListOne("select user_name from m_user order by id"));
        // Formats on the server so the check does not depend on how the driver renders datetimes.
        assertEquals(Arrays.asList("2024-03-01 09:15:00", "2024-03-01 09:15:00"),
                target.getListOne("select date_format(created, '%Y-%m-%d %H:%i:%s') from m_user order by id"));
    }

    @Test
    public void dialectSqlRunsOnTheServer() throws Exception {
        List<ColumnBean> columns = mysql.selectColumns(DB, "m_user");
        // Marks id as the key, which the update, check and delete statements use.
        columns.forEach(c -> c.setPrimaryKey("id".equals(c.getColumnName())));
        DataBaseBean type = new DataBaseBean();
        type.setType("mysql");
        TableSqlDialect dialect = DatabaseCommonFactory.createSqlDialect(type, columns);
        // insertSql1 and updateSql1 take named maps, while insertSql and updateSql take positional
        // values in column order.
        dao.executeInsertMap(dialect.insertSql1(DB, "m_user"), Arrays.asList(row(4, "d")));
        dao.executeUpdate(dialect.insertSql(DB, "m_user"), values(columns, row(5, "e")));
        dao.executeInsertMap(dialect.updateSql1(DB, "m_user"), Arrays.asList(row(4, "dd")));
        List<Object> update = new ArrayList<>(Arrays.asList(values(columns, row(3, "cc"))));
        // updateSql takes the key value last, after all column values, so 3 picks the row that
        // becomes "cc".
        update.add(3);
        dao.executeUpdate(dialect.updateSql(DB, "m_user"), update.toArray());
        // Trace: rows 4 and 5 are added, 4 is renamed to dd, and 3 to cc.
        assertEquals(Arrays.asList("a", "b", "cc", "dd", "e"), names("m_user"));
        // checkSql ends where an id list can follow. Of 4 and 9, only the existing 4 returns.
        assertEquals(Arrays.asList(4), dao.getListOne(dialect.checkSql(DB, "m_user") + "(?, ?)", 4, 9));
        dao.execute(dialect.deleteSql(DB, "m_user") + "(?)", 4);
        // Deleting id 4 leaves ids 1, 2, 3 and 5.
        assertEquals(Long.valueOf(4), dao.getLongValue(dialect.countSql(DB, "m_user")));
        assertEquals(4, dao.executeQuery(dialect.selectSql(DB, "m_user")).size());
    }

    private static Map<String, Object> row(int id, String name) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("user_name", name);
        row.put("age", id * 10);
        return row;
    }

    /**
     * The row's values in the order of the columns.
     */
    private static Object[] values(List<ColumnBean> columns, Map<String, Object> row) {
        // Reorders the map by selectColumns' order to match the positional statements.
        return columns.stream().map(c -> row.get(c.getColumnName())).toArray();
    }

    @Test
    public void unknownTypeIsRefused() {
        try {
            // An unknown key is refused with a message naming it.
            DatabaseCommonFactory.commonUtil("db2", dao);
            fail();
        } catch (SysException e) {
            assertTrue(e.getMessage().contains("db2"));
        }
    }

    @Test
    public void tableVersions() throws Exception {
        TableHandler handler = new TableHandler();
        // Registers m_user at version v1, which names the table m_user_v1.
        TableManager manager = handler.create(DB, "m_user", "v1");
        try {
            // Registering the same version twice is refused, with the versioned name in the
            // message.
            handler.create(DB, "m_user", "v1");
            fail();
        } catch (SysException e) {
            assertTrue(e.getMessage().contains("m_user_v1"));
        }
        manager.createTableIfNotExits(mysql);
        // The copy succeeds only because m_user_v1 got m_user's columns.
        dao.execute("insert into m_user_v1 select * from m_user");
        manager.truncateTable(dao);
        assertEquals(Long.valueOf(0), dao.getLongValue("select count(*) from m_user_v1"));
        assertEquals("id", manager.columns(mysql, new String[]{"user_name", "age"}));
        // Dropping through the handler removes the versioned table from the database.
        handler.drop(mysql);
        assertFalse(mysql.tableExists(DB, "m_user_v1"));
        // Asking for a manager that was never registered gives null.
        assertNull(handler.getTableManager(DB, "m_user", "x", "v1"));
    }
}
