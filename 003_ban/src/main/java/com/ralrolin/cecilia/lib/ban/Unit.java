package com.ralrolin.cecilia.lib.ban;

import com.ralrolin.cecilia.lib.ban.parser.XmlLocator;

import java.io.File;

/**
 * Base of every script unit.
 * <p>
 * The parser maps an element to the unit class registered under the element name (see
 * {@link BanProcess#defineUnit(String, Class)}); it creates it with the no-argument constructor,
 * calls {@link #setProcess(BanProcess)}, then for each attribute {@code xyz="..."} the setter
 * {@code setXyz(String)} (raw text: units call {@link #expanse(String)} when they run), then
 * {@link #startValid()}. A child element is created by the parent's {@code createXyz()} method
 * when there is one, otherwise as a registered unit given to
 * {@link UnitContainer#addUnit(Unit)}. At the end of the element {@link #endValid()} is called.
 * The attribute {@code id} registers the unit itself as id object of the process.
 * <p>
 * At run time the owner calls {@link #perform()}, which checks stop/suspend requests, fires the
 * unit events and calls {@link #execute()}.
 */
public abstract class Unit
{
	private BanProcess _process;
	private Unit _ownerUnit;
	private String _elementName;
	private String _unitId;
	private XmlLocator _locator;

	public Unit()
	{
	}

	/* ---------------------------------------------------------------
	 * Context
	 */

	public void setProcess(BanProcess process)
	{
		_process = process;
	}

	public BanProcess getProcess()
	{
		return _process;
	}

	/** The entry that runs the process, or null when the process runs without entry. */
	public BanEntry getBanEntry()
	{
		return (_process == null) ? null : _process.getBanEntry();
	}

	public void setOwnerUnit(Unit owner)
	{
		_ownerUnit = owner;
	}

	public Unit getOwnerUnit()
	{
		return _ownerUnit;
	}

	/** Name of the element of the unit (its registered name when not set by the parser). */
	public String getName()
	{
		if(_elementName == null)
		{
			return getClass().getSimpleName().toLowerCase();
		}
		return _elementName;
	}

	public void setElementName(String name)
	{
		_elementName = name;
	}

	/** Attribute id: the unit is registered as id object of the process under this id. */
	public void setId(String value)
	{
		_unitId = value;
		// Registered only when the process is already set; the parser sets the process before the
		// attributes. A later unit with the same id replaces this one.
		if(_process != null)
		{
			_process.setIdObject(value, this);
		}
	}

	public String getUnitId()
	{
		return _unitId;
	}

	public void setLocator(XmlLocator locator)
	{
		_locator = locator;
	}

	/** Place of the element in the script, or null. */
	public XmlLocator getLocator()
	{
		return _locator;
	}

	/* ---------------------------------------------------------------
	 * Life cycle
	 */

	/** Called once the attributes are set. */
	public void startValid()
	{
	}

	/** Called at the end of the element, once the children are created. */
	public void endValid()
	{
	}

	/** The work of the unit. */
	public abstract void execute();

	/**
	 * Runs the unit: waits while the process is suspended, stops if a stop was requested, fires
	 * unitStarted/unitFinished, and gives an exception without place the place of this unit.
	 */
	public void perform()
	{
		BanProcess process = getProcess();
		if(process != null)
		{
			// Checked before unitStarted and before entering, so a stopped unit fires no unit
			// events and never appears as running.
			process.checkRequests();
			process.fireUnitStarted(this);
		}
		Throwable error = null;
		try
		{
			if(process != null)
			{
				// Entered inside the outer try, so unitFinished still fires when execute throws.
				// The inner finally removes the unit before that event.
				process.enterUnit(this);
			}
			try
			{
				execute();
			}
			finally
			{
				if(process != null)
				{
					process.exitUnit(this);
				}
			}
		}
		catch(BanProcessException e)
		{
			// Keeps the innermost place: only an exception without a place gets this unit's place.
			if(e.getLocator() == null)
			{
				e.setLocator(_locator);
			}
			error = e;
			throw e;
		}
		catch(RuntimeException e)
		{
			// Other unchecked exceptions are wrapped once, with the unit name and place. For
			// example, a NullPointerException in fopen becomes "fopen :
			// java.lang.NullPointerException". An Error is not caught: it propagates, and
			// unitFinished gets a null error.
			BanProcessException exc = new BanProcessException(getName() + " : " + e, e, _locator);
			error = exc;
			throw exc;
		}
		finally
		{
			if(process != null)
			{
				process.fireUnitFinished(this, error);
			}
		}
	}

	/* ---------------------------------------------------------------
	 * Helpers for units
	 */

	/** Logs a message through the process (priority 0 error, 1 warning, 2 info, 3 verbose). */
	public void log(String msg, int priority)
	{
		// Without a process, the message is dropped.
		if(_process != null)
		{
			_process.log(this, msg, priority);
		}
	}

	/** Replaces ${property} and %{variable} in value (null gives null). */
	public String expanse(String value)
	{
		if(_process == null)
		{
			return value;
		}
		return _process.expanse(value);
	}

	/** The text of the value of a valued unit (performed beforehand); null gives "". */
	public String string(Unit unit)
	{
		if(!(unit instanceof UnitValued))
		{
			throw new BanProcessException("Unit '" + unit.getName() + "' is not valued");
		}
		Object value = ((UnitValued) unit).getResult();
		return (value == null) ? "" : value.toString();
	}

	/** True when value is a plain id: not empty, no blank and no ${ or %{ left. */
	public boolean isSimpleID(String value)
	{
		if(value == null || value.length() == 0)
		{
			return false;
		}
		// Meant for an expanded value: a reference still present means its name was unknown.
		if(value.contains("${") || value.contains("%{"))
		{
			return false;
		}
		for(int i = 0; i < value.length(); i++)
		{
			if(Character.isWhitespace(value.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	/** Error for an attribute whose expanded value is not a plain id. */
	public BanProcessException errorComplexId(String attribute, String value, String raw)
	{
		return new BanProcessException("Attribute '" + attribute + "' of '" + getName() + "' is not a simple id : ["
				+ value + "] from [" + raw + "]", _locator);
	}

	/** "true"/"yes"/"on"/"1" and "false"/"no"/"off"/"0" (any case); anything else is an error. */
	public boolean castBool(String value, String attribute)
	{
		if(value != null)
		{
			// The value is trimmed and lower-cased, so " Yes " is true. Null or empty text is an
			// error.
			String v = value.trim().toLowerCase();
			if(v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1"))
			{
				return true;
			}
			if(v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0"))
			{
				return false;
			}
		}
		throw new BanProcessException("Attribute '" + attribute + "' of '" + getName() + "' is not a boolean : " + value, _locator);
	}

	/** Integer value of an attribute; anything else is an error. */
	public long castLong(String value, String attribute)
	{
		try
		{
			// Null also ends in the error, because trim throws a NullPointerException that is
			// caught here. For example, "42 " gives 42, while "4.2" is an error.
			return Long.parseLong(value.trim());
		}
		catch(RuntimeException e)
		{
			throw new BanProcessException("Attribute '" + attribute + "' of '" + getName() + "' is not an integer : " + value, _locator);
		}
	}

	/** A path resolved against the base directory of the process. */
	public File resolveFile(String path)
	{
		if(_process == null)
		{
			// Without a process, neither expansion nor the base directory applies.
			return new File(path);
		}
		return _process.resolveFile(path);
	}
}
