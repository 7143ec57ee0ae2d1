package com.ralrolin.cecilia.lib.ban;

import com.ralrolin.cecilia.lib.util.ControllableAction;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.xml.sax.InputSource;

/**
 * Entry point of BAN: a caller sets user properties and id objects, runs a script with
 * execute, then reads id objects and variables. Creating an entry checks the licence.
 */
public class BanEntry implements ControllableAction
{
	private final BanProcess _process;

	/**
	 * @throws BanLicenseException when the licence is refused
	 */
	public BanEntry() throws BanLicenseException
	{
		// The process exists before the licence check, so that verifyLicense can hand it to the
		// manager's own validation. A refusal makes the whole constructor fail.
		_process = new BanProcess(this);
		BanLicenseManager.verifyLicense(_process);
	}

	/**
	 * An entry that carries on the id objects of a previous one (e.g. "stepper-id",
	 * "altr-fmodel"); ids the new process defines itself are kept.
	 *
	 * @throws BanLicenseException when the licence is refused
	 */
	public BanEntry(BanEntry previous) throws BanLicenseException
	{
		this();
		if(previous != null)
		{
			BanProcess old = previous.getProcess();
			for(String id : old.listIdObject())
			{
				// Ids the new process already defines are kept. For example, ID_OUTPUT is set by
				// the BanProcess constructor, so it is never replaced by the previous entry's
				// handle.
				if(_process.getIdObject(id) == null)
				{
					_process.setIdObject(id, old.getIdObject(id));
				}
			}
		}
	}

	/** The process run by this entry. */
	public BanProcess getProcess()
	{
		return _process;
	}

	public void setUserProperty(String key, String value)
	{
		_process.setUserProperty(key, value);
	}

	public String getUserProperty(String key)
	{
		return _process.getUserProperty(key);
	}

	public void setIdObject(String id, Object value)
	{
		_process.setIdObject(id, value);
	}

	public Object getIdObject(String id)
	{
		return _process.getIdObject(id);
	}

	public Collection<String> listIdObject()
	{
		return _process.listIdObject();
	}

	public Object getValueOfVariable(String name)
	{
		return _process.getValueOfVariable(name);
	}

	/** Makes a unit usable by the scripts of this entry, under its lower-case class name. */
	public void addUnit(Class<? extends Unit> unitClass)
	{
		_process.addUnit(unitClass);
	}

	public void addProcessListener(BanProcessListener listener)
	{
		_process.addProcessListener(listener);
	}

	public void removeProcessListener(BanProcessListener listener)
	{
		_process.removeProcessListener(listener);
	}

	/** Runs a script file; listeners get processFinished before this returns. */
	public void execute(File script)
	{
		_process.execute(script);
	}

	/** Runs a script stream, and closes it. */
	public void execute(BanInputStream script)
	{
		// The system id gives the parser the script name, which error locations then use.
		InputSource input = new InputSource(script);
		input.setSystemId(script.getName());
		try
		{
			_process.execute(input);
		}
		finally
		{
			// The stream is closed even when parsing or running throws. A failure to close is
			// dropped, so it cannot replace that exception.
			try
			{
				script.close();
			}
			catch(IOException e)
			{
				// nothing
			}
		}
	}

	@Override
	public void requestStop()
	{
		_process.requestStop();
	}

	@Override
	public void requestSuspend()
	{
		_process.requestSuspend();
	}

	@Override
	public void requestResume()
	{
		_process.requestResume();
	}

	@Override
	public String getInfo(String key)
	{
		return _process.getInfo(key);
	}
}
