/*
 * Builds connections, data sources and DAO proxies from a driver class, URL and credentials. Plain
 * connections come from DriverManager after the driver class is loaded. Pooled sources are Druid
 * pools given only these four settings, with every other option left at Druid defaults. The
 * remaining data source factories pass the same four values to TryToReconnectDataSource or
 * SingleDataSource. The retry factories wrap a JdbcDao in a dynamic proxy handled by RetryJdbcDao,
 * so callers see only JdbcDaoFace.
 */
package com.github.obmemex.jdbc.dao;

import com.alibaba.druid.pool.DruidDataSource;
import com.github.obmemex.jdbc.datasource.SingleDataSource;
import com.github.obmemex.jdbc.datasource.TryToReconnectDataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

public class JdbcFacotry {
    public static Connection createConn(String driver, String url, String username, String pwd) throws SQLException, ClassNotFoundException {
        // Loads the driver class so it can register with DriverManager; a driver missing from the
        // classpath fails here with ClassNotFoundException.
        Class.forName(driver);
        return DriverManager.getConnection(url, username, pwd);
    }

    public static DataSource createDataSource(String driver, String url, String username, String pwd) throws Exception {
        return connectionDataSource(driver, url, username, pwd);
    }

    public static DataSource createTrDataSource(String driver, String url, String username, String pwd) throws Exception {
        return new TryToReconnectDataSource(driver, url, username, pwd);
    }


    private static DataSource connectionDataSource(String driver, String url, String username, String pwd) throws SQLException{
        DruidDataSource druidDataSource = new DruidDataSource();
        druidDataSource.setDriverClassName(driver);
        druidDataSource.setUrl(url);
        druidDataSource.setUsername(username);
        druidDataSource.setPassword(pwd);

        return druidDataSource;
    }
    public static JdbcDaoFace createRetryJdbcDao(JdbcDao jdbcDao,int count){
        InvocationHandler jdbcDaoProxy = new RetryJdbcDao(jdbcDao,count);
        // Using the DAO's own class loader makes JdbcDaoFace resolve the same way for the proxy
        // and its target.
        ClassLoader loader = jdbcDao.getClass().getClassLoader();
        // The proxy implements only JdbcDaoFace, so casting the result to JdbcDao throws
        // ClassCastException.
        return (JdbcDaoFace)Proxy.newProxyInstance(loader,new Class[]{JdbcDaoFace.class},jdbcDaoProxy);
    }

    public static JdbcDaoFace createRetryJdbcDao(JdbcDao jdbcDao){
        // No retry count is given here, so that choice is left to RetryJdbcDao's one-argument
        // constructor.
        InvocationHandler jdbcDaoProxy = new RetryJdbcDao(jdbcDao);
        ClassLoader loader = jdbcDao.getClass().getClassLoader();
        return (JdbcDaoFace)Proxy.newProxyInstance(loader,new Class[]{JdbcDaoFace.class},jdbcDaoProxy);
    }

    public static DataSource createSingleDataSource(String driver, String url, String username, String pwd) throws Exception {
        return new SingleDataSource(driver,url,username,pwd);
    }
}
