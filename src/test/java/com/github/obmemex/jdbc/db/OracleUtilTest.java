/*
 * Runs OracleUtil against an in-memory H2 database in Oracle mode. BeforeClass swaps the static
 * Oracle driver and URL, then builds a five-row table, a column comment and a view. AfterClass
 * restores the saved driver and URL. Each test starts with its target tables dropped and compares
 * table contents through their string form.
 */
package com.github.obmemex.jdbc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.TableBean;
import com.github.obmemex.jdbc.dao.JdbcDao;
import com.github.obmemex.jdbc.dialect.SqlDialect;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OracleUtil over H2 in Oracle mode; stubs/oracle-catalog.sql makes the ALL_* views.
 */
public class OracleUtilTest {

    /**
     * The original driver and URL are kept here so AfterClass can put them back.
     */
    private static String oldDriver;
    private static String oldUrl;
    private static JdbcDao dao;
    private static DatabaseCommonUtil oracle;

    @BeforeClass
    public static void pointAtH2() throws Exception {
        oldDriver = DatabaseCommonUtil.oracleDriver;
        oldUrl = DatabaseCommonUtil.oracleUrl;
        DatabaseCommonUtil.oracleDriver = "org.h2.Driver";
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive across connections, so a second DAO
        // from newDao sees the same tables. The search path lets unqualified names resolve in
        // PUBLIC, then SYS.
        DatabaseCommonUtil.oracleUrl = "jdbc:h2:mem:ora;MODE=Oracle;DB_CLOSE_DELAY=-1;SCHEMA_SEARCH_PATH=PUBLIC,SYS;"
                + "INIT=RUNSCRIPT FROM 'stubs/oracle-catalog.sql'";
        dao = newDao();
        oracle = DatabaseCommonFactory.commonUtil("oracle", dao);
        dao.execute("create table ORA_ITEM (ID NUMBER(10) primary key, NAME VARCHAR2(20), PRICE NUMBER(12,2), BORN DATE, NOTE CLOB)");
        dao.execute("comment on column ORA_ITEM.NAME is 'item name'");
        dao.execute("create view ORA_ITEM_V as select ID, NAME from ORA_ITEM");
        // The rows mix nulls into each nullable column so the copies are checked with missing
        // values too.
        dao.executeBatch("insert into ORA_ITEM values (?,?,?,?,?)", Arrays.asList(
                new Object[]{1, "a", 1.5, Timestamp.valueOf("2020-01-02 03:04:05"), "x"}, new Object[]{2, "b", 2, null, null},
                new Object[]{3, "c", null, null, "z"}, new Object[]{4, null, 4.25, null, null}, new Object[]{5, "e", 5, null, null}));
    }

    @AfterClass
    public static void restore() {
        DatabaseCommonUtil.oracleDriver = oldDriver;
        DatabaseCommonUtil.oracleUrl = oldUrl;
    }

    private static JdbcDao newDao() throws Exception {
        // The swapped URL has no placeholders, so the host, port and service name do not change
        // it.
        return new JdbcDao(DatabaseCommonUtil.createOracleDataSource("127.0.0.1", "1521", "ORCL", "sa", ""));
    }

    @Before
    public void dropTargets() throws Exception {
        dao.execute("drop table if exists ORA_COPY");
        dao.execute("drop table if exists ORA_STREAM");
        dao.execute("drop table if exists ORA_DDL");
        dao.execute("drop table if exists ORA_DDL2");
    }

    private static List<String> names(List<TableBean> tables) {
        return tables.stream().map(TableBean::getName).collect(Collectors.toList());
    }

    private static String rows(String table, String where) throws Exception {
        // to_char turns the CLOB into text, so the string form of the rows compares content rather
        // than LOB objects.
        return dao.executeQuery("select ID, NAME, PRICE, BORN, to_char(NOTE) NOTE from " + table + where + " order by ID").toString();
    }

