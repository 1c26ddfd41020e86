/*
 * Contract for turning a value into SQL text or another object.
 */
package com.github.obmemex.jdbc.convert;

public interface ColumnConverter<S> {
    String convertToString(S obj) throws Exception;
    Object convert(S obj) throws Exception;
}
