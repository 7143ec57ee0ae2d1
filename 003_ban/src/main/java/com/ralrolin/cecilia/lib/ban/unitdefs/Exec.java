/*
 * Unit that runs an external command and records its exit code as its result. Attribute setters
 * are forwarded to a UtilExec, which holds the executable, directory, timeout and stream settings.
 * execute builds the command line from the expanded executable followed by each Arg in creation
 * order. It feeds the command's output and error streams both to the UtilExec streams and to this
 * unit's destination, and logs start and end records. The running ProcessLauncher is published
 * under a lock, so requestStop and getInfo can act on it from another thread while execute waits
 * on it.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.UnitValued;
import com.ralrolin.cecilia.lib.ban.launcher.DestinationOutputStream;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecord;
import com.ralrolin.cecilia.lib.ban.launcher.LogExecRecorder;
import com.ralrolin.cecilia.lib.ban.type.Arg;
import com.ralrolin.cecilia.lib.ban.util.UtilExec;
import com.ralrolin.cecilia.lib.util.ControllableAction;
import com.ralrolin.cecilia.lib.util.io.MultiplexOutputStream;
import com.ralrolin.cecilia.lib.util.io.ProcessLauncher;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Exec extends DestinationUnit implements UnitValued, LogExecRecorder, ControllableAction {
    /**
     * Exit value of the last run, or -1 when no run completed.
     */
    int _result;

    public Object getResult() {
        return _result;
    }

    public void freeResult() {
    }

    UtilExec _util = new UtilExec();

    public void assignStream() {
        _util.assignStream();
    }

    public void setDir(String value) {
        _util.setDir(value);
    }

    public void setErrappend(String value) {
        _util.setErrappend(value);
    }

    public void setErrfile(String value) {
        _util.setErrfile(value);
    }

    public void setErrref(String value) {
        _util.setErrref(value);
    }

    public void setErrvar(String value) {
        _util.setErrvar(value);
    }

    public void setExecutable(String value) {
        _util.setExecutable(value);
    }

    public void setInfile(String value) {
        _util.setInfile(value);
    }

    public void setInref(String value) {
        _util.setInref(value);
    }

    public void setInstring(String text) {
        _util.setInstring(text);
    }

    public void setMemoryout(String value) {
        _util.setMemoryout(value);
    }

    public void setOutappend(String value) {
        _util.setOutappend(value);
    }

    public void setOutfile(String value) {
        _util.setOutfile(value);
    }

    public void setOutref(String value) {
        _util.setOutref(value);
    }

    public void setOutvar(String value) {
        _util.setOutvar(value);
    }

    public void setPriority(String value) {
        _util.setPriority(value);
    }

    public void setTimeout(String value) {
        _util.setTimeout(value);
    }

    public void setProcess(BanProcess process) {
        super.setProcess(process);
        // UtilExec receives the process as well as the unit, since it keeps its own settings that
        // depend on it.
        _util.setProcess(process);
    }

    public void endValid() {
        // The executable is required and is checked here, before UtilExec's own validation.
        if (_util.getExecutable() == null) {
            throw new BanProcessException("No attribut 'executable' define");
        }
        _util.endValid();
    }

    List<Arg> _args = new ArrayList<Arg>();

    /**
     * Args appear on the command line in the order they are created.
     */
    public Arg createArg() {
        Arg arg = new Arg();
        _args.add(arg);
        return arg;
    }

    // implementation de ControllableAction
    protected Object _lockerLauncher = new Object();
    protected ProcessLauncher _launcher = null;

    public void execute() {
        // Reset first, so a run that fails with IOException leaves -1 rather than the previous
        // exit code.
        _result = -1;
        long timeOut = _util.getTimeout();
        ArrayList<String> cmds = new ArrayList<String>();
        cmds.add(expanse(_util.getExecutable()));
        for (Arg arg : _args) {
            arg.addToList(cmds);
        }

        File dir = _util.getDir();

        openDestination();
        try {
            // toArray allocates a right-sized array when the list is longer, so ["ls","-l"] yields
            // a new array of length 2.
            String[] cmdsArray = new String[1];
            addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "\nLaunch [" + cmds.get(0) + "] at " + DateFormat.getDateTimeInstance().format(new Date()) + "\n"));
            addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "//------------------------------------------\n//Trace " + cmds.get(0) + " : \n"));
            // The launcher is created under the lock, so requestStop sees either null or a
            // complete launcher.
            synchronized (_lockerLauncher) {
                // The boolean separates the destination copy of standard output (true) from that
                // of standard error (false).
                _launcher = new ProcessLauncher(
                        new MultiplexOutputStream(_util.getOutStream(), new DestinationOutputStream(this, true)),
                        new MultiplexOutputStream(_util.getErrStream(), new DestinationOutputStream(this, false)),
                        _util.getInStream(),
                        timeOut);
            }
            // exec runs outside the lock, so requestStop can take the lock and destroy the
            // launcher meanwhile.
            _result = _launcher.exec(cmds.toArray(cmdsArray), null, dir);
            addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "\n//------------------------------------------\n"));
            addRecord(new LogExecRecord(LogExecRecord.LogType.INFO, "ExitValue : " + _result + " at " + DateFormat.getDateTimeInstance().format(new Date()) + "\n\n"));
            // The streams are reassigned only after a run that returns normally; this step is
            // skipped when exec throws.
            _util.assignStream();
        } catch (IOException e) {
            throw new BanProcessException(e);
        } finally {
            // Cleared in finally, so requestStop and getInfo never see a launcher from an ended
            // run. The destination is closed even on failure.
            synchronized (_lockerLauncher) {
                _launcher = null;
            }
            closeDestination();
        }
    }

    /**
     * Suspend and resume do nothing; only requestStop acts on the running command.
     */
    public void requestSuspend() {
    }

    public void requestResume() {
    }

    /**
     * Destroys the launcher only while a run is in progress; otherwise nothing happens.
     */
    public void requestStop() {
        synchronized (_lockerLauncher) {
            if (_launcher != null) {
                _launcher.destroy();
            }
        }
    }

    public String getInfo(String key) {
        // Only these two keys give an answer, and only while a launcher exists; in every other
        // case the result is null.
        if (key.equals("process.msg") || key.equals("process.msg.high")) {
            synchronized (_lockerLauncher) {
                if (_launcher == null) {
                    return null;
                }
            }
            return "Current process exec";
        }
        return null;
    }
}
