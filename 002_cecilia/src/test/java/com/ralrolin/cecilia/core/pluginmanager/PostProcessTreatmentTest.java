/*
 * Runs the XML export with a one-step post-process and checks what each treatment leaves behind.
 * An XSLT treatment writes an HTML file beside the result, and an exec treatment runs a program
 * whose output lands in the run log. The shared run helper builds the post-process, stands up
 * proxies for the model and the launcher, creates the export session, and runs the single task
 * that the session queues. The launcher proxy records queued tasks and the text of panels it is
 * given, and that text is the log the helper returns. Several cases put an ampersand or apostrophe
 * in a path, argument or parameter to check it reaches the treatment unchanged.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.lib.distrib.compute.BANComputor;
import com.ralrolin.cecilia.plugin.export.xml.PluginExportXml;
import com.ralrolin.cecilia.plugin.general.treatment.ExecParameters;
import com.ralrolin.cecilia.plugin.general.treatment.TreatmentExec;
import com.ralrolin.cecilia.plugin.general.treatment.TreatmentXslt;
import com.ralrolin.cecilia.plugin.general.treatment.XsltParameters;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * XML export of a file with a chained post-process (PluginExportXml), as the program runs it:
 * the post-process of one treatment (general.treatment) is written into the process script,
 * which the export's task runs through the script engine (licence manager registered by the
 * program's own BANComputor); the log of the run is what the export then shows.
 */
public class PostProcessTreatmentTest {

	/**
	 * Temporary file holding the text in UTF-8, removed when the JVM exits.
	 */
	static File temp(String prefix, String suffix, String text) throws IOException {
		File file = File.createTempFile(prefix, suffix);
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Runs the XML export (PluginExportXml) of the result file with a post-process of one
	 * treatment, and the task that the export hands to the launcher. Also used by the
	 * post-process tests of other parts.
	 * @return the log of the run, as the export shows it
	 */
	static String run(PluginMTreatment treatment, Object parameters, File resultFile) throws Exception {
		// With the empty map as options, every getOption call on the launcher gives null.
		return run(treatment, parameters, resultFile, Collections.emptyMap());
	}

	/** Same, with options of the launcher. */
	static String run(PluginMTreatment treatment, Object parameters, File resultFile, Map<String, String> options)
			throws Exception {
		// The post-process is named Treat. The launcher's getPlugin hands it back under that name,
		// and the export session is created with the same name.
		PostProcess process = new PostProcess("Treat");
		PostProcessItem item = new PostProcessItem(treatment, null);
		item.setParam(parameters);
		process.add(item);
		// The model proxy answers only getFile, with the result file, and getUID, with 1; every
		// other method returns null.
		IModel model = (IModel) Proxy.newProxyInstance(PostProcessTreatmentTest.class.getClassLoader(),
				new Class<?>[] { IModel.class }, (proxy, method, args) -> method.getName().equals("getFile") ? resultFile
						: method.getName().equals("getUID") ? Long.valueOf(1) : null);
		List<PlugTask> tasks = new ArrayList<>();
		StringBuilder log = new StringBuilder();
		Plugable launcher = (Plugable) Proxy.newProxyInstance(PostProcessTreatmentTest.class.getClassLoader(),
				new Class<?>[] { Plugable.class }, (proxy, method, args) -> {
					// Calls to the recognized methods are handled here. addTask and addPanel then
					// break to the default reply below.
					switch (method.getName()) {
					case "getModel":
						return model;
					case "getOption":
						return options.get(args[0]);
					case "getPlugin":
						return args[0].equals("Treat") ? process : null;
					case "addTask":
						tasks.add((PlugTask) args[0]);
						break;
					case "addPanel":
						// Each panel given to the launcher adds the text of its text areas to the
						// log.
						log.append(text(((PlugPanel) args[0]).getPanel()));
						break;
					}
					// Default reply: false, 0 or null depending on the return type, so proxied
					// methods with a boolean, int or long result never get null.
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0)
							: type == long.class ? Long.valueOf(0) : null;
				});
		// The instance is not kept; it is built for what its constructor sets up before the script
		// runs.
		new BANComputor();
		new PluginExportXml().createSession(launcher, "Treat");
		// The session must have queued exactly one task. Running it on this thread performs the
		// post-process, so its panels are logged before the helper returns.
		assertEquals(1, tasks.size());
		tasks.get(0).run();
		return log.toString();
	}

	/** Text of the text area of a panel. */
	private static String text(Component c) {
		// Recursion stops at a text area; its own children are not searched.
		if (c instanceof JTextArea)
			return ((JTextArea) c).getText();
		StringBuilder sb = new StringBuilder();
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				sb.append(text(child));
		return sb.toString();
	}

