/*
 * Provides a DataSource that hands out physical connections and keeps at most one returned
 * connection idle for reuse. getConnection calls checkConnection, which calls poolConnection.
 * Under the lock, poolConnection reuses the idle connection after checking it, or opens a new one.
 * It records the connection as active and returns it wrapped by ConnectionProxyFactory.
 * sendBackConnection moves a connection from the active list to the idle list, or closes it when a
 * connection is already idle. Both lists are shared state, and both methods change them only while
 * holding the lock.
 */
package com.github.obmemex.jdbc.datasource;

import com.github.obmemex.core.util.DateUtil;
import com.github.obmemex.jdbc.bean.ConnectionBean;
import com.github.obmemex.jdbc.dao.JdbcFacotry;
import com.github.obmemex.jdbc.exception.DaoException;
import com.github.obmemex.jdbc.util.ConnectionProxyFactory;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleDataSource implements DataSource, Serializable {

	private String driverClassName;

	private String url;

	private String username;


	private String password;

	private boolean testWhileIdle = false;

	private String validationQuery = "select 1";

	private long timeBetweenEvictionRunsMillis = 10 * 1000;

	/**
	 * When false and nothing is idle, a request fails with a DaoException wrapped in SQLException
	 * instead of opening a connection.
	 */
	private boolean newConnection = true;

	private static final Logger logger = LoggerFactory.getLogger("dataSource");

	/**
	 * Idle connections waiting for reuse; entries are taken from index 0.
	 */
	List<ConnectionBean> connectionBeans = new ArrayList<>();

	/**
	 * Connections currently lent out; sendBackConnection removes them.
	 */
	List<ConnectionBean> activeConnectionBeans = new ArrayList<>();

	/**
	 * Guards both lists across poolConnection and sendBackConnection.
	 */
	private Lock lock = new ReentrantLock();


	public SingleDataSource() {
		logger.debug("create ------------------");
	}

	public SingleDataSource(String driverClassName, String url, String username, String password) {
		this.driverClassName = driverClassName;
		this.url = url;
		this.username = username;
		this.password = password;
	}


	@Override
	public java.sql.Connection getConnection() throws SQLException {
		// Uses the configured credentials.
		return checkConnection(username, password);
	}

	@Override
	public java.sql.Connection getConnection(String username, String password) throws SQLException {
		// The given credentials matter only when a new physical connection is opened; a reused
		// idle connection is returned as it is.
		return checkConnection(username, password);
	}

	private Connection checkConnection(String username, String password) throws SQLException {
		ConnectionBean connectionBean = poolConnection(username, password);
		// Callers receive the proxy from ConnectionProxyFactory, not the raw connection.
		return ConnectionProxyFactory.proxyConn(connectionBean);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {

	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {

	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}

	/**
	 * Closes every idle and every active connection at once; the lists are not cleared.
	 */
	public void closeDataSource() {
		for (ConnectionBean connectionBean : connectionBeans) {
			connectionBean.closeNow();
		}
		for (ConnectionBean connectionBean : activeConnectionBeans) {
			connectionBean.closeNow();
		}
		logger.debug("关闭连接!");
	}

	public ConnectionBean poolConnection(String username, String password) throws SQLException {
		// The lock is held while connecting, so a slow connect makes other requests and returns
		// wait.
		lock.lock();
		ConnectionBean connectionBean = null;
		try {
			connectionBean = createConnectionBean(username, password);
			addActive(connectionBean);
		} catch (Exception e) {
			// Every failure, including the DaoException raised when new connections are
			// disallowed, reaches the caller as SQLException.
			throw new SQLException(e);
		} finally {
			lock.unlock();
		}
		return connectionBean;
	}

	/**
	 * There are three outcomes. With nothing idle, it opens a new connection or refuses, depending
	 * on newConnection. A closed idle connection is replaced. An open one must pass
	 * validationQuery, or it is closed and replaced.
	 */
	private ConnectionBean createConnectionBean(String username, String password) throws Exception {
		if (connectionBeans.isEmpty()) {
			if (newConnection) {
				logger.debug("无空闲连接 创建新的连接 {}", newConnection);
				return createConnection(username, password);
			} else {
				throw new DaoException("连接被占用");
			}
		}
		// The idle connection is removed from the list here, so it is no longer idle even if it is
		// replaced below.
		ConnectionBean connectionBean = getConnectionBean();
		if (connectionBean == null || connectionBean.isClosed()) {
			logger.debug("连接被关闭重新创建");
			connectionBean = createConnection(username, password);
		} else {
			try {
				connectionBean.validationQuery();
			} catch (SQLException e) {
				logger.error("连接异常", e);
				connectionBean.closeNow();
				connectionBean = reconnection(username, password);
			}
		}
		return connectionBean;
	}

	private ConnectionBean getConnectionBean() {
		logger.debug("获取一个存在的连接");
		// Throws IndexOutOfBoundsException on an empty list; createConnectionBean checks for
		// emptiness before calling this.
		return connectionBeans.remove(0);
	}

	private void addActive(ConnectionBean connectionBean) {
		// Stamps the moment the connection was lent out.
		connectionBean.setTime(System.currentTimeMillis());
		activeConnectionBeans.add(connectionBean);
	}

	public ConnectionBean reconnection(String username, String password) throws SQLException {
		logger.debug("reconnection");
		return createConnection(username, password);
	}

	/**
	 * Loads the driver and opens a connection through JdbcFacotry, timing the attempt for the
	 * debug log. A missing driver class becomes SQLException, and other SQLExceptions pass through
	 * unchanged.
	 */
	public ConnectionBean createConnection(String username, String password) throws SQLException {
		long start = System.currentTimeMillis();
		try {
			logger.debug("创建连接 {},{}", driverClassName, username);
			Connection connection = JdbcFacotry.createConn(driverClassName, url, username, password);
			logger.debug("连接成功！{}", DateUtil.getTimeDes(System.currentTimeMillis() - start));
			// The bean keeps a reference to this data source along with its creation time.
			return new ConnectionBean(connection, System.currentTimeMillis(), this);
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
	}

	public void sendBackConnection(ConnectionBean connectionBean) throws SQLException {
		lock.lock();
		try {
			activeConnectionBeans.remove(connectionBean);
			// Keeps a returned connection only when none is idle. For example, with the idle list
			// empty, the returned connection becomes idle; a second return while it is still idle
			// closes the second connection.
			if (connectionBeans.size() < 1) {
				//设置空闲
				logger.debug("归还连接");
				connectionBeans.add(connectionBean);
			} else {
				//直接关闭
				logger.debug("关闭连接");
				connectionBean.closeNow();
			}
			logger.debug("close active {} , ide {}", activeConnectionBeans.size(), connectionBeans.size());
		} catch (Exception e) {
			throw new SQLException(e);
		} finally {
			lock.unlock();
		}
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	public long getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}

	public boolean isNewConnection() {
		return newConnection;
	}

	public void setNewConnection(boolean newConnection) {
		this.newConnection = newConnection;
	}
}
