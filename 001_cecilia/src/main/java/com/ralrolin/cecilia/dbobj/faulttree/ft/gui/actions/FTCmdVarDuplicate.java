package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;

//############################################################################
/**
 * @brief cette commande effectue une duplication d'une variable
 */
public class FTCmdVarDuplicate extends FTCmdVarRename {

	final private FTVariable _parent;
	private FTVariable _newVar;
	private int _idxVar;

	public FTCmdVarDuplicate(
			CeciliaAppl appl,
			FTEquationFrame frame,
			FTVariable ftVar,
			FTVariable parent,
			String newName,
			Component source) {

		super(appl, frame, ftVar, newName, source);
		_parent = parent;
	}

	/**
	 * @return true si le nouveau nom n'existe pas encore
	 */
	@Override
	protected boolean prepareDo() {
		if (!super.prepareDo()) {
			return false;
		}
		//cree une copie de la variable:
		_newVar = _ftVariable.getCopy(new CopyUtility.Default(){
			@Override
			public boolean copyInternalID(Object src) {
				// copyInternalID returns false, so the copy gets no internal ID from the original.
				return false;
			};
		});
		_newVar.setName(_newName);
		//IL FAUT ASSOCIER LA DEFINITION !!!!!
		if (_ftVariable.getDefinition()!=null) {
			if (_ftVariable instanceof FTVariable) {
				FTDefinition def = _ftVariable.getDefinition().getCopy(
						new CopyUtility.Default());
				// The copied definition gets its own argument list, which still points to the same
				// argument variables; only the duplicate variable is new.
				def.setArgs(new ArrayList<FTVariableAbstract>(_ftVariable.getDefinition().getArgs()));
				_newVar.setDefinition(def);
			}
		}
		//cherche l'index de la variable
		_idxVar = new ArrayList<FTVariableAbstract>(_parent.getDefinition().getArgs()).indexOf(_ftVariable);
		return true;
	}

	@Override
	protected void firstDo() {
		//remplace la variable par sa copie:
		redo();
		getSource().addHisto(this);
	}

	//-----------------------------------------------------------------------
	@Override
	public void undo() {
		//remet la variable d'origine dans la définition du parent
		_parent.getDefinition().getArgs().remove(_newVar);
		((ArrayList<FTVariableAbstract>)_parent.getDefinition().getArgs()).add(_idxVar,_ftVariable);
		updateSelection(true);
	}

	//-----------------------------------------------------------------------
	@Override
	public void redo() {
		//remet la copie dans la définition du parent
		_parent.getDefinition().getArgs().remove(_ftVariable);
		((ArrayList<FTVariableAbstract>)_parent.getDefinition().getArgs()).add(_idxVar,_newVar);
		updateSelection(false);
	}

	//-----------------------------------------------------------------------
	@Override
	public  void debugTrace(StringBuilder out) {
		out.append(getClass().getSimpleName()).append(" : ").append(_ftVariable.getName()).append(" => ").append(_newName); //$NON-NLS-1$
	}

	//---------------------------------------------------------
	/**
	 * @return le titre de la barre de progression
	 */
	@Override
	protected String getTitleAction() {
		return ResMsgVoc.getString("VOC_DUPLICATE"); //$NON-NLS-1$
	}

	//---------------------------------------------------------
	private final void updateSelection(final boolean isUndo) {
		//mise à jour de la valeur utilisée pour la définition de la variable
		_ftEquation.changeDefinitionOf(_parent,_parent.getDefinition());
		_ftEquation.instanciateAfterChangeDefinition(getAppl().getDBUser());
		_ftEquation.fireChangeDefinitions(Collections.singleton(_parent), _source);
		//Mettre toutes les vars sans selection !
		for(FTVariableAbstract ftVar:_ftEquation.getAllVariables()) {
			ftVar.setSelected(false);
		}
		//selectionner la variable presente dans la definition
		if (isUndo) {
			_ftVariable.setSelected(true);
		} else {
			_newVar.setSelected(true);
		}

	}

}
