package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.ResIcoCore;

import javax.swing.Icon;

/**
 * Statut d'une tâche.
 * 6 statuts sont possible:<br>
 * - INIT : La tache n'a pas encore ete lancee.<br>
 * - PAUSE : La tache a ete mise en pause par l'utilisateur, elle pourra etre reprise par ce dernier.<br>
 * - HPAUSE : La tache a ete mise en pause automatiquement par le gestionnaire, une autre tache ayant ete prioritaire.<br>
 * - STOPPED : La tache a ete arretee.<br>
 * - FINISH : La tache est terminee.<br>
 * - RUN : La tache est en train d'etre executee.<br>
 */
public enum TaskState {
	/**
	 * The labels are resource keys rather than display text, and the icons are loaded once, when
	 * the enum class is initialised.
	 */
	INIT		("StateTaskThread.Init", ResIcoCore.getImageIcon("TASK_INIT")), //$NON-NLS-1$
	RUN			("StateTaskThread.Start", ResIcoCore.getImageIcon("TASK_START")), //$NON-NLS-1$
	PAUSE		("StateTaskThread.Suspend", ResIcoCore.getImageIcon("TASK_SUSPEND")), //$NON-NLS-1$
	HPAUSE		("StateTaskThread.HSuspend", ResIcoCore.getImageIcon("TASK_SUSPEND_H")), //$NON-NLS-1$
	STOPPED		("StateTaskThread.Stopped", ResIcoCore.getImageIcon("TASK_STOPPED")), //$NON-NLS-1$
    /**
     * Only FINISH counts as terminal for TaskMng; STOPPED tasks are still counted as active when
     * the application exits.
     */
    FINISH		("StateTaskThread.Finish", ResIcoCore.getImageIcon("TASK_STOP")); //$NON-NLS-1$
	
	protected String _label;
	protected Icon _icon;

	/**
	 * Constructeur.
	 * @param pLabel	Libellé
	 * @param icon		Icone associée.
	 */
	TaskState(String pLabel, Icon icon) {
		_label = pLabel;
		_icon = icon;
	}

	/**
	 * Obtenir le libellé.
	 * @return Le libellé.
	 */
	public String getLabel() {
		return _label;
	}
	
	/**
	 * Obtenir l'icone associée.
	 * @return L'icone.
	 */
	public Icon getIcon() {
		return _icon;
	}
	
}
