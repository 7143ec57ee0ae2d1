package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.DelegateAction;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsUtility;
import com.ralrolin.cecilia.dbobj.general.update.UpdateUtility;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.DBWrapThreadSave;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapCmdSaveAs;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlg;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Fenetre interne d'edition d'un objet metier (DBWrap) de la base. </BR>
 * Elle porte l'etat modifie / lecture seule, la sauvegarde, le "enregistrer sous", le bouton des
 * logs et le bouton de mise a jour des dependances.
 */
public abstract class DBInternalFrame extends CInternalFrame {

	/** Logger */
	private static Logger _LOG = Logger.getLogger(DBInternalFrame.class.getPackage().getName());

	/** Le folder edite, fixe a la construction (le wrap peut changer de folder : voir getDBFolder). */
	private DBFolder _dbFolder;

	/** Modification propre a la fenetre */
	private boolean _bModified = false;

	/** Lecture seule (setEditable(false)) */
	private boolean _bReadOnly = false;

	/** Bouton de sauvegarde */
	protected JButton _ctrlSave;

	/** Gestion du bouton des logs, cree a la premiere demande */
	protected DBLogsUtility _logsUtility;

	/** Gestion du bouton de mise a jour, cree a la premiere demande */
	protected UpdateUtility _updateUtility;

	/** @return l'objet metier edite. */
	public abstract DBWrap getDBWrap();

	/** @return l'application. */
	protected abstract CeciliaAppl getApplication();

	/** @return le libelle du type d'objet (message de confirmation). */
	protected abstract String getDBLabel();

	/** @return la description saisie dans la fenetre. */
	protected abstract String getDescription();

	/**
	 * createIconLabel runs before _dbFolder is set, because super must come first; dbFolder must
	 * not be null.
	 */
	public DBInternalFrame(DBFolder dbFolder) {
		super(DBFolderResources.getFrameIcon(dbFolder), createIconLabel(dbFolder), dbFolder.getRefPath());
		_dbFolder = dbFolder;
		init();
	}

	/**
	 * This constructor leaves _dbFolder null, so getDBFolder depends on the wrap having a folder.
	 */
	public DBInternalFrame(ImageIcon icon, String iconLabel, String title) {
		super(icon, iconLabel, title);
		init();
	}

	/** Le libelle du bouton de la barre des fenetres : "modele;version". */
	private static String createIconLabel(DBFolder dbFolder) {
		// A top-level folder gives its own name only. Version "2" of model "Pump" gives "Pump;2".
		if (dbFolder.getParent() == null)
			return dbFolder.getName();
		return new StringBuilder().append(dbFolder.getParent().getName()).append(";").append(dbFolder.getName()).toString();
	}

