package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.Collections;

//############################################################################
/**
 * @brief classe de base pour les actions d'edition associees a une variable
 */
public abstract class FTCmdVarEdit extends FTCmd {

	//Ctor & Variables d'instance
	public FTCmdVarEdit(CeciliaAppl appl, FTEquationFrame frame, FTVariable ftVar, Component source) {
		super(appl, frame);
		_ftVariable = ftVar;
		_source = source;
		// Only one previous state is recorded: the link, else the event, else the definition. That
		// order matches the priority that undo() uses to restore them.
		_oldLink = _ftVariable.getLink();
		if (_oldLink==null) {
			_oldEvent = _ftVariable.getEvent();
			if (_oldEvent==null) {
				_oldDefine= _ftVariable.getDefinition();
			}
		}
	}

	FTVariable _ftVariable;

	FTDefinition _oldDefine;

	FTLink _oldLink;

	FTEvent _oldEvent;

	Component _source;

	//---------------------------------------------------------
	/**
	 * Faut-il déclencher un changement des réglages du DSF
	 * par défaut le comportement est inverse si ce n'est pas un lien
	 * @param force
	 * @return true si le changement du dsf à été exécuté
	 */
	@Override
	protected boolean prepareChangeDSFConfig(boolean force) {
		// A variable that was linked always triggers the DSF configuration change; otherwise only
		// when forced.
		return super.prepareChangeDSFConfig(_oldLink!=null|| force );
	}

	@Override
	public void undo() {
		//restore l'ancien evenement
		if (_oldEvent !=null) {
			_ftVariable.setEvent(_oldEvent);
			_ftVariable.setLink(null);
		}
		//sinon restore le lien
		else if (_oldLink!=null) {
			_ftVariable.setEvent(null);
			_ftVariable.setLink(_oldLink);
		}
		//autrement un evenement de base
		else {
			_ftVariable.setEvent(null);
			_ftVariable.setLink(null);
		}
		// _oldDefine is null when the variable had a link or an event, so the definition is
		// cleared in those cases.
		changeDefinitionOf(_ftVariable,_oldDefine);
		if (withClearResults()) {
			//enlève les résultats
			_ftEquation.clearResults();
		}
		//restaure la configuration du DSF
		undoChangeDSFConfig();
		refreshEvents();
		_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(),_ftEquation.getWorkingRelations());
		getSource().refreshCtrlInstanciate();
		getSource().refreshCtrlLogs();
	}

	/**
	 * Instancier la variable après avoir changé le contenu
	 * @param ftVar variable à modifier
	 * @param ftDefine nouvelle définition
	 * @return le résultat de la vérification de l'instanciation
	 */
	protected boolean changeDefinitionOf(FTVariable ftVar, FTDefinition ftDefine) {
		boolean result = true;
		//instancie la variable après changement de la valeur
		_ftEquation.changeDefinitionOf(ftVar,ftDefine);
		result = verifyInstanciate(true);
		_ftEquation.defineLockedVariables();
		//inform le dialog que le model est modifié
		_ftEquation.setModified(true);
		return result;
	}

	protected boolean withClearResults() {
		return true;
	}

	protected void refreshEvents() {
		_ftEquation.fireChangeDefinitions(Collections.singleton(_ftVariable), _source);
		_ftEquation.setModified(true);
	}

}
