/*
 * Runs a list of TaskItem steps one after another on the calling thread and exposes their combined
 * progress and status text. run resets the state and sums each item's getMaxStep into a total. It
 * then runs items in insertion order, moving on only while the finished item's
 * continueWhenFinnished is true and no stop was requested. Stop, suspend and resume requests
 * arrive from other threads through flags and a lock object, and a suspend takes effect only
 * between items. Registered finally actions run after the loop even when an item throws, and
 * createPlugTask wraps the container so a PlugTask host can drive and poll it.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Container with several ItemTask
 */
public class TaskContainer implements Runnable
{
	private static Logger _LOG = Logger.getLogger(TaskContainer.class.getPackage().getName());
	
	//----------------------------------------------------------------------------------------------------
	//Data
	//----------------------------------------------------------------------------------------------------

    /** ItemsTask */
    List<TaskItem> _items = new ArrayList<TaskItem>();
    
	/** Finallies actions */
	List<Runnable> _finallies = new ArrayList<Runnable>();

	static final boolean __WAIT = false;
    
	//----------------------------------------------------------------------------------------------------
	//Utilities
	//----------------------------------------------------------------------------------------------------
	
	//Alias (TODO)
	public void addError(String msg)
	{
		_LOG.log(Level.SEVERE, msg);
	}
	
	//Alias (TODO)
	public void addWarning(String msg)
	{
		_LOG.log(Level.WARNING, msg);
	}
	
	//----------------------------------------------------------------------------------------------------
	//Add items
	//----------------------------------------------------------------------------------------------------
	
	/** Add a new Item Task */
	public void addItem(TaskItem item)
	{
		_items.add(item);
	}

	/** Add a new finally item */
	public void addFinally(Runnable runnable)
	{
		_finallies.add(runnable);
	}

	//----------------------------------------------------------------------------------------------------
	//Run operations
	//----------------------------------------------------------------------------------------------------

	/** Flag to detect if really end of all operations */
	boolean _finnished;
	/** Current cancel requested */
	boolean _requestStop;

	/** Current suspend requested */
	boolean _requestSuspend;
	/**
	 * Monitor the run thread waits on while suspended; requestResume and requestStop notify it.
	 */
	Object _requestSuspendLocker = new Object();
	
	/** Current running action (with Finnished action) */
	int _curAction = -1;
	
	/** current and maximum value for progress bar */
	int _curStep, _maxAction, _maxStep;
	
	/** current item */
	TaskItem _curItem;

