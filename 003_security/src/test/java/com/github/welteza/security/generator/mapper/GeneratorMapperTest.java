package com.github.welteza.security.generator.mapper;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.junit.Assume;
import org.junit.Test;

/**
 * Runs the mapper on real servers whose addresses come from SECURITY_MYSQL_* / SECURITY_PG_*
 * (URL, USER, PASSWORD), as .ci/run sets them; skipped when they are not set.
 */
public class GeneratorMapperTest {
	private final String schema = "sectest_" + Long.toHexString(System.nanoTime());

	@Test
	public void mysqlCatalog() throws Exception {
		Connection c = connect("SECURITY_MYSQL");
		try {
			exec(c, "create database " + schema);
			c.setCatalog(schema);
			exec(c, "create table t_user (id bigint auto_increment primary key, name varchar(20) comment 'user name') comment 'users'");
			exec(c, "create table t_order (id bigint primary key, amount int)");
			GeneratorMapper m = session(c).getMapper(GeneratorMapper.class);
			check(m::queryList, m::queryTotal, m.queryTable("t_user"), m.queryColumns("t_user"));
		} finally {
			exec(c, "drop database if exists " + schema);
			c.close();
		}
	}

	@Test
	public void psqlCatalog() throws Exception {
		Connection c = connect("SECURITY_PG");
		try {
			exec(c, "create schema " + schema);
			c.setSchema(schema);
			exec(c, "create table t_user (id bigserial primary key, name varchar(20))");
			exec(c, "comment on table t_user is 'users'");
			exec(c, "comment on column t_user.name is 'user name'");
			exec(c, "create table t_order (id bigint primary key, amount int)");
			GeneratorMapper m = session(c).getMapper(GeneratorMapper.class);
			check(m::psqlQueryList, m::psqlQueryTotal, m.psqlQueryTable("t_user"), m.psqlQueryColumns("t_user"));
		} finally {
			exec(c, "drop schema if exists " + schema + " cascade");
			c.close();
		}
	}

	private static void check(Function<Map<String, Object>, List<Map<String, Object>>> list,
			ToIntFunction<Map<String, Object>> total, Map<String, String> table, List<Map<String, String>> columns) {
		assertEquals("[t_order, t_user]", names(list.apply(args(null, null, null)), "tableName"));
		assertEquals(2, total.applyAsInt(args(null, null, null)));
		assertEquals("[t_user]", names(list.apply(args("use", null, null)), "tableName"));
		assertEquals(1, total.applyAsInt(args("use", null, null)));
		assertEquals("[t_user]", names(list.apply(args(null, 1, 1)), "tableName"));
		assertEquals("[]", names(list.apply(args("nothing", null, null)), "tableName"));

		assertEquals("t_user", table.get("tableName"));
		assertEquals("users", table.get("tableComment"));
		assertEquals("[id, name]", names(columns, "columnName"));
		assertEquals("PRI", columns.get(0).get("columnKey"));
		assertEquals("auto_increment", columns.get(0).get("extra"));
		assertEquals("", columns.get(1).get("columnKey"));
		assertEquals("user name", columns.get(1).get("columnComment"));
	}

	private static Map<String, Object> args(String tableName, Integer offset, Integer limit) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("tableName", tableName);
		args.put("offset", offset);
		args.put("limit", limit);
		return args;
	}

	private static String names(List<? extends Map<String, ?>> rows, String key) {
		List<Object> names = new ArrayList<Object>();
		for (Map<String, ?> row : rows) {
			names.add(row.get(key));
		}
		return names.toString();
	}

	private static Connection connect(String prefix) throws Exception {
		String url = System.getenv(prefix + "_URL");
		Assume.assumeTrue(prefix + "_URL is not set (see README)", url != null);
		return DriverManager.getConnection(url, System.getenv(prefix + "_USER"), System.getenv(prefix + "_PASSWORD"));
	}

	/** A session on c through MyBatis's own mapper proxy; the finally blocks close c. */
	private static SqlSession session(Connection c) {
		Configuration configuration = new Configuration();
		configuration.addMapper(GeneratorMapper.class);
		return new SqlSessionFactoryBuilder().build(configuration).openSession(c);
	}

	private static void exec(Connection c, String sql) throws Exception {
		Statement statement = c.createStatement();
		statement.execute(sql);
		statement.close();
	}
}
