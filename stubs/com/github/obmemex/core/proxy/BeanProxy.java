package com.github.obmemex.core.proxy;

import com.github.obmemex.core.bean.MethodBean;

import java.util.Map;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * Builds an instance of the class and fills it from a map through its setters; keys without a
 * setter are skipped.
 */
public class BeanProxy<T> {

    private Class<T> clazz;

    public BeanProxy(Class<T> clazz) {
        this.clazz = clazz;
    }

    public T getTarget(Map<String, Object> data) throws Exception {
        T target = clazz.newInstance();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            MethodBean methodBean = MethodBean.instanceSetMethod(entry.getKey(), clazz, entry.getKey());
            if (methodBean != null) {
                methodBean.invokeSet(target, entry.getValue());
            }
        }
        return target;
    }
}
