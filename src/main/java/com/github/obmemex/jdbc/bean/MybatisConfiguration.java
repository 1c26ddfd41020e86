/*
 * Mutable holder for configuration properties, a list of interceptors and an object wrapper
 * factory; the constructor starts the map and list empty, while the factory stays null until it is
 * set.
 */
package com.github.obmemex.jdbc.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MybatisConfiguration {
    private Map<String,Object> prop;

    private List<MybatisInterceptor> interceptor;

    private ObjectWrapperBean objectWrapperFactory;

    public MybatisConfiguration(){
        this.prop = new HashMap<>();
        this.interceptor = new ArrayList<>();
    }

    public ObjectWrapperBean getObjectWrapperFactory() {
        return objectWrapperFactory;
    }

    public void setObjectWrapperFactory(ObjectWrapperBean objectWrapperFactory) {
        this.objectWrapperFactory = objectWrapperFactory;
    }

    /**
     * Returns the live map, so entries a caller adds change this configuration directly.
     */
    public Map<String, Object> getProp() {
        return prop;
    }

    public void setProp(Map<String, Object> prop) {
        this.prop = prop;
    }

    public List<MybatisInterceptor> getInterceptor() {
        return interceptor;
    }

    /**
     * Replaces the list reference outright; a null argument leaves getInterceptor returning null.
     */
    public void setInterceptor(List<MybatisInterceptor> interceptor) {
        this.interceptor = interceptor;
    }
}
