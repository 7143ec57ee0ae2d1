package com.ralrolin.cecilia.lib.distrib.compute;

import static org.junit.Assert.assertFalse;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.request.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * A script that fails on the server peer is answered as a failure by the script computor
 * (run by its own thread, behind the licence manager that the computor registers). A slow log
 * of the end of the script widens the window in which the result is not yet recorded.
 */
public class BANComputorTest
{
	/**
	 * The logger has the name of BANComputor's class, so the handler added below receives the
	 * records logged under that name.
	 */
	private static final Logger LOG = Logger.getLogger(BANComputor.class.getName());

	private static boolean compute(BANComputor computor, String name, String script) throws Exception
	{
		// The script is written into the temp folder under the same name that the COMMAND engine
		// option gives.
		Files.write(new File(JXTAProperties.getTempDir(), name).toPath(), script.getBytes(StandardCharsets.UTF_8));
		Request req = new Request("test_R_1");
		req.setEngineOptions("COMMAND=" + name);
		return computor.compute(req);
	}

	@Test
	public void testFailingScriptNeverSucceeds() throws Exception
	{
		// Each run gets a new temp folder, so a script left by an earlier run is never read.
		System.setProperty(JXTAProperties.PROP_PATH_TEMP, Files.createTempDirectory("bancomputor").toString());
		Handler slow = new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				try
				{
					// Only a record whose message is exactly "BAN ->[] " is held, for 300 ms;
					// every other record passes at once.
					Thread.sleep("BAN ->[] ".equals(record.getMessage()) ? 300 : 0);
				}
				catch(InterruptedException e)
				{
					// Restores the interrupt flag so the thread that logs still sees it.
					Thread.currentThread().interrupt();
				}
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		};
		LOG.addHandler(slow);
		try
		{
			BANComputor computor = new BANComputor();
			assertFalse("dban.result=2 answered as a success", compute(computor, "result.xml",
					"<process name='result'> <set name='dban.result'> <value value='2'/> </set> </process>\n"));
			assertFalse("<fail> answered as a success", compute(computor, "fail.xml",
					"<process name='fail'> <fail message='failed'/> </process>\n"));
		}
		finally
		{
			// Removed in finally because the logger is shared by the whole JVM, and a handler left
			// on it would slow later tests.
			LOG.removeHandler(slow);
		}
	}
}
