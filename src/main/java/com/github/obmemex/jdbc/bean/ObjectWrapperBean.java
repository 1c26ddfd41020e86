package com.github.obmemex.jdbc.bean;

/**
 * The object wrapper factory entry of MybatisConfiguration; it is only held there.
 */
public class ObjectWrapperBean {
}
