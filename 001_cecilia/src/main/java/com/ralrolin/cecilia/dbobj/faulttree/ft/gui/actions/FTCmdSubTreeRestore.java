/*
 * Replaces a linked, non-DSF variable with a local copy of the subtree it links to. prepareDo only
 * checks the link. firstDo strips the definitions of copied variables that are links themselves,
 * clears the flags of every variable, and takes the root variable out of the list. It also appends
 * the link's generic suffix to generic variables. The remaining variables are added to the
 * equation, and the target takes the root's definition in place of its link. As in the paste
 * command, failure shows the logs and undoes, while success refreshes the equation and records
 * history.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsSimpleDlg;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

//############################################################################
/**
 * @brief support de l'action "sous-arbre : insertion d'une copie"
 */
public class FTCmdSubTreeRestore extends FTCmdWithExtract {
	//Ctor & Variables d'instance

	public FTCmdSubTreeRestore(CeciliaAppl appl, FTEquationFrame frame,
			FTVariable ftVar, Component source) {
		super(appl, frame, ftVar, source);
	}

	/**
	 * Variables of the copied subtree; the root is removed from this list in firstDo before it is
	 * added to the equation.
	 */
	List<FTVariable> _appendVars;

	//-----------------------------------------------------------------------
	@Override
	protected boolean prepareDo() {
		if (_ftVariable==null) {
			return false;
		}

		//vérifier si la variable est liée
		if (_ftVariable.getLink()==null) {
			return false;
		}

		// DSF links are never expanded here; the command is cancelled.
		if (_ftVariable.getLink().isDSF()) {
			return false;
		}
		return true;
	}

	//-----------------------------------------------------------------------
	@Override
	protected void firstDo() {
		prepareUndo();
		//Créer une copie quand même ?
		FTEquationAbstract ftSubEquation = _ftVariable.getLink().getSubTree().getCopy();
		String generic = _ftVariable.getLink().getGeneric();

		//extraire les variables du sous-arbre
		_appendVars = ftSubEquation.getInternalVariables();
		for(FTVariable ftVariable: _appendVars) {
			// Copied variables that are themselves links lose any definition; flags are reset for
			// every variable.
			if (ftVariable.getLink()!=null) {
				//enlever les entrées, liens, dsf
				if (ftVariable.getDefinition()!=null) {
					ftVariable.setDefinition(null);
				}
			}
			ftVariable.setFlags(0);
		}
		//Update generic suffix
		FTVariable rootVar = null;
		// An explicit iterator is used so the root can be removed during the loop. With suffix
		// "_A", a generic variable "PUMP" becomes "PUMP_A"; an empty suffix leaves all names
		// unchanged.
		for(Iterator<FTVariable> iterVar = _appendVars.iterator(); iterVar.hasNext();) {
			FTVariable curVar = iterVar.next();
			if (curVar.isRoot()) {
				rootVar = curVar;
				iterVar.remove();
				continue;
			}
			//mise-à-jour du suffix
			if (!generic.isEmpty()) {
				if (curVar.isGeneric()) {
					curVar.setName(curVar.getName() + generic);
				}
			}
		}
		//
		if (rootVar==null) {
			// Without a root there is no definition to copy, so nothing is added to the equation.
			_LOG.warning("Sous-arbre sans variable root"); //$NON-NLS-1$
			return;
		}
		//
		boolean result = false;
		DBLogs dbLogs = new DBLogs();
		DBLogs.DBLogsManager logMng =new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(), dbLogs);
		// Each break leaves result false, which leads to the log dialog and undo().
		addVars: {
			if (!_ftEquation.addVariables(_appendVars, logMng)) {
				break addVars;
			}
			if (logMng.withLogs(DBLogs.DBLevel.WARNING)){
				break addVars;
			}
			//reset de l'evennement / lien
			_ftVariable.setEvent(null);
			_ftVariable.setLink(null);
			//copie la defnition de la variable referencé en local
			_ftEquation.changeDefinitionOf(_ftVariable,rootVar.getDefinition());
			verifyInstanciate(true);
			_ftEquation.defineLockedVariables();
			prepareRedo();
			result = true;
		}
		if (!result) {
			//revert
			//show logs
			DBLogsSimpleDlg dlg = new DBLogsSimpleDlg(JOptionCecilia.getWindowOf(getSource()));
			dlg.setDBLogs(dbLogs);
			dlg.setVisible(true);
		}
		if (result) {
			_ftEquation.setModified(true);
			_ftEquation.clearResults();
			redoChangeDSFConfig();
			_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(),_ftEquation.getWorkingRelations());
			getSource().refreshCtrlInstanciate();
			_ftEquation.fireChangeDefinitions(Collections.singleton(_ftVariable), _source);
			getSource().refreshCtrlLogs();
			getSource().addHisto(this);
		} else {
			// Reverts to the state captured by prepareUndo at the start of firstDo.
			undo();
		}
	}

	private static Logger _LOG = Logger.getLogger(FTCmdSubTreeRestore.class.getPackage().getName());

}
