package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.plugin.AbstractPlugTaskBanWithLog;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;
import com.ralrolin.cecilia.plugin.mbsa.abc.PluginCmdABCTree;
import com.ralrolin.cecilia.plugin.mbsa.abc.UtilityPluginTargetsABC;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DefaultFileFilter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DlgTargetsSelection;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.UtilityPluginTargetsDB;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** <p>Plugin command to launch Aralia tool to compute on the selected targets.</p>
 *
 */
public class PluginCmdAralia extends PluginCmdABCTree {


	// ===================================================================
	public String getInfo(String key) {
		if (key.equals("plugin.name")) return ResAralia.getString("PLUG_CMD_ARALIA_NAME");
		if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
			return ResAralia.getString("PLUG_CMD_ARALIA_DESC");
		if (key.equals("plugin.shortcut")) return "alt A";
		return super.getInfo(key); 
	}// -------------------------------------------------------------------

	// ===================================================================
	public Icon getIcon(String key) {
		if (key.equals("plugin.default")) 
			return ResIcoAbstract.getIconRes(getClass().getResource("B-02.svg"));
		return super.getIcon(key);
	}// -------------------------------------------------------------------

	// ===================================================================
	/**
	 * <p>Option key to precise location of aralia executable.</p>
	 */
	static public final String OPT_ARALIA_EXEC = PluginCmdAralia.class.getName() + "#Execute";
	/**
	 * <p>Option key to precise import format of aralia results.</p>
	 */
	static public final String OPT_ARALIA_FORMAT = PluginCmdAralia.class.getName() + "#Format";
	/**
	 * <p>Option key to precise if probability requiring.</p>
	 */
	static public final String OPT_PROBA = PluginCmdAralia.class.getName() + "#Proba";
	/**
	 * <p>Option key for time definition of probability requirement.</p>
	 */
	static public final String OPT_PROBA_TIME = PluginCmdAralia.class.getName() + "#ProbaTime";
	/**
	 * <p>Option key for time definition of probability requirement on leaves only.</p>
	 */
	static public final String OPT_PROBA_LEAVES = PluginCmdAralia.class.getName() + "#ProbaLeaves";
	/**
	 * <p>Option key for cuts requirement.</p>
	 */
	static public final String OPT_CUTS = PluginCmdAralia.class.getName() + "#Cuts";
	/**
	 * <p>Option key for cuts requirement algorithm.</p>
	 */
	static public final String OPT_CUTS_ALGO = PluginCmdAralia.class.getName() + "#CutsAlgo";
	/**
	 * <p>Option key to enabled cuts truncates.</p>
	 */
	static public final String OPT_CUTS_TRUNC = PluginCmdAralia.class.getName() + "#CutsTrunc";
	/**
	 * <p>Option key cuts truncature order.</p>
	 */
	static public final String OPT_CUTS_TRUNC_ORDER = PluginCmdAralia.class.getName() + "#CutsTruncOrder";
	/**
	 * <p>Option key to enable display controlled of order cuts.</p>
	 */
	static public final String OPT_CUTS_ORDERS = PluginCmdAralia.class.getName() + "#CutsOrders";
	/**
	 * <p>Option key to enable display tresult of controlled of order cuts.</p>
	 */
	static public final String OPT_CUTS_DISPLAY = PluginCmdAralia.class.getName() + "#CutsDisplay";
	/**
	 * <p>Option key to display tresult of controlled order cuts.</p>
	 */
	static public final String OPT_CUTS_DISPLAY_ORDER = PluginCmdAralia.class.getName() + "#CutsDisplayOrder";
	/**
	 * <p>Option key to display tresult of controlled order cuts probabilities.</p>
	 */
	static public final String OPT_CUTS_DISPLAY_PROBA = PluginCmdAralia.class.getName() + "#CutsDisplayProba";
	/**
	 * <p>Option key to display tresult of controlled order cuts probabilities time.</p>
	 */
	static public final String OPT_CUTS_DISPLAY_PROBA_TIME = PluginCmdAralia.class.getName() + "#CutsDisplayProbaTime";

