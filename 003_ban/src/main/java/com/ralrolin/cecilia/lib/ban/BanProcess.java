package com.ralrolin.cecilia.lib.ban;

import com.ralrolin.cecilia.lib.ban.parser.XmlParseHelper;
import com.ralrolin.cecilia.lib.ban.type.Handle;
import com.ralrolin.cecilia.lib.util.ControllableAction;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

/**
 * The run time of one BAN script: user properties (${name}), variables (%{name}), id objects,
 * base directory, the units known by element name, the root unit of the parsed script, the
 * listeners, and the stop/suspend/resume requests.
 */
public class BanProcess implements ControllableAction
{
	private static final Logger _LOG = Logger.getLogger(BanProcess.class.getPackage().getName());

	/** Id of the handle writing on the standard output. */
	public static final String ID_OUTPUT = "ban.OUTPUT";

	/** Units known by every process: element name to class name. */
	private static final Map<String, String> __defaultUnits = new HashMap<String, String>();
	/**
	 * Element names map to class names, not classes. Class.forName waits until createUnit, so a
	 * unit whose library is absent fails only when its element is met.
	 */
	static
	{
		String defs = "com.ralrolin.cecilia.lib.ban.unitdefs.";
		__defaultUnits.put("exec", defs + "Exec");
		__defaultUnits.put("block", defs + "Block");
		__defaultUnits.put("set", defs + "Set");
		__defaultUnits.put("get", defs + "Get");
		__defaultUnits.put("local", defs + "Local");
		__defaultUnits.put("function", defs + "Function");
		__defaultUnits.put("callfunct", defs + "CallFunct");
		__defaultUnits.put("value", defs + "Value");
		__defaultUnits.put("not", defs + "Not");
		__defaultUnits.put("fail", defs + "Fail");
		__defaultUnits.put("progress", defs + "Progress");
		__defaultUnits.put("style", defs + "Style");
		__defaultUnits.put("desktop", defs + "Desktop");
		__defaultUnits.put("print", defs + "file.Print");
		__defaultUnits.put("fprint", defs + "file.FPrint");
		__defaultUnits.put("fopen", defs + "file.FOpen");
		__defaultUnits.put("fclose", defs + "file.FClose");
		__defaultUnits.put("finfo", defs + "file.FInfo");
		__defaultUnits.put("ftemp", defs + "file.FTemp");
		__defaultUnits.put("delete", defs + "file.Delete");
		__defaultUnits.put("zip", defs + "file.Zip");
		// Units of the safety-model library (lib.mbsa, part 006)
		String mbsa = "com.ralrolin.cecilia.lib.mbsa.";
		__defaultUnits.put("stepper", mbsa + "stepper.BanStepper");
		__defaultUnits.put("altrmodel", mbsa + "translator.parser.UnitModelReader");
		__defaultUnits.put("seqgenstepper", mbsa + "stepuser.ban.UnitSeqGenStepper");
		__defaultUnits.put("seqgen", mbsa + "stepuser.ban.UnitSeqGen");
		__defaultUnits.put("seqverify", mbsa + "stepuser.ban.UnitSeqVerify");
		__defaultUnits.put("genfmea", mbsa + "stepuser.ban.UnitGenFMEA");
		__defaultUnits.put("fmeadiff", mbsa + "stepuser.ban.UnitDiffFMEA");
		// Units of the minimal cut sets plugin (plugin.mcs, part 018)
		String mcs = "com.ralrolin.cecilia.plugin.mcs.";
		__defaultUnits.put("mcsdiff", mcs + "McsDiff");
		__defaultUnits.put("mcs2aralia", mcs + "Mcs2Aralia");
		__defaultUnits.put("araliacompute", mcs + "AraliaCompute");
	}

	/**
	 * Makes a unit known to every process under an element name (the class is loaded when the
	 * element is first met).
	 */
	public static void defineDefaultUnit(String name, String className)
	{
		// Uses the same lock as the read in createUnit; this static map is shared by all
		// processes.
		synchronized(__defaultUnits)
		{
			__defaultUnits.put(name, className);
		}
	}

