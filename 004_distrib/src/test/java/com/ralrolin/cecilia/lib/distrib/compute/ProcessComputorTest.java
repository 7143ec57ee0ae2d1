package com.ralrolin.cecilia.lib.distrib.compute;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The argument string of an engine is split on whitespace, a quoted part staying one argument.
 */
public class ProcessComputorTest
{
	@Test
	public void testLastUnquotedArgumentIsKept()
	{
		List<String> args = new ArrayList<String>();
		// The last argument has no closing quote or trailing space after it, and it must still
		// come out as its own argument.
		ProcessComputor.parseArguments("\"in file.dag\" -v out.res", args);
		assertEquals(Arrays.asList("in file.dag", "-v", "out.res"), args);
	}
}
