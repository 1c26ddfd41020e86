package com.github.obmemex.jdbc.dao;

import com.github.obmemex.core.bean.MethodBean;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;
import com.github.obmemex.jdbc.data.DataFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class JdbcUtil {

    /**
     * Binds the values to the '?' markers in order, from index 1. Null binds nothing.
     */
    public static void initStmtParams(PreparedStatement stmt, Object... params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
    }

    /**
     * CAMELCASE turns "user_name" into "userName" and keeps the other letters as they are. UPPER
     * and LOWER change the case. DEFAULT_TYPE and null keep the label as the database gives it.
     */
    public static String toCamelCase(String label, ColumnConvert columnConvert) {
        if (columnConvert == null) {
            return label;
        }
        switch (columnConvert) {
            case CAMELCASE:
                StringBuilder sb = new StringBuilder();
                boolean upper = false;
                for (char c : label.toCharArray()) {
                    if (c == '_') {
                        upper = true;
                    } else {
                        sb.append(upper ? Character.toUpperCase(c) : c);
                        upper = false;
                    }
                }
                return sb.toString();
            case UPPER:
                return label.toUpperCase();
            case LOWER:
                return label.toLowerCase();
            default:
                return label;
        }
    }

    /**
     * A new bean of the class, each setter given its column read with the converter of the
     * setter's type.
     */
    public static Object addObject(ResultSet rs, Class clazz, ColumnConvert columnConvert, Set<MethodBean> methodBeans) throws Exception {
        Object object = clazz.newInstance();
        DataFactory dataFactory = DataFactory.getInstance();
        for (MethodBean methodBean : methodBeans) {
            Object value = dataFactory.create(methodBean.getParameterType()).get(rs, methodBean.getColumnLabel());
            methodBean.invokeSet(object, value);
        }
        return object;
    }
}
