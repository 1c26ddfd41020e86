/*
 * Shared fixture for the database tests. Each call opens a JdbcDao on a local MySQL-protocol
 * server with a fixed database and fixed credentials, and userTable resets a named table before
 * handing the dao back. User is the bean that maps onto that table's rows.
 */
package com.github.obmemex.jdbc;

import com.github.obmemex.jdbc.annotation.Column;
import com.github.obmemex.jdbc.dao.JdbcDao;
import com.github.obmemex.jdbc.db.DatabaseCommonUtil;

import java.io.Serializable;

/**
 * The MariaDB that the README's test command starts on 127.0.0.1, and a bean over its user table.
 */
public class TestDb {

    public static final String DATABASE = "jdbctest";

    public static JdbcDao mysql() throws Exception {
        return new JdbcDao(DatabaseCommonUtil.createMySqlDataSource("127.0.0.1", "3306", DATABASE, "jdbc", "jdbc"));
    }

    /**
     * A fresh user table: id int key, user_name varchar, age int.
     */
    public static JdbcDao userTable(String table) throws Exception {
        JdbcDao dao = mysql();
        // The name is spliced into the SQL. Dropping the table first lets each test start from an
        // empty table, whatever an earlier run left.
        dao.execute("drop table if exists " + table);
        dao.execute("create table " + table + " (id int primary key, user_name varchar(50), age int)");
        return dao;
    }

    public static class User implements Serializable {
        // A static field is no column.
        private static final long serialVersionUID = 1L;

        /**
         * Marks the key that updateBean uses to find the row in JdbcDaoTest.
         */
        @Column(primaryKey = true)
        private Integer id;
        /**
         * Stored in the user_name column, as JdbcDaoTest's insertBean and updateBean checks show.
         */
        private String userName;
        private Integer age;

        public User() {
        }

        public User(Integer id, String userName, Integer age) {
            this.id = id;
            this.userName = userName;
            this.age = age;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }
}
