/*
 * Runs plugin tasks on two queues: priority tasks in a plain list and standard tasks in a TaskList
 * table model, both filled by addTask. A daemon ManagerThread checks them every 100 ms, starting
 * one task at a time and giving priority tasks precedence by suspending the running standard task
 * until the priority list is empty. While a priority task runs, a glass pane on the launcher's
 * JFrame shows progress. requestExit and forceExit let the session close, and requestDisplay gives
 * a panel built on the standard list.
 */
package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Gestionnaire des tâches prioritaires et standards.
 */
public class TaskMng {

	/**
	 * Valeur par défaut de l'indicateur d'exécution des taches.
	 */
	public final static String PROP_TASKMANAGER_PROGRESS_DEF = "StdProgress";
	/**
	 * ID de la propriété pour la spécification du lanceur d'indicateur d'exécution des taches.
	 */
	public final static String PROP_TASKMANAGER_PROGRESS = "cecilia.gui.progress";
	
	Plugable			_launcher;
	JFrame				_frame;
	/**
	 * Stays null when the launcher's window is not a JFrame, so every use from a priority task
	 * checks for null first.
	 */
	ProgressPanel		_glassPane;
	TaskList			_normTasks;
	/**
	 * Priority tasks run in insertion order and are removed by the manager once finished; standard
	 * tasks stay in _normTasks after they finish.
	 */
	List<TaskThread>	_highTasks;

	public TaskMng(Plugable launcher) {
		_launcher = launcher;
		if (_launcher.getWindow() instanceof JFrame) {
			_frame = (JFrame)_launcher.getWindow();
			String progress = System.getProperty( "cecilia.gui.progress", PROP_TASKMANAGER_PROGRESS_DEF);
			// Each recognised value is compared ignoring case; any other value falls through to
			// the final InfiniteProgressPanel.
			if (progress.equalsIgnoreCase("InfiniteProgress"))      _glassPane = new InfiniteProgressPanel( "", 12, 0.7f, 5, 1000);
			else if (progress.equalsIgnoreCase("GIFProgress"))      _glassPane = new ModalProgressPanel();
			else if (progress.equalsIgnoreCase("NullProgress"))     _glassPane = new NullProgressPanel();
			else _glassPane = new InfiniteProgressPanel( "", 12, 0.7f, 5, 0);
			_frame.setGlassPane( _glassPane );
		}
		_normTasks = new TaskList() ;
		_highTasks = Collections.synchronizedList(new LinkedList<TaskThread>());

		// The manager gets a higher thread priority than any task it starts (priority tasks
		// NORM+1, standard tasks NORM-2).
		ManagerThread mng = new ManagerThread();
		mng.setPriority(Thread.NORM_PRIORITY + 2);
		mng.start();
	}
	
	/**
	 * Ajout d'une tache au task manager.
	 * Le mode d'initialisation dépend du mode prioritaire ou non de la tâche.
	 * @param task	Instance de la tache.
	 * @param uid	UID de la tâche.
	 */
	public void addTask(PlugTask task, long uid) {
		if (task.isPriority()) {
			TaskThread tt = new HighTask(task, uid);
			tt.setPriority(Thread.NORM_PRIORITY + 1);
			_highTasks.add(tt);
		}
		else {
			TaskThread tt = new TaskThread(task, uid);
			tt.setPriority(Thread.NORM_PRIORITY - 2);
			_normTasks.add(tt);
		}
	}

	/**
	 * Renvoie les tâches associées à cet UID.
	 * @param uid	UID de besoin en tâches.
	 * @return	Liste des tâches.
	 */
	public List<TaskThread> getTasks(long uid) {
		// Only standard tasks are indexed by UID, so a priority task is never found here, and an
		// unknown UID gives null.
		return _normTasks.getTasks(uid);
	}

	public PlugPanel requestDisplay() {
		return new TasksPanel(_normTasks);
	}

	public boolean requestExit(boolean forceClose) {
		boolean active = false;

		// The scan stops at the first task not in FINISH; a STOPPED or paused task still counts as
		// active.
		synchronized (_normTasks) {
			for (	int i = _normTasks.getRowCount() - 1;
					(i >= 0) && (!active);
					i--)
			{
				if (_normTasks.get(i).state() != TaskState.FINISH) active = true;
			}
		}

		if (active) {
			 if (!forceClose) {
				return ( JOptionPane.showConfirmDialog(
						JOptionCecilia.getTopContainerOf(_launcher.getWindow()),
						ResTask.getString("MSG_WARNING_EXIT"),
						ResTask.getString("PAN_TASK_TITLE"),
						JOptionPane.YES_NO_OPTION
						) == JOptionPane.YES_OPTION);
			 } else {
				JOptionPane.showMessageDialog(
						JOptionCecilia.getTopContainerOf(_launcher.getWindow()),
						ResTask.getString("MSG_WARNING_EXIT"),
						ResTask.getString("PAN_TASK_TITLE"),
						JOptionPane.INFORMATION_MESSAGE);
			 };
		}
		// With forceClose the dialog is only a notice, and exit goes ahead even when tasks are
		// active.
		return true; 
	}

