/*
 * Replaces rows for map records: each list handed to execute first has its keys deleted, then is
 * inserted whole through executeInsertMap. delete splits the list with ListSubPage, using maxCheck
 * as its size. For each list the helper hands back, it runs deleteSql followed by one placeholder
 * per key. A record's key is its map value under pkColumn's target parameter key.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.core.util.list.ListSubFunction;
import com.github.obmemex.core.util.list.ListSubPage;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;

import java.util.List;
import java.util.Map;

public class JdbcMapParseDeleteBeforeWriter extends JdbcWriter<Map<String,Object>> {

    private String deleteSql;
    private ColumnBean pkColumn;
    private String start = "(";
    private String end = ")";
    private String sep = ",";
    private int maxCheck;

    public JdbcMapParseDeleteBeforeWriter(String sql, String deleteSql, int batch, int maxCheck, JdbcDaoFace jdbcDaoFace, ColumnBean pkColumn) {
        super(sql, batch, jdbcDaoFace, Map.class);
        this.deleteSql = deleteSql;
        this.pkColumn = pkColumn;
        this.maxCheck = maxCheck;
    }




    @Override
    public void execute(List<Map<String, Object>> params) throws Exception {

        // The delete runs before the insert, so rows with these keys are removed before the new
        // records are written.
        delete(params);
        jdbcDaoFace.executeInsertMap(insertSql,params);
    }


    private void delete(List<Map<String, Object>> params) throws Exception {
        // Each list the page helper hands back gets its own delete statement, with the page size
        // set by maxCheck.
        ListSubPage<Map<String, Object>> listSubPage = new ListSubPage<Map<String, Object>>(maxCheck, params);
        listSubPage.execute(new ListSubFunction<Map<String, Object>>() {
            @Override
            public void execute(List<Map<String, Object>> list) throws Exception {
                int size=list.size();
                Object[] objects = new Object[size];
                for (int i = 0; i <size ; i++) {
                    Map<String, Object> data = list.get(i);
                    objects[i] = uuid(data);
                }
                // keys are bound as parameters, one placeholder each
                String values = StringUtil.join(start, end, objects.length, "?", sep);
                String sql = deleteSql + values;
                jdbcDaoFace.execute(sql, objects);

            }

        });
    }

    /**
     * Returns null when the record has no entry under the key column's parameter name, and that
     * null is then bound as a key.
     */
    public Object uuid(Map<String, Object> o) {
        String key = pkColumn.targetParamKey();
        return o.get(key);
    }


}