	private final BanEntry _entry;
	private final Map<String, String> _userProperties = new LinkedHashMap<String, String>();
	private final Map<String, Object> _idObjects = new LinkedHashMap<String, Object>();
	private final Map<String, Object> _variables = new LinkedHashMap<String, Object>();
	/**
	 * Stack of local scopes, innermost last. It is guarded, like the globals, by the _variables
	 * lock.
	 */
	private final List<Map<String, Object>> _localVariables = new ArrayList<Map<String, Object>>();
	private final Map<String, Class<? extends Unit>> _units = new HashMap<String, Class<? extends Unit>>();
	private final List<BanProcessListener> _listeners = new CopyOnWriteArrayList<BanProcessListener>();
	/**
	 * Units currently inside perform, innermost last. The same unit may appear several times when
	 * it runs recursively, hence lastIndexOf in exitUnit.
	 */
	private final List<Unit> _running = new ArrayList<Unit>();
	private File _baseDir = new File(".");
	/**
	 * Replaced at each execute, so a second run never performs the units of the first.
	 */
	private RootUnit _rootUnit = new RootUnit();

	/**
	 * Volatile because checkRequests and isStopRequested read it without a lock.
	 */
	private volatile boolean _stopRequested = false;
	private boolean _suspended = false;
	private final Object _lockerSuspend = new Object();
	private volatile String _progressMsg;
	private volatile int _p1000 = -1;

	/** A process is made only by its entry, whose licence check comes first. */
	BanProcess(BanEntry entry)
	{
		_entry = entry;
		_rootUnit.setProcess(this);
		// Every process starts with a standard-output handle under ID_OUTPUT.
		_idObjects.put(ID_OUTPUT, new Handle(ID_OUTPUT, new OutputStreamWriter(System.out), false));
	}

	/** The entry running this process, or null. */
	public BanEntry getBanEntry()
	{
		return _entry;
	}

	/* -------------------------------------------------------------
	 * Properties, variables, id objects
	 */

	public void setUserProperty(String key, String value)
	{
		synchronized(_userProperties)
		{
			_userProperties.put(key, value);
		}
	}

	/** A user property, else a system property, else null. */
	public String getUserProperty(String key)
	{
		synchronized(_userProperties)
		{
			String value = _userProperties.get(key);
			if(value != null)
			{
				return value;
			}
		}
		// ban.basedir is derived from the base directory only when no user property of that name
		// is set.
		if(key.equals("ban.basedir"))
		{
			return _baseDir.getAbsolutePath();
		}
		return System.getProperty(key);
	}

	public Map<String, String> getUserProperties()
	{
		synchronized(_userProperties)
		{
			// A copy, so callers can iterate without the lock.
			return new LinkedHashMap<String, String>(_userProperties);
		}
	}

	public void setIdObject(String id, Object value)
	{
		synchronized(_idObjects)
		{
			_idObjects.put(id, value);
		}
	}

	public Object getIdObject(String id)
	{
		synchronized(_idObjects)
		{
			return _idObjects.get(id);
		}
	}

	public Object removeIdObject(String id)
	{
		synchronized(_idObjects)
		{
			return _idObjects.remove(id);
		}
	}

	/** The ids of the registered objects, in registration order. */
	public Collection<String> listIdObject()
	{
		synchronized(_idObjects)
		{
			// A copy: BanEntry(previous) iterates it while reading ids from this process.
			return new ArrayList<String>(_idObjects.keySet());
		}
	}

	/**
	 * Sets a variable: in the innermost local scope declaring it when global is false, else as
	 * global variable.
	 */
	public void setVariable(String name, Object value, boolean global)
	{
		synchronized(_variables)
		{
			// Assigning through the scopes never creates a local. A name that no open scope
			// declares goes to the globals.
			if(!global)
			{
				for(int i = _localVariables.size() - 1; i >= 0; i--)
				{
					Map<String, Object> scope = _localVariables.get(i);
					if(scope.containsKey(name))
					{
						scope.put(name, value);
						return;
					}
				}
			}
			_variables.put(name, value);
		}
	}

	public void setVariable(String name, Object value)
	{
		setVariable(name, value, false);
	}

	/**
	 * Sets a variable in the innermost local scope declaring it, else declares it in the innermost
	 * local scope (global when no scope is open).
	 */
	public void setLocalVariable(String name, Object value)
	{
		synchronized(_variables)
		{
			for(int i = _localVariables.size() - 1; i >= 0; i--)
			{
				Map<String, Object> scope = _localVariables.get(i);
				if(scope.containsKey(name))
				{
					scope.put(name, value);
					return;
				}
			}
			if(_localVariables.isEmpty())
			{
				_variables.put(name, value);
			}
			else
			{
				_localVariables.get(_localVariables.size() - 1).put(name, value);
			}
		}
	}

	/** Declares a variable in the innermost local scope (global when no scope is open). */
	public void declareLocal(String name)
	{
		synchronized(_variables)
		{
			if(_localVariables.isEmpty())
			{
				// At top level, redeclaring a global keeps its value. Inside a scope, a
				// redeclaration resets the local to null.
				if(!_variables.containsKey(name))
				{
					_variables.put(name, null);
				}
			}
			else
			{
				_localVariables.get(_localVariables.size() - 1).put(name, null);
			}
		}
	}

