/*
 * Action plugin that asks the user for a Docbook XML file and passes it to the base class's
 * launchConvert. createSession requires an ExtendedPlugable launcher and shows DlgLaunch. When the
 * dialog's result is true, it converts the chosen file, and shows a warning dialog if
 * launchConvert returns false. DlgLaunch keeps the last-used folder in the launcher option
 * "plugable.option.path", which both seeds and is updated by its file chooser. Its
 * verifyParameters copies the typed path into _in1File, which createSession reads after the dialog
 * closes.
 */
package com.ralrolin.cecilia.plugin.export.wordxml;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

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
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Plugin permet de lancer le parseur avec des fichiers xml au format docbook
 */
public class PluginConvDocbook extends PluginAbstractWordXml {

	// ======================================================================
	// PlugableInfo
	// ======================================================================

	// ----------------------------------------------------------------------
	// Retourne une chaine d'information
	// ----------------------------------------------------------------------
	@Override
	public String getInfo(String key) {
		// Keys not handled here are passed to PluginAbstractWordXml.getInfo.
		if (key.equals("plugin.name"))
			return ResWordXml.getString("PLUG_NAME");
		if (key.equals("plugin.description"))
			return ResWordXml.getString("PLUG_DESC");
		if (key.equals("plugin.tooltip"))
			return ResWordXml.getString("PLUG_DESC");

		if (key.equals("type"))
			return "PluginAction";
		// Autres
		return super.getInfo(key);
	}

	// ----------------------------------------------------------------------
	// Retourne une icone detaillee
	// ----------------------------------------------------------------------
	@Override
	public Icon getIcon(String key) {
		// Only "plugin.default" gets this SVG; other keys use the superclass icons.
		if (key.equals("plugin.default"))
			return ResIcoAbstract.getIconRes(getClass().getResource("FolderFiles-07.svg"));

		return super.getIcon(key);
	}

	// ======================================================================
	// Utilitaires privees
	// ======================================================================

	class DlgLaunch extends JDialogCecilia {

		JTextField _ctrlIn1File;
		Plugable _launcher;
		JFileChooser _fileChooser;
		/**
		 * Set only in verifyParameters; createSession reads it after the dialog reports a true
		 * result.
		 */
		public String _in1File;

		public DlgLaunch(Plugable launcher, Window win) {
			super(win, true);
			_launcher = launcher;
			init();
		}

		// Retourne ou cree le file chooser
		protected JFileChooser getFileChooser() {
			// The chooser and its two ".xml" filters are built once, on the first call, so
			// repeated clicks do not add filters again.
			if (_fileChooser == null) {
				_fileChooser = new JFileChooser();
				FileFilter defaultFilter = new FileFilterExtention("Docbook file (*.xml)", ".xml")
						.verifyRead(true);
				_fileChooser.addChoosableFileFilter(defaultFilter);
				_fileChooser.addChoosableFileFilter(new FileFilterExtention(ResMsgCore
						.getString("FILE_TYPE_XML"), ".xml").verifyRead(true));
				// The Docbook filter is preselected over the generic XML one.
				_fileChooser.setFileFilter(defaultFilter);
			}
			// The start folder is refreshed from the launcher option on every call, falling back
			// to "." when the option is missing.
			_fileChooser.setCurrentDirectory(new File(PlugableUtility.getStrOpt(_launcher,
					"plugable.option.path", ".")));
			return _fileChooser;
		}

		@Override
		protected void init() {
			super.init();

			// Panel
			JPanel rPanel = new JPanel(new GridBagLayout());
			rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// Row counter: the label takes row 0, the text field and the "..." button row 1, and
			// the buttons row 2.
			int iLine = 0;

			rPanel.add(new JLabel(ResWordXml.getString("DLG_INFILE")),
					new GridBagConstraints(0, iLine++, 4, 1, 100, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

			// -- Nom du fichier xxx.xml
			rPanel.add(_ctrlIn1File = new JTextField(30), new GridBagConstraints(0, iLine, 3, 1,
					100, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
							10, 0, 0), 0, 0));
			JButton bPath = new JButton("...");
			rPanel.add(bPath, new GridBagConstraints(3, iLine++, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
					0));
			bPath.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser fc = getFileChooser();
					// Only an approved choice stores the file's parent folder back into the option
					// and fills the text field; Cancel leaves both unchanged.
					if (fc.showOpenDialog(_ctrlIn1File) == JFileChooser.APPROVE_OPTION) {
						File f = fc.getSelectedFile();
						_launcher
								.setOption("plugable.option.path", f.getParent());
						_ctrlIn1File.setText(f.getPath());
					}
				}
			});

			// --- Les controles
			rPanel.add(createButPanel(), new GridBagConstraints(0, iLine++, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			// Layout
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(rPanel, BorderLayout.CENTER);
			// pack() runs first so that getSize returns the real size used by the centring formula
			// below.
			pack();
			// -- CentreLaFene
			Dimension tSize = getSize();
			Dimension pSize = getOwner().getSize();
			Point pLoc = getOwner().getLocation();
			setLocation(pLoc.x + pSize.width / 2 - tSize.width / 2, pLoc.y + pSize.height / 2 - tSize.height / 2);
			setResizable(false);
			setTitle(ResWordXml.getString("PLUG_NAME"));
		}

		@Override
		protected boolean verifyParameters() {
			String title = ResWordXml.getString("PLUG_NAME");
			// The field text is copied before checking, so _in1File holds whatever was typed even
			// when the check fails.
			_in1File = _ctrlIn1File.getText();
			// The dialog's title is passed along with the text field to FileUtility.verifyPath; a
			// false result rejects the path.
			if (!FileUtility.verifyPath(_in1File, false, _ctrlIn1File, title)) {
				return false;
			}

			return true;
		}
	}

	// Appelle le plugin
	@Override
	public void createSession(Plugable launcher, Object parameters) {
		// launchConvert takes an ExtendedPlugable, so other launchers are logged and ignored.
		if (!(launcher instanceof ExtendedPlugable)) {
			Logger.getLogger(getClass().getPackage().getName()).warning(
					"Launcher plugable is not extended Launcher");
			return;
		}
		ExtendedPlugable elauncher = (ExtendedPlugable) launcher;

		// Selection du document avec le dialog
		DlgLaunch dlg = new DlgLaunch(launcher, launcher.getWindow());
		// createSession reads the result right after setVisible(true), which works only because
		// the dialog blocks until it closes.
		dlg.setVisible(true);
		// A false result means the user left without confirming, so nothing is converted.
		if (dlg.getResult() == false)
			return;

		// -- Parse le fichier xml saisi et verifie dans le dialog
		if (!launchConvert(elauncher, new File(dlg._in1File), false)) {
			JOptionPane.showMessageDialog(JOptionCecilia
					.getTopContainerOf(launcher.getWindow()), ResWordXml
					.getString("DLG_ERR_PAGE_FORMAT"), ResWordXml
					.getString("DLG_WARNING"), JOptionPane.WARNING_MESSAGE);
			return;
		}
	}

}