	/** Run all action */
	@Override
	public void run()
	{
		// All state is reset on each call, so the container can run again; _curAction goes from -1
		// to 0, which getInfo and getProgress read as started.
		_finnished = false;
		_requestStop = false;
		_requestSuspend = false;
		_curAction = 0;
		_curStep = 0;
		_maxAction = _items.size();
		_maxStep = 0;
		// The total is fixed here before any item runs, so each item is counted with the step
		// count it reports now; e.g. max steps 3 and 5 give _maxStep 8.
		for (int i=0; i<_items.size(); i++)
		{
			_maxStep += _items.get(i).getMaxStep();
		}
		try
		{
			_LOG.finer("TaskContainer started");
			while (_curAction < _maxAction)
			{
				//Next action
				_curItem = _items.get(_curAction++);
				
				//Init run
				_LOG.finer("TaskContainer beginning item : "+_curItem.getInfo());
				// Each item runs synchronously; a stop request reaches it only through requestStop
				// on _curItem.
				_curItem.run();
				// An item that reports it should not continue, or a pending stop request, ends the
				// loop at the break below and skips the remaining items.
				if (_curItem.continueWhenFinnished() && !_requestStop)
				{
					if (_requestSuspend)
					{
						try
						{
							_LOG.fine("TaskContainer request suspend");
							synchronized(_requestSuspendLocker)
							{
								// Re-checking under the lock skips the wait when requestResume or
								// requestStop has already cleared the flag.
								if (_requestSuspend)
									_requestSuspendLocker.wait();
							}
							_LOG.fine("TaskContainer request resume");
						}
						catch (InterruptedException e)
						{
							_LOG.log(Level.INFO, "InterruptedException", e);
							// An interrupt while suspended ends the run, but the finally actions
							// still execute.
							break;
						}
					}
					//Next step
					if (!_requestStop)
					{
						// _curStep accumulates the max steps of completed items; getProgress adds
						// the current item's step to this base.
						_curStep += _curItem.getMaxStep();
						continue;
					}
				}
				break;
			}
			_finnished = true;
			_LOG.finer("TaskContainer finalized");
		}
		catch (Throwable e)
		{
			_LOG.log(Level.WARNING, "During runnable TaskContainer : ", e);
			// A throwing item still marks the run finished, so getProgress reports 1 and getInfo
			// reports finish or cancel.
			_finnished = true;
		}
		finally
		{
			for (int i=0; i<_finallies.size(); i++)
			{
				// Each finally action has its own catch, so one failure does not prevent the
				// others from running.
				try { _finallies.get(i).run(); }
				catch (Throwable e)
				{
					_LOG.log(Level.WARNING, "During finally TaskContainer : ", e);
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------------------
	//Requests
	//----------------------------------------------------------------------------------------------------

	//On normally not used (plugtask manages the stop)
	public void requestStop()
	{
		// Setting the flag first makes run stop after the current item returns, even if that item
		// ignores its own requestStop.
		_requestStop = true;
		// There is no item to stop if called before run has picked one.
		TaskItem item = _curItem;
		if (item != null)
			item.requestStop();
		// A suspended run is woken so it sees the stop flag and leaves the loop instead of waiting
		// for a resume.
		if (_requestSuspend)
		{
			_requestSuspend = false;
			synchronized (_requestSuspendLocker)
			{
				_requestSuspendLocker.notifyAll();
			}
		}
	}

	public void requestSuspend()
	{
		// Only sets the flag; run checks it after the current item finishes, so the item in
		// progress is not paused.
		_requestSuspend = true;
	}

	public void requestResume()
	{
		// Clearing the flag before notifying lets the run thread's re-check see it even if it has
		// not started waiting yet.
		_requestSuspend = false;
		synchronized (_requestSuspendLocker)
		{
			_requestSuspendLocker.notifyAll();
		}
	}

	//----------------------------------------------------------------------------------------------------
	//Accessors
	//----------------------------------------------------------------------------------------------------

	/** Get Info compute step */
	public String getInfo() 
	{
		// Once finished, a stop request selects the cancel text over the finish text; an item that
		// ended the run on its own shows the finish text.
		if (_finnished)
		{
			if (_requestStop)
				return ResCompute.getString("TASK_INFO_CANCEL");
			return ResCompute.getString("TASK_INFO_FINNISH");
		}
		
		//Task not started
		if (_curAction < 0)
			return ResCompute.getString("TASK_INFO_NOSTART");
		
		//Current item task (TODO : prefix with ?)
		if (_curItem != null)
			return _curItem.getInfo();
		
		// ???
		return "???";
	}
	
	/** Get curent progress in range 0..1 or -1 if not started */
	protected float getProgress()
	{
		// Worked example: with _maxStep 8 and the first item (3 steps) done, _curStep is 3, and
		// the second item at step 2 gives (3+2)/8 = 0.625.
		if (_finnished)
			return 1.f;
		if (_curAction < 0)
			return -1.f;
		// _curAction is 0 only between the reset in run and the first item being picked.
		if (_curAction == 0)
			return 0.f;
		// Clamped to 1 once the completed steps exceed the total.
		if (_curStep > _maxStep || _curItem == null)
			return 1.f;
		return (float)(_curStep + _curItem.getCurStep()) / (float)(_maxStep);
	}
	
	
	//----------------------------------------------------------------------------------------------------
	//Utilities
	//----------------------------------------------------------------------------------------------------

	public PlugTask createPlugTask(final String taskName, final String taskDesc, final ImageIcon taskIcon)
	{
		// Adapter that forwards PlugTask calls to this container; the host reads status through
		// string keys.
		return new PlugTask()
		{
			
			@Override
			public boolean isPriority()
			{
				return false;
			}
			
			@Override
			public String getInfo(String key)
			{
				if (key.equals("process.msg"))
					return TaskContainer.this.getInfo();
	            // Progress is scaled to thousandths and truncated, e.g. 0.625 becomes 625 and the
	            // not-started value -1 becomes -1000.
	            if (key.equals("process.p1000"))
	                return Integer.toString((int)(TaskContainer.this.getProgress() * 1000.f));
	            if (key.equals("ptask.desc"))
	            	return taskDesc;
	            if (key.equals("plugin.name"))
	            	return taskName;
	            return null;
			}
			
			@Override
			public Icon getIcon(String key)
			{
				if (key.equals("ptask.icon"))
					return taskIcon;
				return null;
			}

			@Override
			public void run()
			{
				TaskContainer.this.run();
			}
			@Override
			public void requestStop()
			{
				TaskContainer.this.requestStop();
			}
			@Override
			public void requestSuspend(boolean highPriority)
			{
				// highPriority is not used; every suspend request is handled the same way.
				TaskContainer.this.requestSuspend();
			}
			@Override
			public void requestResume()
			{
				TaskContainer.this.requestResume();
			}
		};
	}

}
