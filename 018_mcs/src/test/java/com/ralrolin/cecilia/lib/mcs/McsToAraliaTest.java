/*
 * Checks the Aralia text that McsToAralia writes in two cases. In one, cuts are fed by hand
 * through setSize, beginSet, setTop, addCut and endSet. In the other, a cut sets file is read from
 * a reader.
 */
package com.ralrolin.cecilia.lib.mcs;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

/**
 * Minimal cut sets written as Aralia formulas, given one by one and read from a cut sets file.
 */
public class McsToAraliaTest {

	/**
	 * Builds a CutUser whose events are exactly the given names, in the given order, so a test can
	 * feed cuts without a file.
	 */
	private static CutUser cut(final String... events) {
		return new CutUser() {
			@Override
			public Collection<String> getEvents() {
				return Arrays.asList(events);
			}
		};
	}

	@Test
	public void writesCutsInGroups() throws IOException {
		StringWriter out = new StringWriter();
		McsToAralia mcs = new McsToAralia(null, out);
		// With size 2, the expected text puts the first two cuts in Top_1 and the third in Top_2,
		// joins both in Top, and quotes the event name that holds a space.
		mcs.setSize(2);
		mcs.beginSet();
		mcs.setTop("Top");
		mcs.addCut(cut("a", "b"));
		mcs.addCut(cut("c"));
		mcs.addCut(cut("d e", "f"));
		mcs.endSet();
		assertEquals("Top_1 := (a & b)\n    | (c);\n"
				+ "/* Minimal cut sets of Top : 3 */\n"
				+ "Top_2 := ('d e' & f);\n"
				+ "Top := Top_1\n    | Top_2;\n", out.toString());
	}

	@Test
	public void convertsCutSetsFile() throws IOException {
		StringWriter out = new StringWriter();
		String src = "Pr(top)\t1.0e-3\nproducts(top) = 2\n{ 'a' 'b' }\n{ 'c' }\nend\n";
		McsToAralia mcs = new McsToAralia(new StringReader(src), out);
		assertEquals(2, mcs.convert());
		assertEquals("/* Minimal cut sets of top : 2 */\ntop := (a & b)\n    | (c);\n", out.toString());
	}
}
