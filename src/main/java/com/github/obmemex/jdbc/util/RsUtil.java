/*
 * Reads a typed value either from text or from a ResultSet column, choosing the method by
 * reflection from a type name. value(name, type, value) calls Value.value<type>() on a Value built
 * from the text, and value(rs, type, name) calls ResultSet.get<type>(String). Both log any failure
 * and rethrow it.
 */
package com.github.obmemex.jdbc.util;

import com.github.obmemex.core.util.ClassUtil;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RsUtil {

    private static Logger logger = LoggerFactory.getLogger("dataSource");

    public static Object value(String name, String type, String value) throws Exception {
        // The literal "<空>" returns null before any reflection runs.
        if ("<空>".equals(value)) {
            return null;
        }
        Object v = null;
        try {
            // type must match the suffix of a public no-argument method exactly; for example,
            // "Timestamp" calls valueTimestamp(). An exception thrown inside that method arrives
            // wrapped in InvocationTargetException.
            Method method = Value.class.getMethod("value" + type);
            v = method.invoke(new Value(value));
        } catch (Exception e) {
            logger.error("取值异常 {} {} [{}]", name, type, value, e);
            throw e;
        }
        return v;
    }

    public static Object value(ResultSet rs, String type, String name) throws Exception {
        Object obj = null;
        String methodName = "get" + type;
        try {
            // For example, type "Int" calls rs.getInt(name), which reads the column by its label.
            Method method = ClassUtil.method(ResultSet.class, methodName, new Class[]{String.class});
            obj = method.invoke(rs, name);
        } catch (Exception e) {
            logger.error("error name {},methodName {}", name, methodName, e);
            throw e;
        }
        return obj;
    }

    public static void main(String[] args) throws Exception {

        Timestamp.valueOf("0000-00-00 00:00:00");
        System.out.println(value("dd", "Timestamp", "0000-00-00 00:00:00"));

    }
}
