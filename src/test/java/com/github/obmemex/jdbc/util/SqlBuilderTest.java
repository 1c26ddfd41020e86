/*
 * Tests the SQL text built from column lists and annotated classes. ColumnBeanUtil renders select,
 * insert, update and key-WHERE text, and BeanSqlParser reads @Column flags. The named "#{field}"
 * placeholders from insert1 and update1 are turned by ColumnUtil.sqlParams into "?" markers, with
 * the field names listed in binding order. Further checks cover the Java types, converters and
 * defaults that come from a dialect.
 */
package com.github.obmemex.jdbc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.obmemex.jdbc.TestDb.User;
import com.github.obmemex.jdbc.annotation.Column;
import com.github.obmemex.jdbc.bean.ColumnBean;
import com.github.obmemex.jdbc.bean.SqlBean;
import com.github.obmemex.jdbc.data.impl.TimestampData;
import com.github.obmemex.jdbc.db.DatabaseCommonFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;

public class SqlBuilderTest {

    static class Flagged {
        @Column(column = "uid")
        private Integer userId;
        @Column(insert = false, update = false)
        private String created;
        @Column(select = false)
        private String secret;
        private Integer ver;
    }

    private static ColumnBean col(String name, boolean pk) {
        return new ColumnBean(name, name, "", pk);
    }

    /**
     * Joins column names with commas so the tests can compare their order.
     */
    private static String names(ColumnBean[] beans) {
        return Arrays.stream(beans).map(ColumnBean::getColumnName).collect(Collectors.joining(","));
    }

    @Test
    public void namedInsertBindsByName() {
        ColumnBean name = col("user_name", false);
        name.setAlias("name");
        // The alias "name" becomes the bound field, while the SQL keeps the column name user_name.
        SqlBean sql = ColumnUtil.sqlParams(new ColumnBeanUtil(Arrays.asList(col("id", true), name)).insert1("db", "t"));
        assertEquals("insert into db.t(id,user_name) values(?,?)", sql.getSql());
        assertEquals(Arrays.asList("id", "name"), sql.getFields());
    }

    @Test
    public void beanSqlParser() {
        BeanSqlParser user = new BeanSqlParser(User.class, "t", new String[0]);
        user.initInsert();
        user.initUpdate();
        // The test calls initInsert and initUpdate before reading either statement.
        assertEquals("insert into t(id,user_name,age) values (?,?,?)", user.getSql());
        assertEquals("update t set user_name=?,age=? where id=?", user.getUpdateSql());
        // Non-key columns come first and the key comes last, matching the order of the "?" markers
        // in the update statement.
        assertEquals("user_name,age,id", names(user.getUpdateAllColumns()));

        BeanSqlParser flagged = new BeanSqlParser(Flagged.class, "t", new String[]{"ver"});
        assertEquals("uid,secret,ver", names(flagged.getInsertColumns()));
        assertEquals("uid,secret", names(flagged.getUpdateColumns()));
        // initSelect is called before getSelectSql.
        flagged.initSelect();
        assertEquals("select uid,created,ver from t", flagged.getSelectSql());
    }

    @Test
    public void columnBeanUtilStatements() {
        ColumnBean name = col("name", false);
        name.setAlias("n");
        name.setTargetName("user_name");
        ColumnBeanUtil util = new ColumnBeanUtil(Arrays.asList(col("id", true), name, col("ver", true)));
        String select = util.select("db", "t");
        // A regex is used because the text after id and ver varies. The aliased column renders as
        // "name  as n " with two spaces.
        assertTrue(select, select.matches("select id .*,name  as n ,ver .* from db\\.t"));
        // Insert and update use the target name user_name rather than the column name.
        assertEquals("insert into t(id,user_name,ver) values(?,?,?)", util.insert(null, "t"));
        // Each key column becomes " x = ? " and the parts are joined by "AND". With no key column
        // the result is empty text.
        assertEquals(" id = ?  AND ver = ? ", util.pkWhere());
        assertEquals("UPDATE db.t SET user_name = ? WHERE  id = ?  AND ver = ? ", util.update("db", "t"));
        // update1 binds the column by its alias n.
        assertTrue(util.update1("db", "t").startsWith("UPDATE db.t SET user_name = #{n} WHERE "));
        assertEquals("", new ColumnBeanUtil(Collections.singletonList(name)).pkWhere());
    }

    @Test
    public void initJavaTypeAndDefaults() throws Exception {
        ColumnBean ts = new ColumnBean("ts", "ts", "datetime", false);
        new ColumnBeanUtil(Collections.singletonList(ts)).initJavaType(DatabaseCommonFactory.createSqlDialect("mysql"));
        assertEquals("Timestamp", ts.getJavaType());
        assertTrue(ts.getDataConvert() instanceof TimestampData);

        ColumnBean marker = new ColumnBean("a", "a", "Int32", false);
        // "<空>" marks a default still to be filled from the dialect: ck turns it into "0" for
        // Int32, while the explicit "9" stays as given.
        marker.setDefaultValue("<空>");
        ColumnBean given = new ColumnBean("b", "b", "Int32", false);
        given.setDefaultValue("9");
        ColumnBeanUtil.initDefaultValue(DatabaseCommonFactory.createSqlDialect("ck"), Arrays.asList(marker, given));
        assertEquals("0", marker.getDefaultValue());
        assertEquals("9", given.getDefaultValue());
    }

    @Test
    public void sqlParserAndColumnJoins() {
        assertEquals("select a,b from t", SqlParser.selectSql("t", new String[]{"a", "b"}));
        assertEquals("insert into t(a,b) values (?,?)", SqlParser.insertSql("t", new String[]{"a", "b"}));
        assertEquals("insert into t(a,b) values (#{a},#{b})", SqlParser.insertSql1("t", Arrays.asList(col("a", false), col("b", false))));

        // Each #{...} becomes ? and its name is recorded in order. A dotted path such as user.id
        // is kept whole.
        SqlBean sql = ColumnUtil.sqlParams("update t set a=#{a} where id=#{user.id}");
        assertEquals("update t set a=? where id=?", sql.getSql());
        assertEquals(Arrays.asList("a", "user.id"), sql.getFields());

        // Names found in the set are skipped: ts here, and id by column name below, where the
        // single remaining item shows no separator.
        assertEquals("id,name", ColumnUtil.joinColumn(Arrays.asList("id", "name", "ts"), Collections.singleton("ts"), ","));
        assertEquals("name", ColumnUtil.joinColumnBean(Arrays.asList(col("id", true), col("name", false)), Collections.singleton("id"), ";"));
    }
}
