/*
 * Registers a treatment that asks the operating system to open something with its default
 * application through java.awt.Desktop. Construction fails with an Error when the desktop API or
 * its OPEN action is unavailable, so the plugin cannot be created on such systems. It uses
 * DesktopParameters, lets the user edit a copy through changeParameters, and writeDefine emits a
 * <desktop action='open'> element carrying the parameters' argument; writeCommand returns null.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.Desktop;

import javax.swing.Icon;

public class TreatmentOpen
extends AbstractPluginModel
implements PluginMTreatment
{
	
	/** Constructor */
	public TreatmentOpen()
	{
		// An Error rather than an Exception is thrown, so callers catching only Exception will not
		// intercept it.
		if (!Desktop.isDesktopSupported())	throw new Error("Desktop not supported by current system");
		if (!Desktop.getDesktop().isSupported(Desktop.Action.OPEN))	throw new Error("Action OPEN of Desktop not supported by current system"); 
	}
	
	/************************************************ PLUGIN INTERFACE *******************************************/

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
		// The default argument is the literal %{file}, which writeDefine copies into the XML
		// unchanged.
		return new DesktopParameters(1, "%{file}");
	}
	
	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginMTreatment#changeParameters(com.ralrolin.cecilia.core.plugin.PluginManager, java.lang.Object)
	 */
	@Override
	public Object changeParameters(PluginManager parent, Object parameters)
	{
		// The cast throws ClassCastException for any other parameter type; the copy is returned
		// only when change reports true, otherwise the object passed in is returned.
		DesktopParameters clone	= new DesktopParameters((DesktopParameters)parameters);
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
		return DesktopParameters.getIOParameters();
	}
	
	public String getInfo(String key)
	{
		if (key.equals("plugin.name"))
			return ResTreatment.getString("TREAT_OPEN_NAME");
		if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
			return ResTreatment.getString("TREAT_OPEN_DESC");
		if (key.equals("plugin.parameterTag"))
			return "desktop-argument";
		if (key.equals("type"))
			return "PluginTreatment";
		return super.getInfo(key);
	}
	
	public Icon getIcon(String key)
	{
		if (key.equals("plugin.default"))
			return  ResIcoAbstract.getIconRes(getClass().getResource("C-10.svg"));
		return super.getIcon(key);
	}

	/************************************************* TREATMENT MODULE *****************************************/
	
	/**
	 * @see com.ralrolin.cecilia.core.plugin.PluginMTreatment#writeDefine(com.ralrolin.cecilia.core.plugin.Plugable, java.lang.Object)
	 */
	@Override
	public String writeDefine(Plugable launcher, Object parameters)
	{
		// Null or any other parameter type yields null instead of XML.
		if (parameters!=null && parameters instanceof DesktopParameters)
		{
			DesktopParameters params	= (DesktopParameters)parameters;
		    StringBuffer sb = new StringBuffer(128);
			sb.append("      <desktop");
			sb.append(" action='open'");
			sb.append(" argument='").append(params.getArgument()).append("'");
			sb.append("/>\n");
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
}
