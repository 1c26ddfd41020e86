/*
 * Upserts map records. add buffers records until maxCheck are held. execute reads each record's
 * key from the map under pkColumn's target parameter key, runs one check query for all keys, and
 * queues records whose key comes back for update and the rest for insert. Each queue is written
 * through executeInsertMap when it reaches batch records. end runs the inherited end and then
 * writes leftover updates before leftover inserts. The logger is registered under
 * JdbcBeanUpdateWriter2's class, so its log lines carry that name.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcMapParseUpdateWriter extends JdbcWriter<Map<String,Object>> {

    protected String updateSql;
    protected String checkSqlTemp;
    /**
     * The default of 1000 is always replaced by the constructor's maxCheck argument.
     */
    private int maxCheck = 1000;
    private String start = "(";
    private String end = ")";
    private String sep = ",";
    private ColumnBean pkColumn;
    private List<Map<String,Object>> insertList = new ArrayList<Map<String,Object>>();
    private List<Map<String,Object>> updateList = new ArrayList<Map<String,Object>>();
    private int insertCount = 0;
    private int updateCount = 0;
    private static final Logger logger= LoggerFactory.getLogger(JdbcBeanUpdateWriter2.class);
    public JdbcMapParseUpdateWriter(String insertSql, String updateSql, String checkSql, int batch, int maxCheck,JdbcDaoFace jdbcDaoFace, ColumnBean pkColumn) {
        super(insertSql, batch, jdbcDaoFace, Map.class);
        this.updateSql = updateSql;
        this.checkSqlTemp = checkSql;
        this.pkColumn = pkColumn;
        // maxCheck sets how many records add holds before each check query; for example, maxCheck
        // 500 means one check per 500 added records.
        this.maxCheck = maxCheck;

    }



    @Override
    public void add(Map<String,Object> t) throws Exception {

        params.add(t);
        count++;
        if (count >= maxCheck) {
            execute(params);
            params = new ArrayList<Map<String,Object>>();
            count = 0;
        }
    }

    @Override
    public void end() throws Exception {

        super.end();
        if (!updateList.isEmpty()) {
            logger.info("end execute update {}",updateList.size());
            jdbcDaoFace.executeInsertMap(updateSql, updateList);
        }
        if (!insertList.isEmpty()) {
            logger.info("end execute insert {}",insertList.size());
            jdbcDaoFace.executeInsertMap(insertSql, insertList);
        }
    }

    private void addUpdate(Map<String,Object> o) throws Exception {
        updateList.add(o);
        updateCount++;
        if (updateCount >= batch) {
            logger.info("execute update {}",updateList.size());
            jdbcDaoFace.executeInsertMap(updateSql, updateList);
            updateList = new ArrayList<Map<String,Object>>();
            updateCount = 0;
        }
    }

    private void addInsert(Map<String,Object> o) throws Exception {
        insertList.add(o);
        insertCount++;
        if (insertCount >= batch) {
            logger.info("execute insert {}",insertList.size());
            jdbcDaoFace.executeInsertMap(insertSql, insertList);
            insertList = new ArrayList<Map<String,Object>>();
            insertCount = 0;
        }
    }

    @Override
    public void execute(List<Map<String,Object>> params) throws Exception {
        int size = params.size();
        Object[] objects = new Object[size];
        for (int i = 0; i < size; i++) {
            Map<String,Object> data = params.get(i);
            objects[i] = uuid(data);
        }
        // One placeholder per key, in the order of objects, so all keys of this round are bound to
        // a single check query.
        String values = StringUtil.join(start, end,objects.length, "?", ",");
        String sql = checkSqlTemp + values;
        Set<Map<String,Object>> set = jdbcDaoFace.getSetOne(sql,objects);
        for (Map<String,Object> o : params) {
            Object pk = uuid(o);
            // A record whose key is returned is treated as already stored and goes to the update
            // queue.
            if (set.contains(pk)) {
                addUpdate(o);
            } else {
                addInsert(o);
            }
        }
    }

    public Object uuid(Map<String,Object> o) {
        String key = pkColumn.targetParamKey();
        return o.get(key);
    }


}
