package com.github.obmemex.core.util;

import com.github.obmemex.core.bean.MethodBean;
import com.github.obmemex.core.exception.SysException;

import java.lang.reflect.Method;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * Reflection helpers over public methods.
 */
public class ClassUtil {

    public static Method method(Class clazz, String name) throws NoSuchMethodException {
        return clazz.getMethod(name);
    }

    public static Method method(Class clazz, String name, Class[] parameterTypes) throws NoSuchMethodException {
        return clazz.getMethod(name, parameterTypes);
    }

    /**
     * Calls the getter of the property; a bean without one throws SysException.
     */
    public static Object invokeGetMethod(Object bean, String property) throws Exception {
        MethodBean methodBean = MethodBean.instanceGetMethod(property, bean.getClass());
        if (methodBean == null) {
            throw new SysException("没有属性 " + property);
        }
        return methodBean.invokeGet(bean);
    }
}
