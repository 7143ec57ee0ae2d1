/*
 * Registers a treatment that runs an external program: it reports its name, description, parameter
 * tag and icon through getInfo and getIcon, and uses ExecParameters as its parameter type.
 * changeParameters lets the user edit a copy of the current parameters, and writeDefine turns them
 * into an <exec> XML fragment holding the executable, working directory, argument line and a log
 * destination. writeCommand returns null, so the XML definition is the treatment's only output.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;

public class TreatmentExec
extends AbstractPluginModel
implements PluginMTreatment
{
	
	/** Constructor */
	public TreatmentExec() { }
	
	/************************************************ PLUGIN INTERFACE *******************************************/
	
	@Override
	public boolean withOption(Plugable plugable)	{return false;}
	
	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginMTreatment#withParameters()
	 */
	@Override
	public boolean withParameters()
	{
		return true;
	}
	
	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginMTreatment#getDefaultParameters(com.ralrolin.cecilia.core.plugin.PluginManager)
	 */
	@Override
	public Object getDefaultParameters(PluginManager plugable)
	{
		return new ExecParameters();
	}
	
	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginMTreatment#changeParameters(com.ralrolin.cecilia.core.plugin.PluginManager, java.lang.Object)
	 */
	@Override
	public Object changeParameters(PluginManager parent, Object parameters)
	{assert(withParameters());
	 // Assertions only run with -ea; without them a wrong parameter type fails at the cast below
	 // with ClassCastException.
	 assert(parameters instanceof ExecParameters);
	
		// change works on a copy made by the copy constructor; the copy is returned only when
		// change reports true, otherwise the very object passed in comes back, so callers can
		// compare references to see whether an edit was accepted.
		ExecParameters clone	= new ExecParameters((ExecParameters)parameters);
		if (clone.change(parent))
			return clone;
		return parameters;
	}
	
	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginMTreatment#getIOParameters()
	 */
	@Override
	public IOParameters getIOParameters()
	{
		return ExecParameters.getIOParameters();
	}
	
	public String getInfo(String key)
	{
		// Handles the keys this plugin defines and leaves all others to the superclass;
		// description and tooltip share one message.
		if (key.equals("plugin.name"))
			return ResTreatment.getString("TREAT_EXEC_NAME");
		if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
			return ResTreatment.getString("TREAT_EXEC_DESC");
		if (key.equals("plugin.parameterTag"))
			return "shell-execute";
		if (key.equals("type"))
			return "PluginTreatment";
		return super.getInfo(key);
	}
	
	public Icon getIcon(String key)
	{
		if (key.equals("plugin.default"))
			return  ResIcoAbstract.getIconRes(getClass().getResource("C-09.svg"));
		return super.getIcon(key);
	}
	
	/************************************************* TREATMENT MODULE *****************************************/
	
	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginMTreatment#writeDefine(com.ralrolin.cecilia.core.plugin.Plugable, java.lang.Object)
	 */
	@Override
	public String writeDefine(Plugable launcher, Object parameters)
	{
		// Anything other than ExecParameters, including null, yields null instead of XML.
		if (parameters!=null && parameters instanceof ExecParameters)
		{
			ExecParameters params	= (ExecParameters)parameters;
		    StringBuffer sb = new StringBuffer(128);
			sb.append("      <exec");
			// Backslashes in the executable path become forward slashes; directory and arguments
			// are escaped for XML.
			sb.append(" executable='").append(params.getExec().replace('\\', '/')).append("'");
			sb.append("\n        ");
			// Values are put between single quotes with XML special characters escaped.
			sb.append(" dir='").append(escapeXml(params.getDir())).append("'");
			sb.append(">\n");
			sb.append("        <arg");
			sb.append(" line='").append(escapeXml(params.getArgs())).append("'");
			sb.append("/>\n");
			// The destination and layout lines are written literally, with %{log.path} and
			// %{log.format} copied into the output as they are.
			sb.append("        <destination file='%{log.path}'>\n");
			sb.append("          <param name='Append' value='true'/>\n");
			sb.append("          <layout name='%{log.format}'>\n");
			sb.append("            <param name='Info' value='true'/>\n");
			sb.append("            <param name='Output' value='true'/>\n");
			sb.append("          </layout>\n");
			sb.append("        </destination>\n");
			sb.append("      </exec>\n");
			return sb.toString();
		}
		return null;
	}

	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginMTreatment#writeCommand(com.ralrolin.cecilia.core.plugin.Plugable, java.lang.Object)
	 */
	@Override
	public String writeCommand(Plugable launcher, Object parameters)
	{
		return null;
	}

	/** Escapes characters that are special in an XML attribute value. */
	private static String escapeXml(String s)
	{
		if (s == null)
			return null;
		// The extra capacity leaves room for a few entity expansions; the builder grows if more
		// are needed.
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray())
		{
			// Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;, so the value cannot close the
			// single-quoted attribute early.
			switch (c)
			{
				case '&':  out.append("&amp;");  break;
				case '<':  out.append("&lt;");   break;
				case '>':  out.append("&gt;");   break;
				case '\'': out.append("&apos;"); break;
				case '"':  out.append("&quot;"); break;
				default:   out.append(c);
			}
		}
		return out.toString();
	}
}
