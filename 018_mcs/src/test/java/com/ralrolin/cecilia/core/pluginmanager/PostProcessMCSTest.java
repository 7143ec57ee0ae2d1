package com.ralrolin.cecilia.core.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.plugin.mcs.MCS2DagParameters;
import com.ralrolin.cecilia.plugin.mcs.TreatmentMCS2Dag;
import com.ralrolin.cecilia.plugin.mcs.TreatmentMCSDiff;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Post-processes of a minimal cut sets result file (plugin.mcs), chained to the XML export of
 * that file (see PostProcessTreatmentTest): comparison with the reference file beside it, and
 * conversion into a fault tree in the Aralia (dag) format.
 */
public class PostProcessMCSTest {

	/**
	 * A cut sets file with a probability line, a header of 2 products, two cuts with quoted
	 * events, and end.
	 */
	private static final String CUTS = "Pr(top)\t1.0e-3\nproducts(top) = 2\n{ 'a' 'b' }\n{ 'c' }\nend\n";

	/** Parameters of the MCS diff treatment as a saved post-process holds them. */
	private static Object diffParameters(String xml) throws Exception {
		return new TreatmentMCSDiff().getIOParameters().readXML(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement(), null);
	}

	/** Parameters of the MCS to dag treatment as a saved post-process holds them. */
	private static MCS2DagParameters mcs2DagParameters(String xml) throws Exception {
		return (MCS2DagParameters) new TreatmentMCS2Dag().getIOParameters().readXML(DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement(), null);
	}

	@Test
	public void mcs2DagParametersWithAmpersandSavedAndReadBack() throws Exception {
		// The output read back holds & and quotes: writeXML must escape them again, or the second
		// parse fails or gives another path.
		StringWriter saved = new StringWriter();
		new TreatmentMCS2Dag().getIOParameters().writeXML(saved,
				mcs2DagParameters("<mcs2dag-treatment output='R&amp;D &quot;x&quot;.dag'/>"), null);
		assertEquals("R&D \"x\".dag", mcs2DagParameters(saved.toString()).getOutput());
	}

	@Test
	public void mcsDiffAgainstReference() throws Exception {
		File result = PostProcessTreatmentTest.temp("result", ".mcs", CUTS);
		// The diff takes its reference from the result path plus .ref.
		File ref = new File(result.getPath() + ".ref");
		ref.deleteOnExit();

		// same cut sets, other order of cuts and events: no difference
		Files.write(ref.toPath(), "products(top)\n{ c }\n{ b, a }\nend\n".getBytes(StandardCharsets.ISO_8859_1));
		String log = PostProcessTreatmentTest.run(new TreatmentMCSDiff(), diffParameters("<mcsdiff-treatment/>"), result);
		assertTrue(log, log.contains("Same minimal cut sets"));

		// one cut differs: traced, and the post-process fails when asked to
		Files.write(ref.toPath(), "products(top)\n{ 'a' 'b' }\n{ 'd' }\nend\n".getBytes(StandardCharsets.ISO_8859_1));
		log = PostProcessTreatmentTest.run(new TreatmentMCSDiff(), diffParameters("<mcsdiff-treatment/>"), result);
		// Cut {c} only in the result and {d} only in the reference count as two.
		assertTrue(log, log.contains("2 difference(s)"));
		// Without failure='true' the differences are only traced.
		assertFalse(log, log.contains("MCSDiff Failure"));
		log = PostProcessTreatmentTest.run(new TreatmentMCSDiff(), diffParameters("<mcsdiff-treatment failure='true'/>"), result);
		assertTrue(log, log.contains("MCSDiff Failure"));
	}

	@Test
	public void mcs2DagWritesTreeBesideResult() throws Exception {
		File result = PostProcessTreatmentTest.temp("result", ".mcs", CUTS);
		// With default parameters the tree goes to the result path plus .dag.
		File dag = new File(result.getPath() + ".dag");
		dag.deleteOnExit();
		PostProcessTreatmentTest.run(new TreatmentMCS2Dag(), new MCS2DagParameters(), result);
		// Quotes are dropped from plain event names; the header carries the cut count.
		assertEquals("/* Minimal cut sets of top : 2 */\ntop := (a & b)\n    | (c);\n",
				new String(Files.readAllBytes(dag.toPath()), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void mcs2DagWritesTreeToPathWithAmpersandAndApostrophe() throws Exception {
		File result = PostProcessTreatmentTest.temp("result", ".mcs", CUTS);
		File dag = new File(result.getPath() + ".R&D's.dag");
		dag.deleteOnExit();
		String log = PostProcessTreatmentTest.run(new TreatmentMCS2Dag(),
				mcs2DagParameters("<mcs2dag-treatment output=\"%{file}.R&amp;D's.dag\"/>"), result);
		assertTrue(log, dag.exists());
	}
}
