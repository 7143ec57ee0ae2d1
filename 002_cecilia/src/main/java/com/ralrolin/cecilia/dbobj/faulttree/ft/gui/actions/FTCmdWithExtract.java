/*
 * Abstract undoable command that changes a fault-tree equation by first re-extracting its
 * variables from the top event, then records the variable set before and after the change.
 * prepareUndo saves the equation's current FTVariable objects, installs the freshly extracted list
 * and retargets _ftVariable to the extracted variable of the same name. prepareRedo captures the
 * variables that exist after the subclass has applied its change. undo and redo each reinstall one
 * saved list, rerun the instantiation, locking, DSF and dependency-time updates, and notify
 * listeners about the single tracked variable. prepareUndo must run before prepareRedo, which
 * sizes its list from _undoVars, and both must run before undo or redo.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public abstract class FTCmdWithExtract extends FTCmd
{
    private static Logger _LOG = Logger.getLogger(FTCmdWithExtract.class.getPackage().getName());

    /**
     * GUI component passed as the originator when change events are fired.
     */
    Component _source;
    /**
     * Variable the command acts on; prepareUndo replaces it with the extracted copy of the same
     * name, which is null if no extracted variable has that name.
     */
    FTVariable _ftVariable;
    /**
     * Variable reported to listeners after undo, and the variable set that undo reinstalls.
     */
    private FTVariable _ftUndoVariable;
    private FTVariable _ftRedoVariable;
    private List<FTVariable> _undoVars;
    private List<FTVariable> _redoVars;

    public FTCmdWithExtract(CeciliaAppl appl, FTEquationFrame frame, FTVariable ftVar, Component source)
    {
        super(appl, frame);
        _ftVariable = ftVar;
        _source = source;
    }

    /**
     * Writes the class name, then an undo line and a redo line, each only once its prepare step
     * has filled the matching list.
     */
    @Override
    public void debugTrace(StringBuilder out)
    {
        out.append(this.getClass().getSimpleName());
        if (_undoVars != null)
        {
            out.append("\n  ").append(this.debugBuilder("Undo-Info ", _undoVars, _ftUndoVariable));
        }
        if (_redoVars != null)
        {
            out.append("\n  ").append(this.debugBuilder("Redo-Info ", _redoVars, _ftRedoVariable));
        }
    }

    /**
     * Builds one line: the header, the list size in braces, then "{r:name:definition}" for each
     * root and "{v:name:definition}" for the tracked variable; a tracked root yields both entries.
     * The ":definition" part is left out when the definition is null.
     */
    private String debugBuilder(String header, List<FTVariable> vars, FTVariable var)
    {
        FTVariable curVar;
        StringBuilder sb = new StringBuilder();
        sb.append(header).append("{").append(vars.size()).append("}");
        for (Iterator<FTVariable> it = vars.iterator(); it.hasNext();)
        {
            curVar = it.next();
            if (curVar.isRoot())
            {
                sb.append("{r:").append(curVar.getName());
                if (curVar.getDefinition() != null)
                {
                    sb.append(":").append(curVar.getDefinition());
                }
                sb.append("}");
            }
            if (curVar == var)
            {
                sb.append("{v:").append(curVar.getName());
                if (curVar.getDefinition() != null)
                {
                    sb.append(":").append(curVar.getDefinition());
                }
                sb.append("}");
            }
        }
        return sb.toString();
    }

    /**
     * Prepares the DSF configuration change.
     * @return always true
     */
    @Override
    protected boolean prepareDo()
    {
        prepareChangeDSFConfig(true);
        return true;
    }

    /**
     * Saves the current variables so that the command can be undone.
     */
    protected void prepareUndo()
    {
        // Takes a fresh extraction of the variables reachable from the top event; this list
        // becomes the equation's working set below.
        List<FTVariable> saveVars = _ftEquation.getTopEvent().extractVariables();

        // Requires a non-empty extraction; its first element is marked as the root.
        saveVars.iterator().next().setRoot(true);

        FTVariable saveVariable = null;
        for (FTVariable ftVar : saveVars)
        {
            if (ftVar.getName().equals(_ftVariable.getName()))
            {
                saveVariable = ftVar;
                break;
            }
        }

        // Snapshot of the variables currently in the equation, taken before setVariables replaces
        // them, so undo can restore these objects.
        _undoVars = new ArrayList<FTVariable>(saveVars.size() + 1);
        for (FTVariableAbstract varAbs : _ftEquation.getAllVariables())
        {
            if (varAbs instanceof FTVariable)
            {
                FTVariable ftVar = (FTVariable) varAbs;

                // Linked variables are saved with their definition cleared.
                if (ftVar.getLink() != null)
                {
                    ftVar.setDefinition(null);
                }

                _undoVars.add(ftVar);
            }
        }

        DBLogs dbLogs = new DBLogs();
        DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(), dbLogs);
        // Installs the extracted variables; any logged messages are traced only if some reach
        // WARNING, and they are written at INFO level.
        _ftEquation.setVariables(saveVars, logMng, false);
        if (logMng.withLogs(DBLogs.DBLevel.WARNING))
        {
            dbLogs.traceLogs(_LOG, DBLogs.DBLevel.INFO);
        }

        // The old variable is kept for undo notifications, while later steps work on the extracted
        // variable found above.
        _ftUndoVariable = _ftVariable;
        _ftVariable = saveVariable;
    }

    /**
     * Records the equation's variables after the change so redo can reinstall the same objects.
     */
    protected void prepareRedo()
    {
        // Capacity is twice the larger of 100 and the undo size, e.g. 30 undo variables give 200
        // and 150 give 300.
        _redoVars = new ArrayList<FTVariable>(Math.max(100, _undoVars.size()) * 2);
        for (FTVariableAbstract varAbs : _ftEquation.getAllVariables())
        {
            if (varAbs instanceof FTVariable)
            {
                FTVariable ftVar = (FTVariable) varAbs;
                _redoVars.add(ftVar);
            }
        }

        // The variable current at this point is the one redo reports to listeners.
        _ftRedoVariable = _ftVariable;
    }

    @Override
    public void redo()
    {
        DBLogs dbLogs = new DBLogs();
        DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(), dbLogs);
        _ftEquation.setVariables(_redoVars, logMng, false);
        if (logMng.withLogs(DBLogs.DBLevel.WARNING))
        {
            dbLogs.traceLogs(_LOG, DBLogs.DBLevel.INFO);
        }

        // After the variables are swapped, instantiation, locked variables, DSF configuration and
        // dependency times are recomputed in this order before the GUI is refreshed.
        this.verifyInstanciate(false);
        _ftEquation.defineLockedVariables();
        this.redoChangeDSFConfig();

        _ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());

        // Update GUI
        this.getSource().refreshCtrlInstanciate();
        // Only the tracked variable is announced as changed, with _source as the event origin.
        _ftEquation.fireChangeDefinitions(Collections.singleton(_ftRedoVariable), _source);

        this.getSource().refreshCtrlLogs();
    }

    @Override
    public void undo()
    {
        DBLogs dbLogs = new DBLogs();
        DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(), dbLogs);
        // Mirror of redo, restoring the list saved by prepareUndo and reverting the DSF
        // configuration instead.
        _ftEquation.setVariables(_undoVars, logMng, false);
        if (logMng.withLogs(DBLogs.DBLevel.WARNING))
        {
            dbLogs.traceLogs(_LOG, DBLogs.DBLevel.INFO);
        }

        this.verifyInstanciate(false);
        _ftEquation.defineLockedVariables();
        this.undoChangeDSFConfig();

        _ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());

        // Update GUI
        this.getSource().refreshCtrlInstanciate();
        _ftEquation.fireChangeDefinitions(Collections.singleton(_ftUndoVariable), _source);

        this.getSource().refreshCtrlLogs();
    }

}
