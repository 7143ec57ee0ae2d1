package com.ralrolin.cecilia.lib.mbsa.abc.ban;

import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitValued;
import com.ralrolin.cecilia.lib.ban.launcher.DestinationOutputStream;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecLayoutSimple;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecLayoutXML;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecord;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecorder;
import com.ralrolin.cecilia.lib.ban.type.LayoutDefiner;
import com.ralrolin.cecilia.lib.ban.type.Param;
import com.ralrolin.cecilia.lib.ban.type.destination;
import com.ralrolin.cecilia.lib.ban.util.UtilFileSrc;
import com.ralrolin.cecilia.lib.ban.util.UtilLaunch;
import com.ralrolin.cecilia.lib.util.ControllableAction;
import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.DestinationConsole;
import com.ralrolin.cecilia.lib.util.destination.Layout;
import com.ralrolin.cecilia.lib.util.io.ProcessLauncher;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * basic object for execute or modify solver
 * 
 * 
 */
public abstract class AltaEngine extends Unit implements UnitValued, LayoutDefiner, LogExecRecorder, ControllableAction {
	/* Logger */
	private static Logger _LOG = Logger.getLogger(AltaEngine.class.getPackage().getName());

	/**
	 * 
	 * default constructor
	 */
	public AltaEngine() { }
	
	
	@Override
	public void setProcess(BanProcess process) {
		// Forwarded to the helpers so source and launch settings can be expanded against the same
		// process.
		super.setProcess(process);
		_src.setProcess(process);
		_launch.setProcess(process);		
	}
	

	/** srcfile - id of script */
	UtilFileSrc _src = new UtilFileSrc();
	/**
	 * id\File of script src
	 * 
	 * @param value
	 */
	public void setSrcfile(String value) {
		_src.setFile("srcfile", value);
	}

	/**
	 * id\File of script src
	 * 
	 * @param value
	 */
	public void setSrcref(String value) {
		_src.setRef("srcref", value);
	}

	/**
	 * Node to execute
	 */
	String _node = "main";
	/**
	 * node to execute
	 * 
	 * @param value
	 */
	public void setNode(String value) {
		_node = value;
	}

	
	
	
	/** untility for include launche */
	UtilLaunch _launch = new UtilLaunch();
	
	/**
	 * Working directory
	 * 
	 * @return
	 */
	public File getDir() {
		return _launch.getDir();
	}
	/**priority launch
	 * 
	 * @return
	 */
	public long getPriority() {
		return _launch.getPriority();
	}
	/**CPU and real time limit, in seconds, for the process.
	 *  0 mean infinite time
	 * @return
	 */
	public long getTimeout() {
		return _launch.getTimeout();
	}
	
	/*
	 * Working directory
	 */
	public void setDir(String value) {
		_launch.setDir(value);
	}
	/*
	 * number of executable
	 */
	public void setExecutable(String value) {
		_launch.setExecutable(value);
	}
	
	
	public void setMemoryout(String value) {
		_launch.setMemoryout(value);
	}
	/** Priority launch of application (nice)
	 * @param value
	 */
	public void setPriority(String value) {
		_launch.setPriority(value);
	}
	
	/**
	 * CPU and real time limit, in seconds, for the process. 0 mean infinite time
	 * 
	 * @param value
	 */
	public void setTimeout(String value) {
		_launch.setTimeout(value);
	}
	

	/** fail if return value not 0*/
	String _failOnError;
	/* fail if return value not 0*/
	public void setFailonerror(String value) {
		_failOnError = value;
	}
	/**
	 * Defaults to true: without a failonerror attribute, any error stops the process.
	 */
	protected boolean failOnError() {
		boolean result = true;
		if (_failOnError != null) {
			// Expanded at call time, so a property reference in the attribute is resolved only
			// when the result is checked.
			result = castBool(expanse(_failOnError), "failonerror");
		}
		return result;		
	}
	
	

