/*
 * Pastes a subtree held in the application's local clipboard under the target variable. The
 * subtree's variables are added to the equation, and its root becomes an extra argument of the
 * target's definition or the only argument of a new OR definition. prepareDo refuses the paste in
 * several cases: no usable clipboard content, a linked target, no free argument slot, or a root
 * that is already an argument. It stores the extracted variables, with selection and probability
 * reset, in _appendVars and then defers to the parent checks. firstDo relies on that state and
 * either refreshes the equation and records history or shows the collected logs and undoes.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTClipboard;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTClipboardTransferable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsSimpleDlg;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

//############################################################################
/**
 * @brief support de l'action "paste"
 */
public class FTCmdPaste extends FTCmdWithExtract {
	//Ctor & Variables d'instance

	public FTCmdPaste(CeciliaAppl appl, FTEquationFrame frame, FTVariable ftVar, Component source) {
		super(appl, frame, ftVar, source);
	}

	/**
	 * Filled by prepareDo from the clipboard subtree; its first element is treated as the subtree
	 * root, both in the duplicate-argument check and when building the new definition in firstDo.
	 */
	List<FTVariable> _appendVars;

	//-----------------------------------------------------------------------
	@Override
	protected boolean prepareDo() {
		//contenu du presse-papier
		Transferable transferable = getAppl().getLocalClipboard(false).getContents(this);
		// An empty clipboard or data of another flavor cancels the command silently; only the
		// later checks show a message.
		if (transferable==null) {
			return false;
		}
		//Vérifier si il y a un sous-arbre dans le presse papier
		if (!transferable.isDataFlavorSupported(FTClipboardTransferable.DB_FLAVOR)) {
			return false;
		}
		if (_ftVariable==null) {
			return false;
		}
		//Vérifier si variable n'est pas liée
		if (_ftVariable.getLink() != null) {
			// Impossible de coller dans une variable liée !
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source),
					ResMsgArbor.getString("FT_PASTE_ERR"),  //$NON-NLS-1$
					JOptionCecilia.getTopTitleOf(_source),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//verifer la definition
		final FTDefinition ftDefine = _ftVariable.getDefinition();
		if (ftDefine!=null) {
			// A paste adds exactly one argument, so the count plus one must fit the gate type's
			// maximum; for example, a type allowing 2 that already has 2 gives 3 > 2 and is
			// refused.
			if (ftDefine.getArgs().size() +1 > ftDefine.getType().getMaxArg()) {
				// Impossible de deplacer ici : aucune entrée disponible !
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source),
						ResMsgArbor.getString("FT_PASTE_ERR"),  //$NON-NLS-1$
						JOptionCecilia.getTopTitleOf(_source),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		//contenu du presse-papier
		FTClipboard ftClipboard = null;
		try {
			// A failed read is only logged; ftClipboard then stays null and the root check below
			// cancels the paste.
			ftClipboard = (FTClipboard) transferable.getTransferData(FTClipboardTransferable.DB_FLAVOR);
		} catch (Exception e) {
			_LOG.log(Level.WARNING, "Probleme avec le presse-papier", e); //$NON-NLS-1$
		}
		//Vérifier le root
		if (ftClipboard==null || ftClipboard.getRoot()==null) {
			return false;
		}
		//extraire les variables du sous-arbre
		_appendVars = ftClipboard.getRoot().extractVariables();
		// A subtree with no variables leaves nothing to add.
		if (_appendVars.isEmpty()) {
			return false;
		}

		//réinitialiser la sélection et la probabilité
		for(FTVariable var: _appendVars) {
			// The pasted copies must not carry over the selection or the probability value they
			// had where they were copied from.
			var.setSelected(false); //ne jamais copier la selection !
			var.setProbability(Double.NaN);
		}

		//verifier que ce n'est pas un sous-arbre existant
		if (ftDefine!=null) {
			// Arguments are compared by name; a root whose name is already an argument of the
			// target is refused.
			final FTVariableAbstract ftAdd = _appendVars.get(0);
			for(FTVariableAbstract ftArg:ftDefine.getArgs()) {
				if (ftArg.getName().equals(ftAdd.getName())) {
					// Impossible de deplacer ici : ce n'est pas un sous-arbre
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_source),
							ResMsgArbor.getString("FT_PASTE_ERR"),  //$NON-NLS-1$
							JOptionCecilia.getTopTitleOf(_source),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		// The remaining checks are left to FTCmdWithExtract.
		return super.prepareDo();
	}

	//-----------------------------------------------------------------------
	@Override
	protected void firstDo() {
		// The undo state is captured before any change, so that undo() in the failure branch can
		// restore it.
		prepareUndo();
		boolean result = false;
		DBLogs dbLogs = new DBLogs();
		DBLogs.DBLogsManager logMng =new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(), dbLogs);
		// Each break leaves result false, which leads to the log dialog and undo() below.
		addVars: {
			if (!_ftEquation.addVariables(_appendVars, logMng)) {
				break addVars;
			}
			// Warnings count as a failure here, not only errors.
			if (logMng.withLogs(DBLogs.DBLevel.WARNING)){
				break addVars;
			}
			FTDefinition newDefine = null;
			// Only a plain variable, with no link and no event, keeps its existing gate; in every
			// other case the pasted root becomes the sole argument of a new OR definition.
			if (_ftVariable.getLink()==null && _ftVariable.getEvent()==null) {
				final FTDefinition oldDefine = _ftVariable.getDefinition();
				if (oldDefine!=null) {
					// The new definition copies the old arguments, appends the root, and keeps the
					// old type, at-least value and GSR setting.
					final ArrayList<FTVariableAbstract> newArgs = new ArrayList<FTVariableAbstract>(oldDefine.getArgs().size() + 2);
					newArgs.addAll(oldDefine.getArgs());
					newArgs.add(_appendVars.get(0));
					newDefine = new FTDefinition(oldDefine.getType(), newArgs);
					newDefine.setAtLeast(oldDefine.getAtLeast());
					newDefine.setGSR(oldDefine.isGSR());
				}
			}
			if (newDefine==null) {
				newDefine= new FTDefinition(FTDefinition.Type.OR,_appendVars.get(0));
			}
			// The equation may hold a different instance under this name; the command switches to
			// that instance so the changes below apply to what the equation holds.
			final FTVariableAbstract ftVariable = _ftEquation.getVariable(_ftVariable.getName());
			if (ftVariable!=_ftVariable) {
				if (!(ftVariable instanceof FTVariable)) {
					assert (false);
					break addVars;
				}
				_ftVariable = (FTVariable) ftVariable;
			}
			//reset de l'evennement / lien
			_ftVariable.setEvent(null);
			_ftVariable.setLink(null);
			//change la definition de la variable referencé:
			_ftEquation.changeDefinitionOf(_ftVariable,newDefine);
			verifyInstanciate(true);
			// vérifie que l'on ne provoque pas une boucle:
			if (_ftEquation.withLoopDefinition()) {
				logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgArbor.msgFormat("MSG_ERR_VAR_DOLOOP",_appendVars.get(0).getName()));
				break addVars;
			}
			_ftEquation.defineLockedVariables();
			prepareRedo();
			result = true;
		}
		// On failure the collected logs are shown first, then undo() reverts to the state saved by
		// prepareUndo.
		if (!result) {
			//revert
			//show logs
			DBLogsSimpleDlg dlg = new DBLogsSimpleDlg(JOptionCecilia.getWindowOf(getSource()));
			dlg.setDBLogs(dbLogs);
			dlg.setVisible(true);
		}
		if (result) {
			_ftEquation.clearResults();
			_ftEquation.setModified(true);
			redoChangeDSFConfig();
			_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(),_ftEquation.getWorkingRelations());
			getSource().refreshCtrlInstanciate();
			_ftEquation.fireChangeDefinitions(Collections.singleton(_ftVariable), _source);
			getSource().refreshCtrlLogs();
			getSource().addHisto(this);
		} else {
			undo();
		}
	}

	/**
	 * Receives the warning logged when the clipboard data cannot be read.
	 */
	private static Logger _LOG = Logger.getLogger(FTCmdPaste.class.getPackage().getName());

}
