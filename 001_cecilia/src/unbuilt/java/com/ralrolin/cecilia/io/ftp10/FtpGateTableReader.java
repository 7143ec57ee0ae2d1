/*
 * Turns the rows of the "Gates" table into fault tree variables and then builds one equation per
 * top-level gate. Each row resolves its inputs against the event map supplied by the caller and a
 * gate map built here. A gate name not yet read becomes a placeholder, so rows may reference gates
 * declared further down. After every row is read, generateRoots must be called. It treats each
 * declared gate that is never used as a child as a root, creates a model and version folder for
 * it, and stores an FTEquation over everything reachable from it. Logs recorded per variable are
 * merged into that equation's logs.
 */
package com.ralrolin.cecilia.io.ftp10;

import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class FtpGateTableReader extends FtpAbsTableReader {
	
	/**
	 * Built from a putAll into a new map, so the entries added here do not change the caller's
	 * map. It holds the logs that each root's traversal merges.
	 */
	private final Map<FTVariable, DBLogs> _mapVarToLogs;
	/**
	 * Held by reference, so the events that createChildrenFT8 auto-generates also appear in the
	 * caller's map.
	 */
	private final Map<String, FTVariable> _mapNameToEvents;
	/**
	 * Includes placeholder gates, and FT10 placeholders are registered under both their raw and
	 * converted names.
	 */
	private final Map<String, FTVariable> _mapNameToGates;
	
	/**
	 * generateRoots removes every declared child from this set, and the remaining gates become
	 * roots.
	 */
	private final Set<FTVariable> _declaredGates;
	private final Set<FTVariable> _declaredChildren;
	
	private final DBFolder _systemFolder;
	
	/**
	 * Makes renamed gates unique: the first name clash with an event gives "X_gate0", and the next
	 * one gives "Y_gate1".
	 */
	private int _cptRename;

	public FtpGateTableReader(final FtpHandler handler, final DBFolder root, final Database base,
			final Map<String, FTVariable> mapNameToEvents, final Map<FTVariable, DBLogs> mapVarToLogs) throws IOException {
		super(handler, base);
		_mapNameToEvents = mapNameToEvents;
		_mapNameToGates = new LinkedHashMap<>();
		_declaredChildren = new LinkedHashSet<>();
		_declaredGates = new LinkedHashSet<>();
		// With no root given, a new FTProject/FTSystem folder pair is created. Otherwise the given
		// folder is used and its parent is linked under PROJECTS.
		_systemFolder = root != null ? configureRoot(root) : createSystemFolder();
		_mapVarToLogs = new LinkedHashMap<>();
		_mapVarToLogs.putAll(mapVarToLogs);
	}

	@Override
	protected void readLine(final Row row) throws FtpException {
		String name = row.getString("Name");
		if(name == null)
			return;
		
		FTVariable var = null;

		final String newName = getValidName(name, DBFolder.Family.PROJECT);
		name = newName;
		checkConflict(name);
		// Reusing an existing placeholder fills the object that earlier parent rows already hold
		// as a child.
		if(_mapNameToGates.containsKey(name)) {
			var = _mapNameToGates.get(name);
		}else {
			var = new FTVariable();
			var.setName(name);
		}
		
		final String descr = getValidDesc(row.getString("Description"), name);
		// Only the variable is renamed. The gate map below keys it by the unrenamed name, so later
		// child references to that name still find it.
		if(_mapNameToEvents.containsKey(name)) {
			final String renamedName = name + "_gate" + _cptRename++;
			String messWarn = ResMsgFtp.msgFormat("FTP_WARN_GATE_SAME_ID_EVENT", name, renamedName);
			displayMessage(Level.WARNING, createMessWithLocator(messWarn));
			addLog(DBLogs.DBLevel.WARNING, messWarn);
			var.setName(renamedName);
		}
		var.setLabel((descr == null) ? "" : descr);
		
		final String type = row.getString("Type");
		// TRANSFER rows become plain events with law -1, and their inputs are never read.
		if(type.equals("TRANSFER")) {	// On ne gère pas les transfert en entré
			String messWarn = ResMsgFtp.msgFormat("FTP_WARN_GATE_TRANSFER_NOT_HANDLED",name);
			addLog(DBLogs.DBLevel.WARNING, messWarn);
			displayMessage(Level.WARNING, createMessWithLocator(messWarn));
			final FTEvent event = new FTEvent();
			var.setEvent(event);
			event.setVariable(var);
			event.setOccurrence(getFactory().getLawManager().createLaw(-1));
		}else {
			final FTDefinition.Type gateType = getTypeByName(name, row.getString("Type"));
			
			final Set<FTVariable> children = getChildren(row, name);
			// A gate with no inputs is stored as a basic event with law -1 instead of a
			// definition.
			if(children.isEmpty()) {
				final FTEvent event = new FTEvent();
				var.setEvent(event);
				event.setVariable(var);
				event.setOccurrence(getFactory().getLawManager().createLaw(-1));
				final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_GATE_NO_CHILDREN", name);
				addLog(DBLogs.DBLevel.WARNING, warnMess);
				displayMessage(Level.WARNING, createMessWithLocator(warnMess));
			}else {
				final FTDefinition ftDef = new FTDefinition(gateType, children);
				if(gateType == FTDefinition.Type.KOFN) {
					// Only vote gates read "Vote Number". Without it the gate is an OR gate, with the
					// same warning as an unknown type.
					final Number number = (Number) row.get("Vote Number");
					if(number != null) {
						// For example, a Vote Number of 2 over three inputs sets at least 2 of 3.
						ftDef.setAtLeast(number.intValue());
					}else {
						final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_GATE_TYPE_UNKNOWN", row.getString("Type"), name);
						displayMessage(Level.SEVERE, createMessWithLocator(warnMess));
						addLog(DBLogs.DBLevel.WARNING, warnMess);
						ftDef.setType(FTDefinition.Type.OR);
					}
				}					
				var.setDefinition(ftDef);
				// Only rows with a definition count toward root detection. TRANSFER rows and rows
				// without children are never roots.
				_declaredChildren.addAll(children);
				_declaredGates.add(var);
			}
		}
		
		if(!_mapNameToGates.containsKey(name)){
			_mapNameToGates.put(name, var);
		}
		// Each name keeps one entry, and re-reading a name replaces its stored logs.
		_mapVarToLogs.put(var, getLogs().getCopy());
	}
	
	/**
	 * It must run after all rows are read, or children from later rows are unknown. For rows
	 * G1(G2, E1) and G2(E2), only G1 becomes a root. Placeholders never declared by a row are not
	 * in _declaredGates, so they never become roots.
	 */
	public final void generateRoots() {
		_declaredGates.removeAll(_declaredChildren);
		for(final FTVariable var : _declaredGates) {
			var.setRoot(true);
			final String folderModelTreeName = var.getName();
			final String description = null;
			final DBFolder folderModelTree = createNewDBFolder(_systemFolder, folderModelTreeName, description, 
					DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 2, (short) 0));
			final DBFolder folderVersTree = createNewDBFolder(folderModelTree, "1.0", null, 
					DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 2, (short) 0));
			
			final FTEquation ftEqu = new FTEquation(folderVersTree);
			final DBLogs logs = new DBLogs();
			// The variables arrive children first, in the order built by
			// getAllVariablesFromRoot_rec.
			ftEqu.setVariables(getAllVariablesFromRoot(var, logs), new DBLogs.DefaultManager(getLogin(), logs), false);
			
			for(final DBLogs.Log log : logs.getLogs(DBLogs.DBLevel.ERROR)) {
				if(log.getLevel() == DBLogs.DBLevel.ERROR)
					displayMessage(Level.SEVERE, log.getMessage());
				displayMessage(Level.WARNING, log.getMessage());
			}
			addObjectFromFolder(folderVersTree, ftEqu, logs, ResMsgFtp.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getFilePathForLog()));
		}
	}

	@Override
	public String getIDTable() {
		return "Gates";
	}
	
	private final Set<FTVariable> getChildren(final Row row, final String gateName) throws FtpException {
		final Set<FTVariable> children = new LinkedHashSet<>();
		// The FT10 layout is recognised by a value in its first input column, whose name has two
		// spaces. A null there selects the FT8 columns.
		if(row.getString("Input  0 Type and Name") != null)	// Test On FT10 vs FT8
			createChildrenFT10(row, children, gateName);
		else
			createChildrenFT8(row, children, gateName);
		return children;
	}
	
	/**
	 * The first character of each cell gives the kind, where 'E' means event and anything else
	 * means gate. The second character is skipped and the rest is the name. Reading stops at the
	 * first empty cell. Lookup order is event raw name and event converted name (for 'E' only),
	 * then gate raw name and gate converted name. A name found nowhere becomes a placeholder gate
	 * with a null-typed definition.
	 */
	private final void createChildrenFT10(final Row row, final Set<FTVariable> children, final String gateName) throws FtpException {
		for(int i = 0; i < ALL_FIELDS_GATES_FT10.size(); i++) {
			String childName = row.getString(ALL_FIELDS_GATES_FT10.get(i));
			if(childName == null || childName.isEmpty())
				return;
			
			final boolean isEvent = childName.charAt(0) == 'E';	//Pas à changer il faut la forme exact
			childName = childName.substring(2, childName.length());
			FTVariable var = null;
			if(isEvent) {
				var = _mapNameToEvents.get(childName);
				if(var == null) {
					var = _mapNameToEvents.get(DBFactory.convertName(childName, DBFolder.Family.PROJECT));
				}
			}
			if(var == null) {
				var = _mapNameToGates.get(childName);
			}
			if(var == null) {
				var = _mapNameToGates.get(DBFactory.convertName(childName, DBFolder.Family.PROJECT));
			}
			if(var == null) {
				final String newName = getValidName(childName, DBFolder.Family.PROJECT);
				var = new FTVariable().setName(newName);
				var.setDefinition(new FTDefinition(null, new ArrayList<>()));
				_mapNameToGates.put(childName, var);
				_mapNameToGates.put(newName, var);
			}
			children.add(var);
		}
	}
	
	/**
	 * Event columns and gate columns are separate lists, and each stops at its first empty cell.
	 * An unknown event is created with law -1, warned about, and added to the shared event map. An
	 * unknown gate becomes a placeholder.
	 */
	private final void createChildrenFT8(final Row row, final Set<FTVariable> children, final String gateName) {
		for(int i = 0; i < ALL_EVENTS_PARAMS_FT8.size(); i++) {
			final String eventName = row.getString(ALL_EVENTS_PARAMS_FT8.get(i));
			if(eventName == null || eventName.isEmpty())
				break;
			FTVariable var = _mapNameToEvents.get(eventName);
			if(var == null) {
				var = new FTVariable().setName(eventName);
				final FTEvent event = new FTEvent();
				var.setEvent(event);
				event.setVariable(var);
				event.setOccurrence(getFactory().getLawManager().createLaw(-1));
				_mapNameToEvents.put(eventName, var);
				final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_AUTOGENERATED_EVENT", gateName, eventName);	
				displayMessage(Level.WARNING, createMessWithLocator(warnMess));
				addLog(DBLogs.DBLevel.WARNING, warnMess);
			}
			children.add(var);
		}
		
		for(int i = 0; i < ALL_GATES_PARAMS_FT8.size(); i++) {
			final String childGateName = row.getString(ALL_GATES_PARAMS_FT8.get(i));
			if(childGateName == null || childGateName.isEmpty())
				break;
			FTVariable var = _mapNameToGates.get(childGateName);
			if(var == null) {
				var = new FTVariable().setName(childGateName);
				var.setDefinition(new FTDefinition(null, new ArrayList<>()));
				_mapNameToGates.put(childGateName, var);
			}
			children.add(var);
		}
	}
	
	private final FTDefinition.Type getTypeByName(final String nameGate, final String typeStr) {
		// TRANSFER yields null, but readLine handles TRANSFER before calling here. "NULL" and any
		// unlisted text fall back to OR with a warning.
		switch (typeStr) {
		case "NOT":
			return FTDefinition.Type.NOT;
		case "AND":
			return FTDefinition.Type.AND;
		case "OR":
			return FTDefinition.Type.OR;
		case "XOR":
			return FTDefinition.Type.XOR;
		case "VOTE":
			return FTDefinition.Type.KOFN;
		case "TRANSFER":
			return null;
		case "NULL":
		default:
			final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_GATE_TYPE_UNKNOWN", typeStr, nameGate);
			displayMessage(Level.SEVERE, createMessWithLocator(warnMess));
			addLog(DBLogs.DBLevel.WARNING, warnMess);
			return FTDefinition.Type.OR;
		}
	}

	private final DBFolder configureRoot(final DBFolder folder) {
		final DBFolder rootProject = getFactory().createFolderDAO().getRootID("PROJECTS");
		final DBFolder projectFolder = folder.getParent();
		linkDBFolder(rootProject, projectFolder);
		return folder;
	}
	
	/**
	 * Creates FTProject holding a DBProject object under PROJECTS, then FTSystem beneath it, which
	 * becomes the parent of every root tree.
	 */
	private final DBFolder createSystemFolder() {
		final DBFolder rootProject = getFactory().createFolderDAO().getRootID("PROJECTS");
		final DBFolder projectFtpFolder = createNewDBFolder(rootProject, "FTProject", null, 
				DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 8, (short) 0));
		
		final DBProject project = new DBProject(projectFtpFolder);
		
		addObjectFromFolder(projectFtpFolder, project, new DBLogs(), 
				ResMsgFtp.msgFormat("MSG_LOG_CREATE_FOR_FILE", getFilePathForLog()));

		final DBFolder systemFtpFolder = createNewDBFolder(projectFtpFolder, "FTSystem", null, 
				DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 0, (short) 0));
		return systemFtpFolder;
	}
	
	private final Collection<FTVariable> getAllVariablesFromRoot(final FTVariable root, final DBLogs logs){
		// The LinkedHashSet keeps post-order, with each child ahead of its parent.
		final Set<FTVariable> set = new LinkedHashSet<>();
		getAllVariablesFromRoot_rec(null, root, logs, set);
		return set;
	}
	
	private final void getAllVariablesFromRoot_rec(final String parentName, final FTVariable var, final DBLogs logs, final Set<FTVariable> set) {
		// A variable already visited is skipped, so a shared subtree appears only once in the set.
		if(set.contains(var))
			return;
		final DBLogs logsFromVar = _mapVarToLogs.get(var);
		if(logsFromVar != null) {
			for(final DBLogs.Log log : logsFromVar.getLogs(DBLogs.DBLevel.FINEST))
				logs.addLog(log);
		}
			
		final FTDefinition ftDef = var.getDefinition();
		if(ftDef != null) {
			// A null type marks a placeholder that no row ever declared. It is turned into an
			// event with law -1 here, and the warning names the parent gate.
			if(ftDef.getType() == null) {
				var.setDefinition(null);
				final FTEvent event = new FTEvent();
				event.setVariable(var);
				var.setEvent(event);
				event.setOccurrence(getFactory().getLawManager().createLaw(-1));
				var.setLabel("AutoGenerated Event");
				final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_AUTOGENERATED_EVENT", parentName, var.getName());	
				displayMessage(Level.WARNING, createMessWithLocator(warnMess));
				logs.addLog(getCurrentDate(), getLogin(),DBLogs.DBLevel.WARNING, warnMess);
			}else	{
				// Only FTVariable arguments are followed, and other argument kinds are not added
				// to the set.
				for(final FTVariableAbstract child : ftDef.getArgs()) {
					if(child instanceof FTVariable) {
						final FTVariable childVar = (FTVariable) child;
						getAllVariablesFromRoot_rec(var.getName(), childVar, logs, set);
					}
				}
			}
		}
		set.add(var);
	}
}