	// =======================================================================
	/**
	 * Since there are options, this plugin has to return true.
	 */
	public boolean withOption(Plugable plugable) { return true; }	

	// =======================================================================
	/**
	 * <p>Hold options panel for Aralia dialog.</p>
	 *
	 */
	AraliaOptsPanel _opts = null;
	
	// =============================================================
	protected static final String DEFINE_ARALIA_COMPUTE = "<!-- DEFINE ARALIA COMPUTE -->";
	protected static final String CALL_ARALIA_COMPUTE = "<!-- CALL ARALIA COMPUTE -->";


	// =======================================================================
	/**
	 * <p>Aralia panel to set options.</p>
	 */
	class AraliaOptsPanel extends JPanel implements PlugPanel {
		
		// =============================================================
		/**
		 * <p>Launcher holding the options.</p>
		 */
		Plugable _launcher = null;
		/**
		 * <p>Label for executable file path.</p>
		 */
		JLabel _lblExec = new JLabel(ResAralia.getString("DLG_CMD_ARALIA_EXEC"));
		/**
		 * <p>Control to put executable file path for Aralia.</p>
		 */
		JTextField _ctrlExec = new JTextField(40);
		
		// =============================================================
		/**
		 * <p>Hold a reference on the launcher to ask option key.</p>
		 */
		public void prepareWith(Plugable launcher) {
			_launcher = launcher;
			_ctrlExec.setText(PlugableUtility.getStrOpt(_launcher, OPT_ARALIA_EXEC, ""));
		}// .........................................................
		