    @Test
    public void copyTableThroughTheHelpers() throws Exception {
        List<ColumnBean> columns = oracle.selectColumns("PUBLIC", "ORA_ITEM");
        // Columns come back sorted by name, which is why index 2 is NAME and index 4 is PRICE.
        assertEquals(Arrays.asList("BORN", "ID", "NAME", "NOTE", "PRICE"),
                columns.stream().map(ColumnBean::getColumnName).collect(Collectors.toList()));
        ColumnBean name = columns.get(2);
        assertEquals("VARCHAR2", name.getDataType());
        assertEquals("20", name.getDataLength());
        assertEquals("item name", name.getDataComments());
        ColumnBean price = columns.get(4);
        assertEquals("NUMBER", price.getDataType());
        // The formatted length puts the stored length 22 before the precision and scale.
        assertEquals("22(12,2)", price.getDataLengthFormat());
        assertEquals("ID", oracle.selectPk("PUBLIC", "ORA_ITEM").getColumnName());
        assertEquals(Arrays.asList("ORA_ITEM_V"), names(oracle.selectViews("PUBLIC")));
        assertTrue(oracle.selectDatabase().contains("PUBLIC"));

        assertFalse(oracle.tableExists("PUBLIC", "ORA_COPY"));
        oracle.createTable("PUBLIC", "ORA_ITEM", "PUBLIC", "ORA_COPY");
        assertTrue(oracle.tableExists("PUBLIC", "ORA_COPY"));
        assertTrue(oracle.tableExists("ORA_COPY"));
        // selectTables leaves out the view ORA_ITEM_V. A null schema still finds both tables.
        assertEquals(Arrays.asList("ORA_COPY", "ORA_ITEM"), names(oracle.selectTables("PUBLIC")));
        assertTrue(names(oracle.selectTables(null)).containsAll(Arrays.asList("ORA_COPY", "ORA_ITEM")));
        assertEquals("ORA_COPY", oracle.selectTable("PUBLIC", "ORA_COPY").getName());
        // An empty result prints as "[]".
        assertEquals("[]", rows("ORA_COPY", ""));

        oracle.importData("PUBLIC", "ORA_ITEM", "PUBLIC", "ORA_COPY");
        assertEquals(rows("ORA_ITEM", ""), rows("ORA_COPY", ""));

        oracle.dropTable("PUBLIC", "ORA_COPY");
        assertFalse(oracle.tableExists("PUBLIC", "ORA_COPY"));
        assertNull(oracle.selectTable("PUBLIC", "ORA_COPY"));
        oracle.dropTableIfExits("PUBLIC", "ORA_COPY");
    }

    @Test
    public void streamingImportPagesRowsAndSkipsDropped() throws Exception {
        oracle.createTable("PUBLIC", "ORA_ITEM", "PUBLIC", "ORA_STREAM");
        // batch 2, max 4: rows 1-4 are read, 2 is dropped, so the writer flushes 1,3 and end() adds 4.
        oracle.importData(newDao(), dao, "PUBLIC", "ORA_ITEM", "PUBLIC", "ORA_STREAM", 2, 4,
                row -> ((Number) row.get("ID")).intValue() == 2 ? null : row);
        // Row 2 was dropped by the callback, so only source rows 1, 3 and 4 should match.
        assertEquals(rows("ORA_ITEM", " where ID in (1, 3, 4)"), rows("ORA_STREAM", ""));
    }

    @Test
    public void genDdlOverSelectColumnsRunsOnTheStandIn() throws Exception {
        // The doubled quote is SQL's escape for it's.
        dao.execute("comment on column ORA_ITEM.PRICE is 'it''s the price'");
        List<ColumnBean> columns = oracle.selectColumns("PUBLIC", "ORA_ITEM");
        String ddl = oracle.genDDL(oracle, columns, "ORA_DDL", oracle.selectPk("PUBLIC", "ORA_ITEM")).toString();
        // The CLOB column stays a CLOB in the generated DDL.
        assertTrue(ddl, ddl.contains("\"NOTE\" CLOB,"));
        dao.execute(ddl);
        ColumnBean price = oracle.selectColumns("PUBLIC", "ORA_DDL").get(4);
        // The scale and the quoted comment survive the round trip through the generated DDL.
        assertEquals("2", price.getDataScale());
        assertEquals("it's the price", price.getDataComments());
        assertEquals("ID", oracle.selectPk("PUBLIC", "ORA_DDL").getColumnName());
        // With an empty key column, the primary key clause is built on "$ID".
        assertTrue(oracle.genDDL(oracle, columns, "ORA_DDL", new ColumnBean()).toString().contains("PRIMARY KEY (\"$ID\")"));
        SqlDialect dialect = DatabaseCommonFactory.createSqlDialect("oracle");
        dao.execute(dialect.genDDL(dialect, columns, "ORA_DDL2", oracle.selectPk("PUBLIC", "ORA_ITEM")).toString());
        assertEquals("it's the price", oracle.selectColumns("PUBLIC", "ORA_DDL2").get(4).getDataComments());
    }

    @Test
    public void toJavaTypeNumberBranchesAndPlainTypes() {
        // NUMBER with scale 2 maps to Double. Scale 0 with precision 10 maps to Long, precision 9
        // to Int, and a missing precision or scale to Int.
        assertEquals("Double", oracle.toJavaType(number("12", "2")));
        assertEquals("Long", oracle.toJavaType(number("10", "0")));
        assertEquals("Int", oracle.toJavaType(number("9", "0")));
        assertEquals("Int", oracle.toJavaType(number(null, "0")));
        assertEquals("Int", oracle.toJavaType(number(null, null)));
        // Lower-case "date" still maps to Timestamp, and VARCHAR2 maps to String.
        assertEquals("Timestamp", oracle.toJavaType(new ColumnBean(null, "D", "date", false)));
        assertEquals("String", oracle.toJavaType(new ColumnBean(null, "N", "VARCHAR2", false)));
    }

    private static ColumnBean number(String precision, String scale) {
        // Builds a NUMBER column named "N" with no table name.
        ColumnBean column = new ColumnBean(null, "N", "NUMBER", false);
        column.setDataPrecision(precision);
        column.setDataScale(scale);
        return column;
    }
}
