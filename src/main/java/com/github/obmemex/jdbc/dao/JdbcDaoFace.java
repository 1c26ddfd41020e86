/*
 * Declares the read side of the DAO, on top of the inserts, updates and batches inherited from
 * JdbcTransactionFace. It covers single values, single rows as maps from String to Object, lists
 * and sets, beans and callback-driven fetch reads. Most reads come as overloads that take no
 * parameters, varargs parameters, one Object, a callback or a column list. JdbcFacotry's retry
 * proxy implements exactly this interface, so every method declared here and inherited can be
 * called through it.
 */
package com.github.obmemex.jdbc.dao;

import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.dao.callback.QueryCallBack;
import com.github.obmemex.jdbc.dao.callback.ReadCallBack;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;
import com.github.obmemex.jdbc.exception.DaoException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

public interface JdbcDaoFace extends JdbcTransactionFace {

    <T> List<T> getListOne(String sql) throws Exception;

    <T> List<T> getListOne(String sql,Object... params) throws Exception;

    <T> Set<T> getSetOne(String sql) throws Exception;

    <T> Set<T> getSetOne(String sql,Object... params) throws Exception;

    DataSource getDataSource();

    Map<String,Object> getOne(String sql) throws Exception;

    /**
     * With only the SQL string, Java binds here rather than to the varargs form, because
     * fixed-arity overloads are tried first.
     */
    Integer getIntValue(String s) throws Exception;

    Long getLongValue(String s,Object... param) throws Exception;

    Integer getIntValue(String s,Object... param) throws Exception;

    /**
     * A single non-array argument binds to this form before the varargs getIntValue is considered.
     */
    Integer getIntValue(String s,Object p) throws Exception;

    Float getFloat(String s) throws Exception;

    Object getObject(String s) throws Exception;

    Object getObject(String s,Object... param) throws Exception;

    String getString(String s,int i) throws Exception;

    String getString(String s) throws Exception;

    String getString(String s,int i,Object... param) throws Exception;

    String getString(String s,Object... param) throws Exception;

    /**
     * Declares only SQLException, unlike the query methods, which declare Exception.
     */
    Connection conn() throws SQLException;

    <T> T selectOneBean(String s,Class<T> clz,Object... param) throws Exception;

    <T> T value(String s,Object[] param) throws Exception;

    Map<String,Object> selectOne(String s) throws Exception;

    Map<String,Object> selectOne(String s,Object... param) throws Exception;

    /**
     * A lone non-array argument resolves here, not to the varargs selectOne; an Object[] argument
     * goes to the varargs form.
     */
    Map<String,Object> selectOne(String s,Object p) throws Exception;

    Map<String,Object> selectOne(String s,QueryCallBack cb) throws Exception;

    Map<String,Object> selectOne(String s,QueryCallBack cb,Object[] param) throws Exception;

    Map<String,Object> selectOne(String s,Object p,QueryCallBack cb) throws Exception;

    /**
     * A String[] argument binds here instead of to selectOne(String, Object), because String[] is
     * the more specific parameter type.
     */
    Map<String,Object> selectOne(String s,String[] column) throws Exception;

    Map<String,Object> selectOne(String s,String[] column,Object... params) throws Exception;

    Map<String,Object> selectOne(String s,Object p,String[] column) throws Exception;

    /**
     * Declares the narrower DaoException rather than Exception.
     */
    Map<String,Object> one(List<Map<String,Object>> list, String message) throws DaoException;

    List<Map<String,Object>> executeQuery(String sql,Object... params) throws Exception;

    /**
     * A QueryCallBack argument resolves here in the fixed-arity phase, so it is never passed as a
     * varargs parameter.
     */
    List<Map<String,Object>> executeQuery(String sql, QueryCallBack cb) throws Exception;

    List<Map<String,Object>> executeQuery(String sql, QueryCallBack cb,Object[] param) throws Exception;

    List<Map<String,Object>> executeQuery(String sql,String[] column,Object... params) throws Exception;

    List<Map<String,Object>> executeQuery(String sql,Object p, QueryCallBack cb) throws Exception;

    List<Map<String,Object>> executeQuery(String sql) throws Exception;

    /**
     * Takes ColumnBean descriptions of the columns, where the overload before it takes plain
     * String names.
     */
    List<Map<String,Object>> executeQuery(String sql,List<ColumnBean> column,Object... params) throws Exception;

    List<Map<String,Object>> executeQuery(String sql,Object p,String[] column) throws Exception;

    <T> List<T> selectBean(String sql,Class<T> clz,Object... params) throws Exception;

    void fetchRead(String sql,int d,int size,ReadCallBack cb,Object... params) throws Exception;

    /**
     * Takes a raw Class, so the compiler cannot check which bean type the callback receives.
     */
    void fetchReadBean(String sql,Class tClass,int d,int size,ReadCallBack cb,Object... params) throws Exception;

    void fetchRead(String sql,int size,List<ColumnBean> columns,ReadCallBack cb,Object... params) throws Exception;

    void fetchRead(String sql,int size,ReadCallBack cb,Object... params) throws Exception;

    void fetchReadBean(String sql,Class tClass,int size,ReadCallBack cb,Object... params) throws Exception;

    /**
     * Setter on the DAO itself, so the chosen conversion belongs to the instance rather than to a
     * single call.
     */
    void setColumnConvert(ColumnConvert convert);

    void fetchStringRead(String sql,int d,int size,ReadCallBack cb,Object... params) throws Exception;

    /**
     * Callback for execute(JdbcCallBack) in JdbcTransactionFace, which hands it a Statement and
     * returns an int array, as the batch methods do.
     */
    interface JdbcCallBack{
        void execute(Statement stat);
    }
}
