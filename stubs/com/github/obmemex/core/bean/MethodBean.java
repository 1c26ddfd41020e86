package com.github.obmemex.core.bean;

import java.lang.reflect.Method;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * One public getter or setter of a bean property, found by name without regard to case. A setter
 * also remembers the result column label it is filled from.
 */
public class MethodBean {

    private Method method;

    private String columnLabel;

    private MethodBean(Method method, String columnLabel) {
        this.method = method;
        this.columnLabel = columnLabel;
    }

    /**
     * The no-argument getX or isX method of the property, or null when the class has none.
     */
    public static MethodBean instanceGetMethod(String property, Class clazz) {
        Method method = find(clazz, property, 0, "get", "is");
        return method == null ? null : new MethodBean(method, null);
    }

    /**
     * The one-argument setX method of the property, or null when the class has none.
     */
    public static MethodBean instanceSetMethod(String columnLabel, Class clazz, String property) {
        Method method = find(clazz, property, 1, "set");
        return method == null ? null : new MethodBean(method, columnLabel);
    }

    private static Method find(Class clazz, String property, int count, String... prefixes) {
        for (Method method : clazz.getMethods()) {
            if (method.getParameterCount() != count) {
                continue;
            }
            for (String prefix : prefixes) {
                if (method.getName().equalsIgnoreCase(prefix + property)) {
                    return method;
                }
            }
        }
        return null;
    }

    public Object invokeGet(Object bean) throws Exception {
        return method.invoke(bean);
    }

    /**
     * A null value leaves a primitive property at its default.
     */
    public void invokeSet(Object bean, Object value) throws Exception {
        if (value == null && getParameterType().isPrimitive()) {
            return;
        }
        method.invoke(bean, value);
    }

    public String getColumnLabel() {
        return columnLabel;
    }

    /**
     * The type a setter takes.
     */
    public Class<?> getParameterType() {
        return method.getParameterTypes()[0];
    }
}
