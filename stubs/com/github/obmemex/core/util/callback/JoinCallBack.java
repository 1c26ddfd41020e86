package com.github.obmemex.core.util.callback;

/**
 * Stand-in for the maker's core library (com.github.obmemex.core), which cannot be used here.
 * Turns one item into its text for StringUtil.join.
 */
public interface JoinCallBack<T> {
    String call(T obj);
}