	/** multiple parameter */
	protected List<Param> _params = new ArrayList<Param>();
	/** add parameter */
	public Param createParam() {
		Param param = new Param();
		_params.add(param);
		return param;
	}

	/**list of parameter in map*/
	protected Map<String, String> getParams() {
		return Param.mapParams(_params);
	}
	
	/**find option parameter
	 * first in default in local paramet
	 * if notfound, take param of unit
	 * if notfound, take default value
	 * 
	 * @param localParam local paramater
	 * @param key key
	 * @param def default parameter
	 * @return value found
	 */
	protected String findOption(Map<String, String> localParam, String key, String def) {		
		String value = null;
		if (localParam != null) {			
			value = localParam.get(key);
		}		
		if (value == null) {
			// Rebuilds the parameter map on every call from _params.
			value = getParams().get(key); 
		}
		
		if (value == null) {
			value = def;
		}
		return value;
	}

	/* ---------------------------------
	 * valid
	 * */
	@Override
	public void endValid() {
		_src.endValid();
		_launch.endValid();	
		
		// With no destination configured, a console destination is added so execution output is
		// never discarded.
		if (_destinations.size() == 0) {
			destination dest = createDestination();
			// The created destination needs the process set here because endValid runs after
			// setProcess propagated it to the other children.
			dest.setProcess(getProcess());
			dest.setClass(DestinationConsole.class.getName());
		}
	}

	
	/* -------------------------------------------------
	 * given destination for log
	 * 
	 */
	protected List<destination> _destinations = new ArrayList<destination>();
	List<Destination> _Dests;
	public destination createDestination() {
		destination app = new destination();
		_destinations.add(app);
		return app;
	}

	/**
	 * configure layout for use
	 * @param key name of layout
	 * @param param parameter for device
	 */
	public Class<? extends Layout> configureLayout(String key, Map<String, String> param) {
		// "default" and "txt" both map to the plain layout; any other key, including case
		// variants, raises an error. A null key throws NullPointerException.
		if (key.equals("default")) {
			return LogExecLayoutSimple.class;
		} else if (key.equals("txt")) {
			return LogExecLayoutSimple.class;
		} else if (key.equals("xml")) {
			return LogExecLayoutXML.class;		
		} else {
			throw new BanProcessException("layout unknow for diff unit : " + key);
		}
	}
	

	/** open device for copyin in */
	protected void openDestination() {
		_Dests = new ArrayList<Destination>();
		for(destination dest : _destinations) {
			_Dests.add(dest.constructDestination(this));
		}
	}
	@Override
	public void addRecord(LogExecRecord record) {
		// Records arriving outside executeStd, when no destination is open, are dropped.
		if (_Dests == null) return;
		for(Destination dest : _Dests) {
			dest.publish(record);
		}
	}	
	protected void closeDestination() {
		if (_Dests == null) return;
		for(Destination dest : _Dests) {
		 	dest.close();
		}
		_Dests = null;
	}

	/* ----------------------------------------------------------------
	 * execute solver
	 */

	/**
	 * return a id for find acces ful parameter 
	 * @return
	 */
	protected abstract String getIDRoot();
	
	/**
	 * create file for exercutable 
	 * @param filemodel
	 * @return
	 * @throws IOException
	 */
	protected abstract File createXMLScript(File filemodel) throws IOException;
	
	/**
	 * add executable for execute script
	 * 
	 * @param cmds
	 */
	protected abstract void findExecutable(ArrayList<String> cmds);

	
	/** locker for start or stop launcher */
	protected Object _lockerLauncher = new Object();
	/* object for launch */
	protected ProcessLauncher _launcher = null;
	/** last result execute */
	int _result;
	
	
	/**
	 * execute somethinfg before 
	 * @throws IOException
	 */
	public void executeStdBefore() throws IOException {
	}
		
	
	public void executeStdAfter() throws IOException {
	}
	
