/*
 * Hands out a freshly opened JDBC connection per request through JdbcFacotry, with no pooling, and
 * retries failed opens after a fixed pause. The configured credentials are used unless the caller
 * passes others.
 */
package com.github.obmemex.jdbc.datasource;

import com.github.obmemex.jdbc.dao.JdbcFacotry;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a new connection on each request. When opening fails it waits and tries again, up to
 * retry times in all; the last failure is thrown.
 */
public class TryToReconnectDataSource implements DataSource {

	private static final Logger logger = LoggerFactory.getLogger("dataSource");

	private String driverClassName;

	private String url;

	private String username;

	private String password;

	/**
	 * Counts all attempts including the first, so 3 means at most two retries.
	 */
	private int retry = 3;

	/**
	 * The pause between attempts, in milliseconds.
	 */
	private long interval = 1000;

	public TryToReconnectDataSource(String driverClassName, String url, String username, String password) {
		this.driverClassName = driverClassName;
		this.url = url;
		this.username = username;
		this.password = password;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(username, password);
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		for (int i = 1; ; i++) {
			try {
				return JdbcFacotry.createConn(driverClassName, url, username, password);
			} catch (ClassNotFoundException e) {
				// A missing driver class is not retried; it fails at once as an SQLException.
				throw new SQLException(e);
			} catch (SQLException e) {
				// With retry 3, attempts 1 and 2 log and sleep, and attempt 3 rethrows; a retry of
				// 1 or less never retries.
				if (i >= retry) {
					throw e;
				}
				// The exception goes last, so SLF4J logs its stack trace instead of filling a
				// placeholder.
				logger.warn("连接失败，{}ms 后第{}次重连", interval, i, e);
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag and gives up, throwing the connection error
					// rather than the interruption.
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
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
}
