/*
 * Declares the base type for value converters. A caller loads a source value and an optional
 * format with value(), then reads the result back in a target form through one of the typed
 * getters. convert() runs that pair, picking the getter by name. getArray, getBlob and getClob
 * return null unless a subclass overrides them. defaultValue turns a configured default string
 * into a value through the valueOf hook.
 */
package com.github.obmemex.jdbc.data;

import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.ClassUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("ALL")
public abstract class DataConvert<T> implements DataHandler<T> {

    private static Logger logger = LoggerFactory.getLogger("dataSource");

    public abstract void value(Object value, String format);

    public abstract String getString() throws SysException, SQLException;

    public abstract boolean getBoolean();

    public abstract byte getByte();

    public abstract short getShort();

    public abstract int getInt();

    public abstract long getLong();

    public abstract float getFloat();

    public abstract double getDouble();

    public abstract BigDecimal getBigDecimal();

    public abstract byte[] getBytes();

    public abstract Date getDate();

    public abstract Time getTime();

    public abstract Timestamp getTimestamp();


    public abstract InputStream getAsciiStream();

    public abstract InputStream getUnicodeStream();

    public abstract InputStream getBinaryStream();

    public Object[] getArray() throws SQLException {
        return null;
    }

    public Blob getBlob() {
        return null;
    }

    public Clob getClob() {
        return null;
    }


    /**
     * value() must run before the getter, because the getter reads back what value() loaded. The
     * getter is found by appending type to "get", so type must match a getter suffix such as
     * "Int", "String" or "Timestamp".
     */
    public Object convert(String name,String format,String type, Object value) throws SysException {
        Method method=null;
        Object obj=null;
        try {
            value(value,format);
            method= ClassUtil.method(DataConvert.class, "get" + type);
            obj=method.invoke(this);
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, from loading, lookup or invocation, is printed and rethrown as a
            // SysException that names the column, the source class, the target type and the value.
            throw new SysException(name+" 类型转换异常。" + value.getClass().getName() + " to " + type + " value " + value);
        }
        return obj;
    }


    /**
     * The literal marker "<空>" means an explicit null. Any other string goes to valueOf, which
     * returns it unchanged unless a subclass overrides it.
     */
    public Object defaultValue(String value) throws Exception {
        if("<空>".equals(value)){
            return null;
        }
        return valueOf(value);
    }

    protected Object valueOf(String value) throws Exception {
        return value;
    }


}
