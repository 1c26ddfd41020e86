/*
 * Inserts map records with no existence check: each list handed to execute is passed unchanged to
 * executeInsertMap together with the insert SQL.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;

import java.util.List;
import java.util.Map;

public class JdbcMapParseWriter extends JdbcWriter<Map<String,Object>> {
    public JdbcMapParseWriter(String sql,int batch,JdbcDaoFace jdbcDaoFace){
        super(sql,batch,jdbcDaoFace,Map.class);
    }

    @Override
    public void execute(List<Map<String, Object>> params) throws Exception {
        jdbcDaoFace.executeInsertMap(insertSql,params);
    }


}
