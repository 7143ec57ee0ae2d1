package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.plugin.PlugTask;

import java.util.Date;

/**
 * 'Thread' enrichis du support de la pause/reprise ainsi qu'un état.
 */
public class TaskThread extends Thread {
	/**
	 * Tâche créée par le plugin.
	 */
	PlugTask					_action;

	/**
	 * Etat de la tâche.
	 */
	private TaskState			_state;

	/**
	 * Sauvegarde de l'état précedent pour la reprise d'une tâche.
	 */
	private TaskState			_save;

	/**
	 * Vrai si la tâche à déjà été initialisée.
	 */
	boolean						_start;

	/**
	 * Temps d'utilisation par la tâche.
	 */
	long						_chronos;

	/**
	 * Temps de départ du chronomètre.
	 */
	long						_chronosStartTime;
	
	/**
	 * Verrou pour l'accès au chronomètre.
	 */
	Object						_chronosLocker;
	
	/**
	 * UID associé à la tâche.
	 */
	long						_uid;

	/**
	 * Constructeur.
	 * @param action Tâche créée par le plugin.
	 * @param uid UID associé à la tâche.
	 */
	public TaskThread(PlugTask action, long uid) {
		// The plugin name is read in the constructor, so a null action fails right here.
		super("Cecilia-" + action.getInfo("plugin.name"));
		_chronosLocker = new Object();
		_action = action;
		_uid = uid;
		_start = false;
		_save = TaskState.INIT;
		_state = TaskState.INIT;
		_chronos = 0;
		_chronosStartTime = -1;
	}

	/**
	 * Obtenir le plugin destination de l'information.
	 * @return Le plugin.
	 */    
	public PlugTask getTask() {
		return _action;
	}    

	/**
	 * Obtenir l'UID de cet action
	 * @return UID de cet action.
	 */    
	public long getUID() {
		return _uid;
	}    

	/**
	 * Obtenir l'état de la tâche.
	 * @return L'état.
	 */
	public TaskState state() {
		return _state;
	}

	/**
	 * Changer l'état de la tâche.
	 * @param state Le nouvel état.
	 */
	private void setState(TaskState state) {
		if (_state == state) return;
		_state = state;
	}

	/**
	 * Obtenir la valeur du chronomètre.
	 * @return Temps utilisé par la tâche en ms.
	 */
	public long getChronos() {
		// While RUN, the time elapsed since the last start is added without being saved into
		// _chronos; it is saved only on suspend, stop or the end of run.
		long result = _chronos;
		if (state() == TaskState.RUN) {
            synchronized (_chronosLocker) {
    			if (_chronosStartTime == -1) {
    				_chronosStartTime = new Date().getTime();
    			}
    			result += new Date().getTime() - _chronosStartTime;
            }
		}
		return result;
	}

	/**
	 * Activer la tâche.
	 */
	@Override
	public synchronized void start() {
		// A Thread can start only once, so the second and later calls resume the plugin through
		// requestResume instead.
		setState(TaskState.RUN);
		synchronized (_chronosLocker) {
            _chronosStartTime = new Date().getTime();
        }

		if (_start) {
			_action.requestResume();
		}
		else {
			_start = true;
			super.start();    // Lancera le "run".
		}
	}

	/**
	 * Executer la tâche.
	 */
	@Override
	public void run() {
		_action.run();
		synchronized (_chronosLocker) {
			if (_chronosStartTime > 0) {
	            _chronos += new Date().getTime() - _chronosStartTime;
	            _chronosStartTime = -1;
			}
		}
		// This runs even after requestStop, so a stopped task ends in FINISH once its action
		// returns.
		setState(TaskState.FINISH);
	}

	/**
	 * Suspendre la tâche.
	 * @param hight Mode de la suspension. 
	 * @see TaskState.PAUSE et TaskState.HPAUSE
	 */
	public void requestSuspend(boolean hight) {
		if ((state() != TaskState.INIT) && (state() != TaskState.RUN)) return;

		// High suspension saves the current state so that a task suspended while still in INIT
		// goes back to INIT, not to RUN.
		if (hight) {
			_save = state();
			setState(TaskState.HPAUSE);
		}
		else {
			setState(TaskState.PAUSE);
		}

		if (_start) {
            synchronized (_chronosLocker) {
				if (_chronosStartTime > 0) {
			        _chronos += new Date().getTime() - _chronosStartTime;	// Arret du chronomètre.
			        _chronosStartTime = -1;
				}
            }
			_action.requestSuspend(hight);
		}
	}

	/**
	 * Reprendre la tâche.
	 * @param hight Mode de la reprise. 
	 * @see TaskState.PAUSE et TaskState.HPAUSE
	 */
	public void requestResume(boolean hight) {
		if ((state() != TaskState.HPAUSE) && (state() != TaskState.PAUSE)) return;

		if (hight) {
			setState(_save);
			if (state() == TaskState.RUN) _action.requestResume();
		}
		else {
			setState(TaskState.INIT);
		}
	}

	/**
	 * Arrêter la tâche.
	 */
	public void requestStop() {
		switch (state()) {
			case RUN: 
			case INIT:
			case PAUSE: {
				// A task that never started has no thread to stop, so it is marked finished at
				// once.
				if (_start) {
					setState(TaskState.STOPPED);
					_action.requestStop();
		            synchronized (_chronosLocker) {
						if (_chronosStartTime > 0) {
				            _chronos += new Date().getTime() - _chronosStartTime;
				            // The start time is set again rather than cleared, so time keeps
				            // adding up until run() ends.
				            _chronosStartTime = new Date().getTime();
						}
		            }
				} else {
					setState(TaskState.FINISH);
				}
				break;
			}
		}
	}

}
