/*
 * Inserts map records by handing each list to executeInsert along with an InsertCallBackImpl built
 * from the column names. The callback is created once in the constructor and reused for every
 * list.
 */
package com.github.obmemex.jdbc.dao.writer;

import com.github.obmemex.jdbc.dao.JdbcDaoFace;
import com.github.obmemex.jdbc.dao.JdbcWriter;
import com.github.obmemex.jdbc.dao.callback.InsertCallBack;
import com.github.obmemex.jdbc.dao.impl.InsertCallBackImpl;

import java.util.List;
import java.util.Map;

public class JdbcMapWriter extends JdbcWriter<Map<String,Object>> {
    private InsertCallBack insertCallBack;
    public JdbcMapWriter(String sql,int batch,JdbcDaoFace jdbcDaoFace,String[] columns){
        super(sql,batch,jdbcDaoFace,Map.class);
        insertCallBack=new InsertCallBackImpl(columns);
    }

    @Override
    public void execute(List<Map<String, Object>> params) throws Exception {
        jdbcDaoFace.executeInsert(insertSql,params,insertCallBack);
    }


}
