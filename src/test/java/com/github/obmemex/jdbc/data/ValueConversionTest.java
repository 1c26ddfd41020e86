/*
 * Unit tests for value conversion that need no database. DataFactory picks a data handler from a
 * Java type name and converts column values, RsUtil builds values from strings, the column
 * converters render SQL literals, and ColumnUtil normalises JDBC values, LOBs and times. The tests
 * share only the TEXT/TS pair and one factory.
 */
package com.github.obmemex.jdbc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.convert.impl.DefaultColumnConverter;
import com.github.obmemex.jdbc.convert.impl.StringColumnConverter;
import com.github.obmemex.jdbc.convert.impl.TimestampColumnConverter;
import com.github.obmemex.jdbc.data.impl.IntData;
import com.github.obmemex.jdbc.data.impl.TimestampData;
import com.github.obmemex.jdbc.util.ColumnUtil;
import com.github.obmemex.jdbc.util.RsUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Collections;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.Test;

public class ValueConversionTest {

    private static final String TEXT = "2020-01-02 03:04:05";
    /**
     * TS is TEXT read in the JVM's default zone, and TS.toLocalDateTime() gives TEXT back, so
     * every comparison between the two forms holds in any zone.
     */
    private static final Timestamp TS = Timestamp.valueOf(TEXT);

    private final DataFactory factory = DataFactory.getInstance();

    private static ColumnBean column(String javaType, String defaultValue, boolean convertData) {
        ColumnBean column = new ColumnBean("c", "c", "", false);
        column.setJavaType(javaType);
        column.setDefaultValue(defaultValue);
        column.setConvertData(convertData);
        return column;
    }

    @Test
    public void convertsColumnValues() throws Exception {
        // An int 5 becomes "5" for String, a Timestamp becomes its epoch millis for Long, and a
        // null value for Int falls back to the default "7", parsed to 7.
        assertEquals("5", factory.convert(column("String", null, true), 5));
        assertEquals(TS.getTime(), factory.convert(column("Long", null, true), TS));
        assertEquals(7, factory.convert(column("Int", "7", true), null));
    }

    @Test
    public void convertRules() throws Exception {
        Object value = new BigDecimal("1.50");
        // With convertData off, even a BigDecimal under an Int column comes back as the same
        // object, not a copy or an int.
        assertSame(value, factory.convert(column("Int", null, false), value));

        ColumnBean target = column("Int", "3", true);
        // The static form takes the handler explicitly. A null value again falls back to the
        // column default "3".
        assertEquals(3, DataFactory.convert(new IntData(), target, null));
        target.setTargetType("String");
        // Once a target type is set it wins over the Int handler, so 4 comes back as "4".
        assertEquals("4", DataFactory.convert(new IntData(), target, 4));

        // The target type is passed directly here. "Long" turns the int 5 into 5L.
        assertEquals(5L, new IntData().convert("c", null, "Long", 5));
    }

    @Test
    public void factoryAndConvertErrors() throws Exception {
        assertTrue(factory.create(int.class) instanceof IntData);
        assertTrue(factory.createByType("c", "Timestamp") instanceof TimestampData);
        assertNotSame(factory.create(Integer.class), factory.create(Integer.class));
        // Unmapped classes and the name "Integer" are refused with SysException, in both the
        // factory and the handler.
        assertThrows(SysException.class, () -> factory.create(java.util.Date.class));
        assertThrows(SysException.class, () -> factory.createByType("c", "Integer"));
        assertThrows(SysException.class, () -> new IntData().convert("c", null, "Integer", 1));
        // "x" cannot become an int, so the conversion itself fails.
        assertThrows(SysException.class, () -> factory.convert(column("Int", null, true), "x"));
    }