	@Test
	public void xsltTreatmentWritesHtmlBesideResult() throws Exception {
		File dir = Files.createTempDirectory("xslt").toFile();
		File result = new File(dir, "result.xml");
		Files.write(result.toPath(), "<list><item>pump</item><item>valve</item></list>".getBytes(StandardCharsets.UTF_8));
		File style = temp("style", ".xsl",
				"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
						+ "<xsl:output method='text'/>"
						+ "<xsl:template match='/list'><xsl:for-each select='item'><xsl:value-of select='.'/>;</xsl:for-each></xsl:template>"
						+ "</xsl:stylesheet>");
		run(new TreatmentXslt(), new XsltParameters(style.getAbsolutePath()), result);

		// default output of the treatment: %{path}/%{name}.html
		File html = new File(dir, "result.html");
		assertTrue(html.exists());
		// The stylesheet writes each item followed by a semicolon, so pump and valve give
		// pump;valve;, and trim removes surrounding whitespace.
		assertEquals("pump;valve;", new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).trim());
		// The directory is deleted last because the delete only succeeds once it is empty.
		html.delete();
		result.delete();
		dir.delete();
	}

	@Test
	public void xsltTreatmentRunsOnResultInFolderWithAmpersand() throws Exception {
		// The result sits in a folder named R&D, so the ampersand is part of the path the
		// treatment receives.
		File dir = new File(Files.createTempDirectory("xslt").toFile(), "R&D");
		dir.mkdir();
		File result = new File(dir, "result.xml");
		Files.write(result.toPath(), "<list><item>pump</item></list>".getBytes(StandardCharsets.UTF_8));
		File style = temp("style", ".xsl",
				"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
						+ "<xsl:output method='text'/>"
						+ "<xsl:template match='/list'><xsl:for-each select='item'><xsl:value-of select='.'/>;</xsl:for-each></xsl:template>"
						+ "</xsl:stylesheet>");
		run(new TreatmentXslt(), new XsltParameters(style.getAbsolutePath()), result);

		File html = new File(dir, "result.html");
		assertTrue(html.exists());
		assertEquals("pump;", new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).trim());
		html.delete();
		result.delete();
		dir.delete();
		// Also removes the temporary parent directory, now empty.
		dir.getParentFile().delete();
	}

	@Test
	public void execTreatmentRunsProgramOnResult() throws Exception {
		// default arguments of the treatment: the result file itself, here a shell script
		File result = temp("result", ".sh", "echo treated-$((20 + 22))\n");
		// The interpreter runs the result file itself, and the shell works out 20 + 22 as 42, so
		// the log must show treated-42.
		String log = run(new TreatmentExec(), new ExecParameters("/bin/sh"), result);

		// the program's output goes to the log of the post-process
		assertTrue(log, log.contains("treated-42"));
	}

	@Test
	public void execTreatmentPassesArgumentWithAmpersand() throws Exception {
		File result = temp("result", ".sh", "echo treated-$1\n");
		// These parameters are read from an XML element through the IO parameters rather than
		// built with the constructor.
		Element xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("shell-execute");
		xml.setAttribute("binary", "/bin/sh");
		// %{file} stands for the result file, here the script. R&D becomes its first argument,
		// echoed back as treated-R&D.
		xml.setAttribute("arguments", "%{file} R&D");
		String log = run(new TreatmentExec(), ExecParameters.getIOParameters().readXML(xml, null), result);

		assertTrue(log, log.contains("treated-R&D"));
	}

	@Test
	public void xsltTreatmentPassesParameterWithApostrophe() throws Exception {
		File dir = Files.createTempDirectory("xslt").toFile();
		File result = new File(dir, "result.xml");
		Files.write(result.toPath(), "<list><item>pump</item></list>".getBytes(StandardCharsets.UTF_8));
		File style = temp("style", ".xsl",
				"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
						+ "<xsl:output method='text'/><xsl:param name='site'/>"
						+ "<xsl:template match='/list'><xsl:value-of select='$site'/>:<xsl:value-of select='item'/></xsl:template>"
						+ "</xsl:stylesheet>");
		XsltParameters params = new XsltParameters(style.getAbsolutePath());
		// The apostrophe in the value must reach the stylesheet parameter intact, giving station
		// d'eau:pump.
		params.getParameters().put("site", "station d'eau");
		run(new TreatmentXslt(), params, result);

		File html = new File(dir, "result.html");
		assertTrue(html.exists());
		assertEquals("station d'eau:pump", new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).trim());
		html.delete();
		result.delete();
		dir.delete();
	}
}
