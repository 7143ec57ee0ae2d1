/*
 * Round trip of DBTransfer.main: an H2 base gets a few linked rows, is copied into a PostgreSQL
 * schema and from there into a second H2 base that holds no data rows of its own, then all three
 * are compared table by table. Rows are compared as sorted text with numbers and binary values
 * normalized, so column type differences and row order between the engines do not count. Sequences
 * are checked by asking PostgreSQL for its next value and by inserting into H2 without an id. A
 * second test gives a target without tables and expects main to throw.
 */
package com.ralrolin.cecilia.migration.db60to60;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ralrolin.cecilia.db.dao.sql.H2BaseBuilder;

/**
 * DBTransfer copies an H2 database holding a folder with its model into PostgreSQL, and that copy
 * back into a new H2 database; every copied table holds the same rows as the source, and each
 * sequence goes on after the copied ids.
 */
public class DBTransferTest
{
	/**
	 * PostgreSQL schema created for the round trip and dropped at its end.
	 */
	private static final String SCHEMA = "migr_dbtransfer";

	/** The tables that copyData copies. */
	private static final String[] TABLES = {"cec_groups", "cec_users", "cec_preferencies", "cec_groups_users",
			"cec_objects", "cec_obj_properties", "cec_obj_models", "cec_folders", "cec_relations", "cec_accesses",
			"cec_db_properties"};

	/** Table, id column and sequence of each sequence that updateSequences sets. */
	private static final String[][] SEQUENCES = {{"cec_groups", "grp_id"}, {"cec_users", "usr_id"},
			{"cec_preferencies", "upf_id"}, {"cec_objects", "obj_id"}, {"cec_obj_models", "mod_id"},
			{"cec_obj_properties", "opr_id"}, {"cec_folders", "fol_id"}};

	@Test
	public void testH2ToPostgreSQLAndBack() throws Exception
	{
		// The round trip is skipped when no PostgreSQL server is available.
		PgTestSchema.assumeServer();
		File dir = Files.createTempDirectory("dbtransfer").toFile();
		String srcPath = new File(dir, "src").getAbsolutePath();
		String backPath = new File(dir, "back").getAbsolutePath();
		H2BaseBuilder.create(new File(srcPath));
		// The return target is built by H2BaseBuilder too, so it has every table before the copy.
		H2BaseBuilder.create(new File(backPath));
		try (Connection src = h2(srcPath))
		{
			fillSource(src);
		}
		PgTestSchema.create(SCHEMA);
		String pgUrl = PgTestSchema.url(SCHEMA);

		// Arguments are source URL, user and password, then target URL, user and password; the H2
		// bases use an empty user and password.
		DBTransfer.main(new String[] {"jdbc:h2:file:" + srcPath, "", "", pgUrl, PgTestSchema.user(), PgTestSchema.password()});
		DBTransfer.main(new String[] {pgUrl, PgTestSchema.user(), PgTestSchema.password(), "jdbc:h2:file:" + backPath, "", ""});

		try (Connection src = h2(srcPath);
				Connection pg = DriverManager.getConnection(pgUrl, PgTestSchema.user(), PgTestSchema.password());
				Connection back = h2(backPath))
		{
			for (String table : TABLES)
			{
				// The source rows are the reference for both copies: a value lost in the first
				// copy fails the PostgreSQL check, one lost on the way back fails the H2 check.
				List<String> rows = rows(src, table);
				assertEquals(table + " in PostgreSQL", rows, rows(pg, table));
				assertEquals(table + " back in H2", rows, rows(back, table));
			}
			for (String[] seq : SEQUENCES)
			{
				// The sequence must go on right after the highest copied id: if obj_id peaked at
				// 41, nextval must return 42. nextval uses up the value it returns, so each
				// sequence is read only once.
				long next = max(src, seq[0], seq[1]) + 1;
				assertEquals(seq[0] + "_pk_seq", next, number(pg, "SELECT nextval('" + seq[0] + "_pk_seq')"));
			}
			// the identity columns of H2 go on after the copied ids
			try (Statement statement = back.createStatement())
			{
				// No obj_id is given, so H2 assigns the identity value and the new row becomes the
				// highest.
				statement.executeUpdate("INSERT INTO cec_objects (obj_flags) VALUES (0)");
			}
			assertEquals(max(src, "cec_objects", "obj_id") + 1, max(back, "cec_objects", "obj_id"));
		}
		PgTestSchema.drop(SCHEMA);
	}

