/*
 * Holds the shared workflow of commands that import one or more files as new trees under a
 * destination folder. prepareDo checks demo limits, loads the destination's children and lets the
 * base command set _importFiles. It then runs prepareConflict, which names each file, rejects
 * names that repeat within the selection and asks the user how to treat names that already exist
 * in the destination. A subclass imports from _filesAll and then calls finishDo, which refreshes
 * the tree, selects the new versions and shows the errors collected in _errors in a non-modal
 * dialog on the event thread.
 */
package com.ralrolin.cecilia.io.trees;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.GeneralDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.LeftDotTableCellRenderer;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflictChoice;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflictsChoiceDlg;
import com.ralrolin.cecilia.io.AbstractCmdImport;
import com.ralrolin.cecilia.io.GeneralIOPreferencies;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Utilitaire pour l'import des dossers arrive au conflict.
 */
public abstract class CmdImportTreeAbstract extends AbstractCmdImport {

	/** LOG */
	private static Logger _LOG = Logger.getLogger(CmdImportTreeAbstract.class.getPackage().getName());

	/**
	 * Tree that receives the selection of imported versions; _dstFolder is the folder they are
	 * created in.
	 */
	protected DBFolderTreeEditable _ctrlTree;
	protected DBFolder _dstFolder;

	/**
	 * @param appl
	 *            l'application principale
	 * @param dbFolder
	 *            le dossier de destination de l'importation.
	 */
	public CmdImportTreeAbstract(CeciliaAppl appl, DBFolderTreeEditable owner, DBFolder dbFolder) {
		super(appl, appl.getTopWindow());
		_dstFolder = dbFolder;
		_ctrlTree = owner;
	}

	/** Liste des erreurs d'importations */
	protected ArrayList<GeneralError<File>> _errors = new ArrayList<GeneralError<File>>();

	/** contien les fichier à import */
	ArrayList<FileInfos> _filesAll;

	/**
	 * True once any error has been recorded, which also makes prepareConflict stop the import.
	 */
	public boolean withWarnning() {
		return !_errors.isEmpty();
	}

	/**
	 * Ajout d'un erreur par plusieur.
	 * 
	 * @param folder
	 *            dossier d'erreur
	 * @param msg
	 *            contenu de l'erreur
	 */
	protected void addError(File folder, String msg) {
		_errors.add(new GeneralError<File>(folder, msg));
	}

	/**
	 * Ajout d'un erreur unique.
	 * 
	 * @param folder
	 *            dossier d'erreur
	 * @param msg
	 *            contenu de l'erreur
	 * @param type
	 *            du message
	 */
	protected void addError(File folder, MsgType type, String msg) {
		_errors.add(new GeneralError<File>(folder, msg, type));
	}

	/**
	 * @return la liste des errors
	 */
	public List<GeneralError<File>> getErrors() {
		return _errors;
	}

