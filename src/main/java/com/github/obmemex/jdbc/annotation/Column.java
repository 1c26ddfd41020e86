/*
 * Runtime-visible marker for a field or method that carries a column name and flags for primary
 * key and for taking part in insert, update and select.
 */
package com.github.obmemex.jdbc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    String column() default "";

    boolean primaryKey() default false;

    boolean insert() default true;

    boolean update() default true;

    boolean select() default true;
}