	/** A target without the tables fails in deleteTables: main must not end as a success. */
	@Test(expected = IllegalStateException.class)
	public void testFailedTransferIsNotSuccess() throws Exception
	{
		// Neither path is built by H2BaseBuilder, so the target has none of the tables and the
		// transfer cannot run.
		File dir = Files.createTempDirectory("dbtransfer").toFile();
		DBTransfer.main(new String[] {"jdbc:h2:file:" + new File(dir, "src").getAbsolutePath(), "", "",
				"jdbc:h2:file:" + new File(dir, "empty").getAbsolutePath(), "", ""});
	}

	private static Connection h2(String path) throws SQLException
	{
		return DriverManager.getConnection("jdbc:h2:file:" + path, "", "");
	}

	/** An object with a property and a model, held by a folder under PROJECTS (id 2), and a user preference. */
	private static void fillSource(Connection connection) throws SQLException
	{
		// A fixed time with milliseconds, so the text comparison also checks that fractional
		// seconds survive both copies.
		Timestamp time = Timestamp.valueOf("2024-05-06 07:08:09.123");
		// The inserted rows carry fixed ids, against which the sequence checks then compare.
		update(connection, "INSERT INTO cec_objects (obj_id, obj_flags, obj_time_update) VALUES (?, ?, ?)", 41L, 0, time);
		update(connection, "INSERT INTO cec_obj_properties (opr_id, opr_obj_id, opr_name, opr_value, opr_type) VALUES (?, ?, ?, ?, ?)",
				52L, 41L, "author", "migr", "String");
		byte[] data = "<model name=\"Pump\"/>".getBytes(StandardCharsets.UTF_8);
		update(connection, "INSERT INTO cec_obj_models (mod_id, mod_obj_id, mod_nature, mod_format, mod_encoding, mod_crc, mod_data, mod_data_size) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				63L, 41L, "MODEL", "XML", "UTF-8", "1234", data, (long)data.length);
		// Folder 74 under parent 2 holds object 41; the relation and access rows below point at
		// this folder.
		update(connection, "INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				74L, 2L, 41L, "Pump", "a folder with a model", 1L, 1L, 3, 1, time, time, 1L, 4096, time);
		update(connection, "INSERT INTO cec_relations (rel_src_id, rel_src_type, rel_dst_id, rel_dst_type) VALUES (?, ?, ?, ?)",
				74L, "FOLDER", 41L, "OBJECT");
		update(connection, "INSERT INTO cec_accesses (acc_fol_id, acc_grp_id, acc_rights) VALUES (?, ?, ?)", 74L, 1L, 3);
		update(connection, "INSERT INTO cec_preferencies (upf_id, upf_usr_id, upf_key, upf_flags, upf_data, upf_data_size) VALUES (?, ?, ?, ?, ?, ?)",
				85L, 1L, "window", 0, new byte[] {1, 2, 3}, 3L);
	}

	private static void update(Connection connection, String sql, Object... values) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			statement.executeUpdate();
		}
	}

	/** The rows of a table, each as the text of its values, sorted. */
	private static List<String> rows(Connection connection, String table) throws SQLException
	{
		List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery("SELECT * FROM " + table))
		{
			int count = resultSet.getMetaData().getColumnCount();
			while (resultSet.next())
			{
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= count; i++)
				{
					Object value = resultSet.getObject(i);
					// Blobs and byte arrays become lists of byte values, so the binary types of
					// the two engines print the same.
					if (value instanceof Blob || value instanceof byte[])
						value = Arrays.toString(resultSet.getBytes(i));
					else if (value instanceof Number)
						value = ((Number)value).longValue();
					// Column names are lowercased because H2 reports unquoted names in upper case
					// and PostgreSQL in lower case.
					row.append(resultSet.getMetaData().getColumnName(i).toLowerCase()).append('=').append(value).append(';');
				}
				rows.add(row.toString());
			}
		}
		// Sorting removes the row order, which a SELECT without ORDER BY leaves unfixed.
		Collections.sort(rows);
		return rows;
	}

	private static long max(Connection connection, String table, String column) throws SQLException
	{
		// On an empty table MAX is NULL, which getLong reads as 0.
		return number(connection, "SELECT MAX(" + column + ") FROM " + table);
	}

	private static long number(Connection connection, String sql) throws SQLException
	{
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql))
		{
			// The result of next is not checked; the MAX and nextval queries used here always
			// return one row.
			resultSet.next();
			return resultSet.getLong(1);
		}
	}
}
