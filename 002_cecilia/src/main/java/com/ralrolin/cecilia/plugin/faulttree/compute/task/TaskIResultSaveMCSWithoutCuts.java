/*
 * Writes only a fresh abstract file and sends it with result.save set to "false"; no cuts file is
 * written. Afterwards the temp file is deleted and the datum's earlier abstract entry is put back,
 * so the datum looks as it did before the call.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.task;

import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ComputeMCS;

import java.io.File;

/**
 * Task for partiel computation,
 * same job as parent task but don't save result in database and consider that
 * abstract and mcs in file already exist.
 */
public class TaskIResultSaveMCSWithoutCuts extends TaskIResultSaveMCS {
    
    public TaskIResultSaveMCSWithoutCuts(TaskContainer container, ComputeMCS compute, InfoDatum idatum, Plugable plugable) {
        super( container, compute, idatum, plugable);
    }
    
    @Override
    public void run() {
        // Remembered so the finally block can restore the entry, even if it was absent (null).
        final File oldAbstractFile = _idatum.getInputFiles().get( "result.abstract");
        File abstractFile = null;
        try {
            abstractFile = saveAbstract( getCompute().getStore(), getCompute().getResults(), getCompute().getParameters());
            if (abstractFile==null)
                return;
            _idatum.getInputFiles().put( "result.abstract", abstractFile);
            _idatum.getParameters().put("result.save", "false");
            _plugable.setDatum( _idatum, _plugable);
            
        } finally {
            // Deleted as soon as setDatum returns or throws. The restore below also runs when
            // saveAbstract returned null.
            if (abstractFile != null)
                abstractFile.delete(); // delete temp file
            _idatum.getInputFiles().put( "result.abstract", oldAbstractFile);
        }
    }
    
    @Override
    public String getInfo() {
        // Appends one fixed character to the MCS label so this variant can be told apart.
        return super.getInfo() + (char)0xa7;
    }
}
