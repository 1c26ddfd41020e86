/*
 * Writes rows given as object arrays: each list handed to execute goes straight to executeBatch
 * with the insert SQL, one array per list element.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;

import java.util.List;

public class JdbcObjectArrayWriter extends JdbcWriter<Object[]> {
    public JdbcObjectArrayWriter(String sql,int batch,JdbcDaoFace jdbcDaoFace){
        super(sql,batch,jdbcDaoFace, Object[].class);
    }

    @Override
    public void execute(List<Object[]> params) throws Exception {
        jdbcDaoFace.executeBatch(insertSql,params);
    }


}
