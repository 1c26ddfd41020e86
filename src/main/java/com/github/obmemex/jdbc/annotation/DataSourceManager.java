/*
 * Runtime-visible marker for a type or method; it declares no elements, so only its presence can
 * be checked.
 */
package com.github.obmemex.jdbc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD}) // 注解放置的目标位置,METHOD是可注解在方法级别上
public @interface DataSourceManager {

}
