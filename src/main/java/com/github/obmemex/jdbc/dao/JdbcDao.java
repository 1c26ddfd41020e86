/*
 * Most read methods pass a RowReader lambda to the private query helper, which opens a connection,
 * binds parameters, and maps each row. first() stops after one row, and one() throws when more
 * than one row comes back. The fetch methods stream rows to a FetchExecutor, which supplies its
 * own connection and statement and is finished with end(). Writes go through the private batch
 * helper, which sums the row counts; the insert and update helpers first build their SQL with
 * SqlParser, BeanSqlParser or ColumnUtil. columnConvert is the only mutable state, and every call
 * reads it.
 */
package com.github.obmemex.jdbc.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.obmemex.core.bean.MethodBean;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.SqlBean;
import com.github.obmemex.jdbc.dao.callback.BeanJdbcCallBack;
import com.github.obmemex.jdbc.dao.callback.InsertCallBack;
import com.github.obmemex.jdbc.dao.callback.QueryCallBack;
import com.github.obmemex.jdbc.dao.callback.ReadCallBack;
import com.github.obmemex.jdbc.dao.callback.UpdateCallBack;
import com.github.obmemex.jdbc.dao.executor.FetchBeanExecutor;
import com.github.obmemex.jdbc.dao.executor.FetchExecutor;
import com.github.obmemex.jdbc.dao.executor.FetchMapExecutor;
import com.github.obmemex.jdbc.dao.executor.FetchMapQueryExecutor;
import com.github.obmemex.jdbc.dao.executor.FetchValueExecutor;
import com.github.obmemex.jdbc.dao.impl.BeanInsertCallBackImpl;
import com.github.obmemex.jdbc.dao.impl.BeanUpdateCallBackImpl;
import com.github.obmemex.jdbc.dao.impl.InsertCallBackImpl;
import com.github.obmemex.jdbc.dao.impl.QueryCallBackImpl;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;
import com.github.obmemex.jdbc.data.impl.FloatData;
import com.github.obmemex.jdbc.data.impl.IntData;
import com.github.obmemex.jdbc.data.impl.LongData;
import com.github.obmemex.jdbc.datasource.SingleDataSource;
import com.github.obmemex.jdbc.exception.DaoException;
import com.github.obmemex.jdbc.util.BeanSqlParser;
import com.github.obmemex.jdbc.util.ColumnUtil;
import com.github.obmemex.jdbc.util.SqlParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JdbcDaoFace over a DataSource. Each call takes a connection and closes it when done, which hands
 * it back when the source is a pool. Values are always bound as '?' parameters. Row maps are keyed
 * by the column label converted with columnConvert, by default as the database gives it.
 */
public class JdbcDao implements JdbcDaoFace {

    /**
     * Only close() logs through it.
     */
    private static final Logger logger = LoggerFactory.getLogger("dataSource");

    /**
     * Every method asks it for a fresh connection; close() may shut it down.
     */
    private DataSource dataSource;

    /**
     * Read anew on every call, so setColumnConvert changes the keys and bean mapping of later
     * queries and of fetch executors created afterward.
     */
    private ColumnConvert columnConvert = ColumnConvert.DEFAULT_TYPE;

