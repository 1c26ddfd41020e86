package com.github.obmemex.jdbc.dao;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the JdbcDao, and when a call fails, calls it again, up to count more times. The last
 * failure is thrown as the DAO threw it.
 */
public class RetryJdbcDao implements InvocationHandler {

    private static final Logger logger = LoggerFactory.getLogger("dataSource");

    private JdbcDao jdbcDao;

    private int count;

    public RetryJdbcDao(JdbcDao jdbcDao, int count) {
        this.jdbcDao = jdbcDao;
        this.count = count;
    }

    public RetryJdbcDao(JdbcDao jdbcDao) {
        this(jdbcDao, 3);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        for (int i = 1; ; i++) {
            try {
                return method.invoke(jdbcDao, args);
            } catch (InvocationTargetException e) {
                if (i > count) {
                    throw e.getCause();
                }
                logger.warn("{} 执行失败，第{}次重试", method.getName(), i, e.getCause());
            }
        }
    }
}
