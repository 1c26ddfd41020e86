package com.github.obmemex.jdbc.util;

import com.github.obmemex.jdbc.bean.ConnectionBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * Wraps a pooled connection so that close() hands it back to its SingleDataSource instead of
 * closing it. Every other call goes to the physical connection.
 */
public class ConnectionProxyFactory {

    public static Connection proxyConn(ConnectionBean connectionBean) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class},
                (proxy, method, args) -> {
                    if ("close".equals(method.getName())) {
                        connectionBean.getDataSource().sendBackConnection(connectionBean);
                        return null;
                    }
                    try {
                        return method.invoke(connectionBean.getConnection(), args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
