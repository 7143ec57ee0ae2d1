package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsSimpleDlg;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.Window;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

//############################################################################
/**
 * @brief support de l'action "sous-arbre : deplacer" = copier vers un autre objet de données FT
 */
public class FTCmdSubTreeMove extends FTCmdVarLinkEdit {

	/**
	 * Intialiser le champ avec la variable qui sert de racine pour le nouvel arbre
	 * @param appl
	 * @param frame
	 * @param ftVar variable que l'on veut utiliser comme sous-arbre
	 * @param source
	 */
	public FTCmdSubTreeMove(CeciliaAppl appl, FTEquationFrame frame, FTVariable ftVar, Component source) {
		super(appl, frame, ftVar, source);
	}

	boolean _bMove = false;
	/**
	 * activer le mode de deplacement du sous-arbre
	 * @param b
	 * @return this
	 */
	public FTCmdSubTreeMove setMove(boolean b) {
		_bMove = b;
		return this;
	}


	//-----------------------------------------------------------------------
	private static SubTreeDlgChooser _dbFTChooser = null;
	private static Object _LockerDlgChooser = new Object();

	/**
	 * 	@return le dialogue de selection du dossier ou position le sous-arbre
	 */
	SubTreeDlgChooser getDlgChooser(Window win, CeciliaAppl appl) {
		//tous les chargements et traductions avec un seul dialogue
		if (_dbFTChooser == null) {
			SubTreeDlgChooser dlg = null;
			synchronized (_LockerDlgChooser) {
				if (_dbFTChooser == null) {
					dlg = new SubTreeDlgChooser(win,appl);
					dlg.getPanelSelect().resetCache();
				}
				if (_dbFTChooser == null) {
					_dbFTChooser = dlg;
				}
			}
		}
		return _dbFTChooser;
	}

	//-----------------------------------------------------------------------
	/**
	 * Preparer, verifier l'edition : boite de dialogue pour choisir le dossier
	 */
	@Override
	protected boolean prepareDo() {
		SubTreeDlgChooser dlg = getDlgChooser(JOptionCecilia.getWindowOf(getSource()), getAppl());
		// The chooser starts at the parent of the current folder and proposes the variable name as
		// the new tree name.
		dlg.setSelectFolder(getSource().getDBFolder().getParent());
		dlg.setNewName(_ftVariable.getName());
		dlg.setVisible(true);
		if ( !dlg.getResult()) {
			return false;
		}
		_dbFolderSystem = dlg.getSelectFolder();
		_dbFolderTreeName=dlg.getNewName();
		return true;
	}

	//-----------------------------------------------------------------------

	DBFolder _dbFolderSystem;

	String _dbFolderTreeName;

	/**
	 * Créer le modèle et ajouter l'arbre de l'éditeur et l'éditeur dans la base de donnée
	 */
	@Override
	protected void firstDo() {
		// dbPrepare[0] is the folder passed to create below; dbPrepare[1] holds the object the new
		// equation is built on.
		DBFolder[] dbPrepare = DBFactory.createModel(_dbFolderSystem,
				getAppl().getDBUser()
				,_dbFolderTreeName
				,"1.0" //$NON-NLS-1$
				,DBFolder.Family.PROJECT
				,(short)2
				,(short)0
				);
		FTEquation ftEquation = new FTEquation(dbPrepare[1]);
		//Recupere tous les variables du sour-arbre
		Collection<FTVariable> vars =  _ftVariable.extractVariables();

		if (!vars.isEmpty()) {
			// The first extracted variable becomes the root of the new tree; its GSR flag is
			// cleared.
			FTVariable ftRoot = vars.iterator().next();
			ftRoot.setRoot(true);
			if (ftRoot.getDefinition()!=null) {
				ftRoot.getDefinition().setGSR(false);
			}
		}
		//Utilisation d'un manager vide pour vérifier la "_ftEquation"
		DBLogs logs=ftEquation.getLogs();
		DBLogs.DBLogsManager logMng  =new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(),logs);
		ftEquation.setVariables(vars,logMng,false);
		// Any warning or error stops before anything is written to the database, so no half-built
		// model is left behind.
		if (logs.withLogs(DBLogs.DBLevel.WARNING)) {
			//Montrer les erreurs
			DBLogsSimpleDlg logsDlg =  new DBLogsSimpleDlg(JOptionCecilia.getWindowOf(getSource()));
			logsDlg.setDBLogs(logs);
			logsDlg.setVisible(true);
			return;
		}
		ftEquation.configureModels(dbPrepare[1].getObject());
		DBFolder dbCreate = getAppl().getDAOFactory().createFolderDAO().create(dbPrepare[0]);
		if (dbCreate==null) {
			// Création de dossier n'a pas fonctionné !
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
					ResMsgObj.msgFormat("MSG_FOL_ERR_CREATE"),
					JOptionCecilia.getTopTitleOf(getSource()),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		dbCreate.setMustBeUpdated(true);
		getAppl().refreshDAOFolder(true);


		//Une demande de la selection...
		SwingUtilities.invokeLater(
				new DBFolderSelectUtility(
						getAppl().getTopWindow().getFolders()
						.getTree(DBFolder.Family.PROJECT),
						dbCreate
						)
				);
		// Without move mode the command only creates the copy and is not added to the history;
		// with it, the variable is relinked to the new tree.
		if (_bMove) {
			dbCreate = getAppl().getDAOFactory().createFolderDAO().find(dbPrepare[1].getID());
			ftEquation =
					(FTEquation)getAppl().getDAOFactory().findOrCreateWrap(dbCreate);
			// The label is unchanged: the move only replaces the variable's content with a link to
			// the sub-tree.
			_oldLabel = _newLabel= _ftVariable.getLabel();
			_newLink = new FTLink().setSubTree(ftEquation);
			redo(true);
			getSource().addHisto(this);
		}
	}


	//-----------------------------------------------------------------------
	@Override
	protected boolean withClearResults() {
		// The results are not cleared, because the move keeps the same logic, only stored in
		// another tree.
		return false;
	}

	@Override
	public void redo() {
		if (_bMove) {
			redo(false);
		}
	}

	@Override
	public void undo() {
		if (_bMove) {
			super.undo();
		}
	}

}
