package com.github.obmemex.jdbc.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.obmemex.jdbc.TestDb;
import com.github.obmemex.jdbc.dao.JdbcDao;
import com.github.obmemex.jdbc.dao.JdbcFacotry;
import com.github.obmemex.jdbc.db.DatabaseCommonUtil;
import com.github.obmemex.jdbc.exception.DaoException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;

public class DataSourceTest {

    /**
     * Fills the host, port and database into the MySQL URL template, for the two factory data
     * sources.
     */
    private static final String URL = DatabaseCommonUtil.url(DatabaseCommonUtil.mysqlUrl, "127.0.0.1", "3306", TestDb.DATABASE);

    /**
     * connection_id() is per server session, so equal ids mean the same physical connection was
     * reused.
     */
    private static long id(Connection connection) throws SQLException {
        try (ResultSet rs = connection.createStatement().executeQuery("select connection_id()")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static SingleDataSource single() throws Exception {
        // The cast holds because createMySqlDataSource returns a SingleDataSource.
        return (SingleDataSource) DatabaseCommonUtil.createMySqlDataSource("127.0.0.1", "3306", TestDb.DATABASE, "jdbc", "jdbc");
    }

    @Test
    public void connectAndPool() throws Exception {
        try (Connection connection = DatabaseCommonUtil.createMySqlConnection("127.0.0.1", "3306", TestDb.DATABASE, "jdbc", "jdbc")) {
            assertTrue(id(connection) > 0);
        }
        DataSource druid = JdbcFacotry.createDataSource(DatabaseCommonUtil.mysqlDriver, URL, "jdbc", "jdbc");
        JdbcDao dao = new JdbcDao(druid);
        assertEquals(Integer.valueOf(1), dao.getIntValue("select 1"));
        dao.close();
        DataSource tr = JdbcFacotry.createTrDataSource(DatabaseCommonUtil.mysqlDriver, URL, "jdbc", "jdbc");
        assertEquals(Integer.valueOf(1), new JdbcDao(tr).getIntValue("select 1"));

        // One idle connection is kept: a closed proxy hands it back and the next request gets it.
        SingleDataSource single = single();
        // Trace: first gets session A, and its close parks A. again gets A back. second is asked
        // for while A is out, so it opens session B.
        Connection first = single.getConnection();
        long firstId = id(first);
        first.close();
        Connection again = single.getConnection();
        assertEquals(firstId, id(again));
        Connection second = single.getConnection();
        assertNotEquals(firstId, id(second));
        // Closing again parks A in the idle place.
        again.close();
        // the idle place is taken, so the second one is closed for real
        second.close();
        assertTrue(second.isClosed());
        // The last request gets the parked A once more.
        try (Connection last = single.getConnection()) {
            assertEquals(firstId, id(last));
        }
    }

    @Test
    public void singleRefusesWhenNewConnectionIsOff() throws Exception {
        SingleDataSource single = single();
        // With new connections off and nothing idle, the request fails as an SQLException wrapping
        // a DaoException.
        single.setNewConnection(false);
        try {
            single.getConnection();
            fail();
        } catch (SQLException e) {
            assertTrue(e.getCause() instanceof DaoException);
        }
    }

    @Test
    public void singleReplacesADeadIdleConnection() throws Exception {
        SingleDataSource single = single();
        Connection connection = single.getConnection();
        long id = id(connection);
        // Closing parks the connection; the kill then ends its session on the server. The next
        // request must notice this and open a new session rather than hand back the dead one.
        connection.close();
        TestDb.mysql().execute("kill " + id);
        try (Connection next = single.getConnection()) {
            assertNotEquals(id, id(next));
        }
    }

    @Test
    public void trDataSourceTriesAgain() throws Exception {
        JdbcDao root = TestDb.mysql();
        // Drops any leftover user so the first connect attempt is refused.
        root.execute("drop user if exists 'late'@'127.0.0.1'");
        // The background thread creates the user only after 300 ms, so the data source has to
        // retry to succeed.
        Thread create = new Thread(() -> {
            try {
                Thread.sleep(300);
                root.execute("create user 'late'@'127.0.0.1' identified by 'late'");
                root.execute("grant select on " + TestDb.DATABASE + ".* to 'late'@'127.0.0.1'");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        create.start();
        // the first try is refused; the user exists by the next one
        // without the driver's own reconnects
        String url = "jdbc:mysql://127.0.0.1:3306/" + TestDb.DATABASE + "?useSSL=false&allowPublicKeyRetrieval=true";
        try (Connection connection = JdbcFacotry.createTrDataSource(DatabaseCommonUtil.mysqlDriver, url, "late", "late").getConnection()) {
            assertTrue(id(connection) > 0);
        } finally {
            // Joining before the drop makes sure the user exists when it is removed.
            create.join();
            root.execute("drop user 'late'@'127.0.0.1'");
        }
    }
}
