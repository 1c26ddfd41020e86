/*
 * Writes beans with no existence check: each list handed to execute goes straight to
 * executeInsertBean with the insert SQL and bean class.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;

import java.util.List;

public class JdbcBeanWriter<T> extends JdbcWriter<T> {
    public JdbcBeanWriter(String sql,int batch,JdbcDaoFace jdbcDaoFace,Class<T> clazz){
        super(sql,batch,jdbcDaoFace,clazz);
    }

    @Override
    public void execute(List<T> params) throws Exception {
        jdbcDaoFace.executeInsertBean(insertSql,params,clazz);
    }


}