	/** Opens a local variable scope (e.g. a function call). */
	public void pushLocalScope()
	{
		synchronized(_variables)
		{
			_localVariables.add(new HashMap<String, Object>());
		}
	}

	public void popLocalScope()
	{
		synchronized(_variables)
		{
			// A pop with no scope open is ignored, so an unbalanced pop never touches the globals.
			if(!_localVariables.isEmpty())
			{
				_localVariables.remove(_localVariables.size() - 1);
			}
		}
	}

	/** Value of a variable (innermost local scope first), or null. */
	public Object getValueOfVariable(String name)
	{
		synchronized(_variables)
		{
			for(int i = _localVariables.size() - 1; i >= 0; i--)
			{
				Map<String, Object> scope = _localVariables.get(i);
				// Uses containsKey, not a null test: a declared local holding null still hides a
				// global of the same name.
				if(scope.containsKey(name))
				{
					return scope.get(name);
				}
			}
			return _variables.get(name);
		}
	}

	/**
	 * Replaces each ${property} by its user property (or system property) and each %{variable}
	 * by the text of its variable. Unknown names are left as written.
	 */
	public String expanse(String value)
	{
		// Text without ${ or %{ is returned as is, and null stays null.
		if(value == null || (value.indexOf("${") < 0 && value.indexOf("%{") < 0))
		{
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length() + 32);
		int pos = 0;
		int len = value.length();
		while(pos < len)
		{
			char c = value.charAt(pos);
			// A lone $ or %, or one at the end of the text, is copied literally.
			if((c == '$' || c == '%') && pos + 1 < len && value.charAt(pos + 1) == '{')
			{
				// No nesting: the name ends at the first closing brace. For example, "${a${b}}"
				// looks up the name "a${b". With no closing brace the rest is copied literally.
				int end = value.indexOf('}', pos + 2);
				if(end > 0)
				{
					String name = value.substring(pos + 2, end);
					String replace;
					if(c == '$')
					{
						replace = getUserProperty(name);
					}
					else
					{
						Object var = getValueOfVariable(name);
						replace = (var == null) ? null : var.toString();
					}
					// An unknown name, or one whose value is null, leaves the reference as
					// written. For example, "%{x}" with x unset stays "%{x}".
					if(replace != null)
					{
						// Replacement text is not scanned again, so a value containing ${...} is
						// kept literally.
						sb.append(replace);
						pos = end + 1;
						continue;
					}
				}
			}
			sb.append(c);
			pos++;
		}
		return sb.toString();
	}

	/* -------------------------------------------------------------
	 * Base directory
	 */

	public void setBaseDir(File dir)
	{
		_baseDir = dir;
	}

	public File getBaseDir()
	{
		return _baseDir;
	}

	/** A path, expanded, and resolved against the base directory when relative. */
	public File resolveFile(String path)
	{
		// Expanded before the absolute test, so a property may supply a whole absolute path.
		File file = new File(expanse(path));
		if(!file.isAbsolute())
		{
			file = new File(_baseDir, file.getPath());
		}
		return file;
	}

	/* -------------------------------------------------------------
	 * Units
	 */

	/** Makes a unit known to this process under an element name. */
	public void defineUnit(String name, Class<? extends Unit> unitClass)
	{
		synchronized(_units)
		{
			_units.put(name, unitClass);
		}
	}

	/** Makes a unit known under its lower-case simple class name. */
	public void addUnit(Class<? extends Unit> unitClass)
	{
		// For example, a class MyUnit becomes element "myunit". A later class with the same simple
		// name replaces it.
		defineUnit(unitClass.getSimpleName().toLowerCase(), unitClass);
	}

	/** A new unit for an element name (not yet bound to this process), or null if unknown. */
	public Unit createUnit(String name)
	{
		Class<? extends Unit> unitClass;
		synchronized(_units)
		{
			// Units defined on this process win over default units of the same name.
			unitClass = _units.get(name);
		}
		if(unitClass == null)
		{
			String className;
			synchronized(__defaultUnits)
			{
				className = __defaultUnits.get(name);
			}
			if(className == null)
			{
				return null;
			}
			try
			{
				// A registered class that is not a Unit throws ClassCastException here, and it is
				// not wrapped.
				unitClass = Class.forName(className).asSubclass(Unit.class);
			}
			catch(ClassNotFoundException e)
			{
				throw new BanProcessException("Class of unit '" + name + "' not found : " + className, e);
			}
		}
		try
		{
			// A new instance is made at each call. It needs an accessible no-argument constructor;
			// otherwise a BanProcessException is thrown.
			return unitClass.getDeclaredConstructor().newInstance();
		}
		catch(ReflectiveOperationException e)
		{
			throw new BanProcessException("Cannot create unit '" + name + "' : " + e, e);
		}
	}

