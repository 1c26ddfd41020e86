package com.github.obmemex.core.util.list;

import java.util.List;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * Splits a list into slices of at most size items, in order.
 */
public class ListSubPage<T> {

    private int size;

    private List<T> list;

    public ListSubPage(int size, List<T> list) {
        this.size = size;
        this.list = list;
    }

    /**
     * Calls the function once per slice; an empty list gives no call.
     */
    public void execute(ListSubFunction<T> function) throws Exception {
        for (int i = 0; i < list.size(); i += size) {
            function.execute(list.subList(i, Math.min(i + size, list.size())));
        }
    }
}
