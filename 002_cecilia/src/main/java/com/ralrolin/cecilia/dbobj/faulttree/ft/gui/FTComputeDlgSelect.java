/*
 * Modal dialog that lets the user pick a root variable and a configuration. display() loads copies
 * of the candidate lists into two JLists, hides each panel when there is nothing to choose and
 * preselects the current value. It then blocks on the modal dialog and, only when the inherited
 * _result flag is true, copies the selections into _currentRoot and _currentConfig.
 * verifyParameters is the acceptance rule: each non-empty list needs a selection, and the chosen
 * configuration must have passed its last verification. Double-clicking an entry calls validDialog
 * directly.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Fenêtre de sélection d'une configuration.
 *
 */
public class FTComputeDlgSelect extends JDialogCecilia {

	// ---------------------------------------------------------------
	// CONSTRUCTIONS ET INITIALISATIONS
	// ---------------------------------------------------------------

	/**
	 * Constructeur.
	 */
	public FTComputeDlgSelect(Window owner) {
		super(owner);
		// All components are built once here; display() only refills and shows or hides them.
		make(owner);
	}

	/**
	 * Fabrique le panneau principal.
	 */
	protected void make(Window owner) {
		// init() comes from the base dialog and runs before any component is created.
		init();

		_panelRoot = new JPanel(new BorderLayout());

		JLabel lbl = new JLabel(ResMsgArbor.getString("CFG_DLG_SELECT_ROOT"));
		lbl.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		_panelRoot.add(lbl, BorderLayout.NORTH);

		_ctrlSelectRoot = new JList();
		_ctrlSelectRoot.setEnabled(true);
		_ctrlSelectRoot.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double click calls validDialog; single clicks and other
				// buttons just change the selection.
				if (e.getClickCount() < 2) {
					return;
				}
				if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				validDialog();
			}
		});
		// Five rows are visible, and longer lists scroll inside the JScrollPane.
		_ctrlSelectRoot.setVisibleRowCount(5);
		_panelRoot.add(new JScrollPane(_ctrlSelectRoot), BorderLayout.CENTER);

		_panelConfig = new JPanel(new BorderLayout());

		JLabel lbl1 = new JLabel(ResMsgArbor.getString("CFG_DLG_SELECT_CONFIG"));
		lbl1.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		_panelConfig.add(lbl1, BorderLayout.NORTH);

		_ctrlSelectConfig = new JList();
		_ctrlSelectConfig.setEnabled(true);
		_ctrlSelectConfig.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() < 2) {
					return;
				}

				if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				// Double clicks on configurations behave the same as on roots.
				validDialog();
			}
		});
		_ctrlSelectConfig.setVisibleRowCount(5);
		_panelConfig.add(new JScrollPane(_ctrlSelectConfig), BorderLayout.CENTER);

		getContentPane().setLayout(new GridBagLayout());
		// GridBag rows 0, 1 and 2 hold the root panel, the configuration panel and the button bar,
		// each filled horizontally.
		getContentPane().add(_panelRoot, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
		getContentPane().add(_panelConfig, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));

		getContentPane().add(createButPanel(true),
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		setTitle(ResMsgArbor.getString("TITLE_SELECT_CONFIG"));
		// Because the dialog is modal, setVisible(true) in display blocks until the dialog closes.
		setModal(true);
		// This first pack sizes the dialog with both panels visible; display packs again after
		// hiding panels.
		packBeforeDisplay();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
	}

	/**
	 * Redimensionne la fenêtre avant de l'afficher.
	 */
	private void packBeforeDisplay() {
		// The dialog is made resizable just long enough to pack, then grows by 20 pixels in height
		// and is locked. For example, a packed size of 300x200 becomes 300x220.
		setResizable(true);
		pack();
		Dimension size = getSize();
		size.height += 20;
		setSize(size);
		setResizable(false);
	}

	// ---------------------------------------------------------------
	// CONTROLE DE SAISIE
	// ---------------------------------------------------------------

	/**
	 * Vérifie l'ensemble des données saisies par l'utilisateur.
	 * 
	 * @return Résultat du test.
	 */
	protected boolean verifyParameters() {
		// Si il y a des roots et qu'aucune n'est sélectionnée
		if (_listRoots.size() > 0) {
			// _listRoots is empty when the root panel is hidden, so no selection is needed in that
			// case.
			if (_ctrlSelectRoot.getSelectedValue() == null) {
				return false;
			}
		}
		if (_listConfigs.size() > 0) {
			FTConfig ftConfig = (FTConfig) _ctrlSelectConfig.getSelectedValue();
			if (ftConfig == null) {
				return false;
			}

			// A configuration that failed its last verification is refused even if selected; the
			// renderer greys it out, but that does not stop it being selected.
			if (!ftConfig.getLastVerifyRight()) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------
	// DATA
	// ---------------------------------------------------------------

	/**
	 * Panneau des roots
	 */
	JPanel _panelRoot;

	/**
	 * Le top courant retourné
	 */
	FTVariableAbstract _currentRoot;

	/**
	 * Liste de tous les roots candidats.
	 */
	List<FTVariableAbstract> _listRoots;

	/**
	 * Contrôle de sélection du root
	 */
	JList _ctrlSelectRoot;

	/**
	 * Panneau des configurations
	 */
	JPanel _panelConfig;

	/**
	 * Le config courant retourné
	 */
	FTConfig _currentConfig;

	/**
	 * Liste de toutes les configurations candidates.
	 */
	List<FTConfig> _listConfigs;

	/**
	 * Contrôle de sélection de la configuration
	 */
	JList _ctrlSelectConfig;

	// ---------------------------------------------------------------
	// GETTERS/SETTER
	// ---------------------------------------------------------------

	/**
	 * Renvoie le root choisi par l'utilisateur.
	 * @refProperty
	 * @return Root choisi par l'utilisateur.
	 */
	public FTVariableAbstract getRoot() {
		// After a successful display this is the selected root; otherwise it is the curRoot passed
		// to display.
		return _currentRoot;
	}

	/**
	 * Renvoie la configuration choisie par l'utilisateur.
	 * @refProperty
	 * @return Configuration choisie par l'utilisateur.
	 */
	public FTConfig getConfig() {
		// After a successful display this is the selected configuration; otherwise it is the
		// curConfig passed to display.
		return _currentConfig;
	}

	/**
	 * Affiche la fenêtre de sélection.
	 * 
	 * @param roots Roots candidats.
	 * @param curRoot Root courant.
	 * @param configs Configurations candidates.
	 * @param curConfig Configuration courante.
	 * @return True si l'opération s'est réalisée avec succés, sinon False.
	 */
	public boolean display(List<FTVariableAbstract> roots, FTVariableAbstract curRoot, List<FTConfig> configs, FTConfig curConfig) {
		// The result is reset on each call, so a dialog closed without validation returns false.
		_result = false;

		// Roots are offered only when there are at least two; with null, zero or one root the
		// panel is hidden and curRoot is kept as is.
		if ((roots != null) && (roots.size() > 1)) {
			_panelRoot.setVisible(true);

			_currentRoot = curRoot;
			// The model reads this copy, so later changes to the caller's list do not reach the
			// dialog.
			_listRoots = new ArrayList<FTVariableAbstract>(roots);

			_ctrlSelectRoot.setModel(new AbstractListModel() {
				public int getSize() {
					return _listRoots.size();
				}
				public Object getElementAt(int i) {
					return _listRoots.get(i);
				}
			});

			// On choisit le curRoot comme valeur à choisir
			int idx = -1;
			// The current root is found with equals(), and the first match wins.
			for (int i = 0; (i < roots.size()) && (idx == -1); i++) {
				if (roots.get(i).equals(_currentRoot))
					idx = i;
			}
			if ((idx == -1) && (roots.size() == 1)) {
				idx = 0;
			}
			// With no match, nothing is selected, and verifyParameters rejects the dialog until
			// the user picks a root.
			if (idx != -1)
				_ctrlSelectRoot.setSelectedIndex(idx);
		} else { // une seule racine
			_panelRoot.setVisible(false);

			_currentRoot = curRoot;
			_listRoots = new ArrayList<FTVariableAbstract>();
		}

		// The configuration panel is hidden when configs is null, empty, or holds one
		// configuration that passed verification. A single configuration that failed still shows
		// the panel, so the user sees it greyed out with its tooltip.
		if ((configs == null)
				|| ((configs.size() == 0) || ((configs.size() == 1) && (configs.get(0).getLastVerifyRight())))) {
			_panelConfig.setVisible(false);

			_currentConfig = curConfig;
			// An empty _listConfigs makes verifyParameters and the post-dialog copy skip the
			// configuration list.
			_listConfigs = new ArrayList<FTConfig>();
		} else {
			_panelConfig.setVisible(true);

			_currentConfig = curConfig;
			_listConfigs = new ArrayList<FTConfig>(configs);
			_ctrlSelectConfig.setModel(new AbstractListModel() {
				public int getSize() {
					return _listConfigs.size();
				}

				public Object getElementAt(int i) {
					return _listConfigs.get(i);
				}
			});
			// Cells show the configuration's name; entries that failed their last verification are
			// drawn disabled with an explanatory tooltip.
			_ctrlSelectConfig.setCellRenderer(new DefaultListCellRenderer() {

				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (value instanceof FTConfig) {
						FTConfig ftConfig = (FTConfig) value;
						setText(ftConfig.getName());
						if (!ftConfig.getLastVerifyRight()) {
							setEnabled(false);
							setToolTipText(ResMsgArbor.getString("_MSG_CONFIG_WITH_INTEGRATE"));
						} else {
							setEnabled(true);
							setToolTipText(null);
						}
					}
					return this;
				}

			});

			// On choisit le curConfig comme valeur à choisir
			int idx = -1;
			// Unlike the root search, configurations are matched by identity (==), not equals().
			for (int i = 0; (i < configs.size()) && (idx == -1); i++) {
				if (configs.get(i) == _currentConfig)
					idx = i;
			}
			// In this branch a single configuration is one that failed verification, so it gets
			// preselected but verifyParameters still refuses it.
			if ((idx == -1) && (configs.size() == 1)) {
				idx = 0;
			}
			if (idx != -1)
				_ctrlSelectConfig.setSelectedIndex(idx);
		}

		// The dialog is packed again because panel visibility may have changed above.
		packBeforeDisplay();

		setVisible(true);

		// Selections are copied only from lists that were actually offered, so hidden lists keep
		// the values passed in.
		if (_result) {
			if (_listRoots.size() > 0)
				_currentRoot = (FTVariableAbstract) _ctrlSelectRoot.getSelectedValue();
			if (_listConfigs.size() > 0)
				_currentConfig = (FTConfig) _ctrlSelectConfig.getSelectedValue();
		}

		return _result;
	}
}