    @Test
    public void rsUtilValue() throws Exception {
        // The marker string "<空>" yields null rather than a parse error.
        assertNull(RsUtil.value("c", "Int", "<空>"));
        // A numeric string for Timestamp is read as epoch millis, so "0" is the epoch.
        assertEquals(new Timestamp(0), RsUtil.value("c", "Timestamp", "0"));
        // Unlike DataFactory, RsUtil reports the unknown name "Integer" as NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, () -> RsUtil.value("c", "Integer", "1"));
    }

    @Test
    public void sqlLiterals() throws Exception {
        // String literals are single-quoted with inner quotes doubled. A null String becomes an
        // empty quoted literal, not null.
        assertEquals("'O''Brien'", new StringColumnConverter().convertToString("O'Brien"));
        assertEquals("''", new StringColumnConverter().convertToString(null));
        // The default converter prints the value as is, and null becomes the bare word null.
        assertEquals("12", new DefaultColumnConverter().convertToString(12));
        assertEquals("null", new DefaultColumnConverter().convertToString(null));
        // The timestamp converter takes a LocalDateTime and prints it in TEXT's pattern inside
        // quotes. A null prints as null.
        assertEquals("'" + TEXT + "'", new TimestampColumnConverter().convertToString(TS.toLocalDateTime()));
        assertEquals("null", new TimestampColumnConverter().convertToString(null));
    }

    @Test
    public void columnUtilConvertData() throws Exception {
        assertNull(ColumnUtil.convertData(null));
        // Timestamps become text in TEXT's pattern.
        assertEquals(TEXT, ColumnUtil.convertData(TS));
        // BigDecimal is narrowed by value. "3.00" has no fraction and fits an int, so it gives 3.
        // A fraction gives a double. 1234567890123 is beyond the int range, so it gives a long.
        assertEquals(3, ColumnUtil.convertData(new BigDecimal("3.00")));
        assertEquals(12345.6789d, ColumnUtil.convertData(new BigDecimal("12345.6789")));
        assertEquals(1234567890123L, ColumnUtil.convertData(new BigDecimal("1234567890123")));
        // Booleans come back as their string form.
        assertEquals("true", ColumnUtil.convertData(true));

        // A null LOB reads as an empty string. Clob text keeps its line breaks, and Blob bytes are
        // decoded to text.
        assertEquals("", ColumnUtil.lobToString(null));
        assertEquals("a\nbc", ColumnUtil.lobToString(new SerialClob("a\nbc".toCharArray())));
        assertEquals("abc", ColumnUtil.lobToString(new SerialBlob("abc".getBytes())));
        // 1501 bytes: the 512th "é" crosses the first 1024-byte read.
        String text = "a" + String.join("", Collections.nCopies(750, "é"));
        assertEquals(text, ColumnUtil.blobToString(new SerialBlob(text.getBytes())));
        // A value that is not a LOB falls back to its string form.
        assertEquals("12", ColumnUtil.lobToString(12));
    }

    @Test
    public void columnUtilTimes() throws Exception {
        LocalDateTime ldt = TS.toLocalDateTime();
        // toTimestamp accepts a LocalDateTime, text in TEXT's pattern, and the Oracle driver's
        // TIMESTAMP type.
        assertEquals(TS, ColumnUtil.toTimestamp(ldt));
        assertEquals(TS, ColumnUtil.toTimestamp(TEXT));
        assertEquals(TS, ColumnUtil.toTimestamp(new oracle.sql.TIMESTAMP(TS)));
        // An unsupported input such as an Integer gives null instead of throwing.
        assertNull(ColumnUtil.toTimestamp(42));
        assertEquals(ldt, ColumnUtil.toLocalDateTime(TS));
        assertEquals(ldt, ColumnUtil.toLocalDateTime(TEXT));
        // toLong gives the epoch millis of either a LocalDateTime or TEXT-style text.
        assertEquals(Long.valueOf(TS.getTime()), ColumnUtil.toLong(ldt));
        assertEquals(Long.valueOf(TS.getTime()), ColumnUtil.toLong(TEXT));
    }
}
