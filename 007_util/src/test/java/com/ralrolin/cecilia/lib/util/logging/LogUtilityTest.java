/*
 * Checks how many rows bufStackTrace keeps from the current stack trace for a given row range.
 */
package com.ralrolin.cecilia.lib.util.logging;

import com.ralrolin.cecilia.lib.util.TestUtility;

import org.junit.Assert;
import org.junit.Test;

public class LogUtilityTest extends TestUtility {

	@Test
	public void testStackTrace_1() {
		StringBuilder buf = new StringBuilder();
		LogUtility.bufStackTrace(null, buf, 2+0,  2+0);
		Assert.assertEquals(1, buf.toString().split("\n").length);
	}

	private String printStackTrace_rec(int depth, int max) {
		if (depth == 0) {
			StringBuilder buf = new StringBuilder();
			// Rows 2 to 2+4 give five lines, and the three recursive calls make sure the stack is
			// deep enough.
			LogUtility.bufStackTrace(null, buf, 2+0,  2+max);
			return buf.toString();
		}
		return printStackTrace_rec(depth-1, max);
	}

	@Test
	public void testStackTrace_3() {
		Assert.assertEquals(5, printStackTrace_rec(3, 4).split("\n").length);
	}

}