	/**
	 * The save button exists from construction, so setEditable can be called before
	 * createSaveAndClosePanel.
	 */
	private void init() {
		_ctrlSave = new JButton(ResMsgVoc.getString("VOC_SAVE"));
		_ctrlSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A save is attempted only when verifyData accepts; save itself also refuses in
				// read-only mode.
				if (verifyData())
					save();
			}
		});
	}

	/**
	 * Le folder de l'objet edite ; apres un "enregistrer sous" c'est le folder du wrap qui compte.
	 */
	@Override
	public DBFolder getDBFolder() {
		DBWrap wrap = getDBWrap();
		// With no wrap, or a wrap without a folder yet, the folder given at construction is used.
		if (wrap != null && wrap.getDBFolder() != null)
			return wrap.getDBFolder();
		return _dbFolder;
	}

	/** @return le chemin de l'objet edite (titre de l'aide contextuelle). */
	protected String getDBInfo() {
		return getDBFolder().getRefPath();
	}

	/** @return la fenetre principale de l'objet (elle-meme par defaut). */
	public JInternalFrame getMasterFrame() {
		return this;
	}

	// ---------------------------------------------------------------------------------------------
	// Etats
	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean isModified() {
		// The window counts as modified when its own flag is set or when the logs are modified;
		// setModified sets both.
		if (_bModified)
			return true;
		return _logsUtility != null && _logsUtility.isModified();
	}

	public void setModified(boolean value) {
		_bModified = value;
		if (_logsUtility != null)
			_logsUtility.setModified(value);
	}

	/** @return vrai si la fenetre a ete ouverte en lecture seule. */
	public boolean isReadOnly() {
		return _bReadOnly;
	}

	/** Ouvre la fenetre en edition ou en lecture seule (le bouton de sauvegarde suit). */
	public void setEditable(boolean editable) {
		_bReadOnly = !editable;
		// The button is enabled only when the window is opened for editing and isEditable() also
		// agrees.
		_ctrlSave.setEnabled(editable && isEditable());
	}

	/** Verification des donnees avant la sauvegarde. */
	public boolean verifyData() {
		return true;
	}

	// ---------------------------------------------------------------------------------------------
	// Sauvegarde
	// ---------------------------------------------------------------------------------------------

	/** Sauvegarde l'objet (rien en lecture seule). */
	@Override
	public boolean save() {
		// Read-only returns false without saving, so "verifyData() && save()" reports a failed
		// save.
		if (isReadOnly())
			return false;
		return doSave();
	}

	/** Sauvegarde standard de l'objet avec la description de la fenetre. */
	protected boolean doSave() {
		// The thread reports the modified state through setModif, which goes to setModified so
		// that the logs flag follows.
		DBWrapThreadSave thSave = new DBWrapThreadSave(getDBWrap(), getDescription(), getApplication(), _ctrlSave) {
			@Override
			protected void setModif(boolean value) {
				DBInternalFrame.this.setModified(value);
			}
		};
		return doSave(thSave);
	}

	/** Lance le thread de sauvegarde et rafraichit les logs et l'arbre des folders. */
	protected boolean doSave(DBWrapThreadSave thSave) {
		// The private INIT log ("not initialised") put at creation goes with the first save from
		// an editor; it is put back if the save fails.
		DBLogs dbLogs = getDBWrap().getLogs();
		// Only the private INIT logs are taken out; they are kept in this list so they can be put
		// back.
		List<DBLogs.Log> initLogs = dbLogs.getLogs(DBLogs.DBLevel.INIT);
		initLogs.removeIf(log -> !log.isPrivate());
		for (DBLogs.Log log : initLogs)
			dbLogs.removeLog(log);
		// getResult is read only after realiseDo has run.
		thSave.realiseDo();
		boolean result = thSave.getResult();
		if (result) {
			getLogs().refreshButton();
			getApplication().refreshDAOFolder(true);
		} else {
			// On failure, the removed INIT logs are put back, so the wrap keeps the logs it had
			// before the attempt.
			for (DBLogs.Log log : initLogs)
				dbLogs.addLog(log);
			_LOG.info("Echec de la sauvegarde : " + getDBFolder().getRefPath());
		}
		return result;
	}

	/** @return le dialogue de "enregistrer sous". */
	protected DBWrapSaveAsDlg saveAsPrepareDialog() {
		return new DBWrapSaveAsDlg(JOptionCecilia.getWindowOf(this), getApplication(), getDBFolder().getFamily(), true);
	}

	/**
	 * @return les folders a creer : la nouvelle version seule, ou le nouveau modele et sa version.
	 */
	protected DBFolder[] saveAsPrepareFolders(DBWrapSaveAsDlg dlg) {
		// A new version goes in the selected folder. Otherwise a new model is created under it,
		// named by the user, holding a version with the current folder's name, family and flag.
		if (dlg.isVersionCreation())
			return new DBFolder[] { dlg.getSelectFolder() };
		return DBFactory.createModel(dlg.getSelectFolder(), getApplication().getDBUser(), dlg.getNewName(),
				getDBFolder().getName(), getDBFolder().getFamily(), getDBFolder().getFamilyFlag(), (short) 0);
	}

	/** Enregistre l'objet dans un nouveau modele ou une nouvelle version. */
	@Override
	protected void saveAs() {
		if (!verifyData())
			return;
		DBWrapSaveAsDlg dlg = saveAsPrepareDialog();
		dlg.setTitle(ResMsgVoc.getString("VOC_SAVE_AS") + " - " + getDBLabel());
		// The defaults propose the current model, so the edited folder must have a parent here.
		dlg.setNewName(getDBFolder().getParent().getName());
		dlg.setSelectFolder(getDBFolder().getParent());
		dlg.make(JOptionCecilia.getWindowOf(this));
		dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
		dlg.setVisible(true);
		// Cancel closes the dialog without saving anything.
		if (!dlg.getResult()) {
			dlg.dispose();
			return;
		}
		// The folders are prepared before dispose, because they are read from the dialog's fields.
		DBFolder[] folders = saveAsPrepareFolders(dlg);
		dlg.dispose();
		// A null result means nothing was created, so the save-as stops without a message.
		if (folders == null)
			return;
		new DBWrapCmdSaveAs(getApplication(), this, folders, getDBFolder()).realiseDo();
	}

	/**
	 * Demande a l'utilisateur s'il faut sauvegarder avant de fermer.
	 * @return <code>false</code> si la fermeture est annulee
	 */
	protected boolean verifyClose() {
		// No question is asked for a read-only, non-editable or unmodified window; the close goes
		// ahead.
		if (isReadOnly() || !isEditable() || !isModified())
			return true;
		Object[] options = { ResMsgVoc.getString("VOC_YES"), ResMsgVoc.getString("VOC_NO"), ResMsgVoc.getString("VOC_CANCEL") };
		int answer = JOptionPane.showOptionDialog(JOptionCecilia.getTopContainerOf(this),
				getDBLabel() + " '" + getDBFolder().getRefPath() + "' : " + ResMsgVoc.getString("VOC_SAVE") + " ?",
				getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		switch (answer) {
		case JOptionPane.YES_OPTION:
			// Yes: the window closes only when the check and the save both succeed, so a failed
			// save keeps it open.
			return verifyData() && save();
		case JOptionPane.NO_OPTION:
			// No: the changes are dropped, so later checks do not ask again.
			setModified(false);
			return true;
		// Cancel, or closing the question box, cancels the close.
		default:
			return false;
		}
	}

	/** Les boutons "Enregistrer" et "Fermer". */
	protected Component createSaveAndClosePanel() {
		// createClosePanel builds _ctrlClose, which is used below.
		createClosePanel();
		// The button is set again from the current state, in case setEditable was never called.
		_ctrlSave.setEnabled(!isReadOnly() && isEditable());
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.setOpaque(false);
		panel.add(_ctrlSave);
		panel.add(_ctrlClose);
		if (withUpdateEdit())
			panel.add(getUpdateUtility().getButUpdate());
		return panel;
	}

	// ---------------------------------------------------------------------------------------------
	// Logs et mise a jour
	// ---------------------------------------------------------------------------------------------

	/** @return le gestionnaire du bouton des logs de l'objet. */
	public DBLogsUtility getLogs() {
		// Created on first use; the anonymous class reads the wrap, factory and preferences at
		// call time.
		if (_logsUtility == null) {
			_logsUtility = new DBLogsUtility() {
				@Override
				protected DBWrap getWrap() {
					return getDBWrap();
				}

				@Override
				protected CECFactory getCECFactory() {
					return getApplication().getDAOFactory();
				}

				@Override
				protected Preferencies getPreferencies() {
					return getApplication().getPreferencies();
				}
			};
		}
		return _logsUtility;
	}

	/** Mise a jour des logs prives de l'objet (liens...) avant le rafraichissement des logs. */
	protected void updatePrivateLogs() {
	}

	/**
	 * Rafraichit les logs apres une mise a jour et signale a l'utilisateur les nouveaux logs
	 * d'avertissement ou d'erreur (niveau monte ou nombre de logs augmente).
	 */
	protected void updateLogs(Collection<DBRelation> relations, DBLogs.DBLevel oldLevel, int oldNbr) {
		updatePrivateLogs();
		getLogs().refreshRelations(relations);
		DBLogs.DBLevel newLevel = getLogs().getMaxLevel();
		// New logs count when the maximum level rises or the count grows, e.g. from WARNING with 2
		// logs to WARNING with 3. The message is shown only when the new level is at least
		// WARNING.
		boolean added = newLevel.compareTo(oldLevel) > 0 || getLogs().getNbrLogs() > oldNbr;
		if (added && newLevel.compareTo(DBLogs.DBLevel.WARNING) >= 0) {
			StringBuilder sb = new StringBuilder().append(getDBLabel());
			sb.append(" '").append(getDBFolder().getRefPath()).append("' ");
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
					ResMsgCore.msgFormat("MSG_ERR_VERIFY_MODEL_FRM", sb.toString()), getTitle(), JOptionPane.WARNING_MESSAGE);
		}
		// The update button is refreshed only if it already exists, so it is never created here.
		if (_updateUtility != null)
			_updateUtility.refreshVisibility();
	}

	/** Ajoute le bouton des logs a droite du composant donne. */
	protected JPanel createAndPlugLogsButtonAt(Component panel) {
		JPanel result = new JPanel(new GridBagLayout());
		result.setOpaque(false);
		result.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		result.add(getLogs().getButLogs(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 5), 0, 0));
		return result;
	}

	/** Affiche les erreurs (non modal). */
	protected void displayErrors(final List<GeneralError<DBFolder>> errors, final String title) {
		// The dialog is shown later, on the event thread, and is not modal, so the caller is not
		// blocked; the errors list is read at that time.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(getApplication().getTopWindow());
				dlg.setTitle(title);
				dlg.setErrors(errors);
				dlg.setModal(false);
				dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(DBInternalFrame.this));
				dlg.setVisible(true);
			}
		});
	}

	/** @return vrai si l'objet sait se mettre a jour avec ses dependances. */
	protected boolean withUpdateEdit() {
		return false;
	}

	/** Mise a jour de l'objet avec ses dependances. */
	protected void updateEdit() {
	}

	/** @return le gestionnaire du bouton de mise a jour. */
	public UpdateUtility getUpdateUtility() {
		if (_updateUtility == null) {
			_updateUtility = new UpdateUtility(this) {
				@Override
				protected DBWrap getWrap() {
					return getDBWrap();
				}

				@Override
				protected CECFactory getCECFactory() {
					return getApplication().getDAOFactory();
				}

				@Override
				protected Preferencies getPreferencies() {
					return getApplication().getPreferencies();
				}

				@Override
				protected boolean withUpdateEdit() {
					// The update action is offered only in edit mode.
					return DBInternalFrame.this.withUpdateEdit() && !isReadOnly();
				}

				@Override
				protected void updateEdit() {
					DBInternalFrame.this.updateEdit();
				}
			};
		}
		return _updateUtility;
	}

	/** A l'ouverture : proposition de mise a jour des dependances (selon les preferences). */
	@Override
	public void toDoWhenBeOpened() {
		super.toDoWhenBeOpened();
		// Dependency updates are proposed at opening only for editable windows whose object
		// supports them.
		if (withUpdateEdit() && !isReadOnly())
			getUpdateUtility().update();
	}

	/** Action deleguee au "SAVE" de la fenetre principale tant que la fenetre est active. */
	private final AbstractAction _saveAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (verifyData())
				save();
		}
	};

	/** A l'activation, l'action "SAVE" de la fenetre principale enregistre cette fenetre. */
	@Override
	protected void toDoWhenActivated() {
		super.toDoWhenActivated();
		DelegateAction save = getApplication().getTopWindow().getDelegateAction("SAVE");
		if (save != null) {
			save.addDelegate(_saveAction);
			save.setEnabled(_saveAction, !isReadOnly() && isEditable());
		}
	}

	@Override
	protected void toDoWhenDeActivated() {
		DelegateAction save = getApplication().getTopWindow().getDelegateAction("SAVE");
		if (save != null) {
			// The action is disabled and removed before super, the reverse of the activation
			// order.
			save.setEnabled(_saveAction, false);
			save.delDelegate(_saveAction);
		}
		super.toDoWhenDeActivated();
	}
}
