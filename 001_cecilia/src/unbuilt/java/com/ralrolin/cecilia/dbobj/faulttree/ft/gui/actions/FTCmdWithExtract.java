package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * The Class FTCmdWithExtract.
 */
public abstract class FTCmdWithExtract extends FTCmd {
	/** The logger. */
	@SuppressWarnings("hiding")
	private static Logger _LOG = Logger.getLogger(FTCmdWithExtract.class.getPackage().getName());

	/** The source. */
	Component _source;

	/**
	 * The variable that is currently analyzed : in this variable, the variable
	 * _ftUndoVariable/_ftRedoVariable is extracted.
	 */
	FTVariable _ftVariable;

	/** The variable that is analyzed for UNDO action. */
	private FTVariable _ftUndoVariable;

	/** The variable that is analyzed for REDO action. */
	private FTVariable _ftRedoVariable;

	/** The save Variables for UNDO action. */
	private List<FTVariable> _undoVars;

	/** The save Variables for REDO action. */
	private List<FTVariable> _redoVars;

	/**
	 * Instantiates a new FT command on a variable.
	 * 
	 * @param appl
	 *            the application
	 * @param frame
	 *            the parent component
	 * @param ftVar
	 *            the FT variable
	 * @param source
	 *            the caller source parent
	 */
	public FTCmdWithExtract(CeciliaAppl appl, FTEquationFrame frame, FTVariable ftVar, Component source) {
		super(appl, frame);
		_ftVariable = ftVar;
		_source = source;
	}

	/**
	 * Debug trace.
	 * 
	 * @param out
	 *            the output
	 */
	@Override
	public void debugTrace(StringBuilder out) {
		out.append(getClass().getSimpleName());

		// Each section appears only once the matching prepare method has filled its list.
		if (_undoVars != null) {
			out.append("\n  ").append(debugBuilder("Undo-Info ", _undoVars, _ftUndoVariable));
		}
		if (_redoVars != null) {
			out.append("\n  ").append(debugBuilder("Redo-Info ", _redoVars, _ftRedoVariable));
		}
	}

	/**
	 * Prints the root and the tracked variable of a saved set. Tracking compares identity, and a
	 * variable that is both is printed twice, once as r and once as v.
	 */
	private String debugBuilder(String header, List<FTVariable> vars, FTVariable var) {
		StringBuilder sb = new StringBuilder();
		sb.append(header).append("{").append(vars.size()).append("}");
		for (FTVariable curVar : vars) {
			if (curVar.isRoot()) {
				sb.append("{r:").append(curVar.getName());
				if (curVar.getDefinition() != null) {
					sb.append(":").append(curVar.getDefinition());
				}
				sb.append("}");
			}
			if (curVar == var) {
				sb.append("{v:").append(curVar.getName());
				if (curVar.getDefinition() != null) {
					sb.append(":").append(curVar.getDefinition());
				}
				sb.append("}");
			}
		}
		return sb.toString();
	}

	/**
	 * Prepare do.
	 *
	 * @return true, if successful
	 */
	@Override
	protected boolean prepareDo() {
		// Saves the DSF configuration; preparation never reports failure.
		prepareChangeDSFConfig(true);
		return true;
	}

	/**
	 * Prepare an undo command.
	 */
	protected void prepareUndo() {
		// The extraction must yield at least one variable: the first one is made the root, and
		// next() throws on an empty list.
		List<FTVariable> saveVars = _ftEquation.getTopEvent().extractVariables();
		saveVars.iterator().next().setRoot(true); // search and set root

		// Matched by name; if no extracted variable has the same name, _ftVariable ends up null.
		FTVariable saveVariable = null;
		for (FTVariable ftVar : saveVars) {
			if (ftVar.getName().equals(_ftVariable.getName())) {
				saveVariable = ftVar;
				break;
			}
		}

		// Captured before setVariables installs the extracted set, so undo() can put these
		// variables back.
		_undoVars = new ArrayList<FTVariable>(saveVars.size() + 1);

		// add also on existing variables that are put in out of tree !
		for (FTVariableAbstract varAbs : _ftEquation.getAllVariables()) {
			if (varAbs instanceof FTVariable) {
				FTVariable var = (FTVariable) varAbs;
				// Linked variables keep no definition in the undo state; this clears it on the
				// live objects themselves.
				if (var.getLink() != null) { // out of tree
					var.setDefinition(null);
				}
				_undoVars.add(var);
			}
		}
		
		DBLogs dbLogs = new DBLogs();
		DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(), dbLogs);
		_ftEquation.setVariables(saveVars, logMng, false);
		// Logs are traced only when a WARNING was recorded, and then at INFO level.
		if (logMng.withLogs(DBLogs.DBLevel.WARNING)) {
			dbLogs.traceLogs(_LOG, DBLogs.DBLevel.INFO);
		}


		_ftUndoVariable = _ftVariable;
		_ftVariable = saveVariable; // do action on this variable
	}

	/**
	 * Prepare a redo command.
	 */
	protected void prepareRedo() {
		// Must follow prepareUndo, whose list sizes the capacity: 30 undo variables give 200, 150
		// give 300.
		_redoVars = new ArrayList<FTVariable>(Math.max(100, _undoVars.size()) * 2);

		for (FTVariableAbstract varAbs : _ftEquation.getAllVariables()) {
			if (varAbs instanceof FTVariable) {
				FTVariable var = (FTVariable) varAbs;
				_redoVars.add(var);
			}
		}

		// After prepareUndo this is the variable taken from the extracted set.
		_ftRedoVariable = _ftVariable;
	}

	/**
	 * Redo REDO change when called after UNDO command.
	 */
	@Override
	public void redo() {
		DBLogs dbLogs = new DBLogs();
		DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(), dbLogs);
		// Variables are restored first; instantiation, locks, DSF configuration and dependency
		// times are then recomputed on that set before the view is refreshed.
		_ftEquation.setVariables(_redoVars, logMng, false);
		if (logMng.withLogs(DBLogs.DBLevel.WARNING)) {
			dbLogs.traceLogs(_LOG, DBLogs.DBLevel.INFO);
		}

		verifyInstanciate(false);

		_ftEquation.defineLockedVariables();

		redoChangeDSFConfig();

		_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());

		getSource().refreshCtrlInstanciate();
		// Only the variable recorded at prepare time is announced as changed.
		_ftEquation.fireChangeDefinitions(Collections.singleton(_ftRedoVariable), _source);
		getSource().refreshCtrlLogs();
	}

	/**
	 * Redo UNDO change when called after REDO command.
	 */
	@Override
	public void undo() {
		DBLogs dbLogs = new DBLogs();
		DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getAppl().getDBUser().getLogin(), dbLogs);
		// Same sequence as redo(), with the undo set and the undo variable.
		_ftEquation.setVariables(_undoVars, logMng, false);
		if (logMng.withLogs(DBLogs.DBLevel.WARNING)) {
			dbLogs.traceLogs(_LOG, DBLogs.DBLevel.INFO);
		}

		verifyInstanciate(false);

		_ftEquation.defineLockedVariables();

		undoChangeDSFConfig();

		_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());

		getSource().refreshCtrlInstanciate();
		_ftEquation.fireChangeDefinitions(Collections.singleton(_ftUndoVariable), _source);
		getSource().refreshCtrlLogs();
	}
}
