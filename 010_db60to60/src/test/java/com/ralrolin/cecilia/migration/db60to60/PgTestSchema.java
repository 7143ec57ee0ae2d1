package com.ralrolin.cecilia.migration.db60to60;

import static org.junit.Assume.assumeNotNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import com.ralrolin.cecilia.db.dao.sql.H2BaseBuilder;

/**
 * The PostgreSQL server of the tests: CECILIA_TEST_PG_URL (jdbc:postgresql://127.0.0.1:port/db),
 * CECILIA_TEST_PG_USER and CECILIA_TEST_PG_PASSWORD, set by .ci/run. A test is skipped only when
 * the URL is absent. Each test works in its own schema of that database, made from the shipped
 * script cecilia-postgresql.sql.
 */
public final class PgTestSchema
{
	private PgTestSchema()
	{
	}

	/** Skips the calling test when no server is given. */
	public static void assumeServer()
	{
		// Only the URL decides; a missing user or password becomes an empty string.
		assumeNotNull(System.getenv("CECILIA_TEST_PG_URL"));
	}

	public static String user()
	{
		String user = System.getenv("CECILIA_TEST_PG_USER");
		return user == null ? "" : user;
	}

	public static String password()
	{
		String password = System.getenv("CECILIA_TEST_PG_PASSWORD");
		return password == null ? "" : password;
	}

	/** URL of the server whose connections work in the given schema. */
	public static String url(String schema)
	{
		String url = System.getenv("CECILIA_TEST_PG_URL");
		// Adds currentSchema as a further parameter when the URL already has a query, e.g.
		// "...db?ssl=true" becomes "...db?ssl=true&currentSchema=migr_dbtransfer".
		return url + (url.contains("?") ? "&" : "?") + "currentSchema=" + schema;
	}

	/** Drops the schema and makes it again with the tables and first rows of the 6.0 schema. */
	public static void create(String schema) throws Exception
	{
		String script;
		// The script is read before the old schema is dropped, so a script that cannot be read
		// leaves that schema in place.
		try (InputStream in = H2BaseBuilder.class.getResourceAsStream(H2BaseBuilder.SCHEMA_POSTGRESQL))
		{
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		drop(schema);
		try (Connection connection = DriverManager.getConnection(url(schema), user(), password());
				Statement statement = connection.createStatement())
		{
			statement.execute("CREATE SCHEMA " + schema);
			// The search path of the connection already names the schema, so the unqualified
			// tables of the script are made in it.
			statement.execute(script);
		}
	}

	public static void drop(String schema) throws SQLException
	{
		// The plain URL, so this connection does not depend on the schema being dropped.
		try (Connection connection = DriverManager.getConnection(System.getenv("CECILIA_TEST_PG_URL"), user(), password());
				Statement statement = connection.createStatement())
		{
			statement.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
		}
	}
}