	/** The unit bound to the process element: runs its children in order. */
	public Unit getRootUnit()
	{
		return _rootUnit;
	}

	/* -------------------------------------------------------------
	 * Execution
	 */

	/** Parses and runs a script file. */
	public void execute(File script)
	{
		execute(script, null);
	}

	/** Parses and runs a script. */
	public void execute(InputSource input)
	{
		execute(null, input);
	}

	private void execute(File script, InputSource input)
	{
		// A stop requested before the run is kept: the run stops at its first unit.
		_rootUnit = new RootUnit();
		_rootUnit.setProcess(this);
		// processStarted fires before the licence check and the parse, so listeners get
		// processFinished even when either of them fails.
		fireProcess(true, null);
		Throwable error = null;
		try
		{
			// Each run asks the licence again.
			try
			{
				BanLicenseManager.verifyLicense(this);
			}
			catch(BanLicenseException e)
			{
				// execute declares no checked exception, so the refusal travels as a
				// BanProcessException that keeps the licence message.
				throw new BanProcessException("BAN licence refused : " + e.getMessage(), e);
			}
			XmlParseHelper helper = new XmlParseHelper();
			if(script != null)
			{
				helper.parse(this, script);
			}
			else
			{
				helper.parse(this, input);
			}
			_rootUnit.perform();
		}
		catch(RuntimeException e)
		{
			// Only unchecked throwables can get here. Each is recorded for processFinished and
			// rethrown unchanged.
			error = e;
			throw e;
		}
		catch(Error e)
		{
			error = e;
			throw e;
		}
		finally
		{
			// Output is flushed even on failure, and before listeners hear of the end, so text
			// printed by the script is out by the time processFinished runs.
			Object out = getIdObject(ID_OUTPUT);
			if(out instanceof Handle)
			{
				try
				{
					((Handle) out).flush();
				}
				catch(java.io.IOException e)
				{
					// nothing
				}
			}
			fireProcess(false, error);
		}
	}

	/* -------------------------------------------------------------
	 * Requests
	 */

	@Override
	public void requestStop()
	{
		// The flag is set before resuming, so a thread woken in checkRequests leaves its wait loop
		// and throws BanStoppedException.
		_stopRequested = true;
		requestResume();
		for(Unit unit : runningUnits())
		{
			if(unit instanceof ControllableAction)
			{
				((ControllableAction) unit).requestStop();
			}
		}
	}

	@Override
	public void requestSuspend()
	{
		synchronized(_lockerSuspend)
		{
			_suspended = true;
		}
		for(Unit unit : runningUnits())
		{
			if(unit instanceof ControllableAction)
			{
				((ControllableAction) unit).requestSuspend();
			}
		}
	}

	@Override
	public void requestResume()
	{
		synchronized(_lockerSuspend)
		{
			_suspended = false;
			_lockerSuspend.notifyAll();
		}
		for(Unit unit : runningUnits())
		{
			if(unit instanceof ControllableAction)
			{
				((ControllableAction) unit).requestResume();
			}
		}
	}

	public boolean isStopRequested()
	{
		return _stopRequested;
	}

