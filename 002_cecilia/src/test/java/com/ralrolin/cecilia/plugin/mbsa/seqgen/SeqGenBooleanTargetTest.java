/*
 * Runs sequence generation to sysOk = false on the two-pump model. The model text is written to a
 * file and turned into a stepper by the stepper script. A target is built from an XML element,
 * checked against the stepper's domains, and passed with an MCS format option to the seqgen
 * script. The test then compares the produced sequence file line by line.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.distrib.compute.BANComputor;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.plugin.mbsa.translator.PluginStepperTranslator;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Sequence generation to the target sysOk = false of a model of two pumps, as the program runs
 * it: the stepper made by the stepper script on the model text the model editor writes, the
 * target checked against the domains of the stepper (as the targets dialog does), then the
 * program's seqgen script (options as the dialog leaves them, minimal cut set format).
 */
public class SeqGenBooleanTargetTest {

	/**
	 * Both pumps start true, failA and failB set them false, and only pumpA can be repaired.
	 * FMEADiffDefaultFilterTest replaces the exact text pumpA or pumpB, so it must stay written
	 * this way.
	 */
	static final String MODEL = "node main\n assert\n" + "flow\n  sysOk : bool : out;\n" + "state\n  pumpA, pumpB : bool;\n"
			+ "event\n  failA, failB, repairA;\n" + "trans\n  pumpA |- failA -> pumpA := false;\n"
			+ "  pumpB |- failB -> pumpB := false;\n  not pumpA |- repairA -> pumpA := true;\n"
			+ "assert\n  sysOk = (pumpA or pumpB);\n" + "init\n  pumpA := true, pumpB := true;\n" + "edon\n";

	private static File temp(String prefix, String suffix) throws Exception {
		File file = File.createTempFile(prefix, suffix);
		file.deleteOnExit();
		return file;
	}

	@Test
	public void sequencesToSysOkFalse() throws Exception {
		File model = temp("TwoPumps", ".alt");
		// The model is written in ISO-8859-1, the same charset used to read the sequence file at
		// the end.
		Files.write(model.toPath(), MODEL.getBytes(StandardCharsets.ISO_8859_1));
		new BANComputor();
		BanEntry stepperBan = new BanEntry();
		// The stepper script reads altr.input and altr.main, and the stepper it builds is read
		// back under the id stepper-id.
		stepperBan.setUserProperty("altr.input", model.getAbsolutePath());
		stepperBan.setUserProperty("altr.main", "main");
		stepperBan.execute(new BanInputStream(PluginStepperTranslator.class.getResourceAsStream("BanScriptStepper.xml"),
				"BanScriptStepper.xml"));
		ViewStepper view = new ViewStepper();
		view.open((Stepper) stepperBan.getIdObject("stepper-id"));
		// Domains are switched on before the target is loaded, so that load checks var and val
		// against them.
		view.getRoot().setWithDomain(true);

		File seq = new File(Files.createTempDirectory("seqgen").toFile(), "twopumps.seq");
		seq.deleteOnExit();
		// The defaults built from the view are passed to target.load, and both objects get the
		// same constructor argument.
		PluginTargetModelSeq def = new PluginTargetModelSeq(3);
		def.defineDefault(null, view, null);
		Element xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("target");
		xml.setAttribute("var", "sysOk");
		xml.setAttribute("val", "false");
		xml.setAttribute("path", seq.getAbsolutePath());
		PluginTargetModelSeq target = new PluginTargetModelSeq(3);
		target.load(xml, def, TargetModel.TGT);
		// withError stays false only if sysOk and false were accepted.
		assertFalse("target sysOk = false not valid", target.withError());

		// The proxy answers only getOption for OPT_FORMAT, with the minimal cut set format. Every
		// other call gets null.
		Plugable launcher = (Plugable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Plugable.class },
				(proxy, method, args) -> method.getName().equals("getOption") && PluginCmdSeqGen.OPT_FORMAT.equals(args[0])
						? PluginCmdSeqGen.OPT_FRM_MCS : null);
		PluginCmdSeqGen.UtilityPluginTargetsSeqGen util = new PluginCmdSeqGen().new UtilityPluginTargetsSeqGen(
				Collections.<TargetModel>singletonList(target), false, Collections.<PluginItemFilter.Filter>emptyList(),
				Collections.<PluginItemFilter.Filter>emptyList(), null);
		File log = temp("SeqGen", ".log");
		BanInputStream script = util.createBanScript(launcher, "SeqGen", PluginCmdSeqGen.class.getResourceAsStream("BanScriptSeqGen.xml"), log);
		BanEntry entry = util.createBanEntry(launcher, stepperBan);
		// The log path is set on the entry after it is created and before the script runs.
		entry.setUserProperty("seqgen.log.path", log.getAbsolutePath());
		entry.execute(script);

		// Failing either pump and then the other leaves both false, so sysOk becomes false.
		// Example: failA sets pumpA false, then failB sets pumpB false, and false or false is
		// false. This gives exactly two sequences, one per order, and repairA is never needed.
		assertEquals(Arrays.asList("products('sysOk=false') = 2", "{ 'failA' 'failB' }", "{ 'failB' 'failA' }", "end"),
				Files.readAllLines(seq.toPath(), StandardCharsets.ISO_8859_1));
	}
}
