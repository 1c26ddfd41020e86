/*
 * Upserts beans. add buffers beans until 200 are held. execute reads each bean's key through the
 * getter MethodBean resolves for the pk property, runs one check query for all keys, and routes
 * beans whose key comes back to the update queue and the rest to the insert queue. Each queue is
 * written through executeInsertBean once it holds batch beans, using updateSql or insertSql. end
 * runs the inherited end, then writes leftover updates before leftover inserts.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.core.bean.MethodBean;
import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JdbcBeanUpdateWriter<T> extends JdbcWriter<T> {

    protected String updateSql;
    protected String checkSqlTemp;
    private MethodBean methodBean;
    private String start;
    private String end;
    private String sep;
    private int maxCheck = 200;
    private List<T> insertList = new ArrayList<T>();
    private List<T> updateList = new ArrayList<T>();
    private int insertCount = 0;
    private int updateCount = 0;

    public JdbcBeanUpdateWriter(String insertSql, String updateSql, String checkSql, int batch, JdbcDaoFace jdbcDaoFace, Class clazz, String pk) {
        super(insertSql, batch, jdbcDaoFace, clazz);
        this.updateSql = updateSql;
        this.checkSqlTemp = checkSql;
        // Resolves the getter for the pk property once, so every execute round reuses it to read
        // keys.
        this.methodBean = MethodBean.instanceGetMethod(pk, clazz);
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
        // Leftover updates are written before leftover inserts; either queue can hold fewer than
        // batch beans at this point.
        if (!updateList.isEmpty()) {

            jdbcDaoFace.executeInsertBean(updateSql, updateList, clazz);
        }
        if (!insertList.isEmpty()) {

            jdbcDaoFace.executeInsertBean(insertSql, insertList, clazz);
        }
    }

    private void addUpdate(T o) throws Exception {
        updateList.add(o);
        updateCount++;
        // Once batch beans are queued they are written together and the queue starts fresh; for
        // example, with batch 100 the 100th queued update triggers one write.
        if (updateCount >= batch) {

            jdbcDaoFace.executeInsertBean(updateSql, updateList, clazz);
            updateList = new ArrayList<T>();
            updateCount = 0;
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
            objects.add(methodBean.invokeGet(o));
        }
        Object[] values = objects.toArray();
        String sql = checkSqlTemp + StringUtil.join(start, end, values.length, "?", sep);
        Set<T> set = jdbcDaoFace.getSetOne(sql, values);
        for (T o : params) {
            Object pk = methodBean.invokeGet(o);
            if (set.contains(pk)) {
                addUpdate(o);
            } else {
                addInsert(o);
            }
        }
    }


}