    public JdbcDao(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Reads one result row.
     */
    private interface RowReader<T> {
        /**
         * Called once per row while the cursor is on that row; rsmd is the same object for every
         * row of one query.
         */
        T read(ResultSet rs, ResultSetMetaData rsmd) throws Exception;
    }

    /**
     * One item per row, or only the first row's when first is set.
     */
    private <T> List<T> query(String sql, boolean first, RowReader<T> reader, Object... params) throws Exception {
        List<T> list = new ArrayList<>();
        // Resources close in reverse order even when reading throws, so a failing reader still
        // releases the statement and the connection.
        try (Connection conn = dataSource.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // Parameters are bound before executeQuery runs; a null params array binds nothing.
            JdbcUtil.initStmtParams(stmt, params);
            try (ResultSet rs = stmt.executeQuery()) {
                ResultSetMetaData rsmd = rs.getMetaData();
                // With first set, the loop breaks after one row and later rows are never read; an
                // empty result gives an empty list.
                while (rs.next()) {
                    list.add(reader.read(rs, rsmd));
                    if (first) {
                        break;
                    }
                }
            }
        }
        return list;
    }

    private <T> T first(String sql, RowReader<T> reader, Object... params) throws Exception {
        List<T> list = query(sql, true, reader, params);
        // Null means no row came back; readers that use getObject also yield null for an SQL NULL
        // in the first row, so the two cases look alike.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> List<T> getListOne(String sql) throws Exception {
        // Passes an empty array, not null, so the varargs overload is chosen and nothing is bound.
        return getListOne(sql, new Object[0]);
    }

    @Override
    public <T> List<T> getListOne(String sql, Object... params) throws Exception {
        // The cast to T is unchecked, so a type mismatch shows up as a ClassCastException where
        // the caller uses the element.
        return query(sql, false, (rs, rsmd) -> (T) rs.getObject(1), params);
    }

    @Override
    public <T> Set<T> getSetOne(String sql) throws Exception {
        return getSetOne(sql, new Object[0]);
    }

    @Override
    public <T> Set<T> getSetOne(String sql, Object... params) throws Exception {
        // LinkedHashSet drops duplicates but keeps first-seen order: values 3, 1, 3 give {3, 1}.
        return new LinkedHashSet<>(this.<T>getListOne(sql, params));
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public Map<String, Object> getOne(String sql) throws Exception {
        // All rows are read into the list before one() checks that at most one came back.
        return one(executeQuery(sql), sql);
    }

    @Override
    public Integer getIntValue(String s) throws Exception {
        return getIntValue(s, new Object[0]);
    }

    @Override
    public Long getLongValue(String s, Object... param) throws Exception {
        // Only the first column of the first row is read; LongData decides how that value becomes
        // a Long.
        return first(s, (rs, rsmd) -> new LongData().get(rs, 1), param);
    }

    @Override
    public Integer getIntValue(String s, Object... param) throws Exception {
        return first(s, (rs, rsmd) -> new IntData().get(rs, 1), param);
    }

    @Override
    public Integer getIntValue(String s, Object p) throws Exception {
        return getIntValue(s, new Object[]{p});
    }

    @Override
    public Float getFloat(String s) throws Exception {
        // No parameters are passed, so the varargs array of first() is empty and nothing is bound.
        return first(s, (rs, rsmd) -> new FloatData().get(rs, 1));
    }

    @Override
    public Object getObject(String s) throws Exception {
        return getObject(s, new Object[0]);
    }

    @Override
    public Object getObject(String s, Object... param) throws Exception {
        return value(s, param);
    }

    @Override
    public String getString(String s, int i) throws Exception {
        return getString(s, i, new Object[0]);
    }

    @Override
    public String getString(String s) throws Exception {
        return getString(s, 1, new Object[0]);
    }

    /**
     * Column i counts from 1, as in JDBC.
     */
    @Override
    public String getString(String s, int i, Object... param) throws Exception {
        // The lambda captures i and passes it to getString: with i = 2 and a row (7, 'a'), the
        // result is "a".
        return first(s, (rs, rsmd) -> rs.getString(i), param);
    }

    @Override
    public String getString(String s, Object... param) throws Exception {
        return getString(s, 1, param);
    }

    @Override
    public Connection conn() throws SQLException {
        // The caller owns this connection and must close it; nothing here tracks it.
        return dataSource.getConnection();
    }

    @Override
    public <T> T selectOneBean(String s, Class<T> clz, Object... param) throws Exception {
        // Every row is mapped to a bean before the size check, so two rows throw a DaoException
        // that carries the statement text.
        List<T> list = selectBean(s, clz, param);
        if (list.size() > 1) {
            throw new DaoException("查询结果不唯一 " + s);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> T value(String s, Object[] param) throws Exception {
        // Unchecked cast, as in getListOne; null for no row.
        return first(s, (rs, rsmd) -> (T) rs.getObject(1), param);
    }

    @Override
    public Map<String, Object> selectOne(String s) throws Exception {
        return one(executeQuery(s), s);
    }

    @Override
    public Map<String, Object> selectOne(String s, Object... param) throws Exception {
        // The statement text becomes the message that one() puts into the exception.
        return one(executeQuery(s, param), s);
    }

    @Override
    public Map<String, Object> selectOne(String s, Object p) throws Exception {
        return one(executeQuery(s, new Object[]{p}), s);
    }

    @Override
    public Map<String, Object> selectOne(String s, QueryCallBack cb) throws Exception {
        return one(executeQuery(s, cb), s);
    }

    @Override
    public Map<String, Object> selectOne(String s, QueryCallBack cb, Object[] param) throws Exception {
        return one(executeQuery(s, cb, param), s);
    }

    @Override
    public Map<String, Object> selectOne(String s, Object p, QueryCallBack cb) throws Exception {
        return one(executeQuery(s, p, cb), s);
    }

    @Override
    public Map<String, Object> selectOne(String s, String[] column) throws Exception {
        return one(executeQuery(s, column, new Object[0]), s);
    }

    @Override
    public Map<String, Object> selectOne(String s, String[] column, Object... params) throws Exception {
        return one(executeQuery(s, column, params), s);
    }

    @Override
    public Map<String, Object> selectOne(String s, Object p, String[] column) throws Exception {
        return one(executeQuery(s, p, column), s);
    }

    /**
     * Null for no row, the row for one, and DaoException with the message for more.
     */
    @Override
    public Map<String, Object> one(List<Map<String, Object>> list, String message) throws DaoException {
        if (list.size() > 1) {
            throw new DaoException("查询结果不唯一 " + message);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<Map<String, Object>> executeQuery(String sql, Object... params) throws Exception {
        // The cast selects the QueryCallBack overload over the String[] one. Columns 1 to size are
        // stored under converted labels; with CAMELCASE, "user_name" becomes "userName" and
        // "USER_NAME" becomes "USERNAME". When two labels convert to the same key, the later
        // column wins.
        return executeQuery(sql, (QueryCallBack) (rs, map, rsmd, size) -> {
            for (int i = 1; i <= size; i++) {
                map.put(JdbcUtil.toCamelCase(rsmd.getColumnLabel(i), columnConvert), rs.getObject(i));
            }
        }, params);
    }

    @Override
    public List<Map<String, Object>> executeQuery(String sql, QueryCallBack cb) throws Exception {
        return executeQuery(sql, cb, new Object[0]);
    }

    @Override
    public List<Map<String, Object>> executeQuery(String sql, QueryCallBack cb, Object[] param) throws Exception {
        return query(sql, false, (rs, rsmd) -> {
            // Each row gets a new HashMap, so the map does not keep the column order.
            Map<String, Object> map = new HashMap<>();
            // The callback receives the column count, so it does not need to read it from the
            // metadata itself.
            cb.addMap(rs, map, rsmd, rsmd.getColumnCount());
            return map;
        }, param);
    }

    @Override
    public List<Map<String, Object>> executeQuery(String sql, String[] column, Object... params) throws Exception {
        // Only the named columns are read, looked up by their raw label, while the map key is the
        // converted name; a name missing from the result makes getObject throw an SQLException.
        return executeQuery(sql, (QueryCallBack) (rs, map, rsmd, size) -> {
            for (String name : column) {
                map.put(JdbcUtil.toCamelCase(name, columnConvert), rs.getObject(name));
            }
        }, params);
    }

    @Override
    public List<Map<String, Object>> executeQuery(String sql, Object p, QueryCallBack cb) throws Exception {
        return executeQuery(sql, cb, new Object[]{p});
    }

    @Override
    public List<Map<String, Object>> executeQuery(String sql) throws Exception {
        return executeQuery(sql, new Object[0]);
    }

    @Override
    public List<Map<String, Object>> executeQuery(String sql, List<ColumnBean> column, Object... params) throws Exception {
        return executeQuery(sql, new QueryCallBackImpl(column), params);
    }

    @Override
    public List<Map<String, Object>> executeQuery(String sql, Object p, String[] column) throws Exception {
        return executeQuery(sql, column, new Object[]{p});
    }

    /**
     * Beans filled through their setters, one per row, as FetchBeanExecutor fills them.
     */
    @Override
    public <T> List<T> selectBean(String sql, Class<T> clz, Object... params) throws Exception {
        // The one-slot array lets the lambda cache the setter set: it is built from the metadata
        // on the first row and reused for every later row, and with no rows it is never built.
        Set<MethodBean>[] methodBeans = new Set[1];
        return query(sql, false, (rs, rsmd) -> {
            if (methodBeans[0] == null) {
                methodBeans[0] = ColumnUtil.setMethodBeans(clz, rsmd, columnConvert);
            }
            return (T) JdbcUtil.addObject(rs, clz, columnConvert, methodBeans[0]);
        }, params);
    }

    /**
     * Runs the query through the executor, row by row. max, when above 0, is the most rows read.
     */
    private void fetch(FetchExecutor executor, String sql, int max, Object... params) throws Exception {
        // Resources are created left to right, so getConnection runs before createStatement, and
        // both close after the row loop and end().
        try (Connection conn = executor.getConnection(dataSource);
             PreparedStatement stmt = executor.createStatement(sql, params)) {
            // A max of 0 or less skips setMaxRows, which leaves the statement without a row limit.
            if (max > 0) {
                stmt.setMaxRows(max);
            }
            try (ResultSet rs = executor.executeQuery()) {
                while (rs.next()) {
                    executor.add(rs);
                }
            }
            // end() runs once, after the last row and only when nothing was thrown, before the
            // statement and connection close.
            executor.end();
        }
    }

    @Override
    public void fetchRead(String sql, int d, int size, ReadCallBack cb, Object... params) throws Exception {
        // size becomes the row cap passed to fetch, and d goes to the executor.
        fetch(new FetchMapExecutor(columnConvert, d, cb), sql, size, params);
    }

    @Override
    public void fetchReadBean(String sql, Class tClass, int d, int size, ReadCallBack cb, Object... params) throws Exception {
        fetch(new FetchBeanExecutor(tClass, columnConvert, d, cb), sql, size, params);
    }

    @Override
    public void fetchRead(String sql, int size, List<ColumnBean> columns, ReadCallBack cb, Object... params) throws Exception {
        // Here size goes to the executor instead, and fetch gets 0, so no row cap is set.
        fetch(new FetchMapQueryExecutor(columnConvert, size, columns, cb), sql, 0, params);
    }

    @Override
    public void fetchRead(String sql, int size, ReadCallBack cb, Object... params) throws Exception {
        fetch(new FetchMapExecutor(columnConvert, size, cb), sql, 0, params);
    }

    @Override
    public void fetchReadBean(String sql, Class tClass, int size, ReadCallBack cb, Object... params) throws Exception {
        fetch(new FetchBeanExecutor(tClass, columnConvert, size, cb), sql, 0, params);
    }

    @Override
    public void setColumnConvert(ColumnConvert convert) {
        this.columnConvert = convert;
    }

    @Override
    public void fetchStringRead(String sql, int d, int size, ReadCallBack cb, Object... params) throws Exception {
        fetch(new FetchValueExecutor(columnConvert, d, cb), sql, size, params);
    }

    @Override
    public int executeUpdate(String s, Object... params) throws Exception {
        try (Connection conn = dataSource.getConnection(); PreparedStatement stmt = conn.prepareStatement(s)) {
            JdbcUtil.initStmtParams(stmt, params);
            return stmt.executeUpdate();
        }
    }

    @Override
    public boolean execute(String s) throws Exception {
        // A plain Statement: nothing is bound, and the result is true when the first result is a
        // ResultSet.
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            return stmt.execute(s);
        }
    }

    @Override
    public int executeUpdate(String s) throws Exception {
        return executeUpdate(s, new Object[0]);
    }

    @Override
    public int[] executeBatch(List<String> list) throws Exception {
        // Each string is a complete statement, and the counts come back one per statement in list
        // order.
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            for (String sql : list) {
                stmt.addBatch(sql);
            }
            return stmt.executeBatch();
        }
    }

    /**
     * Runs the statement once per item as one batch, the callback binding each item, and returns
     * the rows changed in all.
     */
    private <T> int batch(String sql, Collection<? extends T> items, BeanJdbcCallBack<T> cb) throws Exception {
        try (Connection conn = dataSource.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            // All items are added before a single executeBatch; an empty collection runs an empty
            // batch.
            for (T item : items) {
                cb.addStmt(item, stmt);
                stmt.addBatch();
            }
            int count = 0;
            // Math.max drops negative codes such as Statement.SUCCESS_NO_INFO (-2), so counts 1,
            // -2, 3 sum to 4.
            for (int c : stmt.executeBatch()) {
                count += Math.max(c, 0);
            }
            return count;
        }
    }

    @Override
    public int[] executeBatch(String sql, List<Object[]> params) throws Exception {
        try (Connection conn = dataSource.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (Object[] row : params) {
                JdbcUtil.initStmtParams(stmt, row);
                stmt.addBatch();
            }
            // Returns the driver's raw counts, one per row, unlike batch(), which sums them.
            return stmt.executeBatch();
        }
    }

    @Override
    public int[] executeStringBatch(String sql, List<Object> list) throws SQLException {
        try (Connection conn = dataSource.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (Object item : list) {
                // Every item is bound to marker 1 as a string, and null is bound as SQL NULL; 42
                // is bound as "42".
                stmt.setString(1, item == null ? null : String.valueOf(item));
                stmt.addBatch();
            }
            return stmt.executeBatch();
        }
    }

    @Override
    public int[] execute(JdbcCallBack cb) throws Exception {
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            // Whatever the callback adds to the batch runs in one executeBatch after the callback
            // returns.
            cb.execute(stmt);
            return stmt.executeBatch();
        }
    }

    @Override
    public boolean execute(String s, Object... params) throws Exception {
        try (Connection conn = dataSource.getConnection(); PreparedStatement stmt = conn.prepareStatement(s)) {
            JdbcUtil.initStmtParams(stmt, params);
            return stmt.execute();
        }
    }

    /**
     * The insert is built from the map's keys; the callback binds them.
     */
    @Override
    public boolean insert(String tableName, Map<String, Object> prams, InsertCallBack callBack) throws Exception {
        String sql = SqlParser.insertSql(tableName, prams.keySet().toArray(new String[0]));
        // A one-item batch; the result is true when the summed count is above 0, so a driver that
        // reports SUCCESS_NO_INFO gives 0 and false.
        return executeInsert(sql, Collections.singletonList(prams), callBack) > 0;
    }

    @Override
    public boolean insert(String tableName, Map<String, Object> prams) throws Exception {
        // The SQL and the callback both take their columns from the same unchanged key set, so the
        // column order and the binding order match.
        return insert(tableName, prams, new InsertCallBackImpl(prams.keySet().toArray(new String[0])));
    }

    @Override
    public boolean insertBean(String tableName, Object bean) throws Exception {
        BeanSqlParser parser = new BeanSqlParser(bean.getClass(), tableName, new String[0]);
        // initInsert is called before the SQL and the insert columns are read from the parser.
        parser.initInsert();
        return executeInsert(parser.getSql(), Collections.singletonList(bean), new BeanInsertCallBackImpl(parser.getInsertColumns())) > 0;
    }

    @Override
    public boolean insertMap(String tableName, Map<String, Object> prams) throws Exception {
        return insert(tableName, prams);
    }

    @Override
    public int update(String tableName, Map<String, Object> pram, UpdateCallBack cb) throws Exception {
        return executeUpdate(tableName, Collections.singletonList(pram), cb);
    }

    /**
     * The keys are the fields marked @Column(primaryKey = true).
     */
    @Override
    public int updateBean(String tableName, Object bean) throws Exception {
        BeanSqlParser parser = new BeanSqlParser(bean.getClass(), tableName, new String[0]);
        parser.initUpdate();
        // The update runs through executeInsert because batch() serves both; the result is the
        // summed row count.
        return executeInsert(parser.getUpdateSql(), Collections.singletonList(bean), new BeanUpdateCallBackImpl(parser.getUpdateColumns(), parser.getPks()));
    }

    @Override
    public int executeUpdate(String tableName, List<Map<String, Object>> pramList, UpdateCallBack cb) throws Exception {
        // The method reference adapts UpdateCallBack to BeanJdbcCallBack; the argument named
        // tableName is passed to batch as the full statement text.
        return batch(tableName, pramList, cb::addStmt);
    }

    @Override
    public int executeInsert(String tableName, List<?> pramList, BeanJdbcCallBack cb) throws Exception {
        return batch(tableName, pramList, cb);
    }

    /**
     * The statement names its values as #{property}; each is read through the bean's getter.
     */
    @Override
    public int executeInsertBean(String tableName, Collection<? extends Object> collection, Class beanClass) throws Exception {
        SqlBean sqlBean = ColumnUtil.sqlParams(tableName);
        // Getters are looked up in the order sqlParams lists the field names, so each value lands
        // on its own '?': fields [id, name] bind getId() at 1 and getName() at 2.
        List<MethodBean> methodBeans = ColumnUtil.methodBeans(beanClass, sqlBean.getFields());
        return batch(sqlBean.getSql(), collection, (bean, stmt) -> {
            // The counter restarts for each bean, because each batch entry binds from index 1.
            int i = 1;
            for (MethodBean methodBean : methodBeans) {
                stmt.setObject(i++, methodBean.invokeGet(bean));
            }
        });
    }

    @Override
    public int executeInsert(String tableName, List<Map<String, Object>> pramList, InsertCallBack insertCallBack) throws Exception {
        return batch(tableName, pramList, insertCallBack::addStmt);
    }

    /**
     * The statement names its values as #{key}; each is read from the map.
     */
    @Override
    public int executeInsertMap(String tableName, List<Map<String, Object>> pramList) throws Exception {
        SqlBean sqlBean = ColumnUtil.sqlParams(tableName);
        return batch(sqlBean.getSql(), pramList, (map, stmt) -> {
            int i = 1;
            for (String field : sqlBean.getFields()) {
                // map.get gives null for a missing key, and that null is what gets bound.
                stmt.setObject(i++, map.get(field));
            }
        });
    }

    @Override
    public int executeInsertJson(String table, List<JSONObject> jsonObjects, InsertCallBack insertCallBack) throws Exception {
        return batch(table, jsonObjects, insertCallBack::addStmt);
    }

    @Override
    public int executeInsertJson(String table, JSONArray jsonArray, InsertCallBack insertCallBack) throws Exception {
        // The array is first converted to a list of JSONObject, then inserted as one batch.
        return executeInsertJson(table, jsonArray.toJavaList(JSONObject.class), insertCallBack);
    }

    /**
     * Closes the data source when it can be closed.
     */
    @Override
    public void close() {
        try {
            // SingleDataSource is checked first, so it gets closeDataSource instead of close;
            // other sources are closed only when they are AutoCloseable, and otherwise nothing
            // happens.
            if (dataSource instanceof SingleDataSource) {
                ((SingleDataSource) dataSource).closeDataSource();
            } else if (dataSource instanceof AutoCloseable) {
                ((AutoCloseable) dataSource).close();
            }
        } catch (Exception e) {
            // A thrown Exception is logged, not rethrown, so close() returns normally after it.
            logger.error("关闭数据源异常", e);
        }
    }
}
