package com.ralrolin.cecilia.dbobj.mbsa.operator.gui;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelect;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderPanelSelectFilter;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Dialogue de selection identifieur d'operateur.  On applique un filtrage
 * pour n'afficher que ceux concernes par le nom en cours de saisie.
 *
 */
public class OperatorDlgChooser extends JDialogCecilia {

	// Application
	CAppl _application;

	// Nom utilise par le filtre.
	String _filterName;

	// Les controles affiches.
	DBFolderPanelSelect _ctrlSelect;

	/**
	 * Constructeur.
	 * @param owner
	 * @param appl
	 */
	public OperatorDlgChooser(Window owner, CAppl appl) {
		super(owner, ResMsgOcas.getString("TITLE_ALTA_OPERATOR_CHOICE"));

		_application = appl;

		make(owner);
	}

	/**
	 * on fixe le nom utilise par le filtre.
	 * @param name
	 */
	public void setFilterName(String name) {
		// The tree cache is reset only when the name really changes, so reopening the dialog for
		// the same operator keeps the tree already built.
		if (_filterName != null && _filterName.equals(name)) return;
		_filterName = name;
		_ctrlSelect.resetCache();
	}


	/**
	 * On cree un filtre particulier pour la selection pour limiter les
	 * operateurs affiches par leur nom.
	 */
	class DBFolderPanelSelectFilterOperator extends DBFolderPanelSelectFilter {
		public DBFolderPanelSelectFilterOperator() {
			super(_application, DBFolder.Family.OPERATOR);
		}

		/**
		 * On prend le dossier si c'est un modele de dossier de meme nom.
		 */
		@Override
		protected boolean selectThisFolder(DBFolder dbFolder) {
			// Verifier que le nom est correct.
			if (dbFolder.isModel()) {
				// Model folders pass only when their name equals the filter; _filterName is
				// non-null here because selectFolder returns early for null or empty names.
				return _filterName.equals(dbFolder.getName());
			}

			// Prendre tout ce qui est version.
			return dbFolder.isVersion();
		}

		/**
		 * On affiche tout si aucun nom n'est fixe, sinon c'est l'appel par defaut.
		 */
		@Override
		public boolean selectFolder(DBFolder dbFolder) {
			// With no name set the filter shows every folder.
			if (_filterName == null || _filterName.isEmpty()) return true;
			return super.selectFolder(dbFolder);
		}
	};

	/**
	 * Construction du contenu de la boite de dialogue.
	 */
	private void make(Window owner) {
		// On affiche l'arbre de selection.
		_ctrlSelect = new DBFolderPanelSelectFilterOperator();
		_ctrlSelect.getCtrlTree().addMouseListener(
				new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// A left double-click on a version closes the dialog as if validated;
						// double-clicking a model only expands the tree.
						if (e.getClickCount() != 2) return;
						if (!SwingUtilities.isLeftMouseButton(e)) return;

						DBFolder dbFolder = _ctrlSelect.getSelectFolder(false);

						if (dbFolder == null) return;
						if (!dbFolder.isVersion()) return;

						validDialog();
					}
				});
		_ctrlSelect.getCtrlTree().setVisibleRowCount(15);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_ctrlSelect, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);

		// Configuration et affichage de la boite de dialogue.
		init();
		pack();
		Dimension size = getSize();
		// The dialog is at least 250 pixels wide even when pack() computes less.
		size.width = Math.max(size.width, 250);
		setSize(size);

		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
		// The dialog is modal, so setVisible(true) in the panel blocks until it closes and the
		// result can be read right after.
		setModal(true);
	}

	@Override
	public void dispose() {
		_ctrlSelect.dispose();
		super.dispose();
	}

	@Override
	protected boolean verifyParameters() {
		// Validation needs some folder selected; the panel checks the version, family and name
		// itself.
		return getSelectFolder() != null;
	}

	/**
	 * Fixer l'objet qui est selectionne.
	 */
	public void setSelectFolder(DBFolder dbFolder) {
		_ctrlSelect.setSelectFolder(dbFolder);
	}

	/**
	 * Retourner le dossier qui a ete selectionne par l'utilisateur dans
	 * cette boite de dialogue.
	 */
	public DBFolder getSelectFolder() {
		return _ctrlSelect.getSelectFolder(true);
	}
}
