/*
 * Holds the settings for running an external binary on a model file, together with the key and
 * parameters of the translation plugin to apply, and lets the user edit them in a modal dialog.
 * change fills the inner DlgChange from the fields, shows it, and copies the edited values back
 * only when the dialog returns true. VerifyData checks the stored values against the plugin
 * manager and the file system before use. The IO manager from getIOParameters saves and restores
 * the same fields, and the no-argument constructor's defaults match those set by the dialog's
 * default button.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PanelSelectTypedPlugin;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.JCRLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ParametersShellExec {
	
	/** Key of the sub-plugin. */
	String _trKey;
	/** Translation parameters. */
	Object _trPars;	
	
	/** Binary name. */
	String _exec;
	public String getExec() { return _exec; }
	
	/** Arguments for command line. */
	String _args;
	public String getArgs() { return _args; }
	/** Folder where binary must be launched. */
	String _dir;
	public String getDir() { return _dir; }
	/** Name of the translation plugin. */
	public String getTrKey() { return _trKey; }
	/** Translation parameters. */
	public Object getTrParams() { return _trPars; }
	
	/** Use shell to launch binary. */
	boolean _shellExec;
	public boolean isShellExec() { return _shellExec; }

	//---------------------------------------------------------------------------------------------
	public ParametersShellExec() {
		// Defaults: no binary, arguments of $file$, the current directory and no shell; the plugin
		// key is left null.
		_trPars = null;
		_exec = "";
		_args ="$file$";
		_dir = ".";
		_shellExec = false;
	}
	
	//---------------------------------------------------------------------------------------------
	public ParametersShellExec(String key, Plugable launcher, String exec) {
		_trKey = key;
		// The key must name a registered PluginMTranslate, otherwise IllegalArgumentException is
		// thrown; default parameters are taken only when the plugin declares it has parameters,
		// otherwise they stay null.
		PluginModel plug = launcher.getPlugin(_trKey);
		if (plug == null) {
			throw new IllegalArgumentException();
		}
		if (! (plug instanceof PluginMTranslate)) {
			throw new IllegalArgumentException();
		}
		if (plug.withParameters()) {
			_trPars = plug.getDefaultParameters(launcher);
		}
		_exec = exec;
		_args ="$file$";
		_dir = ".";
		_shellExec = false;
	}
	
	//---------------------------------------------------------------------------------------------
	public ParametersShellExec(ParametersShellExec src) { 
		// Field-by-field copy; the translation-parameter object itself is shared with the source,
		// not duplicated.
		_trKey = src._trKey;
		_trPars = src._trPars;
		_exec = src._exec;
		_args = src._args;
		_dir = src._dir;
		_shellExec = src._shellExec;
	}
	
	//---------------------------------------------------------------------------------------------
	public PluginMTranslate VerifyData(Plugable launcher) {
		// Checks run in order and stop at the first failure, which is reported in a dialog and
		// returns null. The key must resolve to a translation plugin, the binary name must be
		// non-empty, and the directory must exist, resolved against the process working directory
		// when relative. On success the resolved plugin is returned so callers need not look it up
		// again.
		PluginModel plugin = launcher.getPlugin(_trKey);
		if (plugin == null || ! (plugin instanceof PluginMTranslate)) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), ResTrans.msgFormat("PRV_SHELL_ERR_TRANS", _trKey));
			return null;
		}
		if (_exec.length() == 0) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), ResTrans.msgFormat("PRV_SHELL_ERR_BIN", _exec));
			return null;
		}
		File file = new File(_dir);
		if (! file.isDirectory()) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), ResTrans.msgFormat("PRV_SHELL_ERR_DIR", _dir));
			return null;
		}
		return (PluginMTranslate) plugin;
	}
	
	//---------------------------------------------------------------------------------------------
	/** Dialog to edit the shell execution parameters. */
	class DlgChange extends JDialogCecilia {
		PanelSelectTypedPlugin _ctrlTrans;
		JTextField _ctrlBin;
		JTextField _ctrlPath;
		JTextField _ctrlArgs;
		JCheckBox _ctrlIsShell;
		
		//-----------------------------------------------------------------------------------------
		public DlgChange(Window win) {
			super(win);
			init();
		}
		
		//-----------------------------------------------------------------------------------------
		protected JPanel createTransPanel() {
			_ctrlTrans = new PanelSelectTypedPlugin() {
				@Override
				protected String getLabel(int value) {
					// Maps the selector's label slots 1 to 6 to resource strings; any other slot
					// gets null.
					switch (value) {
					case 1 : return ResTrans.getString("DLG_PARAMS_SHELL_TRANS_TITLE");
					case 2 : return ResTrans.getString("DLG_PARAMS_SHELL_TRANS_LST");
					case 3 : return ResTrans.getString("DLG_PARAMS_SHELL_TRANS_KEY");
					case 4 : return ResTrans.getString("DLG_PARAMS_SHELL_TRANS_DESC");
					case 5 : return ResTrans.getString("DLG_PARAMS_SHELL_TRANS_PARAM");
					case 6 : return ResTrans.getString("DLG_PARAMS_SHELL_TRANS_ERR");
					default : return null;
					}
				}
			};
			return _ctrlTrans;
		}
		//-----------------------------------------------------------------------------------------
		protected JPanel createExePanel() {
			JPanel root = new JPanel(new GridBagLayout());
			Insets ins5 = new Insets(5,5,5,5);
			root.setBorder(BorderFactory.createTitledBorder(ResTrans.getString("DLG_PARAMS_SHELL_EXE_TITLE")));
			// line counts grid rows, so each label sits in column 0 beside its text field in
			// column 1; the checkbox and the button span both columns.
			int line = 0;
			// label binary name
			root.add(new JCRLabel(ResTrans.getString("DLG_PARAMS_SHELL_EXE_BIN")), new GridBagConstraints(0,line, 1,1, 100,0, 
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
			_ctrlBin = new JTextField(20);
			root.add(_ctrlBin, new GridBagConstraints(1,line, 1,1, 100,0, 
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ins5, 0,0));
			line++;
			// label path
			root.add(new JCRLabel(ResTrans.getString("DLG_PARAMS_SHELL_EXE_PATH")), new GridBagConstraints(0,line, 1,1, 100,0, 
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
			_ctrlPath = new JTextField(20);
			root.add(_ctrlPath, new GridBagConstraints(1,line, 1,1, 100,0, 
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ins5, 0,0));
			line++;
			// label arguments
			root.add(new JCRLabel(ResTrans.getString("DLG_PARAMS_SHELL_EXE_ARGS")), new GridBagConstraints(0,line, 1,1, 100,0, 
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
			_ctrlArgs = new JTextField(20);
			root.add(_ctrlArgs, new GridBagConstraints(1,line, 1,1, 100,0, 
					GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ins5, 0,0));
			line++;
			// check shell-execute
			_ctrlIsShell = new JCheckBox(ResTrans.getString("DLG_PARAMS_SHELL_EXE_JNI"));
			root.add(_ctrlIsShell, new GridBagConstraints(0,line, 2,1, 100,0, 
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
			line++;
			// default button
			JButton defVal=new JButton(ResTrans.getString("DLG_DEFVALUE"));
			defVal.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Restores the same values the no-argument constructor sets.
					_ctrlBin.setText("");
					_ctrlPath.setText(".");
					_ctrlArgs.setText("$file$");
					_ctrlIsShell.setSelected(false);
				}
			});
			// Vertical weight on this last row lets it take any extra height, keeping the fields
			// at the top.
			root.add(defVal, new GridBagConstraints(0,line, 2,1, 100,100, 
					GridBagConstraints.EAST, GridBagConstraints.NONE, ins5, 0,0));
			return root;
		}
		//-----------------------------------------------------------------------------------------
		@Override
		protected void init() {
			super.init();
			JPanel rPanel = new JPanel(new GridBagLayout());
			rPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			// The result flag starts false; DoModal resets it again before each showing.
			_result = false;
			// Translation part
			rPanel.add(createTransPanel(), new GridBagConstraints(0,0, 1,1, 100,100, 
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
			// Attribute part
			rPanel.add(createExePanel(), new GridBagConstraints(0,1, 1,1, 100,100, 
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
			// Buttons part
			rPanel.add(createButPanel(), new GridBagConstraints(0,2, 1,1, 100,100, 
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(rPanel,BorderLayout.CENTER);
			// After packing, the dialog is widened by 50 pixels and heightened by 100, then
			// centred over its owner. An owner at (100, 100) sized 800×600 with a packed size of
			// 400×300 gives 450×400 at (275, 200).
			pack();
			Dimension tSize = getSize();
			tSize.height += 100;
			tSize.width += 50;
			setSize(tSize);
			Dimension pSize = getOwner().getSize();
			Point pLoc = getOwner().getLocation();
			setLocation(pLoc.x + pSize.width/2 - tSize.width/2, pLoc.y + pSize.height/2 - tSize.height/2);
			setTitle(ResTrans.getString("DLG_PARAMS_SHELL_TITLE"));
		}
		//-----------------------------------------------------------------------------------------
		public boolean DoModal(PluginManager parent, String current) {
			_result = false;
			// Because the dialog is modal, setVisible blocks until it closes, so _result is read
			// only after the user has finished.
			setModal(true);
			setVisible(true);
			return _result;
		}

		//-----------------------------------------------------------------------------------------
		@Override
		protected boolean verifyParameters() {
			// The binary must be non-blank after trimming and the path must name an existing
			// directory; each failure shows a message and returns false.
			if (_ctrlBin.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResTrans.msgFormat("PRV_SHELL_ERR_BIN", _ctrlBin.getText()));
				return false;
			}
			File file = new File(_ctrlPath.getText());
			if (! file.isDirectory()) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResTrans.msgFormat("PRV_SHELL_ERR_DIR", _ctrlPath.getText()));
				return false;
			}
			return true;
		}
		
	}
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------------------------
	/** Change parameters. */
	public boolean change(PluginManager launcher) {
		// The dialog is owned by the window containing the launcher's component, or by that
		// component itself when it has no window ancestor.
		Window win = SwingUtilities.getWindowAncestor(launcher.getWindow());
		if (win == null) { win = launcher.getWindow(); }
		DlgChange dlg = new DlgChange(win);
		dlg._ctrlBin.setText(_exec);
		dlg._ctrlArgs.setText(_args);
		dlg._ctrlPath.setText(_dir);
		dlg._ctrlIsShell.setSelected(_shellExec);
		// The selector is filled with plugins of type PluginTranslate, with the current key and
		// parameters preselected; if it cannot be filled, the dialog is never shown and nothing
		// changes.
		if (! dlg._ctrlTrans.refreshList(launcher, "PluginTranslate", null, _trKey, _trPars)) {
			return false;
		}
		if (dlg.DoModal(launcher, _trKey)) {
			// On confirmation every field is overwritten from the dialog; only the binary is
			// trimmed, and the arguments and directory are stored as typed.
			_trKey = dlg._ctrlTrans.getSelKey();
			_trPars = dlg._ctrlTrans.getSelParams();
			_exec = dlg._ctrlBin.getText().trim();
			_args = dlg._ctrlArgs.getText();
			_dir = dlg._ctrlPath.getText();
			_shellExec = dlg._ctrlIsShell.isSelected();
			return true;
		}
		return false;
	}
	
	/////////////////////////////////////////////
	//	IO Manager
	/////////////////////////////////////////////
	
	/** Instance of the IO manager. */
	static protected IOParameters _instance = null;
	
	/** Get IO manager. */
	static public IOParameters getIOParameters() {
		// The IO manager is created on the first request, and the same instance is returned
		// afterwards.
		if (_instance == null)
			_instance = new ParametersIOShellExec();
		return _instance;
	}
	

}
