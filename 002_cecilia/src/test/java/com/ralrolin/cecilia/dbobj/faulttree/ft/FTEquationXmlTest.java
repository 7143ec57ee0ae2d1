package com.ralrolin.cecilia.dbobj.faulttree.ft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.EquBoolConvert;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Assume;
import org.junit.Test;

/**
 * A fault tree equation written as the database stores it (toXML) and read back (readXml) keeps
 * its criticity and MBSA model path, whatever characters they hold.
 */
public class FTEquationXmlTest
{
	@Test
	public void criticityAndModelPathWithSpecialCharactersReadBack() throws Exception
	{
		// The gate types load their icons, which needs a display (see ResIcoAbstract)
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		EquBoolConvert convert = new EquBoolConvert(null, new DBLogs.DefaultManager("test", new DBLogs()), false);
		// readDag must accept the single equation TOP := A & B before an equation can be built.
		assertTrue(convert.readDag(new StringReader("TOP := A & B;\n")));
		DBUser user = new DBUser(1, "tester");
		DBFolder project = new DBFolder();
		project.setName("Tree");
		project.setUserOwner(user);
		DBFolder version = new DBFolder(project, user);
		// The same version folder is given to the equation that reads the XML back.
		FTEquation equation = convert.getEquation(version);
		// The apostrophes here and the '&' in the path must be escaped by toXML and restored by
		// readXml.
		equation.setCriticityLevel("Level 'A'");
		equation.setModelePathMBSA("models/R&D/pump");

		StringWriter out = new StringWriter();
		// The header is written first so that the bytes read back form a whole XML document.
		DBObjectXmlUtility.appendXMLHeader(out);
		equation.toXML(out, "");

		FTEquation read = new FTEquation(version);
		assertTrue(read.readXml(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)), null,
				new DBLogs.DefaultManager("test", new DBLogs())));
		assertEquals("Level 'A'", read.getCriticityLevel());
		assertEquals("models/R&D/pump", read.getModelePathMBSA());
	}
}
