package com.ralrolin.cecilia.io.ftp10.util;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Trace all MDB DBs to find FTP files.
 */
class TraceJackessDirectory {

	/**
	 * Trace tables that are marked to FT.
	 * 
	 * @param mdb
	 *            The MDB file to trace.
	 * @throws Exception
	 *            If the file cannot be read.
	 */
	private static void traceJackcess(final File mdb) throws Exception {
		// The database is opened with default settings and is never closed within this method.
		final Database database = DatabaseBuilder.open(mdb);
		System.out.println("File: " + mdb.getAbsolutePath());
		// Only the MSysObjects system table is scanned, and each row is matched by its Name value.
		Table table = database.getSystemTable("MSysObjects");
		List<? extends Column> lCols = table.getColumns();

		Row row = table.getNextRow();
		while (row != null) {
			final Object obj = row.get("Name");
			// Examines only FTP complete tables.
			if (("Common Cause Failures".equals(obj)) || ("Events".equals(obj)) || ("Gates".equals(obj)) || ("Generic Models".equals(obj))) {
				System.out.print("{");
				// Only columns 2, 4 and 5 are printed, by position in the column list, so the
				// table must have at least 6 columns. A semicolon goes before each column after
				// the first.
				for (final Integer i : Arrays.asList(2, 4, 5)) {
					if (i > 2) {
						System.out.print(";");
					}
					final Object obj2 = row.get(lCols.get(i).getName());
					if (obj2 != null) {
						String field = obj2.toString();
						if (field.length() > 40) {
							// Long values are cut to 36 characters plus "...". For example, a
							// 50-character value prints as 39 characters.
							field = field.substring(0, 36) + "...";
						}
						System.out.print(field);
					}
				}
				System.out.println("}");
			}
			row = table.getNextRow();
		}
	}

	/**
	 * Traces the given file, or the MDB files of a chosen directory.
	 * 
	 * @param args
	 *            Optional path of the file to trace.
	 */
	public static void main(final String[] args) {
		try {
			if (args.length == 1) {
				traceJackcess(new File(args[0]));
			} else {
				final JFileChooser dlg = new JFileChooser();
				dlg.setCurrentDirectory(new File("."));
				dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				final int res = dlg.showOpenDialog(null);
				if (res == JFileChooser.CANCEL_OPTION) {
					return;
				}
				final File file = dlg.getSelectedFile();
				if (file != null) {
					if (file.isDirectory()) {
						// listFiles() returns null if the directory cannot be read, which leads to
						// an exception caught below. Files are selected by a case-insensitive
						// ".mdb" extension.
						for (File mdb : file.listFiles()) {
							if (mdb.getAbsolutePath().toLowerCase().endsWith(".mdb")) {
								traceJackcess(mdb);
							}
						}
					} else {
						traceJackcess(file);
					}
				}
			}
		} catch (Exception ex) {
			// Any error stops the whole run. Files after the failing one in the directory are not
			// traced.
			System.err.print(ex.getMessage());
		}
	}

}
