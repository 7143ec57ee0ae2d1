/*
 * Stores the key of the process plugin to chain after an XML export, and lets the user choose that
 * plugin in a modal dialog. change() finds the window that owns the launcher's window and builds
 * the inner dialog with that owner. It then runs DoModal, which fills the process list using the
 * "Xml" filter and preselects the stored key. Only when the dialog closes through OK does change()
 * replace the key, with the selected plugin's "plugin.key" or an empty string. The inner dialog
 * reads the enclosing instance's key, so each dialog belongs to one ParamsExportXml.
 */
package com.ralrolin.cecilia.plugin.export.xml;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.PanelSelectProcess;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Parametre de la fonction d'export XML action.xml
 */
public class ParamsExportXml {

	/**
	 * Null when built with no argument, and empty after an OK with nothing selected; DoModal skips
	 * preselection in both cases.
	 */
	String _pluginKey;

	public String getPluginKey() {
		return _pluginKey;
	}

	public ParamsExportXml() {
		// The cast picks the String constructor, since a bare null would match both one-argument
		// constructors.
		this((String) null);
	}

	public ParamsExportXml(String style) {
		_pluginKey = style;
	}

	/**
	 * Copies only the key; src must not be null.
	 */
	public ParamsExportXml(ParamsExportXml src) {
		_pluginKey = src._pluginKey;
	}

	// -------------------------------------------------------------------------
	// Dialog de changement de parametres
	// -------------------------------------------------------------------------
	class DlgChangeExportXmlParameters extends JDialogCecilia {
		Plugable _plugable;
		/**
		 * Created in init; change() reads its selection once DoModal has returned.
		 */
		PanelSelectProcess _ctrlPostProcess;

		public DlgChangeExportXmlParameters(Dialog dlg) {
			super(dlg);
			init();
		}

		public DlgChangeExportXmlParameters(Frame frm) {
			super(frm);
			init();
		}

		public DlgChangeExportXmlParameters() {
			init();
		}

		// ---------------------------------------------------------------------
		// Initialisation des composants : Boutons
		// ---------------------------------------------------------------------
		@Override
		protected JComponent createButPanel() {
			JPanel fPanel = new JPanel(new GridLayout(1, 2, 5, 5));
			fPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			AbstractAction actOk = new AbstractAction(ResMsgVoc.getString("VOC_OK")) {
				public void actionPerformed(ActionEvent e) {
					// This is the only place _result becomes true; hiding the dialog releases the
					// blocking setVisible(true) in DoModal.
					_result = true;
					setVisible(false);
				}
			};
			fPanel.add(new JButton(actOk));
			// Mappe entree
			putAction("CECILIA_ENTER", actOk);

			AbstractAction actCancel = new AbstractAction(ResMsgVoc
					.getString("VOC_CANCEL")) {
				// _result stays false as DoModal set it, so change() keeps the previous key.
				public void actionPerformed(ActionEvent e) {
					// Unset OK/CANCEL
					setVisible(false);
				}
			};
			fPanel.add(new JButton(actCancel));
			// Mappe Esc
			putAction("CECILIA_CANCEL", actCancel);

			return fPanel;
		}

		// ---------------------------------------------------------------------
		// Initialisation des composants durant le lancement du constructeur
		// ---------------------------------------------------------------------
		protected void init() {
			super.init();

			// Panel
			JPanel rPanel = new JPanel(new GridBagLayout());
			rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			// The result starts false, so closing the window without a button counts as Cancel.
			_result = false;
			_ctrlPostProcess = new PanelSelectProcess(true);

			// -- Process
			rPanel.add(_ctrlPostProcess, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10,
							10, 10), 0, 0));

			// -- Controle -- OK CANCEL.
			rPanel.add(createButPanel(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
					0));

			// Layout
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(rPanel, BorderLayout.CENTER);

			setTitle(ResExportXml.getString(ResExportXml.PROCESS_SELECT));
		}

		// ---------------------------------------------------------------------
		// Do Modal Effectue le modal du dialog
		// ---------------------------------------------------------------------
		public boolean DoModal(PluginManager parent) {
			// Reset on every run so that an OK from an earlier showing of the same dialog is not
			// returned again.
			_result = false;

			_ctrlPostProcess.setPlugable(parent);
			_ctrlPostProcess.setFilter("Xml");

			// A null key and an empty key both leave the panel's default selection.
			if (_pluginKey != null && _pluginKey.length() > 0)
				_ctrlPostProcess.setSelectProcessFromKey(_pluginKey);

			// Calcule les dimensions
			pack();
			// -- CentreLaFene
			Dimension tSize = getSize();
			// The dialog is centred on its owner. For example, an owner at (100,50) sized 800x600
			// and a dialog of 300x200 give (100+400-150, 50+300-100) = (350,250).
			Dimension pSize = getOwner().getSize();
			Point pLoc = getOwner().getLocation();
			setLocation(pLoc.x + pSize.width / 2 - tSize.width / 2, pLoc.y + pSize.height / 2 - tSize.height / 2);
			// Modal process revoie this->result;
			setModal(true);
			setVisible(true);

			return _result;
		}

	}

	/**
	 * Returns true only when the dialog was confirmed with OK, and only then changes _pluginKey.
	 */
	public boolean change(PluginManager launcher) {
		// Recupere la fenetre
		Component win = SwingUtilities.getWindowAncestor(launcher.getWindow());
		// When no enclosing window is found, the launcher's own window is used as the owner
		// candidate.
		if (win == null)
			win = launcher.getWindow();

		DlgChangeExportXmlParameters dlg = null;
		// The owner's type picks the matching constructor; an owner that is neither a Dialog nor a
		// Frame gives a dialog built with no owner argument.
		if (win instanceof Dialog)
			dlg = new DlgChangeExportXmlParameters((Dialog) win);
		else if (win instanceof Frame)
			dlg = new DlgChangeExportXmlParameters((Frame) win);
		else
			dlg = new DlgChangeExportXmlParameters();
		if (dlg.DoModal(launcher)) {
			PluginModel plugin = dlg._ctrlPostProcess.getSelectProcess();
			// No selection stores an empty string, which createSession in the export plugin treats
			// as nothing to run.
			_pluginKey = plugin == null ? "" : plugin.getInfo("plugin.key");
			return true;
		}

		return false;
	}
}
