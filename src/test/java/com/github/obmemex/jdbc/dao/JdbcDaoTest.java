/*
 * Runs JdbcDao against a dao_user table that setUp rebuilds before every test with three rows: ids
 * 1 to 3, names a, b and null, and ages 20, 30 and 40. The tests read rows into maps, scalars,
 * sets and beans, write through each insert and update entry point, and page through results with
 * a callback. They also update by a two-column key and retry failing queries. Each test gets its
 * own table and dao, so none depends on another's order or on settings left behind.
 */
package com.github.obmemex.jdbc.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.obmemex.jdbc.TestDb;
import com.github.obmemex.jdbc.TestDb.User;
import com.github.obmemex.jdbc.annotation.Column;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.dao.callback.ReadCallBack;
import com.github.obmemex.jdbc.dao.impl.BeanInsertCallBackArray;
import com.github.obmemex.jdbc.dao.impl.BeanUpdateCallBackArray;
import com.github.obmemex.jdbc.dao.impl.InsertCallBackImpl;
import com.github.obmemex.jdbc.dao.jdbcenum.ColumnConvert;
import com.github.obmemex.jdbc.data.DataFactory;
import com.github.obmemex.jdbc.exception.DaoException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class JdbcDaoTest {

    private JdbcDao dao;

    @Before
    public void setUp() throws Exception {
        dao = TestDb.userTable("dao_user");
        // Each Object[] binds to the three placeholders in turn; the null name of id 3 is what the
        // default-value and null checks below rely on.
        dao.executeBatch("insert into dao_user values (?,?,?)", Arrays.asList(
                new Object[]{1, "a", 20}, new Object[]{2, "b", 30}, new Object[]{3, null, 40}));
    }

    private List<Object> ids() throws Exception {
        return dao.getListOne("select id from dao_user order by id");
    }

    @Test
    public void query() throws Exception {
        // The trailing 25 binds to the placeholder, leaving ages 30 and 40, so ids 2 and 3 in that
        // order.
        List<Map<String, Object>> rows = dao.executeQuery("select id, user_name from dao_user where age > ? order by id", 25);
        assertEquals(2, rows.size());
        assertEquals("b", rows.get(0).get("user_name"));

        // The callback gets each row's map to fill: for id 2 it stores 2 * 2 = 4 under twice, and
        // the returned list holds those maps.
        rows = dao.executeQuery("select id from dao_user where id = ?", (rs, map, rsmd, size) -> map.put("twice", rs.getInt(1) * 2), new Object[]{2});
        assertEquals(4, rows.get(0).get("twice"));
        // The String array limits the returned keys to user_name even though the query selects
        // every column.
        assertEquals(Collections.singleton("user_name"), dao.selectOne("select * from dao_user where id = ?", new String[]{"user_name"}, 1).keySet());

        // This column definition's default replaces a null read: id 1 keeps a, while id 3's null
        // comes back as none.
        ColumnBean name = new ColumnBean("userName", "user_name", "varchar", false);
        name.setJavaType("String");
        name.setDefaultValue("none");
        rows = dao.executeQuery("select user_name from dao_user order by id", Collections.singletonList(name));
        assertEquals("a", rows.get(0).get("user_name"));
        assertEquals("none", rows.get(2).get("user_name"));

        assertEquals("b", dao.getString("select user_name from dao_user where id = ?", new Object[]{2}));
        // The 2 before the parameters picks the second column, so age 30 comes back as the string
        // "30".
        assertEquals("30", dao.getString("select user_name, age from dao_user where id = ?", 2, new Object[]{2}));
        assertNull(dao.getString("select user_name from dao_user where id = 9"));
        assertEquals(Integer.valueOf(3), dao.getIntValue("select count(*) from dao_user"));
        // 20 + 30 + 40 = 90 comes back as a Long; the average of the same ages, 30, comes back as
        // a Float.
        assertEquals(Long.valueOf(90), dao.getLongValue("select sum(age) from dao_user"));
        assertEquals(Float.valueOf(30f), dao.getFloat("select avg(age) from dao_user"));
        assertEquals(40, dao.getObject("select age from dao_user where id = ?", 3));
        assertEquals("a", dao.value("select user_name from dao_user where age = ?", new Object[]{20}));
        assertEquals(Arrays.asList(1, 2, 3), ids());
        assertEquals(new HashSet<>(Arrays.asList(20, 30)), dao.getSetOne("select age from dao_user where age < ?", 35));

        // The alias makes the column name match the bean field userName.
        List<User> users = dao.selectBean("select id, user_name as userName, age from dao_user order by id", User.class);
        assertEquals("b", users.get(1).getUserName());
        assertEquals(Integer.valueOf(40), users.get(2).getAge());
        assertNull(dao.selectOneBean("select id from dao_user where id = 9", User.class));

        // CAMELCASE turns user_name into userName, both as a map key and when filling the bean
        // field, so no alias is needed.
        dao.setColumnConvert(ColumnConvert.CAMELCASE);
        assertEquals("a", dao.selectOne("select user_name from dao_user where id = 1").get("userName"));
        assertEquals("c", dao.selectOneBean("select id, 'c' as user_name from dao_user where id = 3", User.class).getUserName());
        dao.setColumnConvert(ColumnConvert.UPPER);
        assertEquals(Collections.singleton("USER_NAME"), dao.selectOne("select user_name from dao_user where id = 1").keySet());
    }

    @Test
    public void oneTakesNoneOneOrRefusesSeveral() throws Exception {
        // Zero rows give null, exactly one gives its map, and more than one throws a DaoException
        // whose message carries the SQL.
        assertNull(dao.selectOne("select * from dao_user where id = ?", 9));
        assertEquals("a", dao.getOne("select user_name from dao_user where id = 1").get("user_name"));
        try {
            dao.selectOne("select * from dao_user");
            fail();
        } catch (DaoException e) {
            assertTrue(e.getMessage().contains("select * from dao_user"));
        }
    }

    @Test
    public void write() throws Exception {
        assertEquals(1, dao.executeUpdate("update dao_user set age = ? where id = ?", 21, 1));
        dao.execute("delete from dao_user where id = ?", 3);
        // A list of plain SQL strings runs as one batch and returns one update count per
        // statement.
        assertArrayEquals(new int[]{1}, dao.executeBatch(Collections.singletonList("insert into dao_user(id) values (4)")));
        // Each list element binds to the single placeholder, so ids 5 and 6 are inserted, both
        // named x.
        dao.executeStringBatch("insert into dao_user(id, user_name) values (?, 'x')", Arrays.asList(5, "6"));
        // The statement callback cannot throw SQLException, so an addBatch failure is rethrown
        // unchecked.
        dao.execute(stat -> {
            try {
                stat.addBatch("insert into dao_user(id) values (7)");
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
        // One map is reused for three insert entry points, with id moved from 8 to 9 to 10 between
        // them.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", 8);
        row.put("user_name", "h");
        assertTrue(dao.insert("dao_user", row));
        row.put("id", 9);
        assertTrue(dao.insertMap("dao_user", row));
        row.put("id", 10);
        assertTrue(dao.insert("dao_user", row, new InsertCallBackImpl(new String[]{"id", "user_name"})));
        assertTrue(dao.insertBean("dao_user", new User(11, "k", 50)));
        // The key field id finds row 11, so one row changes, and the new name and age are then
        // looked up together.
        assertEquals(1, dao.updateBean("dao_user", new User(11, "kk", 51)));
        assertEquals(Integer.valueOf(51), dao.getIntValue("select age from dao_user where user_name = ?", "kk"));

        row.put("age", 60);
        // The map now holds id 10, name h and age 60; the lambda binds age and id to the two
        // placeholders.
        assertEquals(1, dao.update("update dao_user set age = ? where id = ?", row,
                (map, stmt) -> {
                    stmt.setObject(1, map.get("age"));
                    stmt.setObject(2, map.get("id"));
                }));
        // Both maps run through the same callback, which sets the name of id 10 to u10 and of id 8
        // to u8, for a total count of 2.
        assertEquals(2, dao.executeUpdate("update dao_user set user_name = ? where id = ?", Arrays.asList(row, row(8, null)),
                (map, stmt) -> {
                    stmt.setObject(1, "u" + map.get("id"));
                    stmt.setObject(2, map.get("id"));
                }));
        assertEquals("u10", dao.getString("select user_name from dao_user where age = 60"));

        // Fields are bound to the placeholders in the listed order, inserting ids 12 and 13 with
        // age 1.
        assertEquals(2, dao.executeInsert("insert into dao_user(id, user_name, age) values (?,?,?)",
                Arrays.asList(new User(12, "l", 1), new User(13, "m", 1)), new BeanInsertCallBackArray(new String[]{"id", "userName", "age"})));
        // The set fields are bound first and the where fields after them, so both rows get age 2
        // and their sum is 4; executeInsert reports update counts too.
        assertEquals(2, dao.executeInsert("update dao_user set age = ? where id = ?",
                Arrays.asList(new User(12, "l", 2), new User(13, "m", 2)), new BeanUpdateCallBackArray(new String[]{"age"}, new String[]{"id"})));
        assertEquals(Integer.valueOf(4), dao.getIntValue("select sum(age) from dao_user where id in (12, 13)"));
        assertEquals(1, dao.executeInsert("insert into dao_user(id) values (?)", Collections.singletonList(row(14, null)),
                new InsertCallBackImpl(new String[]{"id"})));
        // Each #{name} is filled from the bean field of that name.
        assertEquals(2, dao.executeInsertBean("insert into dao_user(id, user_name) values (#{id}, #{userName})",
                Arrays.asList(new User(15, "o", null), new User(16, "p", null)), User.class));
        assertEquals(1, dao.executeInsertMap("insert into dao_user(id, user_name) values (#{id}, #{user_name})",
                Collections.singletonList(row(17, "q"))));
        InsertCallBackImpl idAndName = new InsertCallBackImpl(new String[]{"id", "user_name"});
        // The same callback serves a list of JSONObject and a parsed JSONArray; the second object
        // has no user_name and is still inserted.
        assertEquals(1, dao.executeInsertJson("insert into dao_user(id, user_name) values (?, ?)",
                Collections.singletonList(new JSONObject(row(18, "r"))), idAndName));
        assertEquals(2, dao.executeInsertJson("insert into dao_user(id, user_name) values (?, ?)",
                JSONArray.parseArray("[{\"id\":19,\"user_name\":\"s\"},{\"id\":20}]"), idAndName));
        // Every id except 3, which was deleted; 4 and 7 came from the plain batches, and the rest
        // came from the entry points in order.
        assertEquals(Arrays.asList(1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20), ids());
        assertEquals("p", dao.getString("select user_name from dao_user where id = 16"));
        assertEquals("q", dao.getString("select user_name from dao_user where id = 17"));
        assertEquals("s", dao.getString("select user_name from dao_user where id = 19"));

        // After close, the next query reports a different server connection id, so close gives up
        // the dao's current connection and a later call opens another.
        String connection = dao.getString("select connection_id()");
        dao.close();
        assertNotEquals(connection, dao.getString("select connection_id()"));
    }

    private static Map<String, Object> row(Object id, Object name) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("user_name", name);
        return map;
    }

    /**
     * Collects each page as "page:row:size".
     */
    private static ReadCallBack pages(List<String> seen, List<Object> items) {
        // The callback receives the page number, the size passed to the read, and that page's
        // rows.
        return (page, row, list) -> {
            seen.add(page + ":" + row + ":" + list.size());
            items.addAll(list);
        };
    }

    @Test
    public void stream() throws Exception {
        dao.executeBatch("insert into dao_user values (?,?,?)", Arrays.asList(new Object[]{4, "d", 50}, new Object[]{5, "e", 60}));
        List<String> seen = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        // Pages of 2 with a limit of 5 give 2, 2 and 1 rows; item 4 is the fifth row, e.
        dao.fetchRead("select id, user_name from dao_user order by id", 2, 5, pages(seen, items));
        assertEquals(Arrays.asList("1:2:2", "2:2:2", "3:2:1"), seen);
        assertEquals("e", ((Map) items.get(4)).get("user_name"));

        seen.clear();
        // A limit of 3 stops after a page of 2 and a page of 1.
        dao.fetchRead("select id from dao_user order by id", 2, 3, pages(seen, items));
        assertEquals(Arrays.asList("1:2:2", "2:2:1"), seen);

        seen.clear();
        // Without a limit, ids below 5 fill two full pages of 2, and the callback is still called
        // once more with an empty third page.
        dao.fetchRead("select id from dao_user where id < ? order by id", 2, pages(seen, items), 5);
        assertEquals(Arrays.asList("1:2:2", "2:2:2", "3:2:0"), seen);

        seen.clear();
        items.clear();
        // Converts the Int column to String while reading, so age 20 arrives as "20".
        ColumnBean age = new ColumnBean("age", "age", "int", false);
        age.setJavaType("Int");
        age.setConvertData(true);
        age.setTargetType("String");
        age.setDataConvert(DataFactory.getInstance().createByType("age", "Int"));
        dao.fetchRead("select age from dao_user order by id", 10, Collections.singletonList(age), pages(seen, items));
        assertEquals("20", ((Map) items.get(0)).get("age"));

        items.clear();
        // Beans are paged by 3; item 4 is the bean for id 5, named e.
        dao.fetchReadBean("select id, user_name as userName from dao_user order by id", User.class, 3, pages(seen, items));
        assertEquals("e", ((User) items.get(4)).getUserName());
        items.clear();
        dao.fetchReadBean("select id from dao_user order by id", User.class, 3, 4, pages(seen, items));
        assertEquals(4, items.size());

        items.clear();
        // The final 1 binds to the placeholder, leaving ids 2 to 5; with 2 and 2 before the
        // callback, only the first two names come back: b and the null name of id 3.
        dao.fetchStringRead("select user_name from dao_user where id > ? order by id", 2, 2, pages(seen, items), 1);
        assertEquals(Arrays.asList("b", null), items);
    }

    @Test
    public void updateBeanKeysTheRowByEveryKey() throws Exception {
        dao.execute("drop table if exists dao_pair");
        // Two rows share id 1 and differ only in age, the second key column.
        dao.execute("create table dao_pair (id int, age int, user_name varchar(50), primary key (id, age))");
        dao.execute("insert into dao_pair values (1, 1, 'a'), (1, 2, 'b')");
        // Both key fields form the where clause, so only (1, 2) changes; keying by id alone would
        // have changed both rows.
        assertEquals(1, dao.updateBean("dao_pair", new Pair(1, 2, "bb")));
        assertEquals(Arrays.asList("a", "bb"), dao.getListOne("select user_name from dao_pair order by age"));
    }

    public static class Pair {
        @Column(primaryKey = true)
        private Integer id;
        @Column(primaryKey = true)
        private Integer age;
        private String userName;

        Pair(Integer id, Integer age, String userName) {
            this.id = id;
            this.age = age;
            this.userName = userName;
        }

        public Integer getId() {
            return id;
        }

        public Integer getAge() {
            return age;
        }

        public String getUserName() {
            return userName;
        }
    }

    @Test
    public void retryCallsAgainUpToCount() throws Exception {
        // The pool keeps its one connection, so the session counter @n counts the tries; the
        // subquery fails while it is below 3.
        String sql = "select if((@n := coalesce(@n, 0) + 1) < 3, (select 1 union select 2), @n)";
        // A retry count of 2 allows three calls, and the third returns @n = 3.
        assertEquals(Integer.valueOf(3), JdbcFacotry.createRetryJdbcDao(dao, 2).getIntValue(sql));
        dao.execute("set @n = null");
        try {
            JdbcFacotry.createRetryJdbcDao(dao, 1).getIntValue(sql);
            fail();
        } catch (SQLException e) {
            // One retry means two calls, both failing, so the counter stops at 2.
            assertEquals(Integer.valueOf(2), dao.getIntValue("select @n"));
        }
    }
}
