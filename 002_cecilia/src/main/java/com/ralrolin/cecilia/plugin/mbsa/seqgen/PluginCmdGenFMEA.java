package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBanWithLog;
import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableProxyModel;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.UtilityPluginProcess;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanConnected;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class PluginCmdGenFMEA extends AbstractPluginWithStepper implements PluginMAction
{
	/** Propriété système permettant de générer un fmea compatible avec la version précédente */
	public static final String PROP_GENFMEA_OLDFORMAT = "cecilia.mbsa.plugin.genfmea.OldFormat"; //$NON-NLS-1$
	
	/** Identifiant pour récupérer l'option de la commande process post requis */
	public static final String OPT_POST_PROCESS = PluginCmdGenFMEA.class.getName()+"#PostProcess"; //$NON-NLS-1$
	
	// Information demandé
	@Override
	public String getInfo(String key)
	{
		if (key.equals("plugin.name")) //$NON-NLS-1$
		{
			return ResSeqGen.getString("PLUG_CMD_FMEA_NAME"); //$NON-NLS-1$
		}
		else if (key.equals("plugin.description") || key.equals("plugin.tooltip")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return ResSeqGen.getString("PLUG_CMD_FMEA_DESC"); //$NON-NLS-1$
		}
		else if (key.equals("plugin.shortcut"))
		{
			return "alt F"; //$NON-NLS-1$
		}
		else if (key.equals("type")) //$NON-NLS-1$
		{
			return "PluginAction"; //$NON-NLS-1$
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
			return ResIcoAbstract.getIconRes(getClass().getResource("A3-06.svg")); //$NON-NLS-1$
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

	/**
	 * Création du panel utilisé pour la configuration du lancement
	 * @param launcher Plugable utiliser pour la tache
	 * @return La fenêtre de lancement
	 */
	protected PluginDlgGenFMEA createDialog(Plugable launcher)
	{
		PluginDlgGenFMEA dlg = new PluginDlgGenFMEA(launcher.getWindow());
		dlg.defineOptProcess(getOptProcess());
		return dlg;
	}
	
	@Override
	public void createSession(Plugable launch, Object parameters)
	{
		Plugable launcher = new PlugableProxyModel(launch);
		IModel model = launcher.getModel("altarica.file");
		if (model == null) return;

		// Création de la fenêtre
		PluginDlgGenFMEA dlg = createDialog(launcher);
		// A cancelled dialog ends the command before any stepper is created.
		if (!dlg.DoModal(launch)) return;

		Stepper stepper = null;
		// A String parameter asks for a new stepper built from that string, with "create.fmodel"
		// set so the functional model that verifyStepper requires gets built. Any other parameter
		// goes to createStepper unchanged.
		if (parameters instanceof String)
		{
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("create.fmodel","true");
			stepper = createStepper(launcher,new InfoStepper((String)parameters,model,params));
		}
		else
		{
			stepper = createStepper(launcher,parameters);
		}
		if (stepper == null) return;

		// Vérification du stepper
		BanEntry banStepper = verifyStepper(stepper);
		// The stepper must expose a BanEntry that holds a Stepper under "stepper-id" and a
		// functional model under "altr-fmodel"; otherwise the error dialog is shown.
		if (banStepper == null)
		{
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
            		                      ResSeqGen.getString("ERR_STEPPER"));
			return;
		}
		
		// Création de la banniere ban
		BanEntry ban = createBanEntry(launcher,dlg,banStepper);
		if (ban == null) return;

		// Ajoutons le stepper
		ban.setIdObject("stepper-id",stepper);

		// Création de la tache
		createTask(launcher,model,ban,dlg.getFileResult());
	}

	/**
	 * Retourne le nom de la tache associé au plugin
	 * @return Nom tache
	 */
	protected String getTaskName()
	{
		return "FMEAGen";
	}
	
	/**
	 * Retourne la valeur de l'option de base
	 * @return Option de base
	 */
	protected String getOptProcess()
	{
		return OPT_POST_PROCESS;
	}
	
	/**
	 * Retourne le flux de canevas 
	 * @return Flux de canevas
	 */
	protected InputStream getBanCanevaStream()
	{
		return getClass().getResourceAsStream("BanScriptFMEAGen.xml"); //$NON-NLS-1$
	}
	
	/**
	 * Création de la tache d'action du lancement
	 * @param launcher Plugable utiliser pour la tache
	 * @param model Modèle Altarica principal
	 * @param ban Banniere Ban
	 * @param resFile Fichier de résultat
	 */
	protected final void createTask(Plugable launcher,IModel model, BanEntry ban, File resFile)
	{
		// Generation du log pour la tache
		File logFile = createFile(launcher,getTaskName(),".log"); //$NON-NLS-1$
		// A log file is required; without one, no task is created.
		if (logFile == null) return;
	
		// Renseignons le fichier de LOG
		ban.setUserProperty("log.path",logFile.getAbsolutePath());
		
		// Création du script
		UtilityPluginProcess scriptGenerate = new UtilityPluginProcess(resFile)
		{
			@Override
			protected File createFile(Plugable launch,String base,String ext)
			{
				return PluginCmdGenFMEA.this.createFile(launch,base,ext);
			}
			@Override
			protected String getTitle()
			{
				return PluginCmdGenFMEA.this.getInfo("plugin.name");
			}
			@Override
			protected String getPostProcessKey(Plugable launch)
			{
				return launch.getOption(PluginCmdGenFMEA.this.getOptProcess());
			}
		};
		// Instantiation de la bannière de Cecilia
		BanInputStream script = scriptGenerate.createBanScript(launcher,getTaskName(),getBanCanevaStream(),logFile);
		// When script generation fails, the command stops without any message.
		if (script == null) return;

		// Création de la tache
		AbstractPlugTaskBanWithLog task = new AbstractPlugTaskBanWithLog(model.getUID(),launcher,ban,script,logFile)
				{
					@Override
					protected String getDesc()               { return PluginCmdGenFMEA.this.getInfo("plugin.name"); }
					
					@Override
					protected String getName()               { return PluginCmdGenFMEA.this.getTaskName(); }
					
					@Override 
					public Icon getIcon(String key)
					{
						if (key.equals("ptask.icon"))
						{
							return ResIcoAbstract.getIconRes(getClass().getResource("A3-06.svg")); //$NON-NLS-1$
						}
						else
						{
							return super.getIcon(key);
						}
					}		
				};
		
		// Ajout de la tache
		launcher.addTask(task, model.getUID());
	}
	
	/**
	 * Verifie si le stepper est valide
	 * @param stepper Stepper à vérifier
	 * @return Entrée Ban du stepper ou null
	 */
	private BanEntry verifyStepper(Stepper stepper)
	{
		// Only steppers connected to a ban can give the entry that the FMEA script builds on.
		if (!(stepper instanceof BanConnected)) return null;
		
		BanEntry ban = ((BanConnected) stepper).getBanEntry();
		if (ban == null) return null;
		
		//
		// La création du fmodel est requis
		//
		Object step = ban.getIdObject("stepper-id");
		if (step == null) return null;
		
		if (!(step instanceof Stepper)) return null;

		Object model = ban.getIdObject("altr-fmodel");
		if (model == null) return null;
		
		return ban;
	}
	
	/**
	 * Création de l'entrée banniere
	 * @param launcher Plugable utiliser pour la tache
	 * @param dlg Fenêtre d'édition
	 * @param previous Banniere précédente
	 * @return Banniere ban
	 */
	protected BanEntry createBanEntry(Plugable launcher,PluginDlgGenFMEA dlg,BanEntry previous)
	{
		BanEntry entry = null;
		try
		{
			entry = new BanEntry(previous);
		}
		catch (BanLicenseException e)
		{
			Logger.getLogger(PluginCmdGenFMEA.class.getPackage().getName()).log(Level.WARNING,"No licence ban",e); //$NON-NLS-1$
			return null;
		}

		// Récupération des informations et du fichier de sortie
		entry.setUserProperty("fmea.onlychange",Boolean.toString(dlg.isChangeValue()));
		entry.setUserProperty("fmea.select.event",dlg.getSelectEvent());
		entry.setUserProperty("fmea.select.state",dlg.getSelectState());
		entry.setUserProperty("fmea.select.flow",dlg.getSelectFlow());
		entry.setUserProperty("fmea.output",dlg.getFileResult().getAbsolutePath());
		
		// Changement de version du fmea
		if (Boolean.getBoolean(PROP_GENFMEA_OLDFORMAT))
		{
			entry.setUserProperty("fmea.oldformat","true");
		}
		
		return entry;
	}
}
