/*
 * Task step that runs an EngineExecute on the container's thread and keeps its result. run gives
 * the engine a control object whose cancel check follows this item's requestStop flag and which
 * joins the engine's user messages with newlines. A result other than NoError that was not a
 * cancellation is reported through addError together with those messages. The container moves on
 * to the next item only after NoError, and the step counts come straight from the engine.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineControl;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineControlLog;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineExecute;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task Item : Execute engine with a local java implementation
 */
public class TaskIEngineExecute extends TaskItem
{
	private static Logger _LOG = Logger.getLogger(TaskIEngineExecute.class.getPackage().getName());
	
	//----------------------------------------------------------------------------------------------------
	//Data
	//----------------------------------------------------------------------------------------------------

	/** Engine instance */
	EngineExecute _engineExecute;
	
	/** Result of TaskExecute */
	EngineBDDConfig.ResultType _result;
	
	//----------------------------------------------------------------------------------------------------
	//Constructors
	//----------------------------------------------------------------------------------------------------

	/** Constructor */
	public TaskIEngineExecute(TaskContainer container, EngineExecute engine)
	{
		super(container);
		_engineExecute = engine;
	}

	//----------------------------------------------------------------------------------------------------
	//Run and...
	//----------------------------------------------------------------------------------------------------

	boolean _requestStop = false;

	@Override
	public void run()
	{
		// Collects the engine's user messages so they can be attached to the error text if the run
		// fails.
		final StringBuffer userBuffer = new StringBuffer();
		
		//Run java engine.
		EngineControl ctrl = new EngineControlLog()
		{
			@Override
			public boolean isCanceled()
			{
				// Polled by the engine; requestStop from another thread sets the flag this reads.
				return _requestStop;
			}

			@Override
			public void appendUserMsg(String msg)
			{
				if (!userBuffer.isEmpty())
					userBuffer.append("\n");
				userBuffer.append(msg);
			}
		};
		// Blocks until the engine returns; the result is kept for continueWhenFinnished.
		_result = _engineExecute.execute(ctrl);

		//Treate result
		if (_result == EngineBDDConfig.ResultType.NoError)
			_LOG.log(Level.FINE, "EngineBDD : Compute ok");
		else
		{
			// A cancelled run is only logged, not reported as an error.
			if (ctrl.isCanceled())
				_LOG.log(Level.FINE, "EngineBDD : Compute cancel");
			else
			{
				addError(ResCompute.getString("MSG_ENGINE_ERR_HEADER") + userBuffer);
				_LOG.log(Level.INFO, "EngineBDD : Compute ko");
			}
		}
	}

	/** Static message */
	public String getMsgInfo()
	{
		return ResCompute.getString("TASK_INFO_ENGINE_LAUNCH");
	}
	
	@Override
	public String getInfo()
	{
		// With more than one step the text is prefixed with the position, e.g. 3/10 : followed by
		// the launch message.
		if (getMaxStep() > 1)
		{
			StringBuffer sb = new StringBuffer(256);
			sb.append(getCurStep()).append("/").append(getMaxStep()).append(" : ");
			sb.append(getMsgInfo());
			return sb.toString();
		}
		return getMsgInfo();
	}

	@Override
	public void requestStop()
	{
		_requestStop = true;
	}
	
	@Override
	public boolean continueWhenFinnished()
	{
		// The result is null before run, so this is false; only NoError lets the container
		// continue.
		return (_result == EngineBDDConfig.ResultType.NoError);
	}
	
	@Override
	protected int getCurStep()
	{
		return _engineExecute.getCurStep();
	}
	
	@Override
	protected int getMaxStep()
	{
		return _engineExecute.getMaxStep();
	}
}
