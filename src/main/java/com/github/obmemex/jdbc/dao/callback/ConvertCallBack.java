/*
 * Converts a value for a given target namespace and column name.
 */
package com.github.obmemex.jdbc.dao.callback;

public interface ConvertCallBack {
    Object convert(Object object, String targetNamespace, String targetColumn) throws Exception;
}
