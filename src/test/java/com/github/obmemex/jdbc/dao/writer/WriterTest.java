/*
 * Drives the JdbcWriter implementations against a w_user table that setUp rebuilds with ids 1 and
 * 2 named old. Each case feeds rows through add, calls end, and then compares every row as
 * "id:name". The cases cover plain inserts, inserting only when the key is absent,
 * update-or-insert, and delete-then-insert. The update and replace cases take their SQL and key
 * column from a dialect built on the table's own metadata.
 */
package com.github.obmemex.jdbc.dao.writer;

import static org.junit.Assert.assertEquals;

import com.github.obmemex.jdbc.TestDb;
import com.github.obmemex.jdbc.TestDb.User;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.DataBaseBean;
import com.github.obmemex.jdbc.dao.JdbcDao;
import com.github.obmemex.jdbc.dao.JdbcWriter;
import com.github.obmemex.jdbc.db.DatabaseCommonFactory;
import com.github.obmemex.jdbc.dialect.TableSqlDialect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class WriterTest {

    private static final String INSERT_BEAN = "insert into w_user(id, user_name, age) values (#{id}, #{userName}, #{age})";
    /**
     * Ends at in, with no key list after it.
     */
    private static final String CHECK = "select id from w_user where id in ";

    private JdbcDao dao;

    /**
     * Set only by mysqlDialect, which upsert and replace call before constructing the writers that
     * take it.
     */
    private ColumnBean pk;

    @Before
    public void setUp() throws Exception {
        dao = TestDb.userTable("w_user");
        dao.execute("insert into w_user values (1, 'old', 10), (2, 'old', 20)");
    }

    private static Map<String, Object> row(int id, String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("user_name", name);
        map.put("age", id * 10);
        return map;
    }

    private static <T> void write(JdbcWriter<T> writer, List<T> rows) throws Exception {
        for (T row : rows) {
            writer.add(row);
        }
        // Called once after the last add, before the table is read back.
        writer.end();
    }

    /**
     * "id:user_name" of every row.
     */
    private List<Object> rows() throws Exception {
        // Concatenation gives one value per row, so a wrong id or a wrong name shows in a single
        // list comparison.
        return dao.getListOne("select concat(id, ':', user_name) from w_user order by id");
    }

    @Test
    public void plainWriters() throws Exception {
        // Ids 3 to 5 come from beans, 6 to 8 from maps bound by the listed keys, 9 from #{}
        // placeholders, and 10 and 11 from arrays bound by position.
        write(new JdbcBeanWriter<>(INSERT_BEAN, 2, dao, User.class),
                Arrays.asList(new User(3, "c", 30), new User(4, "d", 40), new User(5, "e", 50)));
        write(new JdbcMapWriter("insert into w_user(id, user_name) values (?, ?)", 2, dao, new String[]{"id", "user_name"}),
                Arrays.asList(row(6, "f"), row(7, "g"), row(8, "h")));
        write(new JdbcMapParseWriter("insert into w_user(id, user_name) values (#{id}, #{user_name})", 2, dao),
                Arrays.asList(row(9, "i")));
        write(new JdbcObjectArrayWriter("insert into w_user(id, user_name) values (?, ?)", 2, dao),
                Arrays.asList(new Object[]{10, "j"}, new Object[]{11, "k"}));
        assertEquals(Arrays.asList("1:old", "2:old", "3:c", "4:d", "5:e", "6:f", "7:g", "8:h", "9:i", "10:j", "11:k"), rows());
    }

    @Test
    public void insertIfAbsent() throws Exception {
        // uuid gives the id each row is checked by. Id 1 already exists, so its new row is skipped
        // and 1:old stays, while 3 and 4 are added.
        write(new JdbcBeanOnlyWriter<User, Integer>(INSERT_BEAN, CHECK, 2, dao, User.class, ",") {
            @Override
            protected Integer uuid(User bean) {
                return bean.getId();
            }
        }, Arrays.asList(new User(1, "new", 1), new User(3, "c", 30), new User(4, "d", 40)));
        assertEquals(Arrays.asList("1:old", "2:old", "3:c", "4:d"), rows());
    }

    @Test
    public void upsert() throws Exception {
        String update = "update w_user set user_name = #{userName} where id = #{id}";
        // Keyed by id: row 1 exists and takes the update to name a, while row 3 is new and is
        // inserted.
        write(new JdbcBeanUpdateWriter<>(INSERT_BEAN, update, CHECK, 1, dao, User.class, "id"),
                Arrays.asList(new User(1, "a", 1), new User(3, "c", 30)));
        // The same through uuid: 2 is renamed b and 4 is inserted.
        write(new JdbcBeanUpdateWriter2<User, Integer>(INSERT_BEAN, update, CHECK, 5, dao, User.class, ",") {
            @Override
            public Integer uuid(User bean) {
                return bean.getId();
            }
        }, Arrays.asList(new User(2, "b", 2), new User(4, "d", 40)));
        assertEquals(Arrays.asList("1:a", "2:b", "3:c", "4:d"), rows());

        TableSqlDialect dialect = mysqlDialect();
        // Dialect-built SQL over maps: 1 becomes aa, and 5 and 6, absent so far, are inserted.
        write(new JdbcMapParseUpdateWriter(dialect.insertSql1(TestDb.DATABASE, "w_user"), dialect.updateSql1(TestDb.DATABASE, "w_user"),
                        dialect.checkSql(TestDb.DATABASE, "w_user"), 2, 2, dao, pk),
                Arrays.asList(row(1, "aa"), row(5, "e"), row(6, "f")));
        assertEquals(Arrays.asList("1:aa", "2:b", "3:c", "4:d", "5:e", "6:f"), rows());
    }

    @Test
    public void replace() throws Exception {
        TableSqlDialect dialect = mysqlDialect();
        // Rows 2 to 5 are written through delete by key and then insert, so 2 turns from old into
        // b and 1 is left alone.
        write(new JdbcMapParseDeleteBeforeWriter(dialect.insertSql1(TestDb.DATABASE, "w_user"),
                        dialect.deleteSql(TestDb.DATABASE, "w_user"), 3, 2, dao, pk),
                Arrays.asList(row(2, "b"), row(3, "c"), row(4, "d"), row(5, "e")));
        assertEquals(Arrays.asList("1:old", "2:b", "3:c", "4:d", "5:e"), rows());
    }

    /**
     * The dialect over the table's columns as the MySQL helper reads them, id marked as the key.
     */
    private TableSqlDialect mysqlDialect() throws Exception {
        // Reads the table's columns from the database itself.
        List<ColumnBean> columns = DatabaseCommonFactory.commonUtil("mysql", dao).selectColumns(TestDb.DATABASE, "w_user");
        for (ColumnBean column : columns) {
            if ("id".equals(column.getColumnName())) {
                column.setPrimaryKey(true);
                // Kept for the writer constructors that need the key column.
                pk = column;
            }
        }
        DataBaseBean mysql = new DataBaseBean();
        mysql.setType("mysql");
        return DatabaseCommonFactory.createSqlDialect(mysql, columns);
    }
}
