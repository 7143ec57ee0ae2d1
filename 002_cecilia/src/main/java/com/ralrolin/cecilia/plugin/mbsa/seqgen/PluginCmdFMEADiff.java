/*
 * Registers a plugin action that compares two FMEA inputs by running a banner script.
 * createSession loads the BanScriptFMEADiff.xml resource, shows the modal dialog, copies the
 * dialog's choices into a new BanEntry as user properties, and queues an anonymous
 * AbstractPlugTaskBan that runs the script against that entry. When the task shows its result,
 * displayResult reads the script variable "fmeadiff.result": a Boolean true gives a short message
 * dialog, and any other value opens the result panel, which addResultToPanel fills from the object
 * stored under "fmeadiff.diff".
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.AbstractPlugPanelInfo;
import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBan;
import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableProxyModel;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class PluginCmdFMEADiff extends AbstractPluginModel implements PluginMAction
{
	// Information demandé
	@Override
	public String getInfo(String key)
	{
		// Description and tooltip share one text; any key not handled here falls through to the
		// superclass.
		if (key.equals("plugin.name"))
		{
			return ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_NAME"); //$NON-NLS-1$
		}
		else if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
		{
			return ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_DESC"); //$NON-NLS-1$
		}
		else if (key.equals("type"))
		{
			return "PluginAction";
		}
		else
		{
			return super.getInfo(key);
		}
	}

	@Override
	public Icon getIcon(String key)
	{
		if (key.equals("plugin.default"))
		{
			return ResIcoAbstract.getIconRes(getClass().getResource("A3-01.svg")); //$NON-NLS-1$
		}
		else
		{
			return super.getIcon(key);
		}
	}
	
	@Override
	public boolean withOption(Plugable plugable)
	{
		return false;
	}
	
	@Override
	public void createSession(Plugable launch, Object parameters)
	{
		// The task and addTask use this proxy, while the dialog and its window come from the
		// unwrapped launch.
		Plugable launcher = new PlugableProxyModel(launch);
		
		// Chargement du script de la bannière
		InputStream script = this.getClass().getResourceAsStream("BanScriptFMEADiff.xml");
		// The script is checked before the dialog opens, so a missing resource ends the session
		// with only a log entry and the user never sees the dialog.
		if (script == null)
		{
			Logger.getLogger(PluginCmdFMEADiff.class.getPackage().getName()).severe("Resource script not found : BanScriptFMEADiff.xml");
			return;
		}

		// Création de la fenêtre
		PluginDlgFMEADiff dlg = new PluginDlgFMEADiff(launch.getWindow());
		
		// Utilisation de la fenêtre
		if (dlg.DoModal(launch)== false)
		{
			// A cancelled dialog ends the session before any BanEntry or task is created.
			return;
		}
		
		BanEntry entry = null;
		try
		{
			// BanEntry construction can throw BanLicenseException, in which case a warning is
			// logged and no task is queued.
			entry = new BanEntry();
		}
		catch (BanLicenseException e)
		{
			Logger.getLogger(PluginCmdFMEADiff.class.getPackage().getName()).log(Level.WARNING,"No licence ban",e); //$NON-NLS-1$
			return;
		}
		
		// Récupération des informations
		entry.setUserProperty("fmeadiff.file1", dlg.getInput1());
		// The script gets the dialog values only through these user properties of the entry.
		entry.setUserProperty("fmeadiff.file2", dlg.getInput2());
		entry.setUserProperty("fmeadiff.select.event", dlg.getSelectEvent());
		entry.setUserProperty("fmeadiff.select.state", dlg.getSelectState());
		entry.setUserProperty("fmeadiff.select.flow", dlg.getSelectFlow());
		entry.setUserProperty("fmeadiff.output", dlg.getOutput());
		
		// Création de la tache
		AbstractPlugTaskBan task = new AbstractPlugTaskBan(-1,launcher,entry,new BanInputStream(script,"FMEADiff")) //$NON-NLS-1$
				{
					@Override
					protected String getDesc()               { return getInfo("plugin.name"); }
					
					@Override
					protected String getName()               { return "FMEADiff"; }
					
					@Override 
					public Icon getIcon(String key)
					{
						// getClass() here is the anonymous task class, which sits in the same
						// package, so the icon resource resolves next to the plugin's own.
						if (key.equals("ptask.icon"))
						{
							return ResIcoAbstract.getIconRes(getClass().getResource("A3-01.svg")); //$NON-NLS-1$
						}
						else
						{
							return super.getIcon(key);
						}
					}		

					@Override
					protected void displayResult()
					{
						BanEntry ban = getBanProcess();
						Object result = ban.getValueOfVariable("fmeadiff.result");

						// Only a Boolean true takes the message branch; null, false or a value of
						// another type all open the result panel.
						if (result != null && result instanceof Boolean && ((Boolean)result).booleanValue())
						{
		          		    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getComponent()),
	                        ResSeqGen.getString("DLG_DIFF_FMEA_RESULT_GOOD"),
	                        getDesc(),JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							displayPanelResult();
						}
					}		
					
					@Override
					protected void addResultToPanel(AbstractPlugPanelInfo pane) throws IOException
					{
						BanEntry ban = getBanProcess();
						// The script stores the differences under "fmeadiff.diff".
						Object obj = ban.getIdObject("fmeadiff.diff");
						// The panel receives whatever text the stored object's toString yields.
						pane.append(obj.toString());
					}
				};
				
		// Ajout de la tache
		launcher.addTask(task, -1);
	}
}
