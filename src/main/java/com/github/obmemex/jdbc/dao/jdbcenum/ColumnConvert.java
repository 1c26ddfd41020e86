/*
 * Lists four column conversion modes as enum constants, with no behaviour attached here.
 */
package com.github.obmemex.jdbc.dao.jdbcenum;

public enum ColumnConvert {
    CAMELCASE,
    UPPER,
    LOWER,
    DEFAULT_TYPE,
    ;

}
