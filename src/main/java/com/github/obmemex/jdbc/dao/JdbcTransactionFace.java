/*
 * Declares the write side of the DAO: single and batched updates, raw statement execution, and
 * inserts and updates built from a table name plus maps, beans, collections or JSON, optionally
 * with a callback. JdbcDaoFace extends it, so every DAO and the retry proxy expose these
 * operations.
 */
package com.github.obmemex.jdbc.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.obmemex.jdbc.dao.callback.BeanJdbcCallBack;
import com.github.obmemex.jdbc.dao.callback.InsertCallBack;
import com.github.obmemex.jdbc.dao.callback.UpdateCallBack;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface JdbcTransactionFace {
    int executeUpdate(String s,Object... params) throws Exception;

    boolean execute(String s) throws Exception;

    /**
     * A call with only the SQL string binds here rather than to the varargs executeUpdate.
     */
    int executeUpdate(String s) throws Exception;

    int[] executeBatch(List<String> list) throws Exception;

    /**
     * Takes one statement with a list of parameter arrays, where the overload above takes a list
     * of complete statements.
     */
    int[] executeBatch(String sql, List<Object[]> params) throws Exception;

    /**
     * Declares only SQLException, unlike the other batch methods.
     */
    int[] executeStringBatch(String sql, List<Object> list) throws SQLException;

    int[] execute(JdbcDaoFace.JdbcCallBack cb) throws Exception;

    /**
     * A single String argument binds to execute(String), so this form is reached only with at
     * least one parameter.
     */
    boolean execute(String s,Object... params) throws Exception;

    boolean insert(String tableName, Map<String,Object> prams, InsertCallBack callBack) throws Exception;

    boolean insert(String tableName, Map<String,Object> prams) throws Exception;

    boolean insertBean(String tableName, Object bean) throws Exception;

    boolean insertMap(String tableName, Map<String,Object> prams) throws Exception;

    int update(String tableName,Map<String,Object> pram, UpdateCallBack cb) throws Exception;

    int updateBean(String tableName,Object bean) throws Exception;

    /**
     * Takes a whole statement, run as a batch with the callback binding each map. A call with a
     * List and an UpdateCallBack binds here instead of to the varargs executeUpdate.
     */
    int executeUpdate(String tableName, List<Map<String, Object>> pramList, UpdateCallBack cb) throws Exception;

    /**
     * Chosen over the other List overload when the third argument is a BeanJdbcCallBack rather
     * than an InsertCallBack.
     */
    int executeInsert(String tableName, List<?> pramList, BeanJdbcCallBack cb) throws Exception;

    /**
     * Takes a raw Class, so nothing ties beanClass to the collection's element type at compile
     * time.
     */
    int executeInsertBean(String tableName, Collection<? extends Object> collection, Class beanClass) throws Exception;

    int executeInsert(String tableName, List<Map<String, Object>> pramList, InsertCallBack insertCallBack) throws Exception;

    int executeInsertMap(String tableName, List<Map<String, Object>> pramList) throws Exception;

    int executeInsertJson(String table, List<JSONObject> jsonObjects, InsertCallBack insertCallBack) throws Exception;

    /**
     * Picked over the List form when the argument's declared type is JSONArray.
     */
    int executeInsertJson(String table, JSONArray jsonArray, InsertCallBack insertCallBack) throws Exception;

    void close();
}
