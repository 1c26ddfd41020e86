/*
 * Receives fetched rows one page at a time, with page number and size.
 */
package com.github.obmemex.jdbc.dao.callback;

import java.util.List;

public interface ReadCallBack<T> {
    void readData(int page, int row, List<T> list) throws Exception;
}
