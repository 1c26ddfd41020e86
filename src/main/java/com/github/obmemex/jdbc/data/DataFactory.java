/*
 * Keeps a single registry that maps Java classes, and their names, to DataConvert subclasses, and
 * creates a new converter from it on request. The constructor fills both class maps through put()
 * and the static typeMap. typeMap turns short type labels such as "Int" into class names, so
 * createByType can chain label, then class name, then converter class. The convert methods either
 * fill a null value from the column's default through RsUtil, or run the loaded converter and call
 * its getter by name.
 */
package com.github.obmemex.jdbc.data;

import com.alibaba.fastjson.JSONArray;
import com.github.obmemex.core.exception.SysException;
import com.github.obmemex.core.util.ClassUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.data.impl.ArrayData;
import com.github.obmemex.jdbc.data.impl.BigDecimalData;
import com.github.obmemex.jdbc.data.impl.BlobData;
import com.github.obmemex.jdbc.data.impl.BooleanData;
import com.github.obmemex.jdbc.data.impl.ClobData;
import com.github.obmemex.jdbc.data.impl.DateData;
import com.github.obmemex.jdbc.data.impl.DoubleData;
import com.github.obmemex.jdbc.data.impl.FloatData;
import com.github.obmemex.jdbc.data.impl.IntData;
import com.github.obmemex.jdbc.data.impl.LocalDateTimeData;
import com.github.obmemex.jdbc.data.impl.LongData;
import com.github.obmemex.jdbc.data.impl.ObjectData;
import com.github.obmemex.jdbc.data.impl.StringData;
import com.github.obmemex.jdbc.data.impl.TimeData;
import com.github.obmemex.jdbc.data.impl.TimestampData;
import com.github.obmemex.jdbc.util.ColumnBeanUtil;
import com.github.obmemex.jdbc.util.RsUtil;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class DataFactory {

    /**
     * Both maps hold the same entries: one is keyed by Class, the other by Class.getName().
     * Primitive keys are stored under names like "int" next to "java.lang.Integer".
     */
    private Map<Class, Class<? extends DataConvert>> dataConvertMap = null;
    private Map<String, Class<? extends DataConvert>> dataConvertStringMap = null;

    /**
     * This map is static but is filled by the instance constructor. That constructor runs once
     * through the holder, so the map is populated when getInstance() first returns.
     */
    private static final Map<String, String> typeMap = new HashMap<>();

    private DataFactory() {
        initConvertMap();
        createTypeMap();
    }

    /**
     * The JVM initializes the holder class, and so builds INSTANCE, only on first access to
     * getInstance(). Class initialization makes that creation happen once even under concurrent
     * calls.
     */
    private static class DataFactoryHolder {
        private static final DataFactory INSTANCE = new DataFactory();
    }

    public static final DataFactory getInstance() {
        return DataFactoryHolder.INSTANCE;
    }

    /**
     * Loads the named class and resolves it through dataConvertMap. The name is therefore that of
     * a data class, such as "java.lang.Long", not of a converter.
     */
    private DataConvert createConvert(String className) throws Exception {
        return create(Class.forName(className));
    }

    /**
     * Returns a fresh converter instance on every call; nothing is cached.
     */
    private DataConvert createConvert(Class<DataConvert> dataType) throws Exception {
        return dataType.newInstance();
    }

    /**
     * The lookup uses exact class equality, so a subclass of a registered type is rejected with a
     * SysException.
     */
    public DataConvert create(Class dataType) throws Exception {
        if (dataConvertMap.containsKey(dataType)) {
            return createConvert((Class) dataConvertMap.get(dataType));
        } else {
            throw new SysException("类型不支持 " + dataType.getName());
        }
    }


    public DataConvert create(String className) throws Exception {
        if (dataConvertStringMap.containsKey(className)) {
            Class clazz = dataConvertStringMap.get(className);
            return createConvert(clazz);
        } else {
            throw new SysException("类型不支持 " + className);
        }
    }

    /**
     * For example, "Int" maps to "java.lang.Integer", which dataConvertStringMap maps to IntData,
     * and a new IntData is returned. Labels absent from typeMap, such as "LocalDateTime" or
     * "BigDecimal", throw even though they have converters registered.
     */
    public DataConvert createByType(String columnName, String type) throws Exception {
        if (typeMap.containsKey(type)) {
            String className = typeMap.get(type);
            return create(className);
        } else {
            throw new SysException("java 类型不支持 " + columnName + " " + type);
        }
    }

    /**
     * Does the same load-then-get sequence as DataConvert.convert, but on a supplied converter.
     * For example, type "Long" invokes getLong(), and a primitive result comes back boxed through
     * reflection.
     */
    public static Object value(DataConvert dataConvert, String name, String format, String type, Object value) throws SysException {
        Method method = null;
        Object obj = null;
        try {
            dataConvert.value(value, format);
            method = ClassUtil.method(DataConvert.class, "get" + type);
            obj = method.invoke(dataConvert);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SysException(name + " 类型转换异常。" + value.getClass().getName() + " to " + type + " value " + value);
        }
        return obj;
    }


    /**
     * The converter is chosen by the runtime class of value, and the output by the column's
     * javaType. For example, an Integer with javaType "String" goes through IntData.getString(). A
     * non-null value is returned untouched when isConvertData() is false.
     */
    public Object convert(ColumnBean column, Object value) throws Exception {
        String name = column.getColumnName();
        if (value == null) {
            value = RsUtil.value(name, column.getJavaType(), column.getDefaultValue());
        } else if (column.isConvertData()) {
            String type = column.getJavaType();
            DataConvert dataConvert = create(value.getClass());
            value = value(dataConvert, name, column.getFormat(), type, value);
        }
        return value;
    }

    /**
     * Reuses the converter the caller already holds instead of creating one. The default comes
     * from targetColumnType(), while conversion uses getTargetType().
     */
    public static Object convert(DataConvert dataConvert, ColumnBean column, Object value) throws Exception {
        String name = column.getColumnName();
        if (value == null) {
            value = RsUtil.value(name, column.targetColumnType(), column.getDefaultValue());
        } else if (column.isConvertData()) {
            String type = column.getTargetType();

            value = value(dataConvert, name, column.getFormat(), type, value);
        }
        return value;
    }

    /**
     * Only "String", "Clob" and "Blob" get an empty string; every other type, and any unknown
     * label, gets null.
     */
    public static Object defaultValue(String type) {
        Object value;
        switch (type) {
            case "Clob":
            case "Blob":
            case "String":
                value = "";
                break;
            default:
                value = null;
                break;
        }
        return value;
    }


    private void createTypeMap() {
        typeMap.put("Int", Integer.class.getName());
        typeMap.put("Float", Float.class.getName());
        typeMap.put("Double", Double.class.getName());
        typeMap.put("String", String.class.getName());
        typeMap.put("Object", Object.class.getName());
        typeMap.put("Long", Long.class.getName());
        typeMap.put("Timestamp", Timestamp.class.getName());
        typeMap.put("Boolean", Boolean.class.getName());
        typeMap.put("Date", Date.class.getName());
        typeMap.put("Time", Time.class.getName());
        typeMap.put("Blob", Blob.class.getName());
        typeMap.put("Clob", Clob.class.getName());
        typeMap.put("Array", Array.class.getName());

    }


    private void initConvertMap() {
        dataConvertMap = new HashMap<>();
        dataConvertStringMap = new HashMap<>();
        put(String.class, StringData.class);
        put(Integer.class, IntData.class);
        put(int.class, IntData.class);
        put(Float.class, FloatData.class);
        put(float.class, FloatData.class);
        put(Double.class, DoubleData.class);
        put(double.class, DoubleData.class);
        put(Long.class, LongData.class);
        put(long.class, LongData.class);
        put(Object.class, ObjectData.class);
        put(Timestamp.class, TimestampData.class);
        put(boolean.class, BooleanData.class);
        put(Boolean.class, BooleanData.class);
        put(Date.class, DateData.class);
        put(Time.class, TimeData.class);
        put(LocalDateTime.class, LocalDateTimeData.class);
        put(BigDecimal.class, BigDecimalData.class);
        put(Array.class, ArrayData.class);
        put(Blob.class, BlobData.class);
        put(Clob.class, ClobData.class);
    }


    /**
     * A later put for the same class replaces the earlier converter in both maps.
     */
    private void put(Class<?> clazz, Class<? extends DataConvert> dataConvert) {
        dataConvertMap.put(clazz, dataConvert);
        dataConvertStringMap.put(clazz.getName(), dataConvert);
    }


    /**
     * Parses two Blob columns from JSON and lets ColumnBeanUtil attach their converters. It then
     * passes a null value, which exercises the default-value branch of the static convert.
     */
    public static void main(String[] args) throws Exception {

        DataFactory dataFactory = DataFactory.getInstance();
        String json = "[{\"checked\":true,\"id\":\"4767b7c2029142788ebefa0cab9bf533\",\"targetName\":null,\"name\":null,\"database\":null,\"tableName\":null,\"columnName\":\"XZB\",\"alias\":null,\"dataType\":\"BLOB\",\"dataLength\":\"4000\",\"dataLengthFormat\":\"4000(,)\",\"dataComments\":null,\"select\":false,\"insert\":false,\"update\":null,\"primaryKey\":false,\"comments\":\"处警X坐标\",\"dataPrecision\":null,\"dataScale\":null,\"javaType\":\"Blob\",\"targetType\":null,\"defaultValue\":\"0\",\"convertData\":false,\"format\":null,\"sjc\":false,\"compare\":false,\"columnIndex\":0,\"dataConvert\":null},{\"checked\":true,\"id\":\"500bf9fe69b143bf9cedfb209be17e75\",\"targetName\":null,\"name\":null,\"database\":null,\"tableName\":null,\"columnName\":\"YZB\",\"alias\":null,\"dataType\":\"BLOB\",\"dataLength\":\"4000\",\"dataLengthFormat\":\"4000(,)\",\"dataComments\":null,\"select\":false,\"insert\":false,\"update\":null,\"primaryKey\":false,\"comments\":\"处警Y坐标\",\"dataPrecision\":null,\"dataScale\":null,\"javaType\":\"Blob\",\"targetType\":null,\"defaultValue\":\"0\",\"convertData\":false,\"format\":null,\"sjc\":false,\"compare\":false,\"columnIndex\":0,\"dataConvert\":null}]";
        List<ColumnBean> columnBeanList = JSONArray.parseArray(json, ColumnBean.class);
        ColumnBeanUtil.initJavaType(dataFactory, columnBeanList);
        ColumnBean column = columnBeanList.get(0);
        DataConvert dataConvert = column.getDataConvert();
        Object value=null;

        Object obj = convert(dataConvert,column,value);
        System.out.println(obj);
        System.out.println(obj.getClass());
    }


}
