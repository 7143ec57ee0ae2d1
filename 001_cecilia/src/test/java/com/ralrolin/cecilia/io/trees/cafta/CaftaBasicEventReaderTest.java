package com.ralrolin.cecilia.io.trees.cafta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.dbobj.CECFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * A CAFTA basic events file read by CaftaBasicEventReader.
 */
public class CaftaBasicEventReaderTest
{
	/** A row with an unknown unit letter is skipped with a warning instead of aborting the import */
	@Test
	public void unknownUnitGivesWarning() throws Exception
	{
		File file = File.createTempFile("events", ".txt");
		file.deleteOnExit();
		try (Writer out = new FileWriter(file))
		{
			out.write("Basic Event and Type Code Data Report\n"
					+ "Created\t03/14/2020 02:30 PM\n\n"
					+ "Basic Event\tRate\tU\tExposure\tCalc\tDescription\n\n"
					+ "E1\t0.5\tZ\t10\t4\tpump\n");
		}
		CECFactory factory = (CECFactory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CECFactory.class },
				(proxy, method, args) -> null);
		CaftaBasicEventReader reader = new CaftaBasicEventReader(file, factory);
		reader.treatFile();

		assertTrue(reader.getListEvents().isEmpty());
		assertEquals(1, reader.getMapWarnings().get("E1").size());
	}
}
