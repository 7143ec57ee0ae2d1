/*
 * Shows the tasks of a TaskList in a single-selection table whose model is the list itself, with a
 * toolbar of actions on the selected task. Each action reads the row selected when it runs, then
 * refreshCtrl enables the actions again from that task's state. refreshCtrl also runs on every
 * selection change and every model event. tableChanged uses the model events to move the selection
 * when the list asks for it. trash must be called when the panel is dropped, so that the list
 * stops notifying it.
 */
package com.ralrolin.cecilia.core.taskmanager;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.swing.CeciliaAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel of the task manager: the list of the tasks with their state and progress, and the actions
 * to suspend, resume, stop, remove and order them.
 */
public class TasksPanel extends JPanel implements PlugPanel, TableModelListener
{
	private static final long serialVersionUID = 1L;

	/** tasks shown */
	private final TaskList _tasks;
	private final JTable _ctrlTable;

	private CeciliaAction _ctrlClear;
	private CeciliaAction _ctrlSuspend;
	private CeciliaAction _ctrlResume;
	private CeciliaAction _ctrlStop;
	private CeciliaAction _ctrlRemove;
	private CeciliaAction _ctrlUp;
	private CeciliaAction _ctrlDown;

	/**
	 * @param tasks tasks of the manager
	 */
	public TasksPanel(TaskList tasks)
	{
		super(new BorderLayout());
		_tasks = tasks;

		_ctrlTable = new JTable(_tasks);
		_ctrlTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The renderer is picked from the class the model gives for the column; a state cell shows
		// only its icon, and its label goes to the tooltip.
		_ctrlTable.setDefaultRenderer(TaskState.class, new DefaultTableCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void setValue(Object value)
			{
				if (value instanceof TaskState)
				{
					setIcon(((TaskState) value).getIcon());
					setText(null);
					setToolTipText(((TaskState) value).getLabel());
				}
				else
				{
					// The renderer component is reused from cell to cell, so the icon of the
					// previous cell must be cleared before plain text is shown.
					setIcon(null);
					super.setValue(value);
				}
			}
		});
		_ctrlTable.setDefaultRenderer(PlugTask.class, new DefaultTableCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void setValue(Object value)
			{
				if (value instanceof PlugTask)
				{
					setIcon(((PlugTask) value).getIcon(PlugTask.ICON_PTASK));
					setText(((PlugTask) value).getInfo(PlugTask.INFO_NAME));
				}
				else
				{
					setIcon(null);
					super.setValue(value);
				}
			}
		});
		_ctrlTable.setDefaultRenderer(Float.class, new TableRenderedProgress());
		_ctrlTable.setDefaultRenderer(Long.class, new TableRenderedTimes());
		_ctrlTable.getColumnModel().getColumn(0).setMaxWidth(40);
		// Keeps the enabled state of the actions in step with the selected row.
		_ctrlTable.getSelectionModel().addListSelectionListener(e -> refreshCtrl());
		// Removed again in trash; while registered, every change of the list refreshes the
		// actions.
		_tasks.addTableModelListener(this);

		// The actions must exist before the toolbar asks them for buttons and before the
		// refreshCtrl call below.
		createActions();

		JPanel toolbar = new JPanel();
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
		toolbar.setBorder(CeciliaAction.STANDARD_BORDER);
		toolbar.add(_ctrlSuspend.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlResume.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlStop.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlRemove.createButton(CeciliaAction.BorderStyle.LIGHT));
		// The glue pushes the ordering and clear buttons to the right end of the toolbar.
		toolbar.add(Box.createGlue());
		toolbar.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
		toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
		toolbar.add(_ctrlClear.createButton(CeciliaAction.BorderStyle.LIGHT));

		add(toolbar, BorderLayout.NORTH);
		add(new JScrollPane(_ctrlTable), BorderLayout.CENTER);
		// Nothing is selected yet, so only clear can be enabled, and only when the list already
		// holds tasks.
		refreshCtrl();
	}

	private TaskThread getSelectedTask()
	{
		int row = _ctrlTable.getSelectedRow();
		// getSelectedRow gives -1 with no selection, and the selection can still point past the
		// end just after rows were removed; both cases give null.
		if (row < 0 || row >= _tasks.getRowCount())
			return null;
		return _tasks.get(row);
	}

	private void createActions()
	{
		_ctrlSuspend = new CeciliaAction(ResIcoCore.getImageIcon("TASK_SUSPEND"), ResTask.getString(ResTask.PAN_SUSPEND_MENU),
			ResTask.getString(ResTask.PAN_SUSPEND_TTIP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				TaskThread task = getSelectedTask();
				if (task != null)
					task.requestSuspend(false);
				refreshCtrl();
			}
		};
		_ctrlResume = new CeciliaAction(ResIcoCore.getImageIcon("TASK_RESUME"), ResTask.getString(ResTask.PAN_RESUME_MENU),
			ResTask.getString(ResTask.PAN_RESUME_TTIP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				TaskThread task = getSelectedTask();
				if (task != null)
					task.requestResume(false);
				refreshCtrl();
			}
		};
		_ctrlStop = new CeciliaAction(ResIcoCore.getImageIcon("TASK_STOPPED"), ResTask.getString(ResTask.PAN_STOP_MENU),
			ResTask.getString(ResTask.PAN_STOP_TTIP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				TaskThread task = getSelectedTask();
				if (task != null)
					task.requestStop();
				refreshCtrl();
			}
		};
		_ctrlRemove = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResTask.getString(ResTask.PAN_REMOVE_MENU),
			ResTask.getString(ResTask.PAN_REMOVE_TTIP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				TaskThread task = getSelectedTask();
				// The same test that enables the button is checked again here, so a task still
				// running is never removed, even when the button state is stale.
				if (task != null && isOver(task))
					_tasks.remove(task);
				refreshCtrl();
			}
		};
		_ctrlClear = new CeciliaAction(ResIcoCore.getImageIcon("TASK_CLEAR"), ResTask.getString(ResTask.PAN_CLEAR_MENU),
			ResTask.getString(ResTask.PAN_CLEAR_TTIP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The list stays locked for the whole pass. Rows are visited from the last down,
				// so a removal never shifts a row still to visit: with 3 rows where rows 2 and 0
				// are over, row 2 goes, row 1 stays, then row 0 goes.
				synchronized (_tasks)
				{
					for (int i = _tasks.getRowCount() - 1; i >= 0; i--)
						if (isOver(_tasks.get(i)))
							_tasks.remove(i);
				}
				refreshCtrl();
			}
		};
		// TaskList.down moves a task toward the top of the list, TaskList.up toward the bottom
		_ctrlUp = new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"), ResTask.getString(ResTask.PAN_UP_MENU),
			ResTask.getString(ResTask.PAN_UP_TTIP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int row = _ctrlTable.getSelectedRow();
				// Excludes both the first row, which cannot go higher, and -1 when nothing is
				// selected.
				if (row > 0)
				{
					_tasks.down(row);
					// The selection follows the moved task to its new row.
					_ctrlTable.getSelectionModel().setSelectionInterval(row - 1, row - 1);
				}
			}
		};
		_ctrlDown = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"), ResTask.getString(ResTask.PAN_DOWN_MENU),
			ResTask.getString(ResTask.PAN_DOWN_TTIP))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int row = _ctrlTable.getSelectedRow();
				// Excludes the last row and the -1 of no selection.
				if (row >= 0 && row < _tasks.getRowCount() - 1)
				{
					_tasks.up(row);
					_ctrlTable.getSelectionModel().setSelectionInterval(row + 1, row + 1);
				}
			}
		};
	}

	/**
	 * @return true when the task does not run any more
	 */
	private static boolean isOver(TaskThread task)
	{
		TaskState state = task.state();
		// Only FINISH and STOPPED count as over; INIT, RUN and PAUSE tasks can still be suspended,
		// resumed or stopped.
		return state == TaskState.FINISH || state == TaskState.STOPPED;
	}

	/**
	 * Enable the actions according to the selected task.
	 */
	private void refreshCtrl()
	{
		TaskThread task = getSelectedTask();
		TaskState state = task == null ? null : task.state();
		int row = _ctrlTable.getSelectedRow();
		// With no selection the state is null, so suspend, resume and stop all end up disabled.
		_ctrlSuspend.setEnabled(state == TaskState.INIT || state == TaskState.RUN);
		_ctrlResume.setEnabled(state == TaskState.PAUSE);
		_ctrlStop.setEnabled(state == TaskState.INIT || state == TaskState.RUN || state == TaskState.PAUSE);
		_ctrlRemove.setEnabled(task != null && isOver(task));
		_ctrlUp.setEnabled(task != null && row > 0);
		// The null check is needed, because a row of -1 is always below the last index and would
		// otherwise enable down.
		_ctrlDown.setEnabled(task != null && row < _tasks.getRowCount() - 1);
		_ctrlClear.setEnabled(_tasks.getRowCount() > 0);
	}

	/**
	 * Column -2 of an update asks to select the row (TaskList.select); the other changes refresh
	 * the actions.
	 */
	@Override
	public void tableChanged(TableModelEvent e)
	{
		// The bounds check skips a request about a row that is already gone.
		if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == -2 && e.getFirstRow() >= 0
			&& e.getFirstRow() < _tasks.getRowCount())
			_ctrlTable.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getFirstRow());
		refreshCtrl();
	}

	@Override
	public Component getPanel()
	{
		return this;
	}

	@Override
	public void trash()
	{
		// Without this the list keeps a reference to the dropped panel and keeps refreshing its
		// actions.
		_tasks.removeTableModelListener(this);
	}

	@Override
	public String getInfo(String info)
	{
		// Title and name share the same text; the size hints are returned as strings, and other
		// keys give null.
		if (INFO_PPANEL_TITLE.equals(info))
			return ResTask.getString(ResTask.PAN_TASK_TITLE);
		if (INFO_NAME.equals(info))
			return ResTask.getString(ResTask.PAN_TASK_TITLE);
		if (INFO_PPANEL_WIDTH.equals(info))
			return "600";
		if (INFO_PPANEL_HEIGHT.equals(info))
			return "250";
		return null;
	}

	@Override
	public Icon getIcon(String key)
	{
		if (ICON_PPANEL.equals(key))
			return ResIcoCore.getImageIcon("TASK_ICON");
		return null;
	}
}
