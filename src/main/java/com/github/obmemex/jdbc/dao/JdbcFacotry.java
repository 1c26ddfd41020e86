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
    /**
     * The caller owns the returned connection and must close it.
     */
    public static Connection createConn(String driver, String url, String username, String pwd) throws SQLException, ClassNotFoundException {
        Connection conn = null;
        // Loading the driver class lets it register with DriverManager before getConnection is
        // called.
        Class.forName(driver);
        conn = DriverManager.getConnection(url, username, pwd);
        return conn;
    }

    public static DataSource createDataSource(String driver, String url, String username, String pwd) throws Exception {
        DataSource dataSource = null;
        dataSource = connectionDataSource(driver, url, username, pwd);
        return dataSource;
    }

    public static DataSource createTrDataSource(String driver, String url, String username, String pwd) throws Exception {
        TryToReconnectDataSource dataSource = new TryToReconnectDataSource(driver, url, username, pwd);
        return dataSource;
    }


    /**
     * Settings are only stored here; no connection is opened before the first getConnection, so
     * bad credentials fail at that point.
     */
    private static DataSource connectionDataSource(String driver, String url, String username, String pwd) throws SQLException{
        DruidDataSource druidXADataSource = new DruidDataSource();
        druidXADataSource.setDriverClassName(driver);
        druidXADataSource.setUrl(url);
        druidXADataSource.setUsername(username);
        druidXADataSource.setPassword(pwd);

        return druidXADataSource;
    }
    /**
     * The proxy implements only JdbcDaoFace, and JdbcTransactionFace through it, so it cannot be
     * cast to JdbcDao. Every call, including toString and equals, goes through RetryJdbcDao.
     */
    public static JdbcDaoFace createRetryJdbcDao(JdbcDao jdbcDao,int count){
        InvocationHandler jdbcDaoProxy = new RetryJdbcDao(jdbcDao,count);
        ClassLoader loader = jdbcDao.getClass().getClassLoader();
        JdbcDaoFace jdbcDaoFace = (JdbcDaoFace)Proxy.newProxyInstance(loader,new Class[]{JdbcDaoFace.class},jdbcDaoProxy);
        return jdbcDaoFace;
    }

    /**
     * Same proxy as above, without an explicit count.
     */
    public static JdbcDaoFace createRetryJdbcDao(JdbcDao jdbcDao){
        InvocationHandler jdbcDaoProxy = new RetryJdbcDao(jdbcDao);
        ClassLoader loader = jdbcDao.getClass().getClassLoader();
        JdbcDaoFace jdbcDaoFace = (JdbcDaoFace)Proxy.newProxyInstance(loader,new Class[]{JdbcDaoFace.class},jdbcDaoProxy);
        return jdbcDaoFace;
    }

    public static DataSource createSingleDataSource(String driver, String url, String username, String pwd) throws Exception {
        DataSource dataSource = null;
        dataSource = new SingleDataSource(driver,url,username,pwd);
        return dataSource;
    }
}
