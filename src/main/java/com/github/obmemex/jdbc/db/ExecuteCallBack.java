/*
 * Lets a row copy transform each source row, or return null to skip it.
 */
package com.github.obmemex.jdbc.db;

import java.util.Map;

public interface ExecuteCallBack {
    Map<String,Object> execute(Map<String,Object> map) throws Exception;
}
