package com.ralrolin.cecilia.lib.distrib.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The command file of a request is rewritten with the unique names of the files it loads and
 * saves; everything else in it is kept as written.
 */
public class AraliaPreAndPostProcessorTest
{
	/** Names the files F1, F2, ... in the order asked, without starting the network. */
	private static class NamingClient extends CECILIAClient
	{
		private int _count;

		@Override
		public String makeUniqueFileID(String fullPathName, boolean forDiffuseFile)
		{
			// Counts calls, so the names show the order in which the files were asked.
			return "F" + (++_count);
		}
	}

	@Test
	public void testRewriteKeepsCommandsAsWritten() throws Exception
	{
		File dir = Files.createTempDirectory("aralia").toFile();
		File tree = new File(dir, "Tree.alg");
		Files.write(tree.toPath(), "Top := A & B;\n".getBytes(StandardCharsets.UTF_8));
		File cmd = new File(dir, "Req.cmd");
		// The command file loads one file and saves one. The compute line quotes a name with
		// single quotes and must not be rewritten.
		Files.write(cmd.toPath(), ("load \"" + tree.getAbsolutePath() + "\";\ncompute BDD 'Top';\nsave \""
				+ new File(dir, "Out.res").getAbsolutePath() + "\";\n").getBytes(StandardCharsets.UTF_8));
		Request req = new Request("test_R_1");
		req.setCmdFileName(cmd.getAbsolutePath());

		// preProcess rewrites the command file in place and returns true on success.
		assertTrue(new AraliaPreAndPostProcessor(new NamingClient()).preProcess(req));
		// The load path becomes F1 and the save path F2, inside the same quotes. The compute line
		// is unchanged.
		assertEquals("load \"F1\";\ncompute BDD 'Top';\nsave \"F2\";\n",
				new String(Files.readAllBytes(cmd.toPath()), StandardCharsets.UTF_8));
	}
}
