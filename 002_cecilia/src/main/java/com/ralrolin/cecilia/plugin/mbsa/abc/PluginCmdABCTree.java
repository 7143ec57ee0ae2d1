/*
 * Runs the ABC tool on an AltaRica model and imports its result. createSession first checks that
 * an ABC executable can be found and that the viewer command plugin is present. It then creates
 * temporary .alt and .log files and fills the .alt file either from a stepper or from the
 * data-flow translator. Next it opens the target selection dialog, builds a Ban script from the
 * bundled base script through UtilityPluginTargetsABC, and queues a task that follows the log.
 * Options are stored in the launcher under keys prefixed by this class name. The executable comes
 * from the user option or, failing that, from a bundled resource extracted once per JVM.
 */
package com.ralrolin.cecilia.plugin.mbsa.abc;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBanWithLog;
import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableProxyModel;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DefaultFileFilter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DlgTargetsSelection;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.UtilityPluginTargetsDB;
import com.ralrolin.cecilia.plugin.mbsa.viewer.ban.BatchTreeImport;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Plugin permettant de réaliser le transfert de données entre AltaRica vers
 * Aralia.
 */
public class PluginCmdABCTree extends AbstractPluginWithStepper implements PluginMAction
{
	/**
	 * Used only to record resource problems, at FINE or SEVERE level.
	 */
	private static Logger _LOG = Logger.getLogger(PluginCmdABCTree.class.getPackage().getName());

	@Override
	public String getInfo(String key)
	{
		// Unknown keys fall through to the superclass; a null key would throw here because equals
		// is called on it.
		if (key.equals("plugin.name"))
			return ResABC.getString("PLUG_CMD_ABCTREE_NAME");
		if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
			return ResABC.getString("PLUG_CMD_ABCTREE_DESC");
		if (key.equals("type"))
			return "PluginAction";
		if (key.equals("plugin.shortcut"))
			return "alt T";
		return super.getInfo(key);
	}

	@Override
	public Icon getIcon(String key)
	{
		// Looked up relative to the runtime class, so a subclass resolves the icon in its own
		// package.
		if (key.equals("plugin.default"))
			return ResIcoAbstract.getIconRes(this.getClass().getResource("B-01.svg"));
		return super.getIcon(key);
	}

	/** Options possibles du Plugin */
	static final String OPT_ALGO = PluginCmdABCTree.class.getName() + "#Algo";
	/**
	 * Each key is the fully qualified class name plus a suffix, so it cannot clash with options of
	 * other plugins stored in the same launcher.
	 */
	static final String OPT_SIMPLIFY = PluginCmdABCTree.class.getName() + "#Simplify";
	static final String OPT_EXEC = PluginCmdABCTree.class.getName() + "#Execute";
	static final String OPT_FORMAT = PluginCmdABCTree.class.getName() + "#Format";
	static final String OPT_LOG_FORMAT = PluginCmdABCTree.class.getName() + "#LogFormat";
	static final String OPT_POST_PROCESS = PluginCmdABCTree.class.getName() + "#PostProcess";

	public boolean withOption(Plugable plugable)
	{
		// Always true, so the options panel is offered for every launcher.
		return true;
	}

	/**
	 * Created lazily by displayOption and then reused for every later launcher.
	 */
	ABCTreeOptsPanel _opts = null;

	@SuppressWarnings("serial")
	class ABCTreeOptsPanel extends JPanel implements PlugPanel
	{
		/**
		 * Set by prepareWith; the focus listener writes through it, so prepareWith must run before
		 * the text field can lose focus.
		 */
		Plugable _launcher = null;
		JLabel _lblExec = new JLabel(ResABC.getString("DLG_CMD_ABCTREE_EXEC"));
		JTextField _ctrlExec = new JTextField(40);

		public void prepareWith(Plugable launcher)
		{
			_launcher = launcher;
			// Reloads the field from the stored option each time, showing an empty string when the
			// option is unset.
			_ctrlExec.setText(PlugableUtility.getStrOpt(_launcher, OPT_EXEC, ""));
		}


