/*
 * Writes and reads the shell-execution settings as one XML element whose attributes carry the
 * shell flag, binary, arguments, working directory and the key of a translation plugin. When the
 * settings hold translation parameters and a plugin manager is given, those parameters are written
 * as a nested element by the translation plugin's own IOParameters. readXML hands the matching
 * nested element back to that plugin, so both methods must agree on the attribute names defined
 * here.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * IO manager for the ShellExecute plugin.
 */
class ParametersIOShellExec implements IOParameters {
	
	protected static final String KEY_SHELL_EXECUTE	= "shell-execute";
	protected static final String KEY_JNI			= "shell";
	protected static final String KEY_EXEC			= "binary";
	protected static final String KEY_ARGS			= "arguments";
	protected static final String KEY_DIR			= "working-directory";
	protected static final String KEY_TRANS			= "plugin-translate";
		
	//---------------------------------------------------------------------------------------------
	@Override
	public void writeXML(Writer out, Object parameters, PluginManager launcher)  throws IOException {
		if (parameters instanceof ParametersShellExec) {
			ParametersShellExec shell = (ParametersShellExec) parameters;
			out.write("<"); out.write(KEY_SHELL_EXECUTE);
			// shell
			out.write(" ");  out.write(KEY_JNI); out.write("=\"");
			out.write((shell.isShellExec() ? "true" : "false"));
			out.write("\"");
			// binary and arguments
			out.write(" ");  out.write(KEY_EXEC); out.write("='");
			String exec = shell.getExec();
			if (exec == null) { exec = ""; }
			out.write(FileUtility.convertXML(exec));
			out.write("'");
			out.write(" ");  out.write(KEY_ARGS); out.write("=\"");
			out.write(FileUtility.convertXML(shell.getArgs()));
			out.write("\"");
			out.write(" ");  out.write(KEY_DIR); out.write("='"); 
			out.write(FileUtility.convertXML(shell.getDir()));
			out.write("'");
			// translation plugin
			out.write(" ");  out.write(KEY_TRANS); out.write("='");
			String trKey = shell.getTrKey();
			if (trKey == null) { trKey = ""; }
			out.write(FileUtility.convertXML(trKey));
			out.write("'");
			Object params = shell.getTrParams();
			// Without parameters, or without a manager to look up the plugin, the element is
			// closed at once with no children.
			if (params == null || launcher == null) {
				out.write("/>\n");
			} else {
				out.write(">\n");				
				PluginModel plug = launcher.getPlugin(shell.getTrKey());
				// If the plugin is unknown or takes no parameters, the element is still written
				// open and closed, with nothing inside.
				if (plug != null && plug.withParameters()) {
					plug.getIOParameters().writeXML(out, params, launcher);
				}
				out.write("</");out.write(KEY_SHELL_EXECUTE);out.write(">\n");
			}
		} else {
			throw new IOException("Unsupported object for TranslateIOShellExec");
		}
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public Object readXML(Node node, PluginManager launcher) {
		// Anything other than a shell-execute element yields null, so callers can pass any node to
		// it.
		if (node.getNodeType() != Node.ELEMENT_NODE) { return null; }
		Element root = (Element) node;
		if (! root.getNodeName().equals(KEY_SHELL_EXECUTE)) { return null;}
		// Attributes that are missing keep the defaults of the no-argument constructor.
		ParametersShellExec res = new ParametersShellExec();
		Node attr = root.getAttributes().getNamedItem(KEY_EXEC);
		if (attr != null) { res._exec = attr.getNodeValue(); }
		attr = root.getAttributes().getNamedItem(KEY_ARGS);
		if (attr != null) { res._args = attr.getNodeValue(); }
		attr = root.getAttributes().getNamedItem(KEY_DIR);
		if (attr != null) { res._dir = attr.getNodeValue(); }
		attr = root.getAttributes().getNamedItem(KEY_JNI);
		// Only the value true, in any letter case, turns the shell flag on; any other value turns
		// it off.
		if (attr != null) { res._shellExec = attr.getNodeValue().equalsIgnoreCase("true"); }
		attr = root.getAttributes().getNamedItem(KEY_TRANS);
		if (attr != null) {
			res._trKey = attr.getNodeValue();
			// Reading stops after the key whenever the sub-plugin cannot be resolved or is not a
			// translation plugin, leaving the translation parameters null.
			if (launcher == null) { return res; }
			PluginModel plugin = launcher.getPlugin(res._trKey);
			if (plugin == null) { return res; }
			if (! (plugin instanceof PluginMTranslate)) { return res; }
			if (plugin.withParameters()) {
				// The nested element is found by the tag name the plugin reports under
				// plugin.parameterTag, searching all descendants; zero matches or several matches
				// leave the parameters null.
				NodeList params = root.getElementsByTagName(plugin.getInfo("plugin.parameterTag"));
				if (params.getLength() == 1) {
					res._trPars = plugin.getIOParameters().readXML(params.item(0), launcher);
				}
			}
		}
		return res;
	}
}
