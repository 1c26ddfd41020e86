/*
 * Writes beans in insert-only mode. add buffers beans until maxCheck of them are held. execute
 * then looks up all their keys with one check query and queues only the beans whose key is not
 * returned. addInsert writes queued beans in groups of batch, and end writes whatever is still
 * queued after the inherited end runs. Subclasses supply each bean's key through uuid.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class JdbcBeanOnlyWriter<T,P> extends JdbcWriter<T> {


    protected  String checkSqlTemp;
    private String start;
    private String end;
    private String sep;
    /**
     * Number of beans gathered before one existence check query runs; each time the count reaches
     * 200 the buffer is checked and a fresh list starts.
     */
    private int maxCheck = 200;
    private List<T> insertList=new ArrayList<>();
    private int insertCount=0;

    public JdbcBeanOnlyWriter(String insertSql, String checkSql, int batch, JdbcDaoFace jdbcDaoFace, Class clazz, String split) {
        super(insertSql, batch, jdbcDaoFace, clazz);
        this.checkSqlTemp = checkSql;
        start = "(";
        end = ")";
        sep = ",";
    }



    @Override
    public void add(T t) throws Exception {
        params.add(t);
        count++;
        if (count >= maxCheck) {
            execute(params);
            params = new ArrayList<T>();
            count = 0;
        }
    }

    @Override
    public void end() throws Exception {
       super.end();
        if (!insertList.isEmpty()){
            jdbcDaoFace.executeInsertBean(insertSql, insertList, clazz);
        }
    }

    private void addInsert(T o) throws Exception {
        insertList.add(o);
        insertCount++;
        if (insertCount >= batch) {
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
        // The check query gets one bound placeholder per key, in the same order as values, so
        // every bean in this round is checked in a single call.
        String sql = checkSqlTemp + StringUtil.join(start, end, values.length, "?", sep);
        Set<T> set = jdbcDaoFace.getSetOne(sql, values);
        for (T o : params) {
            P pk = uuid(o);
            // Beans whose key is already stored are dropped, not updated.
            if (set.contains(pk)) {
                continue;
            }
            addInsert(o);
        }
    }

    protected abstract P uuid(T bean);

}
