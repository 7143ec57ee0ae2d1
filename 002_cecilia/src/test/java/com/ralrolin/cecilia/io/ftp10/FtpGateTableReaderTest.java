/*
 * Checks that FtpGateTableReader logs a warning, instead of aborting the table, when a VOTE gate
 * has no Vote Number. It writes a Jackcess Access 2000 database holding one Gates row, then
 * reopens the file and reads the table with events A and B already known.
 */
package com.ralrolin.cecilia.io.ftp10;

import static org.junit.Assert.assertFalse;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The Gates table of an FTP file read by FtpGateTableReader.
 */
public class FtpGateTableReaderTest
{
	/** A VOTE gate without Vote Number is read with a warning instead of aborting the table */
	@Test
	public void voteGateWithoutVoteNumberGivesWarning() throws Exception
	{
		File file = File.createTempFile("ftp", ".mdb");
		// The empty temp file is deleted so that DatabaseBuilder.create gets a free path.
		// deleteOnExit still applies to that path when the JVM exits.
		file.delete();
		file.deleteOnExit();
		try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, file))
		{
			// The addRow values follow the column order: Name G1, Description vote, Type VOTE,
			// Vote Number null, then the two parameters "E A" and "E B".
			new TableBuilder("Gates").addColumn(new ColumnBuilder("Name", DataType.TEXT))
					.addColumn(new ColumnBuilder("Description", DataType.TEXT)).addColumn(new ColumnBuilder("Type", DataType.TEXT))
					.addColumn(new ColumnBuilder("Vote Number", DataType.LONG))
					.addColumn(new ColumnBuilder(FtpConstant.FIELD_GATES_FT10_PARAM0, DataType.TEXT))
					.addColumn(new ColumnBuilder(FtpConstant.FIELD_GATES_FT10_PARAM1, DataType.TEXT))
					.toTable(db).addRow("G1", "vote", "VOTE", null, "E A", "E B");
		}
		// The map is keyed by name, so A and B match the names in the gate's parameters.
		Map<String, FTVariable> events = new LinkedHashMap<>();
		events.put("A", new FTVariable().setName("A"));
		events.put("B", new FTVariable().setName("B"));
		try (Database db = DatabaseBuilder.open(file))
		{
			FtpGateTableReader reader = new FtpGateTableReader(new FtpHandler(null, file, null, "tester"), null, db, events,
					new HashMap<FTVariable, DBLogs>());
			reader.readTable();
			assertFalse(reader.getLogs().getLogs(DBLogs.DBLevel.WARNING).isEmpty());
		}
	}
}
