package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Cut sets written with MCSOutputStream (ints, indexes packed on the bits their bound needs)
 * and read back with MCSInputStream.
 */
public class MCSStreamTest {

	@Test
	public void indexesRoundTrip() throws IOException {
		// Indexes run from 0 to 36, so each needs 6 bits: 32 values are too few, 64 are enough.
		int max = 37;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MCSOutputStream out = new MCSOutputStream(bytes, max);
		out.writeInt(3);
		out.writeIndex(0);
		out.writeIndex(36);
		out.writeIndex(17);
		// flush completes the partly filled byte, so the next int starts on a byte boundary.
		out.flush();
		out.writeInt(-2);
		out.writeIndex(5);
		out.flush();
		// 6 bits per index: 3 indexes fit in 3 bytes, 1 index in 1 byte
		assertEquals(4 + 3 + 4 + 1, bytes.size());

		MCSInputStream in = new MCSInputStream(new ByteArrayInputStream(bytes.toByteArray()), max);
		assertEquals(3, in.readInt());
		assertEquals(0, in.readIndex());
		assertEquals(36, in.readIndex());
		assertEquals(17, in.readIndex());
		in = new MCSInputStream(new ByteArrayInputStream(bytes.toByteArray(), 7, 5), max);
		assertEquals(-2, in.readInt());
		assertEquals(5, in.readIndex());
	}

	@Test(expected = IOException.class)
	public void indexOutOfBound() throws IOException {
		// With a bound of 4 the valid indexes are 0 to 3.
		new MCSOutputStream(new ByteArrayOutputStream(), 4).writeIndex(4);
	}
}
