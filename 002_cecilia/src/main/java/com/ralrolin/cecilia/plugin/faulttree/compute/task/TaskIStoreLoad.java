/*
 * Loads a BooleanStore from an XML file as one step of the task sequence. An IO failure during
 * loading adds a localized error and sets a flag, and the flag makes continueWhenFinnished return
 * false.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task for loading Store from an XML file ({@see TaskItem}).
 */
public class TaskIStoreLoad extends TaskItem {

    private static Logger _LOG = Logger.getLogger(TaskIStoreLoad.class.getPackage().getName());
    BooleanStore _store;
    File _xmlFile;
    boolean _error;

    public TaskIStoreLoad(TaskContainer container, BooleanStore store, File xmlFile) {
        super( container);
        _store = store;
        _xmlFile = xmlFile;
        _error = false;
    }
    
    @Override
    public void run() {
        try {
            // Only IOException is caught; the flag stays false when loading succeeds.
            _store.loadXML(new FileInputStream( _xmlFile));
        } catch (IOException e) {
            _error = true;
            addError(ResCompute.getString("MSG_STORE_ERR_LOAD"));
            _LOG.log(Level.WARNING, "IOException during load Store\n" + e.getMessage(), e);
        }
    }
    
    @Override
    public String getInfo() {
        return ResCompute.getString( "TASK_INFO_STORE_LOAD"); // Loading database
    }
    @Override
    public void requestStop() {
        // nothing
    }
    @Override
    public boolean continueWhenFinnished() {
        // False only after a failed load, so the tasks that depend on the store do not continue on
        // from this one.
        return !_error;
    }
}
