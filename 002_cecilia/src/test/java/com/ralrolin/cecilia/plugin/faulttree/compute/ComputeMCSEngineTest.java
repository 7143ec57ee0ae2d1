package com.ralrolin.cecilia.plugin.faulttree.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskContainer;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEngineExecute;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIEnginePrepareMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultParser;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIResultProbability;
import com.ralrolin.cecilia.plugin.faulttree.compute.task.TaskIStorePrepare;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Minimal cut sets and probability of a small fault tree, computed as PluginCmdMCS runs them:
 * the engine configuration of PluginCmdEngine (engine Aralia4 found through the settings
 * cecilia.ft.engine.define.PathAralia4/ExecAralia4, here the engine stand-in of stubs/bin), then
 * the task chain of ComputeMCS (store prepare, engine prepare, engine run, result read,
 * probabilities).
 * TOP := G1 | c, G1 := a & (b | c), P(a)=0.1, P(b)=0.2, P(c)=0.3: the cuts are {c} and {a, b}
 * ({a, c} is not minimal) and P(TOP) = 1 - (1 - 0.3)(1 - 0.1*0.2) = 0.314.
 */
public class ComputeMCSEngineTest {

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM.
		System.clearProperty("cecilia.ft.engine.define.PathAralia4");
		System.clearProperty("cecilia.ft.engine.define.ExecAralia4");
		System.clearProperty("cecilia.ft.engine.select.Local");
	}

	@Test
	public void cutsAndProbabilityOfSmallTree() throws Exception {
		// The engine folder is a copy, so the test leaves stubs/bin as it is.
		File engineDir = Files.createTempDirectory("engine").toFile();
		engineDir.deleteOnExit();
		File launcher = new File(engineDir, "Aralia4");
		// The launcher runs the current JVM with the test classpath, so the engine named Aralia4
		// is engine.FaultTreeEngine.
		Files.write(launcher.toPath(), ("#!/bin/sh\nexec '" + new File(System.getProperty("java.home"), "bin/java")
				+ "' -cp '" + System.getProperty("java.class.path") + "' engine.FaultTreeEngine Aralia4 \"$@\"\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		launcher.setExecutable(true);
		// A relative path: the test runs from the module folder.
		Files.copy(new File("stubs/bin/Aralia4x64.004g.cfg").toPath(), new File(engineDir, "Aralia4x64.004g.cfg").toPath());
		launcher.deleteOnExit();
		new File(engineDir, "Aralia4x64.004g.cfg").deleteOnExit();
		System.setProperty("cecilia.ft.engine.define.PathAralia4", engineDir.getAbsolutePath());
		System.setProperty("cecilia.ft.engine.define.ExecAralia4", "Aralia4");
		// Selects Aralia4 locally; checked by getEngineType below.
		System.setProperty("cecilia.ft.engine.select.Local", "Aralia4");

		String tree = "<tree>"
				+ "<info n='Tree' v='T1'/>"
				+ "<evt n='TOP' t='0'/><evt n='G1' t='1'/>"
				+ "<evt n='a' t='2'><fld n='law' v='constant 0.1'/></evt>"
				+ "<evt n='b' t='2'><fld n='law' v='constant 0.2'/></evt>"
				+ "<evt n='c' t='2'><fld n='law' v='constant 0.3'/></evt>"
				+ "</tree>";
		File dag = File.createTempFile("tree", ".dag");
		dag.deleteOnExit();
		Files.write(dag.toPath(), "TOP := (G1 | c);\nG1 := (a & (b | c));\n".getBytes(StandardCharsets.ISO_8859_1));

		// engine configuration as the plugin builds it (no saved options)
		PluginCmdEngine engineCfg = new PluginCmdEngine();
		engineCfg.refreshOptions((Plugable) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Plugable.class }, (proxy, method, args) -> null));
		assertEquals(EngineBDDConfig.EngineType.Aralia4, engineCfg.getEngineType(false));

		BooleanStore store = new BooleanStore();
		store.loadXML(new ByteArrayInputStream(tree.getBytes(StandardCharsets.UTF_8)));
		ParamComputeMCS parameters = new ParamComputeMCS();
		parameters.setTypeProbability(TypeProbability.BDD);
		// memory configuration of 4 GB (file Aralia4x64.004g.cfg of the engine folder)
		parameters.setMemory(4);
		BooleanResult results = new BooleanResult(store, parameters);
		EngineBDDMCS engine = new EngineBDDMCS(engineCfg);
		engine.defineComputeType(store);
		engine.setRequestMemorySpace(parameters.getMemory());
		engine.setInputFile(dag);
		File resFile = File.createTempFile("EngineBDD", ".res");

		TaskContainer task = new TaskContainer();
		task.addItem(new TaskIStorePrepare(task, store, parameters));
		task.addItem(new TaskIEnginePrepareMCS(task, engine, parameters, store, resFile));
		TaskIEngineExecute execute = new TaskIEngineExecute(task, engine);
		task.addItem(execute);
		TaskIResultParser parser = new TaskIResultParser(task, results, resFile);
		task.addItem(parser);
		task.addItem(new TaskIResultProbability(task, results, parameters));
		// Each task uses what the one before produced: store, engine input, engine run, result
		// file, probabilities.
		task.run();

		assertTrue("engine run", execute.continueWhenFinnished());
		assertTrue("result read", parser.continueWhenFinnished());
		// one cut of order 1, one of order 2
		assertEquals("0;0\n1;1\n2;1\ntotal;2\n", results.getMCS().getOrderString());
		// each cut with its probability (product of its events)
		assertEquals("product() = \n{c}=0.3\n{a, b}=" + (0.1 * 0.2) + "\nend\n", results.getMCS().getProductString());
		assertEquals(0.314, results.getRootProbability(), 1e-12);
	}
}
