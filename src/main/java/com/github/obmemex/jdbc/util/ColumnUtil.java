/*
 * Converts JDBC column values into plain Java values and strings, and builds the column lists and
 * parameter metadata used to run SQL. Large text and binary values are read fully through
 * clobString and blobString, which lobToString, clobToString, blobToString and convertData all
 * call. The date helpers accept LocalDateTime, Timestamp, the oracle.sql driver types or strings.
 * sqlParams turns #{name} placeholders into JDBC '?' markers and keeps the names in order, and
 * methodBeans and setMethodBeans map those names or result-set column labels to bean getters and
 * setters through MethodBean. Every method is static and the class keeps no mutable state.
 */
package com.github.obmemex.jdbc.util;

import com.github.obmemex.core.bean.MethodBean;
import com.github.obmemex.core.proxy.BeanProxy;
import com.github.obmemex.core.util.DateUtil;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.core.util.ThreadLocalDateUtil;
import com.github.obmemex.core.util.tree.TreeNode;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.SqlBean;
import com.github.obmemex.jdbc.dao.JdbcUtil;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnUtil {

    private static final Logger logger = LoggerFactory.getLogger("dataSource");

    private static final String paramMarkReg = "\\#|\\{|\\}";
    /**
     * Matches a placeholder such as #{id} or #{user.name}, with group 2 as the name; the name may
     * hold only word characters and dots, so #{a-b} or #{ id } is not matched and stays in the SQL
     * as written.
     */
    private static final String paramReg = "(\\#\\{)([\\w.]+)(\\})";

    /**
     * Null gives an empty string rather than null, a Clob or Blob is read in full, and any other
     * value goes through String.valueOf, so an Integer 5 gives "5".
     */
    public static String lobToString(Object data) throws IOException, SQLException {
        if (data == null) {
            return "";
        }
        if (data instanceof Clob) {
            return clobString((Clob) data);
        } else if (data instanceof Blob) {
            return blobString((Blob) data);
        }else {
            return String.valueOf(data);
        }
    }
    /**
     * The characters are read 1024 at a time, line breaks included.
     */
    private static String clobString(Clob clob) throws SQLException, IOException {
        StringBuffer sb = new StringBuffer();
        try (Reader is = clob.getCharacterStream()) {
            try (BufferedReader br = new BufferedReader(is)) {
                char[] buffer = new char[1024];
                int len = 0;
                // read returns -1 at end of stream, and on a short read only the first len
                // characters of the buffer are valid, so append uses that count.
                while ((len = br.read(buffer)) != -1) {
                    sb.append(buffer, 0, len);
                }
            }
        }
        return sb.toString();
    }
    /**
     * The bytes are read 1024 at a time and decoded once, with the platform default charset.
     */
    public static String blobString(Blob value) throws IOException, SQLException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = value.getBinaryStream()) {
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // Decoding only after the whole stream is collected keeps a multi-byte character that is
        // split across two 1024-byte reads intact.
        return out.toString();
    }
    public static String clobToString(Clob clob) throws SQLException, IOException {
        // Returns an empty string when StringUtil.isNull reports the Clob as null; otherwise
        // returns its full text.
        if (StringUtil.isNull(clob)) {
            return "";
        }
        return clobString(clob);
    }
    public static String blobToString(Blob data) throws IOException, SQLException {
        if (StringUtil.isNull(data)) {
            return "";
        }
        return blobString(data);
    }

    /**
     * Turns a raw column value into a display value: dates become "yyyy-MM-dd HH:mm:ss" strings,
     * LOBs become their text, BigDecimal is narrowed to Integer, Long or Double, and boxed
     * Integer, Long, Float and Double pass through unchanged. Anything else goes to
     * StringUtil.valueOf, and null input gives null rather than an empty string.
     */
    public static Object convertData(Object value) throws IOException, SQLException {

        Object result = null;
        if (value != null) {
            if (value instanceof Date) {
                result = ThreadLocalDateUtil.formatDate(value, "yyyy-MM-dd HH:mm:ss");
            } else if (value instanceof Timestamp) {
                result = ThreadLocalDateUtil.formatDate(result, "yyyy-MM-dd HH:mm:ss");
            } else if (value instanceof Clob) {
                result = clobString((Clob) value);
            } else if (value instanceof Blob) {
                result = blobString((Blob) value);
            } else if (value instanceof BigDecimal) {
                BigDecimal bigDecimal = (BigDecimal) value;
                // A BigDecimal becomes an Integer when its double value equals its long part and fits
                // an int, a Long when it does not fit, and a Double otherwise. For example, 3.00
                // gives 3, 1234567890123 gives 1234567890123L and 3.5 gives 3.5d.
                long longValue = bigDecimal.longValue();
                double doubleValue = bigDecimal.doubleValue();
                if (doubleValue != longValue) {
                    result = doubleValue;
                } else if (longValue != (int) longValue) {
                    result = longValue;
                } else {
                    result = (int) longValue;
                }
            } else if (value instanceof Integer) {
                result = value;
            } else if (value instanceof Long) {
                result = value;
            } else if (value instanceof Float) {
                result = value;
            } else if (value instanceof Double) {
                result = value;
            } else {
                result = StringUtil.valueOf(value);
            }
        }
        return result;
    }

    /**
     * Returns null for null input and for any type other than LocalDateTime, Timestamp, the two
     * oracle.sql types or String. The checks are separate ifs, but these types never overlap, so
     * at most one assignment runs.
     */
    public static Timestamp toTimestamp(Object date) throws SQLException {

        if (date == null) {
            return null;
        }
        Timestamp timestamp = null;
        if (date instanceof LocalDateTime) {
            timestamp = Timestamp.valueOf((LocalDateTime) date);
        }
        if (date instanceof Timestamp) {
            timestamp = (Timestamp) date;
        }
        if (date instanceof oracle.sql.TIMESTAMP) {
            timestamp = ((oracle.sql.TIMESTAMP) date).timestampValue();
        }
        if (date instanceof oracle.sql.DATE) {
            timestamp = ((oracle.sql.DATE) date).timestampValue();
        }
        // The string must follow the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...]; any other
        // text makes Timestamp.valueOf throw IllegalArgumentException.
        if (date instanceof String) {
            timestamp = Timestamp.valueOf(String.valueOf(date));
        }
        return timestamp;
    }

    /**
     * Follows the same type checks as toTimestamp but returns a LocalDateTime. Strings are parsed
     * by DateUtil.getLocalDateTime rather than Timestamp.valueOf, so the accepted string form
     * depends on that helper.
     */
    public static LocalDateTime toLocalDateTime(Object date) throws SQLException {

        if (date == null) {
            return null;
        }
        LocalDateTime localDateTime = null;
        if (date instanceof LocalDateTime) {
            localDateTime = (LocalDateTime) date;
        }
        if (date instanceof Timestamp) {
            localDateTime = ((Timestamp) date).toLocalDateTime();
        }
        if (date instanceof oracle.sql.TIMESTAMP) {
            localDateTime = ((oracle.sql.TIMESTAMP) date).timestampValue().toLocalDateTime();
        }
        if (date instanceof oracle.sql.DATE) {
            localDateTime = ((oracle.sql.DATE) date).timestampValue().toLocalDateTime();
        }
        if (date instanceof String) {
            localDateTime = DateUtil.getLocalDateTime(String.valueOf(date));
        }
        return localDateTime;
    }

    /**
     * Returns epoch milliseconds for the same input types as toTimestamp. LocalDateTime is
     * converted by DateUtil.toMilli and the other types through Timestamp.getTime; unsupported
     * types give null.
     */
    public static Long toLong(Object date) throws SQLException {

        if (date == null) {
            return null;
        }
        Long timestamp = null;
        if (date instanceof LocalDateTime) {
            timestamp = DateUtil.toMilli((LocalDateTime) date);
        }
        if (date instanceof Timestamp) {
            timestamp = ((Timestamp) date).getTime();
        }
        if (date instanceof oracle.sql.TIMESTAMP) {
            timestamp = ((oracle.sql.TIMESTAMP) date).timestampValue().getTime();
        }
        if (date instanceof oracle.sql.DATE) {
            timestamp = ((oracle.sql.DATE) date).timestampValue().getTime();
        }
        if (date instanceof String) {
            timestamp = Timestamp.valueOf(String.valueOf(date)).getTime();
        }
        return timestamp;
    }

    /**
     * Puts sep before each name that is not in exclude, keeping list order, then removes the first
     * character; with sep "," the names [id, name, age] and exclude {name} give "id,age". If the
     * list is empty or every name is excluded, deleteCharAt(0) on the empty builder throws
     * StringIndexOutOfBoundsException.
     */
    public static String joinColumn(List<String> names, Set<String> exclude, String sep) {
        StringBuilder sb = new StringBuilder();
        int size = names.size();
        for (int i = 0; i < size; i++) {
            String name = names.get(i);
            if (!exclude.contains(name)) {
                sb.append(sep).append(name);
            }
        }
        return sb.deleteCharAt(0).toString();
    }

    /**
     * Joins the same way as joinColumn, using each ColumnBean's column name; TableManager.columns
     * calls it with "," to list a table's columns.
     */
    public static String joinColumnBean(List<ColumnBean> columns, Set<String> exclude, String sep) {
        StringBuilder sb = new StringBuilder();
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            ColumnBean columnBean = columns.get(i);
            String name = columnBean.getColumnName();
            if (!exclude.contains(name)) {
                sb.append(sep).append(name);
            }
        }
        return sb.deleteCharAt(0).toString();
    }

    /**
     * For example, "update t set a=#{name} where id=#{id}" gives the SQL "update t set a=? where
     * id=?" and the field list [name, id]. A name used twice appears twice, so the list always
     * lines up with the '?' markers. The pattern is compiled again on each call.
     */
    public static SqlBean sqlParams(String sql) {
        Pattern pattern = Pattern.compile(paramReg);
        Matcher matcher = pattern.matcher(sql);
        StringBuffer sb = new StringBuffer();
        List<String> field = new ArrayList<>();
        while (matcher.find()) {
            String group = matcher.group();
            // appendReplacement copies the text before the match and then "?"; the replacement
            // holds no '$' or '\', so it is taken literally.
            matcher.appendReplacement(sb, "?");
            // paramMarkReg strips the '#', '{' and '}' characters, leaving only the name inside the braces.
            field.add(group.replaceAll(paramMarkReg, ""));
        }
        // appendTail copies the text after the last placeholder; without it the end of the SQL
        // would be lost.
        matcher.appendTail(sb);
        return new SqlBean(sb.toString(), field);
    }

    /**
     * Loops from 1 to getColumnCount because JDBC columns are 1-based. It uses the column label,
     * so a column selected with an alias maps by that alias. Columns with no setter (null from
     * MethodBean.instanceSetMethod) are skipped, and the HashSet does not keep column order.
     */
    public static Set<MethodBean> setMethodBeans(Class clazz, ResultSetMetaData rsmd, ColumnConvert columnConvert) throws SQLException {
        Set<MethodBean> methodBeans = new HashSet<>();
        int size = rsmd.getColumnCount();
        for (int i = 1; i <= size; i++) {
            String name = rsmd.getColumnLabel(i);
            String fieldName = JdbcUtil.toCamelCase(name, columnConvert);
            MethodBean methodBean = MethodBean.instanceSetMethod(name, clazz, fieldName);
            if (methodBean != null) {
                methodBeans.add(methodBean);
            }
        }
        return methodBeans;
    }

    /**
     * Getters come back in the order of params, which matches the '?' order from sqlParams. A name
     * with no getter is skipped, so the list can then be shorter than params and no longer line up
     * by index.
     */
    public static List<MethodBean> methodBeans(Class clazz, List<String> params) {
        List<MethodBean> methodBeans = new ArrayList<>();
        for (String field : params) {
            MethodBean methodBean = MethodBean.instanceGetMethod(field, clazz);
            if (methodBean != null) {
                methodBeans.add(methodBean);
            }
        }
        return methodBeans;
    }

    /**
     * Builds a TreeNode proxy from a map through BeanProxy, then prints each resolved getter and
     * its value for id, test and ddd.
     */
    public static void main(String[] args) throws Exception {
        BeanProxy<TreeNode> beanProxy = new BeanProxy(TreeNode.class);
        Map<String, Object> data = new HashMap<>();
        data.put("id", "11111");
        data.put("test", "test1111");
        data.put("ddd", null);
        TreeNode treeNode = (TreeNode) beanProxy.getTarget(data);
        System.out.println(treeNode.getClass());
        List<MethodBean> list = methodBeans(treeNode.getClass(), StringUtil.createList("id", "test", "ddd"));
        for (MethodBean methodBean : list) {
            System.out.println(methodBean);
            System.out.println(methodBean.invokeGet(treeNode));
        }


    }

}
