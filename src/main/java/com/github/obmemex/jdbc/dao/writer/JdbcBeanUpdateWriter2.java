/*
 * Upserts beans whose key comes from the subclass's uuid. add gathers beans until 200 are held.
 * execute checks all their keys with one query, then sends beans whose key is returned to the
 * update queue and the others to the insert queue. Each queue is flushed through executeInsertBean
 * when it reaches batch beans, with a log line giving the size. end runs the inherited end and
 * then flushes leftover updates and inserts in that order.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JdbcBeanUpdateWriter2<T,P> extends JdbcWriter<T> {

    protected String updateSql;
    protected String checkSqlTemp;
    private int maxCheck = 200;
    private String start;
    private String end;
    private String sep;
    private List<T> insertList = new ArrayList<T>();
    private List<T> updateList = new ArrayList<T>();
    private int insertCount = 0;
    private int updateCount = 0;
    private static final Logger logger= LoggerFactory.getLogger(JdbcBeanUpdateWriter2.class);
    public JdbcBeanUpdateWriter2(String insertSql, String updateSql, String checkSql, int batch, JdbcDaoFace jdbcDaoFace, Class clazz,String split) {
        super(insertSql, batch, jdbcDaoFace, clazz);
        this.updateSql = updateSql;
        this.checkSqlTemp = checkSql;

        start = "(";
        end = ")";
        sep = ",";

    }



    @Override
    public void add(T t) throws Exception {

        params.add(t);
        count++;
        // Checking in rounds of 200 keeps the number of placeholders in each check query bounded.
        if (count >= maxCheck) {
            execute(params);
            params = new ArrayList<T>();
            count = 0;
        }
    }

    @Override
    public void end() throws Exception {

        super.end();
        if (!updateList.isEmpty()) {
            logger.info("end execute update {}",updateList.size());
            jdbcDaoFace.executeInsertBean(updateSql, updateList, clazz);
        }
        if (!insertList.isEmpty()) {
            logger.info("end execute insert {}",insertList.size());
            jdbcDaoFace.executeInsertBean(insertSql, insertList, clazz);
        }
    }

    private void addUpdate(T o) throws Exception {
        updateList.add(o);
        updateCount++;
        if (updateCount >= batch) {
            logger.info("execute update {}",updateList.size());
            jdbcDaoFace.executeInsertBean(updateSql, updateList, clazz);
            updateList = new ArrayList<T>();
            updateCount = 0;
        }
    }

    private void addInsert(T o) throws Exception {
        insertList.add(o);
        insertCount++;
        if (insertCount >= batch) {
            logger.info("execute insert {}",insertList.size());
            jdbcDaoFace.executeInsertBean(insertSql, insertList, clazz);
            insertList = new ArrayList<T>();
            insertCount = 0;
        }
    }

    @Override
    public void execute(List<T> params) throws Exception {
        List<Object> objects = new ArrayList<Object>();
        for (T o : params) {
            objects.add(uuid(o));
        }
        Object[] values = objects.toArray();
        // One placeholder per key, bound from values in the same order, so keys are passed as
        // parameters rather than written into the SQL text.
        String sql = checkSqlTemp + StringUtil.join(start, end, values.length, "?", sep);
        Set<T> set = jdbcDaoFace.getSetOne(sql, values);
        for (T o : params) {
            P pk = uuid(o);
            // A key found by the check query marks a stored row, so the bean goes to update;
            // otherwise it is inserted.
            if (set.contains(pk)) {
                addUpdate(o);
            } else {
                addInsert(o);
            }
        }
    }

    /**
     * Must return the same value the check query's result set holds for the bean's row, since
     * execute compares the two with set.contains.
     */
    public abstract P uuid(T bean);


}
