package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.table.AbstractTableModel;

/**
 * Objet contenant tous les threads gérés par un gestionnaire de tâche.
 */
public class TaskList extends AbstractTableModel {
	
	/**
	 * La liste des tâches à gérer.
	 */
	List<TaskThread>				_tasks;

	/**
	 * Cette <code>Map</code> fait la correspodance:<br>
	 * - UID -> Liste des taches correspondantes.<br>
	 * Il possible que plusieurs taches aient le même UID.
	 */
	Map<Long, List<TaskThread>>		_uidTasks;

	/**
	 * Constructeur.
	 */
	public TaskList() {
		// The list is wrapped for single calls, but index-then-act sequences such as indexOf
		// followed by remove are not atomic, and _uidTasks is not wrapped at all.
		_tasks = Collections.synchronizedList(new ArrayList<TaskThread>());
		_uidTasks = new LinkedHashMap<Long, List<TaskThread>>();
	}

	/**
	 * Ajouter une tâche.
	 * @param task Tâche à ajouter.
	 */
	public void add(TaskThread task) {
		_tasks.add(task);

		// A UID of -1 means the task is not indexed by UID, so it can never be found through
		// getTasks.
		if (task.getUID() != -1) {
			List<TaskThread> uidTasks = _uidTasks.get(task.getUID());
			if (uidTasks == null) {
				uidTasks = new ArrayList<TaskThread>();
				_uidTasks.put(task.getUID(), uidTasks);
			}
			uidTasks.add(task);
		}
		final int size = _tasks.size(); 
		// After the append the new row is always the last one, so a list of 3 rows reports the
		// insertion at index 2.
		fireTableRowsInserted(size - 1, size - 1);
	}

	/**
	 * Obtenir la tâche à la position <code>idx</code>.
	 * @param idx Position.
	 * @return La tâche.
	 */
	public TaskThread get(int idx) {
		return _tasks.get(idx);
	}
	
	private void removeFromUID(TaskThread task) {
		final long uid = task.getUID(); 
		if (uid != -1) {
			final List<TaskThread> uidTasks = _uidTasks.get(uid);
			if (uidTasks != null) {
				// A miss here is only logged at FINE level with a stack trace; the task has
				// already left _tasks by this point.
				if (!uidTasks.remove(task)) {
					LogUtility.logStackTrace(LogUtility.getLog(TaskList.class), Level.FINE,
									"Remove task warning : Unknow task (" + uid + ", " + task.getState() + ", " + task.getTask().getInfo("plugin.name") + ")");
				}
			}
		}
	}

	/**
	 * Jeter une tâche.
	 * @param task t Tâche à jeter.
	 */
	public void remove(TaskThread task) {
		int idx = _tasks.indexOf(task);
		if (idx == -1) return;
		// Listeners are told of the deletion once the row has gone, so they see the new row count.
		_tasks.remove(idx);
		fireTableRowsDeleted(idx, idx);

		removeFromUID(task);
	}

	/**
	 * Jeter une tâche.
	 * @param idx Position de la tâche à jeter.
	 */
	@SuppressWarnings("boxing")
	public void remove(int idx) {
		// The event is fired after the bounds check done by remove, so an out-of-range index
		// throws without notifying listeners.
		TaskThread task = _tasks.remove(idx);
		fireTableRowsDeleted(idx, idx);

		if (task != null) {
			removeFromUID(task);
		}
	}

	/**
	 * Obtenir la tâche la plus urgente.
	 * On tient compte de l'ordre d'apparition et l'état.
	 * @return La tâche à exécuter.
	 */
	public synchronized TaskThread next() {
		int size = _tasks.size();
		int i = 0;

		while (i < size) {
			TaskThread task = _tasks.get(i);
			switch (task.state()) {
				case INIT	: return task;
				case HPAUSE	: return task;
				default		: i++;
			}
		}
		return null;
	}

	// //////////////////////////////////////////////////////////////////////////////
	//  GESTION DE LA CLASSE 'TableModel' (Et optimisation pour le raffraichissement //
	//  de l'affichage).                                                             //
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public int getRowCount() {
		return _tasks.size();
	}

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public Class<?> getColumnClass(int c) {
		switch (c) {
			case 0	: return TaskState.class;
			case 1	: return PlugTask.class;
			case 2	: return String.class;
			case 3	: return String.class;
			case 4	: return Float.class;
			case 5	: return Long.class;
			default	: return super.getColumnClass(c);
		}
	}
	