	/**
	 * execute somethinfg after  
	 */
	public void executeStdFinally() {
	}
	
	
	/**
	 * execute solver in sequential
	 */
	public void executeStd() {
		// Reset to -1 so getResult never reports the exit code of a previous run when this one
		// fails before exec.
		_result = -1;
		long timeOut = _launch.getTimeout();
		File dir= _launch.getDir();

		String id  = getIDRoot(); 
		
		File filemodel = _src.getSrcFile();
		ArrayList<String> cmds = new ArrayList<String>();
		findExecutable(cmds);
	
		// Destinations must be open before the first addRecord; addRecord silently drops records
		// while _Dests is null.
		openDestination();
		try {
			File filecmd = createXMLScript(filemodel);
			// The script path is appended after the executable parts added by findExecutable, so
			// it becomes the last argument.
			cmds.add(filecmd.getAbsolutePath());
			
			
			executeStdBefore();
			
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO,
					"Launch [" + id + "] at " +	DateFormat.getDateTimeInstance().format(new Date()) + "\n"));
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO,
					"//------------------------------------------\n" +
					"//Trace " + id + " : \n"));
			
			String[] cmdsArray = new String[1];
			
			if (cmds.size() > 0)
				_LOG.fine("Launch execute for " + this.getClass().getSimpleName() + ": " + cmds.get(0).toString());
				
			// Guarded by _lockerLauncher because requestStop and getInfo run on other threads and
			// read _launcher while this one executes.
			synchronized (_lockerLauncher) {
				_launcher = new ProcessLauncher(new DestinationOutputStream(this, true),
						new DestinationOutputStream(this, false), timeOut);
			}
			
				
			// The launcher is assigned under the lock but used outside it, so a stop request can
			// only reach the process once this assignment is visible; exec blocks until the
			// process ends or the timeout fires.
			_result = _launcher.exec(cmds.toArray(cmdsArray), null, dir);
		
			
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "\n//------------------------------------------\n"));			
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "ExitValue : " + _result +
					" at " + DateFormat.getDateTimeInstance().format(new Date()) +
					"\n\n"));
		
			// A non-zero exit code raises only when failonerror is unset or true; otherwise the
			// code stays in _result and executeStdAfter still runs.
			if ((_result != 0) && failOnError()) {
				throw new BanProcessException( id + " fail on error [result=" + _result + "]");				
			}

			executeStdAfter();
		} catch (IOException e) {
			addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "//------------------------------------------\n"));
			addRecord(new LogExecRecord(e));
			
			// With failonerror false, an IOException is only logged, and _result keeps -1 unless
			// exec had already returned.
			if (failOnError()) {
				throw new BanProcessException(id +" : IOException", e);
			}
		} finally {
			// Runs on success, on a thrown BanProcessException and on an IOException, before the
			// destinations are closed, so it may still log.
			executeStdFinally();

			// Cleared under the lock so a later requestStop finds null and does not destroy a
			// finished launcher.
			synchronized (_lockerLauncher) {
				_launcher = null;
			}
			// Closed last so the records of the hook above still reach the outputs; _Dests is then
			// nulled, making later records no-ops.
			closeDestination();
		}
	}



	@Override
	public void freeResult() {
		/* nothing to do */
	}

	@Override
	public Object getResult() {
		return Integer.valueOf(_result);
	}


	@Override
	public void requestSuspend() {
		/** not implemented */
	}


	@Override
	public void requestResume() {
		/** not implemented */
	}


	@Override
	public void requestStop() {
		synchronized (_lockerLauncher) {
			// Null outside an execution, so a stop request before launch or after completion does
			// nothing.
			if (_launcher != null) {
				_launcher.destroy();
			}
		}
	}


	@Override
	public String getInfo(String key) {
		// Reports a message only while a launcher exists, that is during exec; the lock is
		// released before returning the text.
		if (key.equals("process.msg") || key.equals("process.msg.high")) {
			synchronized (_lockerLauncher) {
				if(_launcher == null) {
					return null;					
				}
			}
			return "Current process exec";
		}
		return null;
	}	
}