		// =============================================================
		public AraliaOptsPanel() {
			super(new GridBagLayout());
			_ctrlExec.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					// The executable path is stored when the field loses focus, so a value typed
					// without leaving the field is not saved; prepareWith must run before focus
					// can be lost, or the launcher is null.
					_launcher.setOption(OPT_ARALIA_EXEC, _ctrlExec.getText());
				}// ...........................................
				public void focusGained(FocusEvent e) {
					// Nothing to do
				}// ...........................................
			});
			add(_lblExec, new GridBagConstraints(0,0, 1,1, 100,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
			add(_ctrlExec, new GridBagConstraints(0,1, 1,1, 100,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
		}// ---------------------------------------------------------------------
		public Component getPanel() { return this; }
		public void trash() { }
		public String getInfo(String key) { return PluginCmdAralia.this.getInfo(key); }
		public Icon getIcon(String key) { return null; }
	}// .........................................................

	// =======================================================================
	/**
	 * <p>Launch Aralia panel to set options. The option plug could be update.
	 */
	public PlugPanel displayOption(Plugable launcher) {
		// The panel is created once and reused, and each call rebinds it to the given launcher and
		// reloads the stored path.
		if (_opts == null) _opts = new AraliaOptsPanel();
		_opts.prepareWith(launcher);		
		return _opts;
	}// -------------------------------------------------------------------

	// =======================================================================
	public void refreshOptions(Plugable launcher) {
		if (_opts!=null) _opts.prepareWith(launcher);
	}// -------------------------------------------------------------------

	// =======================================================================
	/**
	 * <p>Verify if configuration plugin is cooperate to use the plug.</p>
	 * 
	 * @param launcher
	 * 
	 * @return <code>True</code> if configuration plugin is cooperate to use 
	 * 		the plug. Otherwise displays a message and 
	 *      return <code>False</code>.
	 */
	protected boolean verifyConfigPlugin(Plugable launcher) {
		if (!super.verifyConfigPlugin(launcher)) return false;

		// Aborts with an error message when no Aralia executable can be located, before any script
		// is built.
		File file = getAraliaFileExecutable(launcher);
		if (file==null) {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					ResAralia.getString("ERR_ARALIA_LAUNCH"),
					ResAralia.getString("DEF_TITLE"), 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}// -------------------------------------------------------------------

	// =======================================================================
	/**
	 * <p>Creation target selection for Aralia.</p> 
	 * @param stepper
	 *   Stepper equivalent with List of TargetModel.
	 * @return
	 *   A DlgTargetsSelection, null is user cancel. 
	 */
	protected DlgTargetsSelection createComputeOpts(
			Plugable launcher,
			Stepper stepper) {

		// Opens stepper
		ViewStepper viewStepper = new ViewStepper();
		try {
			viewStepper.open(stepper);
		} catch (StepperException e) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()),
					ResAralia.getString("ERR_STEPPER_EXC") + "\n" + e.getMessage(),
					getInfo("plugin.name"),
					JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// Loads all target
		viewStepper.getRoot().setWithDomain(true);
		TargetModel defTgt = new TargetModel();
		defTgt.defineDefault(launcher, viewStepper, new DefaultFileFilter() {
			public boolean accept(File f) {
				String fname = f.getName().toLowerCase();
				// Directories are accepted so the file chooser can navigate into them.
				return fname.endsWith(".ara") || f.isDirectory();
			}
			public String getDescription() {
				return "Aralia File(*.ara)";
			}
			public String getDefaultExtension() { return ".ara"; }
		});

		// Create and displays dialog
		DlgTargetsAralia dlg = new DlgTargetsAralia(launcher.getWindow());
		dlg.create(defTgt);
		// A cancelled dialog yields null; the stepper is closed in both cases, but not when an
		// exception is thrown before this point.
		if (!dlg.doModal(launcher)) dlg = null;

		// Close stepper
		viewStepper.close();	
		return dlg;
	}// -------------------------------------------------------------------

	// =======================================================================
	/**
	 * <p>Internal utility to define ABC script fragment for probability computing.</p>
	 *
	 */
	class UtilityPluginTargetsAralia extends UtilityPluginTargetsABC {
		// =============================================================
		UtilityPluginTargetsAralia(
				PluginCmdABCTree owner, 
				List<TargetModel> targets) {
			super(owner, targets, null);
			addKeyFragment(DEFINE_ARALIA_COMPUTE);
			addKeyFragment(CALL_ARALIA_COMPUTE);
		}// .........................................................
		
		// =============================================================
		@Override
		protected void defineUserProperties(Plugable launch, BanEntry entry) {
			super.defineUserProperties(launch, entry);
			
			File file = getAraliaFileExecutable(launch);
			if (file==null) {
				// When no executable is found from the option, the command falls back to "aralia"
				// in the plugin's base directory, so the script always receives a path.
				entry.setUserProperty("aralia.exec", 
						FileUtility.getBasePath(getClass()) + File.separator + "aralia");
			} else {
				entry.setUserProperty("aralia.exec", file.getAbsolutePath());
			}
			
			entry.setUserProperty("aralia.format",
					PlugableUtility.getStrOpt(launch, OPT_ARALIA_FORMAT, "XML"));
			
			// The time is passed on only if it parses as a number; otherwise the error is printed
			// and no "aralia.time" property is set.
			try {
				String time = PlugableUtility.getStrOpt(launch, OPT_CUTS_DISPLAY_PROBA_TIME, "1");
				time = time.trim();
				Double.parseDouble(time);
				entry.setUserProperty("aralia.time", time);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}// .........................................................
		
		// =============================================================
		/**
		 * <p>Provide path of the Aralia input file for the target.</p>
		 */
		protected String getTargetFilePathToABC(TargetModel tgt) {
			// The Aralia input file is the target path with ".ara" appended.
			return tgt.getFilePath()+".ara";
		}// .........................................................

		// =============================================================
		/**
		 * <p>Override to write option.</p>
		 */
		@Override
		protected void writeFragment(
				Plugable launcher, 
				Writer writer, 
				String keyFragment, 
				File logFile) throws IOException {
			
			if (DEFINE_ARALIA_COMPUTE.equals(keyFragment)) {
				AraliaOptions options = new AraliaOptions();
				options.loadPreferences(launcher);
				// The options are reloaded from the launcher's preferences every time the fragment
				// is written, so later option edits are picked up on the next run.
				writer.write(options.writeAraliaCompute("       "));
			} else if (CALL_ARALIA_COMPUTE.equals(keyFragment)) {
				// One aralia-launch call is written per target, passing the .ara input path and
				// then the bare target path; both are XML-escaped because they go inside attribute
				// values.
				for (TargetModel tgt : _targets) {
					// <callfunct ref="aralia-launch">
					writer.write("  <callfunct ref=\"aralia-launch\">\n");
					// <value valuable="false" value="target-file.ara"/>
					writer.write("    <value valuable=\"false\" value=\"");
					writer.write(XMLWriter.toXML(getTargetFilePathToABC(tgt)));
					writer.write("\"/>\n");
					// <value valuable="false" value="target-file"/>
					writer.write("    <value valuable=\"false\" value=\"");
					writer.write(XMLWriter.toXML(tgt.getFilePath()));
					writer.write("\"/>\n");
					// </callfunct> 
					writer.write("  </callfunct>\n");
				}
			} else if ("<!-- CALL DATABASE IMPORT -->".equals(keyFragment)){
				// Nothing to write
			} else {
				super.writeFragment(launcher, writer, keyFragment, logFile);
			}
		}// .........................................................
	}// .........................................................

	
	// =======================================================================
	/**
	 * <p>Create the utility writing the Aralia script fragments.</p>
	 */
	protected UtilityPluginTargetsDB createUtilityPluginTargets(
			List<TargetModel> targets,
			String dbConflictOption) {
		return new UtilityPluginTargetsAralia(this, targets);
	}// -------------------------------------------------------------------
	
	// =======================================================================
	protected String getID() { return "Aralia"; }
	
	// =======================================================================
	/**
	 * <p>Compute the path of executable aralia file for current context.</p>
	 * 
	 * @param launch
	 *   Launch event providing launcher which launch request.
	 */
	static protected File getAraliaFileExecutable(Plugable launch) {
		return FileUtility.findExecute(
				PlugableUtility.getStrOpt(launch, OPT_ARALIA_EXEC,  null),
				true,
				"aralia",
				PluginCmdAralia.class);
	}// -------------------------------------------------------------------

	// =======================================================================
	/**
	 * <p>Provide resource base script containg by default all BAN 
	 * fragment for ABC.</p>
	 */
	protected InputStream getBaseScript() {
		// Opens input stream to the script resource
		InputStream baseScript = getClass().getResourceAsStream("BanScriptAralia.xml");
		// A missing script resource is logged and reported to the caller as null.
		if (baseScript == null) {
			Logger.getLogger(PluginCmdAralia.class.getPackage().getName()).severe("Resource script not found : BanScriptAralia.xml");
			return null;
		}
		return baseScript;
	}// -------------------------------------------------------------------

	// =======================================================================
	protected AbstractPlugTaskBanWithLog createPlugTask(
			Plugable launcher, IModel model, BanEntry entry,
			BanInputStream script,
			File logFile) {
		return new AbstractPlugTaskBanWithLog(model.getUID(), launcher, entry, script, logFile) {
			protected String getDesc() { return ResAralia.getString("PLUG_CMD_ARALIA_NAME"); }
			protected String getName() { return "Aralia"; }
			@Override
			public Icon getIcon(String key) {
				if (key.equals("ptask.icon")) {
					return ResIcoAbstract.getIconRes(getClass().getResource("B-02.svg"));
				}
				return super.getIcon(key);
			}
		};
	}// -------------------------------------------------------------------

}
