/*
 * Dumps the whole content of an Access MDB file to standard output for inspection. traceJackcess
 * prints the database, summary and user-defined properties, then every system table and every user
 * table. For each table it prints a bracketed header of column names and types, then one braced
 * line per row. main supplies the file either from a single command-line argument or from a file
 * chooser.
 */
package com.ralrolin.cecilia.io.ftp10.util;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.PropertyMap;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Displays all columns of each row of the DB object.
 */
public class TraceJackessFile {

	/**
	 * Displays all columns of each row of the objects, including SYSTEM tables.
	 * 
	 * @param mdb
	 *            The MDB file to trace.
	 * @throws Exception
	 *            If the file cannot be read.
	 */
	public static void traceJackcess(final File mdb) throws Exception {
		final Database database = DatabaseBuilder.open(mdb);
		System.out.println();
		System.out.println("================================================================================================");
		System.out.println("File: " + mdb.getAbsolutePath());
		System.out.println("================================================================================================");
		System.out.println();
		System.out.println("------------------------------------------------------------------------------------------------");
		System.out.println("Database Properties: ");
		final PropertyMap dbPropPerties = database.getDatabaseProperties();
		// Each property is printed as name(type) = value, the same layout used for the summary and
		// user-defined maps below.
		for (PropertyMap.Property prop : dbPropPerties) {
			System.out.println(prop.getName() + "(" + prop.getType() + ") = " + prop.getValue());
		}
		System.out.println();
		System.out.println("------------------------------------------------------------------------------------------------");
		System.out.println("Summary Properties: ");
		final PropertyMap sumPropPerties = database.getSummaryProperties();
		for (PropertyMap.Property prop : sumPropPerties) {
			System.out.println(prop.getName() + "(" + prop.getType() + ") = " + prop.getValue());
		}
		System.out.println();
		System.out.println("------------------------------------------------------------------------------------------------");
		System.out.println("User Define Properties: ");
		final PropertyMap userPropPerties = database.getUserDefinedProperties();
		for (PropertyMap.Property prop : userPropPerties) {
			System.out.println(prop.getName() + "(" + prop.getType() + ") = " + prop.getValue());
		}

		// System tables are listed before user tables; both loops print the same header and row
		// format, differing only in the separator line.
		for (String tableName : database.getSystemTableNames()) {
			System.out.println();
			System.out.println("------------------------------------------------------------------------------------------------");
			System.out.println("Explore SYSTEM table: " + tableName);
			final Table table = database.getSystemTable(tableName);
			final List<? extends Column> lCols = table.getColumns();
			// The same index serves the header loop and each row loop, so header entries and row
			// fields line up by position.
			int col;
			System.out.print("[");
			for (col = 0; col < lCols.size(); col++) {
				if (col > 0) {
					System.out.print(";");
				}
				final Column column = lCols.get(col);
				System.out.print(column.getName() + "(" + column.getType() + ")");
			}
			System.out.println("]");

			// getNextRow returns null once the table is exhausted, which ends the loop; an empty
			// table prints only its header.
			Row row = table.getNextRow();
			while (row != null) {
				System.out.print("{");
				for (col = 0; col < lCols.size(); col++) {
					if (col > 0) {
						System.out.print(";");
					}
					// Values are fetched by column name; a null value prints nothing, leaving
					// adjacent separators, e.g. {a;;c} when the middle column is empty.
					final Object obj2 = row.get(lCols.get(col).getName());
					if (obj2 != null) {
						String field = obj2.toString();
						// Strings longer than 40 characters are cut to their first 36 plus "...",
						// giving 39 characters; a value of exactly 40 characters is printed whole.
						if (field.length() > 40) {
							field = field.substring(0, 36) + "...";
						}
						System.out.print(field);
					}
				}
				System.out.println("}");
				row = table.getNextRow();
			}
		}
		// User tables are introduced with a '#' separator so they stand apart from the '-'
		// separated system tables in the output.
		for (String tableName : database.getTableNames()) {
			System.out.println();
			System.out.println("#################################################################################################");
			System.out.println("Explore table: " + tableName);
			final Table table = database.getTable(tableName);
			final List<? extends Column> lCols = table.getColumns();
			int col;
			System.out.print("[");
			for (col = 0; col < lCols.size(); col++) {
				if (col > 0) {
					System.out.print(";");
				}
				final Column column = lCols.get(col);
				System.out.print(column.getName() + "(" + column.getType() + ")");
			}
			System.out.println("]");

			Row row = table.getNextRow();
			while (row != null) {
				System.out.print("{");
				for (col = 0; col < lCols.size(); col++) {
					if (col > 0) {
						System.out.print(";");
					}
					final Object obj2 = row.get(lCols.get(col).getName());
					if (obj2 != null) {
						String field = obj2.toString();
						if (field.length() > 40) {
							field = field.substring(0, 36) + "...";
						}
						System.out.print(field);
					}
				}
				System.out.println("}");
				row = table.getNextRow();
			}
		}
	}

	/**
	 * Displays all columns of each row of the objects.
	 * 
	 * @param args
	 *            Optional path of the file to trace.
	 */
	public static void main(final String[] args) {
		try {
			// Exactly one argument is taken as the file path; zero or several arguments fall back
			// to the chooser.
			if (args.length == 1) {
				traceJackcess(new File(args[0]));
			} else {
				final JFileChooser dlg = new JFileChooser();
				dlg.setCurrentDirectory(new File("."));
				final int res = dlg.showOpenDialog(null);
				// Only an explicit cancel returns early; other results reach getSelectedFile, and
				// the null check skips tracing when nothing was chosen.
				if (res == JFileChooser.CANCEL_OPTION) {
					return;
				}
				final File selectedFile = dlg.getSelectedFile();
				if (selectedFile != null) {
					traceJackcess(selectedFile);
				}
			}
		} catch (Exception ex) {
			// Any failure while opening or reading prints only the exception message to standard
			// error, without a stack trace, and ends the run.
			System.err.print(ex.getMessage());
		}
	}

}