	/**
	 * Arrêt forcé de toutes les tâches (prioritaires et standards) à la fermeture de la session.
	 */
	public void forceExit() {
		synchronized (_highTasks) {
			for (TaskThread task : _highTasks) task.requestStop();
		}
		synchronized (_normTasks) {
			for (int i = _normTasks.getRowCount() - 1; i >= 0; i--) _normTasks.get(i).requestStop();
		}
	}

	Runnable _stopAnim = new Runnable() {
		@Override
		public void run() {
			_glassPane.stop();
		}
	};

	/**
	 * Brackets the task's run with glass pane start and stop, both posted to the event thread, so
	 * the pane covers exactly the time the priority task runs.
	 */
	class HighTask extends TaskThread {
		HighTask(PlugTask action, long uid) {
			super(action, uid);
		}

		@Override
		public void run() {
			if(_glassPane!=null)
			{
			EventQueue.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						_glassPane.start(HighTask.this.getTask());
					}
				});
			}
			super.run();
			if(_glassPane!=null)
			{
			EventQueue.invokeLater(_stopAnim );
			}
		}
	}

	class ManagerThread extends Thread {
		private TaskThread	_curTask;
		/**
		 * True while priority mode is on, so the current standard task is suspended once per burst
		 * of priority tasks rather than on every tick.
		 */
		boolean				_lockNorm;

		public ManagerThread() {
			super("Cecilia-TaskManager");
			_curTask = null;
			_lockNorm = false;
			setDaemon(true);
		}

		private void setCurrentTask(TaskThread curTask) {
			// Skipping an unchanged task avoids posting a selection event to the table every 100
			// ms.
			if (_curTask == curTask) return;
			_curTask = curTask;
			if (_curTask != null) _normTasks.select(curTask);
		}

		@Override
		public void run() {
			try {
				while (!isInterrupted()) {
					sleep(100);

					// Vérification de la tâche en cours.
					if (_curTask != null) {
						if (_curTask.state() == TaskState.FINISH) {
							if (_curTask.getTask().isPriority()) {
								_highTasks.remove(_curTask);
							}
							else {
								_normTasks.refresh(_curTask);
							}
							// Clearing the current task lets the same pass pick the next one from
							// the list that now applies.
							setCurrentTask(null);
						}
					}

					// Tâche prioritaire.
					if (_highTasks.size() > 0) {

						// Suspension des autres tâches (si nécessaire).
						if (!_lockNorm) {
							trace("TaskMng : LockNorm");
							if ((_curTask != null) && (!_curTask.getTask().isPriority())) {
								// Suspending with true saves the task's state and marks it HPAUSE,
								// so next() can select it again and requestResume(true) restores
								// it.
								_curTask.requestSuspend(true);
							}
							setCurrentTask(null);
							_lockNorm = true;
						}

						if (_curTask == null) {
							setCurrentTask(_highTasks.get(0));
							// A task at the head that is already started is left running; it is
							// not started a second time.
							if (_curTask.state() == TaskState.INIT) {
								_curTask.start();
							}
						}
					}

					// Tâche standard.
					else {
						// Incohérence dans l'état de la tâche en cours.
						if ((_curTask != null) && (_curTask.state() != TaskState.RUN)) {
							// A standard task that left RUN, for example paused by the user, is
							// dropped so next() can choose another.
							setCurrentTask(null);
						}

						if (_curTask == null) {
							// next() returns the first task in INIT or HPAUSE, or null when there
							// is none.
							setCurrentTask(_normTasks.next());
							if (_curTask != null) {
								if (_curTask.state() == TaskState.INIT) {
									trace("TaskMng Start : " + _curTask.getTask().getInfo("plugin.name"));
									_curTask.start();
								}
								else if (_curTask.state() == TaskState.HPAUSE) {
									trace("TaskMng Resume : " + _curTask.getTask().getInfo("plugin.name"));
									_curTask.requestResume(true);
								}
							}
						}
						_normTasks.refresh(_curTask);
						_lockNorm = false;

						// The other rows are copied first, so refresh is called only after the
						// pass over the shared list has finished.
						ArrayList<TaskThread> refreshPauseTask = new ArrayList<TaskThread>();
						//je dois rafaichir les taches non selectionnees 
						for (TaskThread task : _normTasks._tasks)
						{
							if ( task == _curTask)
								continue;
							refreshPauseTask.add( task );
						}

						for ( int i = 0; i < refreshPauseTask.size(); i++ )
							_normTasks.refresh( refreshPauseTask.get( i ) );
					}
				} // while
			} // try
			catch (InterruptedException e) {}
		} // run
	}

	protected void trace(String msg) {
		if (!__TRACE) return;
		System.out.println(msg);
	}

	/**
	 * While false, trace prints nothing.
	 */
	private final static boolean __TRACE = false;

	public void refreshTask(TaskThread taskThread) {
		_normTasks.refresh( taskThread );
	}
}
