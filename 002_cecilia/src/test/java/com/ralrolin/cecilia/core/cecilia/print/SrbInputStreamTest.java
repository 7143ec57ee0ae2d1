package com.ralrolin.cecilia.core.cecilia.print;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Copying the stream into an output stream gives back the text written to it.
 */
public class SrbInputStreamTest {

	@Test
	public void writeCopiesLinesAndLastFragment() throws Exception {
		SrbInputStream scribe = new SrbInputStream("");
		// The text ends on "<ETAB>" with no line end, so the copy must also write out the last
		// fragment.
		scribe.write("<TAB>\n<LINE> a\n<ETAB>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scribe.write(out);
		assertEquals("<TAB>\n<LINE> a\n<ETAB>", out.toString());
	}
}
