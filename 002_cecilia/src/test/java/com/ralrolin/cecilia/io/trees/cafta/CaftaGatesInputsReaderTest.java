/*
 * Writes a small CAFTA gates-and-inputs report to a temporary file and reads it with
 * CaftaGatesInputsReader, given three known events A, B and C. The test then looks at the gates
 * the reader has built. The helper notInput walks a gate's definition arguments and returns the
 * first one that is itself a NOT gate, so the NOT gates made under G1 and under G2 can be
 * compared.
 */
package com.ralrolin.cecilia.io.trees.cafta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/**
 * A CAFTA gates and inputs file read by CaftaGatesInputsReader.
 */
public class CaftaGatesInputsReaderTest
{
	private static FTVariable event(String name)
	{
		FTVariable var = new FTVariable();
		var.setName(name);
		return var;
	}

	/** The name of the input of the gate that is a NOT gate */
	private static String notInput(FTVariable gate)
	{
		for (FTVariableAbstract arg : gate.getDefinition().getArgs())
			if (arg instanceof FTVariable && ((FTVariable) arg).getDefinition() != null
					&& ((FTVariable) arg).getDefinition().getType() == FTDefinition.Type.NOT)
				return arg.getName();
		return null;
	}

	/** Two gates negating the same input each get their own NOT gate, under its own name */
	@Test
	public void negatedInputsGetDistinctNotGates() throws Exception
	{
		File file = File.createTempFile("gates", ".txt");
		file.deleteOnExit();
		try (Writer out = new FileWriter(file))
		{
			// Header lines come first, then one row per gate: a name, a type and the input names,
			// separated by tabs. G1 and G2 both negate A, so the reader must create two NOT gates
			// over the same input.
			out.write("Fault Tree List Report (Depth First)\n"
					+ "Created\t03/14/2020 02:30 PM\n\n"
					+ "Gate\tType\tInputs...\n\n"
					+ "TOP\tOR\tG1\tG2\n"
					+ "G1\tONAB\tA\tB\n"
					+ "G2\tANAB\tA\tC\n");
		}
		// A dynamic proxy whose every method returns null, so any call the reader makes on the
		// factory gets null back.
		CECFactory factory = (CECFactory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CECFactory.class },
				(proxy, method, args) -> null);
		CaftaGatesInputsReader reader = new CaftaGatesInputsReader(file, factory, Arrays.asList(event("A"), event("B"), event("C")));
		reader.treatFile();

		FTVariable g1 = reader.getVarsNameToVarsMap().get("G1");
		FTVariable g2 = reader.getVarsNameToVarsMap().get("G2");
		String not1 = notInput(g1);
		String not2 = notInput(g2);
		// The first NOT gate is named after its input, NotA, and the second must get a different
		// name.
		assertEquals("NotA", not1);
		assertNotEquals(not1, not2);
	}
}
