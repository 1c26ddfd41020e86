package com.github.obmemex.jdbc.bean;

import com.github.obmemex.jdbc.datasource.SingleDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A physical connection of a SingleDataSource, with the time it was opened or last handed out.
 */
public class ConnectionBean {

    private static final Logger logger = LoggerFactory.getLogger("dataSource");

    private Connection connection;

    private long time;

    private SingleDataSource dataSource;

    public ConnectionBean(Connection connection, long time, SingleDataSource dataSource) {
        this.connection = connection;
        this.time = time;
        this.dataSource = dataSource;
    }

    /**
     * Closes the physical connection; a failure is only logged.
     */
    public void closeNow() {
        try {
            connection.close();
        } catch (SQLException e) {
            logger.error("关闭连接异常", e);
        }
    }

    /**
     * A connection that cannot tell counts as closed.
     */
    public boolean isClosed() {
        try {
            return connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    /**
     * Runs the pool's validation query; a dead connection throws.
     */
    public void validationQuery() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(dataSource.getValidationQuery());
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public SingleDataSource getDataSource() {
        return dataSource;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
