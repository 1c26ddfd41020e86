package com.github.obmemex.jdbc.bean;

/**
 * An interceptor entry of MybatisConfiguration; it is only held there.
 */
public class MybatisInterceptor {
}