	/** Waits while suspended; throws BanStoppedException once a stop was requested. */
	public void checkRequests()
	{
		synchronized(_lockerSuspend)
		{
			// A stop ends the wait. An interrupt ends it too and keeps the interrupt flag set; if
			// no stop was requested, the unit then runs although the process is still suspended.
			while(_suspended && !_stopRequested)
			{
				try
				{
					_lockerSuspend.wait();
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		// Checked outside the lock; the flag is volatile.
		if(_stopRequested)
		{
			throw new BanStoppedException("Process stopped on request");
		}
	}

	void enterUnit(Unit unit)
	{
		synchronized(_running)
		{
			_running.add(unit);
		}
	}

	void exitUnit(Unit unit)
	{
		synchronized(_running)
		{
			// Removes the last occurrence, which is the innermost run of a recursive unit.
			int idx = _running.lastIndexOf(unit);
			if(idx >= 0)
			{
				_running.remove(idx);
			}
		}
	}

	/**
	 * A copy taken under the lock. Callers iterate it without the lock, so units may enter and
	 * leave in the meantime.
	 */
	private List<Unit> runningUnits()
	{
		synchronized(_running)
		{
			return new ArrayList<Unit>(_running);
		}
	}

	/* -------------------------------------------------------------
	 * Progress
	 */

	/** The message given by getInfo("process.msg") when no running unit gives one. */
	public void setProgress(String msg)
	{
		_progressMsg = msg;
	}

	/** Progress in per mille given by getInfo("process.p1000"); -1 when unknown. */
	public void setProgress(int p1000)
	{
		// Only a per-mille change notifies listeners; the message setter does not.
		_p1000 = p1000;
		fireUnitProgressed();
	}

	/**
	 * "process.p1000": the progress; "process.msg" and "process.msg.high": the message of the
	 * innermost running unit that gives one, else the progress message.
	 */
	@Override
	public String getInfo(String key)
	{
		if(INFO_PROCESS_P1000.equals(key))
		{
			// For example, 455 gives "455", meaning 45.5 %, and unknown progress gives "-1".
			return String.valueOf(_p1000);
		}
		if(INFO_PROCESS_MSG.equals(key) || INFO_PROCESS_MSG_HIGH.equals(key))
		{
			List<Unit> running = runningUnits();
			// The innermost unit comes first, so a nested unit's message wins over its owners'.
			for(int i = running.size() - 1; i >= 0; i--)
			{
				Unit unit = running.get(i);
				if(unit instanceof ControllableAction)
				{
					String msg = ((ControllableAction) unit).getInfo(key);
					if(msg != null)
					{
						return msg;
					}
				}
			}
			return _progressMsg;
		}
		return null;
	}

	/* -------------------------------------------------------------
	 * Log and listeners
	 */

	/** Logs a message of the process (priority 0 error, 1 warning, 2 info, 3 verbose). */
	public void log(String msg, int priority)
	{
		log(null, msg, priority);
	}

	public void log(Unit unit, String msg, int priority)
	{
		Level level;
		switch(priority)
		{
		case 0:
			level = Level.SEVERE;
			break;
		case 1:
			level = Level.WARNING;
			break;
		case 2:
			level = Level.INFO;
			break;
		default:
			// Any priority other than 0 to 2, including a negative one, is logged as FINE.
			level = Level.FINE;
			break;
		}
		_LOG.log(level, msg);
		BanProcessEvent event = new BanProcessEvent(this, unit, msg, priority, null);
		// The listener list is copy-on-write, so a listener may add or remove listeners while
		// being notified.
		for(BanProcessListener listener : _listeners)
		{
			listener.messageLogged(event);
		}
	}

	public void addProcessListener(BanProcessListener listener)
	{
		_listeners.add(listener);
	}

	public void removeProcessListener(BanProcessListener listener)
	{
		_listeners.remove(listener);
	}

	private void fireProcess(boolean start, Throwable error)
	{
		// Process events carry no unit and priority 2. The error is null on start and on success.
		BanProcessEvent event = new BanProcessEvent(this, null, null, 2, error);
		for(BanProcessListener listener : _listeners)
		{
			if(start)
			{
				listener.processStarted(event);
			}
			else
			{
				listener.processFinished(event);
			}
		}
	}

	void fireUnitStarted(Unit unit)
	{
		BanProcessEvent event = new BanProcessEvent(this, unit, null, 3, null);
		for(BanProcessListener listener : _listeners)
		{
			listener.unitStarted(event);
		}
	}

	void fireUnitFinished(Unit unit, Throwable error)
	{
		BanProcessEvent event = new BanProcessEvent(this, unit, null, 3, error);
		for(BanProcessListener listener : _listeners)
		{
			listener.unitFinished(event);
		}
	}

	private void fireUnitProgressed()
	{
		List<Unit> running = runningUnits();
		// The event names the innermost running unit, or null when no unit is running.
		Unit unit = running.isEmpty() ? null : running.get(running.size() - 1);
		BanProcessEvent event = new BanProcessEvent(this, unit, String.valueOf(_p1000), 3, null);
		for(BanProcessListener listener : _listeners)
		{
			listener.unitProgressed(event);
		}
	}

	/**
	 * The unit bound to the process element: performs its child units in order.
	 */
	public static class RootUnit extends Unit implements UnitContainer
	{
		private final List<Unit> _units = new ArrayList<Unit>();

		@Override
		public String getName()
		{
			return "process";
		}

		@Override
		public void addUnit(Unit unit)
		{
			_units.add(unit);
			unit.setOwnerUnit(this);
		}

		@Override
		public void execute()
		{
			// Children run in the order they were added. The first exception stops the rest.
			for(Unit unit : _units)
			{
				unit.perform();
			}
		}
	}
}
