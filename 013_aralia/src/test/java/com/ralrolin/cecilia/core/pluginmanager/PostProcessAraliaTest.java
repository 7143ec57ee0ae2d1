package com.ralrolin.cecilia.core.pluginmanager;

import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.plugin.mbsa.aralia.AraliaParameters;
import com.ralrolin.cecilia.plugin.mbsa.aralia.AraliaTreatment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/**
 * The Aralia computation post-process (mbsa.aralia, AraliaTreatment) chained to the XML export
 * of a fault tree in the Aralia format (see PostProcessTreatmentTest), with the default options
 * of the treatment (probability at 1, minimal cut sets with their orders) and the program aralia
 * given by the option PluginCmdAralia#Execute (here the engine stand-in of stubs/bin).
 * TOP := (a & b) | c, P(a)=0.1, P(b)=0.2, P(c)=0.3: cuts {c} and {a, b}, P(TOP) = 0.314.
 */
public class PostProcessAraliaTest {

	@Test
	public void cutSetsAndProbabilityOfTree() throws Exception {
		File dir = Files.createTempDirectory("aralia").toFile();
		File tree = new File(dir, "tree.ara");
		Files.write(tree.toPath(), ("TOP := (a & b) | c;\n"
				+ "law a constant 0.1;\nlaw b constant 0.2;\nlaw c constant 0.3;\n").getBytes(StandardCharsets.ISO_8859_1));
		String log = PostProcessTreatmentTest.run(new AraliaTreatment(), new AraliaParameters(), tree,
				Collections.singletonMap("com.ralrolin.cecilia.plugin.mbsa.aralia.PluginCmdAralia#Execute",
						new File("stubs/bin/aralia").getAbsolutePath()));

		// default output of the treatment: %{path}/%{name}.xml
		File result = new File(dir, "tree.xml");
		assertTrue(log, result.exists());
		String text = new String(Files.readAllBytes(result.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text, text.contains("{c}") && text.contains("{a, b}"));
		// P(TOP) = 0.3 + 0.1 × 0.2 − 0.3 × 0.02 = 0.314, from the cuts {c} and {a, b}.
		assertTrue(text, text.contains("0.314"));
		// Runs only when the assertions pass.
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}
}
