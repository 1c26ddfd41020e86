/*
 * Tests the SQL dialects that DatabaseCommonFactory builds for "ck", "mysql" and "oracle". It
 * checks how column data types map to Java type names and what default values each type gets. It
 * also checks the two-element {type, default} results for converting to ClickHouse or Oracle, and
 * the ClickHouse delete statement built from key columns. An unknown database type is expected to
 * make the factory throw SysException.
 */
package com.github.obmemex.jdbc.dialect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.DataBaseBean;
import com.github.obmemex.jdbc.db.DatabaseCommonFactory;

import java.util.Arrays;

import org.junit.Test;

public class DialectTest {

    /**
     * Only the type is set on the database bean. The columns go to the factory, and the delete
     * tests rely on them to supply the key columns.
     */
    private static TableSqlDialect dialect(String type, ColumnBean... columns) {
        DataBaseBean db = new DataBaseBean();
        db.setType(type);
        return DatabaseCommonFactory.createSqlDialect(db, Arrays.asList(columns));
    }

    /**
     * Name and target name are both "c", and the column is not a key. The fourth argument marks
     * keys, as the ClickHouse delete test shows: only columns built with true enter the concat.
     */
    private static ColumnBean col(String dataType) {
        return new ColumnBean("c", "c", dataType, false);
    }

    /**
     * Scale and precision are given as text. The Oracle test expects scale "2" with precision "8"
     * to map to Double, and scale "0" with precision "12" to map to Long.
     */
    private static ColumnBean number(String scale, String precision) {
        ColumnBean column = col("NUMBER");
        column.setDataScale(scale);
        column.setDataPrecision(precision);
        return column;
    }

    private static String[] arr(String... items) {
        return items;
    }

    /** Pairs of data type and expected Java type. */
    private static void assertJavaTypes(SqlDialect dialect, String... pairs) {
        // The data type doubles as the failure message. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(pairs[i], pairs[i + 1], dialect.toJavaType(col(pairs[i])));
        }
    }

    @Test
    public void clickhouseDeletesByConcatenatedKey() {
        ColumnBean id = new ColumnBean("id", "id", "Int32", true);
        ColumnBean ver = new ColumnBean("ver", "ver", "Int32", true);
        ver.setTargetName("version");
        // Key columns id and ver are joined in list order, with ver under its target name
        // "version", and the non-key String column is left out. The statement ends in "in " so
        // that a value list can follow.
        assertEquals("alter table db.t delete where concat(id,version) in ",
                dialect("ck", id, col("String"), ver).deleteSql("db", "t"));
        assertEquals("alter table t delete where concat(id) in ", dialect("ck", id).deleteSql(null, "t"));
    }

    @Test
    public void clickhouseTypes() {
        SqlDialect ck = DatabaseCommonFactory.createSqlDialect("ck");
        assertJavaTypes(ck, "UInt8", "Int", "Nullable(Int32)", "Long", "Float32", "Double",
                "Date", "Date", "DateTime", "Timestamp", "Array(String)", "Array", "FixedString(2)", "String");
        // A Nullable column is expected to get the "<空>" marker, a plain Int64 gets "0" and a
        // String gets empty text.
        assertEquals("<空>", ck.defaultValue(col("Nullable(Int32)")));
        assertEquals("0", ck.defaultValue(col("Int64")));
        assertEquals("", ck.defaultValue(col("String")));
        assertArrayEquals(arr("String", "''"), ck.toClickhouseType("INT", col("Int32")));
        // An empty array means this dialect gives no Oracle type.
        assertEquals(0, ck.toOracleType("INT", col("Int32")).length);
    }

    @Test
    public void mysqlTypes() {
        SqlDialect mysql = DatabaseCommonFactory.createSqlDialect("mysql");
        assertJavaTypes(mysql, "int", "Int", "decimal", "Double", "tinyint", "Boolean", "datetime", "Timestamp",
                "bigint", "Long", "date", "Date", "varchar", "String");
        assertArrayEquals(arr("Nullable(Int32)", ""), mysql.toClickhouseType("INT", col("int")));
        assertArrayEquals(arr("String", "''"), mysql.toClickhouseType("VARCHAR", col("varchar")));
        assertEquals("<空>", mysql.defaultValue(col("int")));
        assertEquals(0, mysql.toOracleType("INT", col("int")).length);
    }

    @Test
    public void oracleTypes() {
        SqlDialect oracle = DatabaseCommonFactory.createSqlDialect("oracle");
        assertEquals("Double", oracle.toJavaType(number("2", "8")));
        assertEquals("Long", oracle.toJavaType(number("0", "12")));
        // A bare NUMBER with no scale or precision is expected as Int, unlike the two NUMBER cases
        // above.
        assertJavaTypes(oracle, "NUMBER", "Int", "FLOAT", "Float", "CLOB", "Clob", "BLOB", "Blob",
                "DATE", "Timestamp", "VARCHAR2", "String");
        assertArrayEquals(arr("Nullable(Float64)", ""), oracle.toClickhouseType("NUMBER", number("2", "8")));
        assertArrayEquals(arr("Nullable(Int64)", ""), oracle.toClickhouseType("NUMBER", col("NUMBER")));
        assertArrayEquals(arr("Nullable(DateTime)", ""), oracle.toClickhouseType("DATE", col("DATE")));
        assertArrayEquals(arr("String", "''"), oracle.toClickhouseType("VARCHAR2", col("VARCHAR2")));

        ColumnBean text = col("VARCHAR2");
        // Worked example: "50(,)" gives VARCHAR2(50) from the length before the parentheses.
        // Below, "22(8,2)" gives NUMBER(22,2), which is that length plus the figure after the
        // comma.
        text.setDataLengthFormat("50(,)");
        assertArrayEquals(arr("VARCHAR2(50)", ""), oracle.toOracleType("VARCHAR2", text));
        ColumnBean price = number("2", "8");
        price.setDataLengthFormat("22(8,2)");
        assertArrayEquals(arr("NUMBER(22,2)", ""), oracle.toOracleType("NUMBER", price));
        // DATE and CLOB take no length although the column has one, and TIMESTAMP(6) loses its
        // precision.
        assertArrayEquals(arr("DATE", ""), oracle.toOracleType("DATE", text));
        assertArrayEquals(arr("CLOB", ""), oracle.toOracleType("CLOB", text));
        assertArrayEquals(arr("TIMESTAMP", ""), oracle.toOracleType("TIMESTAMP(6)", text));
    }

    @Test
    public void unknownTypeRefused() {
        // Creating the dialect is expected to throw, before any other call is made.
        assertThrows(SysException.class, () -> dialect("postgres"));
    }
}
