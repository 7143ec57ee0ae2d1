package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;

import java.io.File;

import javax.swing.Icon;

/**
 * Helper to run a BanEntry through a PlugTask.<br>
 * Manage the execution resquest (e.g. user resquest stop).
 */
public class HelperBanExecute {

    /** To create the helper, with or without a task. */
    public HelperBanExecute(BanEntry entry, PluginModel plugin, long uid, Plugable launcher, boolean task) {
        _process = entry;
        _plugin = plugin;
        _uid = uid;
        _plugable = launcher;
        _withTask = task;
    }

    /** To create the helper running through a task. */
    public HelperBanExecute(BanEntry entry, PluginModel plugin, long uid, Plugable launcher) {
        this(entry, plugin, uid, launcher, true);
    }

    /**
     * With a task, the calling thread blocks until the task's run() finishes, then rethrows any
     * failure from the process; without one, the entry runs directly on the caller's thread.
     */
    public void execute(final BanInputStream input) throws Throwable {
        if (_withTask) {
            PriorityTask task = new PriorityTask(){
                @Override
                protected void runProcess() {
                    _process.execute(input);
                }
            };

            _plugable.addTask(task, _uid);
            try {
                synchronized (_lockerSync){
                    // A notifyAll from PriorityTask.run wakes this wait; the done flag is checked
                    // first, so a task that ends before the wait starts is not missed.
                    while (!task._done) {
                        _lockerSync.wait();
                    }
                }
            }
            catch (InterruptedException ex){
            }
            // Set only inside run(), so it is read only after the wait ends; an interrupt ends the
            // wait early and the task may still be running.
            if (task._exc!=null) {
                throw task._exc;
            }
        }
        else {
            _process.execute(input);
        }
    }

    /* Manage the exception of execution */
    public void execute(final File file) throws Throwable {
        // Same blocking hand-off as the stream version, but the entry is given the file.
        if (_withTask) {
            PriorityTask task = new PriorityTask(){
                @Override
                protected void runProcess() {
                    _process.execute(file);
                }
            };

            _plugable.addTask(task, _uid);
            try {
                synchronized (_lockerSync){
                    while (!task._done) {
                        _lockerSync.wait();
                    }
                }
            }
            catch (InterruptedException ex){
            }
            if (task._exc!=null) {
                throw task._exc;
            }
        }
        else {
            _process.execute(file);
        }
    }

    boolean _requestStop;
    Object _lockerProcess = new Object();
    BanEntry _process;
    PluginModel _plugin;
    long _uid;
    Plugable _plugable;
    boolean _withTask;

    Object _lockerSync = new Object();
    
    /**
     * A task that runs the entry once; whether it succeeds or fails, it clears the entry and wakes
     * every thread waiting on the sync lock.
     */
    abstract class PriorityTask implements PlugTask {

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrolin.cecilia.core.plugin.PlugTask#run()
         */
        @Override
        public void run() {
            try {
                // Once the entry has been cleared, running the task again does nothing.
                if (_process != null) {
                    runProcess();
                }
            }
            catch (Throwable exc) {
                _exc = exc;
            }
            finally {
                synchronized (_lockerProcess) {
                    // Clearing the entry makes getInfo fall back to the waiting message; the
                    // suspend, resume and stop calls below then do nothing.
                    _process = null;
                }
                synchronized (_lockerSync) {
                    _done = true;
                    _lockerSync.notifyAll();
                }
             }
        }

        protected abstract void runProcess();

        @Override
        public Icon getIcon(String key) {
            return _plugin.getIcon(key);
        }

        @Override
        public String getInfo(String key) {
            // The plugin name and the task description come from the plugin; every other key goes
            // to the entry while it is present.
            if (key.equals("plugin.name")) {
                return _plugin.getInfo(key);
            }
            if (key.equals("ptask.desc")) {
                return _plugin.getInfo(key);
            }
            if (_process != null) {
                return _process.getInfo(key);
            }
            // process is finished or not yet started
            if (key.equals("process.msg") || key.equals("process.msg.high")) {
                return ResPlug.getString("TASK_WAIT");
            }
            if (key.equals("process.p1000")) {
                // A progress of minus one, used when no entry is present.
                return "-1";
            }
            return null;
        }
        
        @Override
        public boolean isPriority() {
            return true;
        }
        @Override
        public void requestResume() {
            synchronized (_lockerProcess) {
                if (_process != null) {
                    _process.requestResume();
                }
            }
        }

        @Override
        public void requestStop() {
            _requestStop = true;
            synchronized (_lockerProcess) {
                if (_process != null) {
                    _process.requestStop();
                }
            }
        }

        @Override
        public void requestSuspend(boolean manualResume) {
            synchronized (_lockerProcess) {
                if (_process != null) {
                    _process.requestSuspend();
                }
            }
        }

        /* For the manage of execution exception */
        Throwable _exc = null;
        boolean _done = false;
    }
}