	/**
	 * Permet l'affichage des erreurs d'import si besoin.
	 */
	protected void displayErrors(final List<GeneralError<File>> errors) {
		// Deferred to the event dispatch thread so the dialog is built there whatever thread asks
		// for it.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				doDisplayErrors(errors);
			}
		});
	}

	/**
	 * Permet l'affichage des erreurs d'import si besoin.
	 */
	@SuppressWarnings("serial")
	protected void doDisplayErrors(List<GeneralError<File>> errors) {
		// The source column shows each File by its name, with the absolute path as tooltip.
		GeneralDlgDisplayError<File> dlg = new GeneralDlgDisplayError<File>(getAppl().getTopWindow()) {
			@Override
			protected Class<?> getSourceClass() {
				return File.class;
			}

			@Override
			protected String getSourceName() {
				return ResMsgVoc.getString("VOC_FILE"); //$NON-NLS-1$
			}

			@Override
			protected TableCellRenderer getSourceRenderer() {
				return new DefaultTableCellRenderer() {
					@Override
					public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
							boolean hasFocus, int row, int column) {
						super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
						if (value instanceof File) {
							File file = (File) value;
							setText(file.getName());
							setToolTipText(file.getAbsolutePath());
						}
						return this;
					}
				};
			}
		};
		dlg.setTitle(getTitle());
		dlg.setErrors(errors);
		dlg.setModal(false);
		dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getSource()));
		dlg.setVisible(true);
	}

	@Override
	protected boolean withFiles() {
		return true;
	}

	/**
	 * @param importFile
	 *            fichier dag a importer.
	 * @return le nom du dossier a creer.
	 */
	protected String getImportName(File importFile) {
		// Drops the last four characters, taken as an extension, when the name is longer than
		// four: "pump.xml" gives "pump" while "abcd" stays whole, and the result then goes through
		// DBFactory.convertName.
		String name = importFile.getName();
		int defLen = name.length();
		if (defLen > 4)
			name = name.substring(0, defLen - 4);
		return DBFactory.convertName(name);
	}

	@Override
	protected boolean prepareDo() {
		// One tree is checked first; the real file count is checked after super.prepareDo, and
		// only when it is above one, since one was already checked.
		if (!verifyLimitNbrTree(1))
			return false;
		if (_dstFolder == null)
			return false;
		// Children are loaded when not yet known so that findChild in prepareConflict sees the
		// existing names.
		if (_dstFolder.getChildren() == null)
			getAppl().getDAOFactory().createFolderDAO().findChildren(_dstFolder);
		if (!super.prepareDo())
			return false;
		if (_importFiles == null)
			return false;
		if ((_importFiles.length > 1) && (!verifyLimitNbrTree(_importFiles.length)))
			return false;
		return prepareConflict();
	}

	/**
	 * Refreshes and selects only when at least one version was imported; warnings are shown in
	 * either case.
	 */
	protected void finishDo(List<DBFolder> dbVersions) {
		if (dbVersions.size() > 0) {
			_dstFolder.setMustBeUpdated(true);
			getAppl().refreshDAOFolder(true);
			SwingUtilities.invokeLater(new DBFolderSelectUtility(_ctrlTree, dbVersions));
		}
		if (withWarnning()) {
			displayErrors(getErrors());
		}
	}

	/**
	 * Pairs an import file with its target name and the conflict choice that applies to it.
	 */
	protected class FileInfos extends DBConflictChoice<File> {

		private String _name;

		protected FileInfos(File file) {
			super(file);
			_name = getImportName(file);
		}

		public String getName() {
			return _name;
		}

	}

	/**
	 * Gere le conflit de noms generer si besoin et ajout les erreurs pour
	 * chaque fichier non valid.
	 * 
	 * @return true si l'import peut se faire. false si l'utilisateur a stopé.
	 */
	protected boolean prepareConflict() {
		// Policy for names that already exist in the destination; it is NOTIMPORT unless the IO
		// preferences supply another one.
		DBConflict dagConflict = DBConflict.NOTIMPORT;
		PluginWithOptions opts = getAppl().getPreferencies().getOptions(GeneralIOPreferencies.PREF_KEY);
		if ((opts != null) && (opts instanceof GeneralIOPreferencies)) {
			GeneralIOPreferencies gpref = (GeneralIOPreferencies) opts;
			dagConflict = gpref.getImportDagConflict();
		}
		_filesAll = new ArrayList<FileInfos>(_importFiles.length);
		ArrayList<FileInfos> filesWithConflict = new ArrayList<FileInfos>(_importFiles.length);
		HashSet<String> previousNames = new HashSet<String>();
		for (File file : _importFiles) {
			FileInfos fInfos = new FileInfos(file);
			_filesAll.add(fInfos);
			// Names are compared ignoring case: "Pump.dag" and "pump.ara" both reduce to "pump",
			// so the second file gets an error and no conflict choice.
			if (previousNames.contains(fInfos.getName().toLowerCase())) {
				addError(file, ResMsgCore.msgFormat("MSG_ERR_DAOTOOL_FOL_CHILDREN", _dstFolder.getRefPath(),
						fInfos.getName()));
			} else {
				// Only non-duplicates are checked against existing children, and each of them gets
				// the default policy whether or not it conflicts.
				if (_dstFolder.findChild(fInfos.getName()) != null)
					filesWithConflict.add(fInfos);
				fInfos.setConflict(dagConflict);
			}
			previousNames.add(fInfos.getName().toLowerCase());
		}
		// Any recorded error, including one from an earlier step, stops the import after the list
		// is shown.
		if (withWarnning()) { // il reste des erreurs
			displayErrors(getErrors());
			return false;
		}
		if (!filesWithConflict.isEmpty()) {
			@SuppressWarnings("serial")
			DBConflictsChoiceDlg<File> dlg = new DBConflictsChoiceDlg<File>(_ctrlTree, filesWithConflict) {
				@Override
				protected String getNameOfItem() {
					return ResMsgVoc.getString("VOC_FILE");
				}

				@Override
				protected TableCellRenderer getRendererOfItem() {
					return new LeftDotTableCellRenderer();
				}
			};
			dlg.setVisible(true);
			// A false result from the dialog means the user cancelled the import.
			if (!dlg.getResult())
				return false;
		}
		return true;
	}

	/**
	 * Only the demo version is limited. There the DAO factory is cast to DemoLimitedFactory, which
	 * refuses nbr more trees by throwing; the refusal is logged and reported to the user, and
	 * false is returned.
	 */
	protected boolean verifyLimitNbrTree(int nbr) {
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
			DemoLimits appendLimits = new DemoLimits(DemoLimits.Limit.COUNT_PROJECT_TREE, nbr);
			try {
				((DemoLimitedFactory) getAppl().getDAOFactory()).verifyAppendLimits(appendLimits);
			} catch (DemoLimitedException e) {
				_LOG.info("DemoLimited " + e.toString());
				String title = ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_IMPORT"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
						ResMsgCore.getString("DEMO_ERROR_IMPORT"),
				title, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

}
