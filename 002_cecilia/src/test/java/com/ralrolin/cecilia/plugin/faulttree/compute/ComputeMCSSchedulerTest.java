package com.ralrolin.cecilia.plugin.faulttree.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.crc.client.CRCSchedulerUtil;
import com.ralrolin.cecilia.crc.client.Computation;
import com.ralrolin.cecilia.crc.common.ComputationRequestStatus;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskContainer;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEngineExecute;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEnginePrepareMCS;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import scheduler.SchedulerStandIn;

/**
 * A minimal cut set computation in distributed mode (setting cecilia.ft.engine.type.Default =
 * DISTRIB), as PluginCmdMCS runs it: the engine run goes through the remote computation
 * scheduler (client CRCSchedulerUtil) to the plain scheduler stand-in on 127.0.0.1. Accepted,
 * the computation is uploaded, launched, waited for, its (empty) result downloaded and the
 * computation ended; refused, the engine run fails.
 */
public class ComputeMCSSchedulerTest {

	/**
	 * Kept in a field so tearDown can stop it even when an assertion fails.
	 */
	private SchedulerStandIn _scheduler;

	@After
	public void tearDown() {
		System.clearProperty("cecilia.ft.engine.type.Default");
		System.clearProperty(CRCSchedulerUtil.PROP_URL_BASE);
		if (_scheduler != null)
			_scheduler.stop();
	}

	private TaskIEngineExecute runDistributed(boolean refuse, File resFile) throws Exception {
		_scheduler = new SchedulerStandIn("/crc", refuse, 64);
		// Port 0 lets the system choose a free port; the port actually used is returned and goes
		// into the URL.
		int port = _scheduler.start(0);
		System.setProperty(CRCSchedulerUtil.PROP_URL_BASE, "http://127.0.0.1:" + port + "/crc");
		// Both properties are set before the engine configuration is built; isDistrib below
		// confirms that distributed mode took effect.
		System.setProperty("cecilia.ft.engine.type.Default", "DISTRIB");

		PluginCmdEngine engineCfg = new PluginCmdEngine();
		// Every method of the proxy returns null, so the configuration has no saved options.
		engineCfg.refreshOptions((Plugable) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Plugable.class }, (proxy, method, args) -> null));

		// A two-event AND tree; the DAG file written next is the engine input.
		String tree = "<tree><evt n='TOP' t='0'/><evt n='a' t='2'/><evt n='b' t='2'/></tree>";
		File dag = File.createTempFile("tree", ".dag");
		dag.deleteOnExit();
		Files.write(dag.toPath(), "TOP := (a & b);\n".getBytes(StandardCharsets.ISO_8859_1));
		BooleanStore store = new BooleanStore();
		store.loadXML(new ByteArrayInputStream(tree.getBytes(StandardCharsets.UTF_8)));
		ParamComputeMCS parameters = new ParamComputeMCS();
		EngineBDDMCS engine = new EngineBDDMCS(engineCfg);
		engine.defineComputeType(store);
		engine.setRequestMemorySpace(parameters.getMemory());
		engine.setInputFile(dag);
		// Guards the test: without distributed mode the run would not go through the scheduler at
		// all.
		assertTrue(engine.isDistrib());

		TaskContainer task = new TaskContainer();
		// Only prepare and execute are chained, with no result parser, so the tests inspect the
		// result file and the task itself.
		task.addItem(new TaskIEnginePrepareMCS(task, engine, parameters, store, resFile));
		TaskIEngineExecute execute = new TaskIEngineExecute(task, engine);
		task.addItem(execute);
		task.run();
		return execute;
	}

	@Test
	public void computationAcceptedAndEnded() throws Exception {
		File resFile = File.createTempFile("EngineBDD", ".res");
		resFile.deleteOnExit();
		// Pre-filled so that a zero length afterwards shows the download overwrote the file.
		Files.write(resFile.toPath(), "old".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(runDistributed(false, resFile).continueWhenFinnished());
		// the scheduler's result (empty here) replaced the file
		assertEquals(0, resFile.length());
		// Queried back through the client; REQUEST_ENDED shows the end step ran after the
		// download.
		Computation computation = CRCSchedulerUtil.getComputation(1);
		assertEquals(ComputationRequestStatus.REQUEST_ENDED, computation.getStatus());
		assertEquals("ARALIA4", computation.getEngine());
	}

	@Test
	public void computationRefused() throws Exception {
		File resFile = File.createTempFile("EngineBDD", ".res");
		resFile.deleteOnExit();
		// With the refusal, the execute task reports that the chain cannot continue.
		assertFalse(runDistributed(true, resFile).continueWhenFinnished());
	}
}