		public ABCTreeOptsPanel()
		{
			super(new GridBagLayout());

			_ctrlExec.addFocusListener(new FocusListener()
			{

				@Override
				public void focusGained(FocusEvent e)
				{
				}

				@Override
				public void focusLost(FocusEvent e)
				{
					// The path is saved only when focus leaves the field, not on each keystroke.
					_launcher.setOption(OPT_EXEC, _ctrlExec.getText());
				}

			});
			// Label on row 0 and field on row 1 of a single column; weightx 100 with HORIZONTAL
			// fill stretches both to the panel width, with 5-pixel insets.
			add(_lblExec, new GridBagConstraints(0, 0, 1, 1, 100, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			add(_ctrlExec, new GridBagConstraints(0, 1, 1, 1, 100, 0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}

		@Override
		public Component getPanel()
		{
			return this;
		}

		@Override
		public void trash()
		{
		}

		@Override
		public String getInfo(String key)
		{
			// Delegates to the enclosing plugin so the panel reports the same name and
			// description.
			return PluginCmdABCTree.this.getInfo(key);
		}

		@Override
		public Icon getIcon(String key)
		{
			return null;
		}
	}

	@Override
	public PlugPanel displayOption(Plugable launcher)
	{
		if (_opts == null)
			_opts = new ABCTreeOptsPanel();
		_opts.prepareWith(launcher);
		return _opts;
	}

	/**
	 * Permet de mettre à jour le panneau des options de la commande d'exécution de ABC
	 */
	public void refreshOptions(Plugable launcher)
	{
		// Does nothing until the panel has been displayed at least once.
		if (_opts != null)
			_opts.prepareWith(launcher);
	}


	/**
	 * Vérifie que la configuration du plugin est correct. Actuellement la seule
	 * vérification effectuée est si l'exécutable abc est paramétré.
	 */
	protected boolean verifyConfigPlugin(Plugable launcher)
	{
		// Null means neither the option nor the bundled resource gave an executable; the session
		// stops before any file is created.
		File file = getFileExecutable(launcher);
		if (file == null)
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					ResABC.getString("ERR_ABC_LAUNCH"), ResABC.getString("DEF_TITLE"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * @see AbstractPluginWithStepper#isStepperOptional()
	 */
	@Override
	protected boolean isStepperOptional()
	{
		// Lets createSession run without a stepper, in which case the translator branch produces
		// the AltaRica file.
		return true;
	}

	/**
	 * Fully qualified plugin identifiers looked up through launcher.getPlugin.
	 */
	private static final String DEPEND_TRANSLATOR = "com.ralrolin.cecilia.plugin.mbsa.translator.TranslatePluginDataFlow";
	private static final String DEPEND_CMD = "com.ralrolin.cecilia.plugin.mbsa.viewer.PluginCmdViewStepper";

	@SuppressWarnings("unchecked")
	@Override
	public void createSession(Plugable launch, Object parameters)
	{
		// Utilisation d'un Plugable proxy
		Plugable launcher = new PlugableProxyModel(launch);
		if (!verifyConfigPlugin(launcher))
			return;

		PluginModel pluginCmd = launcher.getPlugin(DEPEND_CMD);
		// Without the viewer command plugin the session stops with an error that names the missing
		// plugin.
		if (pluginCmd == null)
		{
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					ResABC.getString("ERR_DEPEND_PLUGIN") + "\n   [" + DEPEND_CMD + ']', ResABC.getString("DEF_TITLE"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		/*
		 * Create temp file AltaRica model taken as input
		 */
		File fileDFlow = createFile(launcher, getID(), ".alt");
		if (fileDFlow == null)
			return;
		// Deleted only at JVM exit, because the queued task still reads this file after
		// createSession returns.
		fileDFlow.deleteOnExit();

		/*
		 * Create temp file get the console log
		 */
		File logFile = createFile(launcher, getID(), ".log");
		if (logFile == null)
			return;
		logFile.deleteOnExit();

		// Returns without a dialog when no AltaRica model is available; the temp files are then
		// removed at exit.
		IModel model = launcher.getModel("altarica.file");
		if (model == null)
			return;

		Stepper stepper = null;
		// Only a non-empty String selects the stepper path; null, an empty string or any other
		// object goes to the translator branch.
		if (parameters instanceof String && ((String)parameters).length() > 0)
		{
			Map<String, Object> params = new HashMap<>();
			/*
			 * Translate all the stepper
			 */
			params.put("altr.altax.enable", "true");
			// The stepper writes its AltaRica translation to the temp file, which is why the file
			// is checked right after.
			params.put("altr.altax.output", fileDFlow.getAbsolutePath());
			params.put("altr.verify.before.add", "Expr,ExprInt,ExprFloat");

			stepper = createStepper(launcher, new InfoStepper((String) parameters, model, params));
			if (stepper == null)
				return;

			// A missing or zero-length file after stepper creation means the translation produced
			// nothing.
			if (!fileDFlow.isFile() || fileDFlow.length() == 0)
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
						ResABC.getString("ERR_DEPEND_STEPPER") + "\n   [" + parameters + ']',
						ResABC.getString("DEF_TITLE"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else
		{
			PluginModel plugTrans = launcher.getPlugin(DEPEND_TRANSLATOR);
			// The instanceof check also rejects a plugin that is present but cannot create
			// translators.
			if (plugTrans == null || !(plugTrans instanceof PluginMTranslate))
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
						ResABC.getString("ERR_DEPEND_TRANSLATE") + "\n   [" + DEPEND_TRANSLATOR + ']',
						ResABC.getString("DEF_TITLE"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Creation du translator pour le modèle de données
			Map<String, String> paramsAdd = new HashMap<>();
			// Same verification setting as the stepper branch, so both paths check the same
			// expression kinds.
			paramsAdd.put("altr.verify.before.add", "Expr,ExprInt,ExprFloat");
			Translator trans = ((PluginMTranslate) plugTrans).createTranslator(launcher, paramsAdd);

			if (trans == null)
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
						ResABC.getString("ERR_TRANSLATOR"), ResABC.getString("DEF_TITLE"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			/*
			 * Call translator
			 */
			if(!trans.translate(fileDFlow, true))
			{
				// A failed translation aborts silently here; no dialog is shown by this method.
				return;
			}

		}

		/*
		 * Select Targets
		 */
		DlgTargetsSelection dlg = createComputeOpts(launcher, stepper);
		// Null covers both a stepper that could not be opened and a cancelled dialog.
		if (dlg == null)
		{
			return;
		}

		InputStream baseScript = getBaseScript();
		if (baseScript == null)
		{
			// getBaseScript has already logged the missing resource.
			return;
		}

		// createUtilityPluginTargets is overridable, so a subclass can change how targets become
		// Ban script content.
		UtilityPluginTargetsDB util = createUtilityPluginTargets(dlg.getTargets(), dlg.getDbOutputSelection());
		BanInputStream script = util.createBanScript(launcher, getID(), baseScript, logFile);
		if (script == null)
		{
			return;
		}

		BanEntry entry = util.createBanEntry(launcher, null);
		if (entry == null)
		{
			return;
		}
		// The BatchTreeImport unit and these properties give the Ban run the log path and the
		// AltaRica input path.
		entry.addUnit(BatchTreeImport.class);
		entry.setUserProperty("ban.log.path", logFile.getAbsolutePath());
		entry.setUserProperty("a2b.input", fileDFlow.getAbsolutePath());

		AbstractPlugTaskBanWithLog task = createPlugTask(launcher, model, entry, script, logFile);
		// Registered under the model UID, the same UID given to the task itself.
		launcher.addTask(task, model.getUID());
	}

	/**
	 * Open the dialog box to select targets and 'format'
	 *
	 * @param launcher
	 * @param stepper
	 * @return null in case of error or cancel
	 */
	protected DlgTargetsSelection createComputeOpts(Plugable launcher, Stepper stepper)
	{
		ViewStepper viewStepper = null;
		if (stepper != null)
		{
			// A view is built only when a stepper exists; otherwise defineDefault receives null.
			viewStepper = new ViewStepper();
			try
			{
				viewStepper.open(stepper);
			}
			catch (StepperException e)
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
						ResABC.getString("ERR_STEPPER_EXC") + "\n" + e.getMessage(), getInfo("plugin.name"),
						JOptionPane.ERROR_MESSAGE);
				return null;
			}

			// Required to build list of defined states !
			viewStepper.getRoot().setWithDomain(true);
		}
		// Create default values for files.
		TargetModel defTgt = new ABCTargetModel();

		// Accepts .ara files case-insensitively, so "Model.ARA" passes, and directories, so the
		// file chooser can still navigate.
		defTgt.defineDefault(launcher, viewStepper, new DefaultFileFilter()
		{

			@Override
			public boolean accept(File f)
			{
				String fname = f.getName().toLowerCase();
				return fname.endsWith(".ara") || f.isDirectory();
			}

			@Override
			public String getDescription()
			{
				return "Aralia File(*.ara)";
			}

			@Override
			public String getDefaultExtension()
			{
				return ".ara";
			}
		});

		// See the properties of the Plug-In for the title
		StringBuilder sb = new StringBuilder(128);
		// For example, the resource title followed by " (ABC)"; a subclass overriding getID gets
		// its own suffix.
		sb.append(ResABC.getString("PRV_CMD_ABCTREE_TITLE")).append(" (").append(getID()).append(")");
		
		DlgTargetsABCTree dlg = new DlgTargetsABCTree(launcher.getWindow(), sb.toString());
		dlg.create(defTgt);

		// Call dialog
		dlg.enableDbOutput(launcher.getAppl() != null && !launcher.getAppl().isReader());
		// Returning null signals cancel to createSession; the view is closed whether or not the
		// dialog was accepted.
		if (!dlg.doModal(launcher))
			dlg = null;
		if (stepper != null)
			viewStepper.close();
		return dlg;
	}


	/**
	 * Permet de créer un utilitaire qui permet de transformer les informations provenant
	 * du target model vers un script ban Suppression ou non des valeurs dans la base
	 */
	protected UtilityPluginTargetsDB createUtilityPluginTargets(List<TargetModel> targets, String dbConflictOption)
	{
		// Passes this plugin so the utility can reach its ID and options.
		return new UtilityPluginTargetsABC(this, targets, dbConflictOption);
	}

	protected String getID()
	{
		// Used in temp file names, the Ban script and the dialog title; subclasses override it to
		// separate their files.
		return "ABC";
	}

	/**
	 * Static, so one extracted copy is shared by every instance for the life of the JVM.
	 */
	private static File __executable;

	private static File getPrivateFileExecutable()
	{

		if (__executable == null)
		{
			// "abc.win" for any OS name containing "Win", otherwise "abc." followed by the full
			// os.name value, such as "abc.Linux".
			String name = "abc.";
			String os = System.getProperty("os.name");
			if (os.contains("Win"))
				name += "win";
			else
				name += os;

			InputStream input = PluginCmdABCTree.class.getResourceAsStream(name);
			// A missing resource is not cached, so each later call looks it up again.
			if (input == null)
				return null;
			File tmpFile = null;
			try
			{
				tmpFile = File.createTempFile("AltaExt", ".dfw");
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile));
				BufferedInputStream in = new BufferedInputStream(input);
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				int len = 4096;
				byte[] read = new byte[len];
				while ((len = in.read(read)) > 0)
					out.write(read, 0, len);
				out.flush();
				out.close();
				in.close();

				// Cached only after the whole copy succeeded, so a partial file is never returned.
				__executable = tmpFile;

				// Permet d'effacer le fichier une fois que l'on quitte l'application
				Runtime.getRuntime().addShutdownHook(new Thread()
				{
					@Override
					public void run()
					{
						if (__executable == null)
							return;
						// If direct deletion fails, it falls back to deleteOnExit.
						if (!__executable.delete())
						{
							_LOG.fine("Resource not delete");
							__executable.deleteOnExit();
						}
						__executable = null;
					}
				});
			}
			catch (IOException e)
			{
				// On a copy failure the partial file is removed, the cache stays null and null is
				// returned.
				_LOG.log(Level.FINE, "Error during copy resource", e);
				if (tmpFile != null && tmpFile.exists() && !tmpFile.delete())
					tmpFile.deleteOnExit();
			}
		}
		return __executable;
	}

	/**
	 * Cherche l'exécutable d'ABC. Soit il est renseigné dans le Plugin, soit on va le
	 * chercher dans les ressources de la classe.
	 */
	protected File getFileExecutable(Plugable launch)
	{
		// is specified in parameters ?
		File result;
		// The stored option is tried first; when it is unset, null is passed along with the
		// default name "abc".
		result = FileUtility.findExecute(PlugableUtility.getStrOpt(launch, OPT_EXEC, null), true, "abc",
				PluginCmdABCTree.class);

		// otherwise on cherche dans les ressources privés de la classe si aucun
		// exécutable n'a
		// était trouvé
		if (result == null && this.getClass() == PluginCmdABCTree.class)
			result = getPrivateFileExecutable();

		return result;
	}

	/**
	 * Permet de récupérer le Script de base (le pattern pour la commande ABC).
	 */
	protected InputStream getBaseScript()
	{
		// Resolved relative to the runtime class, so a subclass must ship its own BanScriptABC.xml
		// next to it.
		InputStream baseScript = this.getClass().getResourceAsStream("BanScriptABC.xml");
		if (baseScript == null)
		{
			_LOG.log(Level.SEVERE, "Resource script not found : BanScriptABC.xml");
			return null;
		}
		return baseScript;
	}

	/**
	 * Crée une nouvelle tâche utilisé par le plugin pour mettre à jour la progression de
	 * l'exécution de la commande ABC au fur et à mesure que des logs sont ajoutés
	 */
	protected AbstractPlugTaskBanWithLog createPlugTask(Plugable launcher, IModel model, BanEntry entry,
			BanInputStream script, File logFile)
	{
		// The task reports the ABC name and icon and follows the log file as the Ban run appends
		// to it.
		return new AbstractPlugTaskBanWithLog(model.getUID(), launcher, entry, script,
				logFile)
		{

			@Override
			protected String getDesc()
			{
				return ResABC.getString("PLUG_CMD_ABCTREE_NAME");
			}

			@Override
			protected String getName()
			{
				return "ABCTree";
			}

			@Override
			public Icon getIcon(String key)
			{
				if (key.equals("ptask.icon"))
					return ResIcoAbstract.getIconRes(this.getClass().getResource("B-01.svg"));
				return super.getIcon(key);
			}

			@Override
			protected void displayResult(File pathInfo, boolean endTrace)
			{
				// After the base display, the DAO folders and then the folder view are refreshed
				// so results written to the database appear.
				super.displayResult(pathInfo, endTrace);
				// Rafraîchit les dossiers de la base
				if (launcher.getAppl() != null)
				{
					launcher.getAppl().refreshDAOFolder();
					launcher.getAppl().refreshFolders(true);
				}
			}
		};
	}

}