	@Override
	public String getColumnName(int c) {
		switch (c) {
			case 0	: return ResTask.getString("LST_TASK_STATE");
			case 1	: return ResTask.getString("LST_TASK_ID");
			case 2	: return ResTask.getString("LST_TASK_DESC");
			case 3	: return ResTask.getString("LST_TASK_MSG");
			case 4	: return ResTask.getString("LST_TASK_PROGRESS");
			case 5	: return ResTask.getString("LST_TASK_CHRONOS");
			default	: return super.getColumnName(c);
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public Object getValueAt(int r, int c) {
		TaskThread task = _tasks.get(r);
		// The list never refuses a null element, so a null row shows empty cells.
		if (task == null) return null;
		
		switch (c) {
			case 0	: return task.state();					// Etat.
			case 1	: return task.getTask();				// Tâche du plugin.
			case 2	: return task.getTask().getInfo("ptask.desc");		// Description
			case 3	: return task.getTask().getInfo("process.msg");		// Message
			case 4	: {
				// Avancement en millièmes, -1 si inconnu.
				int val = -1;
				final PlugTask ptask = task.getTask();
				try {val = Integer.parseInt(ptask.getInfo("process.p1000"));}
				catch (NumberFormatException e) {}
				// Progress is read in thousandths: "750" gives 0.75; missing, unparsable or
				// negative text gives -1 for unknown.
				if (val < 0) return -1f;
				return val/1000f;
			}
			case 5	: return task.getChronos();					// Chronomètre.
			default	: return null;
		}
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		return false;
	}

	// /////////////////////////////////////////
	//  GESTION DE LA LISTE DES PLUGIN ACTIFS  //
	// /////////////////////////////////////////

	/**
	 * Remonter une tâche.
	 * @param idx Position de la tâche.
	 */
	public void down(int idx) {
		assert((idx > 0) && (idx <= _tasks.size() - 1)) : Integer.toString(idx);
		TaskThread obj = _tasks.remove(idx);
		_tasks.add(idx - 1, obj);
		fireTableRowsUpdated(idx - 1, idx);
	}

	/**
	 * Descendre une tâche.
	 * @param idx Position de la tâche.
	 */
	public void up(int idx) {
		assert((idx >= 0) && (idx < _tasks.size() - 1)) : Integer.toString(idx);
		TaskThread obj = _tasks.remove(idx);
		_tasks.add(idx + 1, obj);
		fireTableRowsUpdated(idx, idx + 1);
	}
	
	/**
	 * Runnable pour les mises à jour des lignes de la liste des tâches.
	 */
	class refreshCell implements Runnable {
		int					_idx;
		TaskThread			_task;

		/**
		 * Constructeur.
		 * @param index	Index de la ligne à rafraichir.
		 * @param task Tâche de la ligne à rafraichir.
		 */
		refreshCell(int index, TaskThread task) {
			_idx = index;
			_task = task;
		}

		@Override
		public void run() {
			// Column -1 is passed on as is in the event for listeners to interpret; the run
			// happens on the event thread because refresh is called from worker threads.
			fireTableCellUpdated(_idx, -1);
		}
	}

	/**
	 * Rafraichir une tâche.
	 * @param task La tâche à rafraichir.
	 */
	public void refresh(TaskThread task) {
		if (task == null) return;
		// The row index is taken now, so if rows are removed or moved before the event runs, the
		// update goes to whatever row is then at that index.
		int idx = _tasks.indexOf(task);
		if (idx == -1) return;
		EventQueue.invokeLater(new refreshCell(idx, task));
	}
	
	/**
	 * Runnable pour la sélection d'une ligne de la liste des tâches.
	 */
	class selectCell implements Runnable {
		int					_idx;

		/**
		 * Constructeur.
		 * @param index	Index de la ligne à selectionner.
		 */
		selectCell(int index) {
			_idx = index;
		}

		@Override
		public void run() {
			// Column -2 is passed on as is to listeners and marks a selection request rather than
			// a data update.
			fireTableCellUpdated(_idx, -2);
		}
	}

	/**
	 * Selectionner une tâche.
	 * @param task La tâche à selectionner.
	 */
	public void select(TaskThread task) {
		if (task == null) return;
		int idx = _tasks.indexOf(task);
		if (idx == -1) return;
		EventQueue.invokeLater(new selectCell(idx));
	}

	/**
	 * Renvoie les tâches associées à cet UID.
	 * @param uid	UID du besoin en tâches.
	 * @return	Liste des tâches associées à cet UID.
	 */
	public List<TaskThread> getTasks(long uid) {
	    // Returns null for a UID that was never added, and the live internal list otherwise, which
	    // becomes empty once all its tasks are removed.
	    return _uidTasks.get(uid);
	}

}
