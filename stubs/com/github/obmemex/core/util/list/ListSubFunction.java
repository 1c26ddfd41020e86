package com.github.obmemex.core.util.list;

import java.util.List;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * Receives one slice of the list that ListSubPage splits.
 */
public interface ListSubFunction<T> {
    void execute(List<T> list) throws Exception;
}
