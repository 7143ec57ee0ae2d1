/*
 * Writes a CriticityResult abstract inside a minimal ftc document and reads it back through the
 * criticity list reader, checking how an attribute criterion that holds a less-than sign comes
 * back.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.Test;

/**
 * The criticity abstract that a computation writes (writeCriticityAbstract) is read back by the
 * criticity list (ListCriticityGenerateCmd.readCriticityResultFromFile).
 */
public class CriticityResultXmlTest
{
	@Test
	public void lessThanAttributeCriterionReadsBack() throws Exception
	{
		CriticityResult result = new CriticityResult();
		result.setProbRespected(Boolean.TRUE);
		result.setProbValue(1.0e-6);
		result.setAttributeCriterion("Type < \"Hw\"");

		File file = File.createTempFile("abstract", ".xml");
		file.deleteOnExit();
		try (Writer out = new FileWriter(file))
		{
			// The abstract writes only its own element, so the test supplies the XML declaration
			// and the enclosing ftc root around it.
			out.write("<?xml version='1.0'?>\n<ftc version='1'>\n");
			result.writeCriticityAbstract(out, "  ");
			out.write("</ftc>\n");
		}

		CriticityResult read = ListCriticityGenerateCmd.readCriticityResultFromFile(file);
		assertNotNull(read);
		// The less-than sign must survive XML escaping; the double quotes around Hw are not
		// expected back, so Type < "Hw" reads as Type < Hw.
		assertEquals("Type < Hw", read.getAttributeCriterion());
	}
}
