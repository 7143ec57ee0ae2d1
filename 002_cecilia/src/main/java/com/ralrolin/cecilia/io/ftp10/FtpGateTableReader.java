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

    /** Log manager for events logs. */
    private final Map<FTVariable, DBLogs> _mapVarToLogs;

    /** Association between names and all events created on the reading. */
    private final Map<String, FTVariable> _mapNameToEvents;

    /** Association between names and gates created on the reading. */
    private final Map<String, FTVariable> _mapNameToGates;

    /** All gates present on a part of the table. */
    private final Set<FTVariable> _declaredGates;

    /** All children present on a part of the table. */
    private final Set<FTVariable> _declaredChildren;

    /** System folder kept. */
    private final DBFolder _systemFolder;

    /** Counter if a gate has the same id than an event. */
    private int _cptRename;

    /**
     * Creation of an instance of a reader able to read the table named gates.
     * @param handler : Ftp handler.
     * @param root : root if existing, null otherwise.
     * @param base : Database created from the ftp file.
     * @param mapNameToEvents : map containing all events that have been created previously in an other reader.
     * @param mapVarToLogs : map containing all logs for a variable that have been created previously in an other reader.
     * @throws IOException if the database couldn't be read.
     */
    public FtpGateTableReader(FtpHandler handler, DBFolder root, Database base, Map<String, FTVariable> mapNameToEvents,
        Map<FTVariable, DBLogs> mapVarToLogs)
        throws IOException {
        super(handler, base);

        _mapNameToEvents = mapNameToEvents;
        _mapNameToGates = new LinkedHashMap<>();
        _declaredChildren = new LinkedHashSet<>();
        _declaredGates = new LinkedHashSet<>();
        // With a given root, its parent project is linked under the PROJECTS root; otherwise a new
        // project and system folder are created.
        _systemFolder = root != null ? configureRoot(root) : createSystemFolder();
        _mapVarToLogs = new LinkedHashMap<>();
        // Logs are copied into a private map so entries added while reading gates do not alter the
        // caller's map.
        _mapVarToLogs.putAll(mapVarToLogs);

    }

    /** {@inheritDoc} */
    @Override
    protected void readLine(Row row)
        throws FtpException
    {
        String name = row.getString("Name");

        // Nothing to do if there is no name
        if (name == null) {
            return;
        }

        // Name of the gate
        FTVariable var = null;
        final String newName = getValidName(name, DBFolder.Family.PROJECT);
        name = newName;
        // The validated name is used for every lookup from here on, so map keys for gates are
        // validated names.
        checkConflict(name);

        if (_mapNameToGates.containsKey(name)) {
            var = _mapNameToGates.get(name);
        } else {
            var = new FTVariable();
            var.setName(name);
        }

        // Description of the gate
        String descr = getValidDesc(row.getString("Description"), name);

        // A gate sharing its name with an event is renamed with a running counter, e.g.
        // "G1_gate0", but stays registered under the original name in the gate map.
        if (_mapNameToEvents.containsKey(name)) {
            String newName1 = name + "_gate" + _cptRename++;
            String messWarn = ResMsgFtp.msgFormat("FTP_WARN_GATE_SAME_ID_EVENT", name, newName1);
            displayMessage(Level.WARNING, createMessWithLocator(messWarn));
            addLog(DBLogs.DBLevel.WARNING, messWarn);
            var.setName(newName1);
        }

        // Simulate here the writing of the label of gates
        var.setLabel(descr == null ? "" : descr);

        final String type = row.getString("Type");

        // A TRANSFER gate is imported as a plain event with a default law instead of a definition.
        if ("TRANSFER".equals(type)) {
            // Warn the user that the transfer gate is not handled
            final String messWarn = ResMsgFtp.msgFormat("FTP_WARN_GATE_TRANSFER_NOT_HANDLED", name);
            addLog(DBLogs.DBLevel.WARNING, messWarn);
            displayMessage(Level.WARNING, createMessWithLocator(messWarn));
            final FTEvent event = new FTEvent();
            var.setEvent(event);
            event.setVariable(var);
            event.setOccurrence(getFactory().getLawManager().createLaw(-1));
        } else {
            // Voting type of the gate
            final FTDefinition.Type gateType = getTypeByName(name, type == null ? "NULL" : type);

            // All children of this gate
            final Set<FTVariable> children = getChildren(row, name);

            // Warn the user that the gate has no children
            if (children.isEmpty()) {
                // Simulate by creating an event BUT warn the user
                final FTEvent event = new FTEvent();
                var.setEvent(event);
                event.setVariable(var);
                event.setOccurrence(getFactory().getLawManager().createLaw(-1));
                final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_GATE_NO_CHILDREN", name);
                addLog(DBLogs.DBLevel.WARNING, warnMess);
                displayMessage(Level.WARNING, createMessWithLocator(warnMess));
            } else {
                final FTDefinition ftDef = new FTDefinition(gateType, children);

                // Specify the default value for the voting gate
                if (gateType == FTDefinition.Type.KOFN) {
                    // Vote Number is only read for VOTE gates; without it the gate is an OR gate,
                    // with the same warning as an unknown type.
                    final Number number = (Number) row.get("Vote Number");
                    if (number != null) {
                        ftDef.setAtLeast(number.intValue());
                    } else {
                        final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_GATE_TYPE_UNKNOWN", type, name);
                        displayMessage(Level.SEVERE, createMessWithLocator(warnMess));
                        addLog(DBLogs.DBLevel.WARNING, warnMess);
                        ftDef.setType(FTDefinition.Type.OR);
                    }
                }

                // Creation definition
                var.setDefinition(ftDef);
                // Populate declared children
                _declaredChildren.addAll(children);
                _declaredGates.add(var);
            }
        }

        // Associate the new variable to the name for all other gates
        if (!_mapNameToGates.containsKey(name)) {
            _mapNameToGates.put(name, var);
        }
        // Stores a snapshot of the current logs for this gate, later merged when its tree is
        // built.
        _mapVarToLogs.put(var, getLogs().getCopy());
    }

    /**
     * Method to generate all roots that have been not defined as child.
     */
    public final void generateRoots()
    {
        // Roots are the declared gates never used as a child of another gate; each one becomes its
        // own fault tree.
        _declaredGates.removeAll(_declaredChildren);
        for (FTVariable var : _declaredGates) {
            var.setRoot(true);
            // Create the FT equation objects in the system folders
            final String folderModelTreeName = var.getName();
            final String description = null;
            final DBFolder folderModelTree =
                createNewDBFolder(_systemFolder, folderModelTreeName, description,
                        DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 2, (short) 0));

            // Now create the 1.0 version
            final DBFolder folderVersTree = createNewDBFolder(folderModelTree, "1.0", null,
                DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 2, (short) 0));

            final FTEquation ftEqu = new FTEquation(folderVersTree);
            final DBLogs logs = new DBLogs();
            ftEqu.setVariables(getAllVariablesFromRoot(var, logs), new DBLogs.DefaultManager(getLogin(), logs),
                false);
            // display the logs
            for (DBLogs.Log log : logs.getLogs(DBLogs.DBLevel.ERROR)) {
                if (log.getLevel() == DBLogs.DBLevel.ERROR) {
                    displayMessage(Level.SEVERE, log.getMessage());
                }
                displayMessage(Level.WARNING, log.getMessage());
            }

            addObjectFromFolder(folderVersTree, ftEqu, logs, ResMsgFtp.msgFormat("MSG_LOG_IMPORT_FROM_FILE",
                this.getFilePathForLog()));
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getIDTable()
    {
        return "Gates";
    }

    /**
     * Return all children of the row.
     * @param row : row to read
     * @param gateName : gate corresponding to the row.
     * @return children of the gate represented by the row.
     */
    private final Set<FTVariable> getChildren(Row row, String gateName)
        throws FtpException
    {
        final Set<FTVariable> children = new LinkedHashSet<>();
        // The presence of the FT10 column decides the format; otherwise the row is read in the FT8
        // layout.
        if (row.getString("Input  0 Type and Name") != null) {
            createChildrenFT10(row, children, gateName);
        } else {
            createChildrenFT8(row, children, gateName);
        }
        return children;
    }

    /**
     * Create children for Ftp 10.x.
     * @param row : row with mapping between json fields and contained fields.
     * @param children : children to put in the gate.
     * @param gateName : name of the parent.
     */
    private final void createChildrenFT10(Row row, Set<FTVariable> children, String gateName)
        throws FtpException
    {
        // Read and add all children
        for (int i = 0; i < ALL_FIELDS_GATES_FT10.size(); i++) {
            String childName = row.getString(ALL_FIELDS_GATES_FT10.get(i));
            if (childName == null || childName.isEmpty()) {
                // The first empty input ends the list, so later inputs after a gap are ignored.
                return;
            }
            // Entries look like "<type char><separator>name"; the first character 'E' marks an
            // event and the first two characters are dropped.
            final boolean isEvent = childName.charAt(0) == 'E';

            // Remove the type prefix
            childName = childName.substring(2, childName.length());

            FTVariable var = null;
            if (isEvent) {
                var = _mapNameToEvents.get(childName);
                if (var == null) {
                    var = _mapNameToEvents.get(DBFactory.convertName(childName, DBFolder.Family.PROJECT));
                }
            }

            if (var == null) {
                var = _mapNameToGates.get(childName);
            }

            if (var == null) {
                var = _mapNameToGates.get(DBFactory.convertName(childName, DBFolder.Family.PROJECT));
            }

            // A problem occurs
            if (var == null) {
                // To simulate a gate that has not been created, use a definition without type
                String newName = getValidName(childName, DBFolder.Family.PROJECT);
                var = new FTVariable().setName(newName);
                // A definition with a null type marks a referenced gate not yet seen; if it is
                // never declared it becomes an event when the tree is walked.
                var.setDefinition(new FTDefinition(null, new ArrayList<FTVariableAbstract>()));
                // Registered under the raw child name and under the valid name that a later row of
                // that gate looks up, so that row reuses this object.
                _mapNameToGates.put(childName, var);
                _mapNameToGates.put(newName, var);
            }
            children.add(var);
        }
    }

    /**
     * Create children for Ftp 8.x.
     * @param row : row with mapping between json fields and contained fields.
     * @param children : children to put in the gate.
     * @param gateName : name of the parent.
     */
    private final void createChildrenFT8(Row row, Set<FTVariable> children, String gateName)
    {
        // Read and add all Events
        for (int i = 0; i < ALL_EVENTS_PARAMS_FT8.size(); i++) {
            final String eventName = row.getString(ALL_EVENTS_PARAMS_FT8.get(i));
            if (eventName == null || eventName.isEmpty()) {
                break;
            }
            FTVariable var = _mapNameToEvents.get(eventName);
            if (var == null) {
                // Create the variable
                var = new FTVariable().setName(eventName);
                final FTEvent event = new FTEvent();
                var.setEvent(event);
                event.setVariable(var);
                event.setOccurrence(getFactory().getLawManager().createLaw(-1));
                // Events unknown in FT8 rows are created with a default law and added to the
                // shared event map for later rows.
                _mapNameToEvents.put(eventName, var);
                final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_AUTOGENERATED_EVENT", gateName, eventName);
                displayMessage(Level.WARNING, createMessWithLocator(warnMess));
                addLog(DBLogs.DBLevel.WARNING, warnMess);
            }
            children.add(var);
        }

        // Read and add all gates available.
        for (int i = 0; i < ALL_GATES_PARAMS_FT8.size(); i++) {
            final String childGateName = row.getString(ALL_GATES_PARAMS_FT8.get(i));
            // Stop reading end of row
            if (childGateName == null || childGateName.isEmpty()) {
                break;
            }
            FTVariable var = _mapNameToGates.get(childGateName);
            if (var == null) {
                var = _mapNameToGates.get(DBFactory.convertName(childGateName, DBFolder.Family.PROJECT));
            }
            if (var == null) {
                // To simulate a child with missing information, simulate a child without definition.
                var = new FTVariable().setName(childGateName);
                // Same null-type marker as for FT10 children.
                var.setDefinition(new FTDefinition(null, new ArrayList<FTVariableAbstract>()));
                _mapNameToGates.put(childGateName, var);
            }
            children.add(var);
        }
    }

    /**
     * Returns the type of the gate corresponding to the string.
     * @param nameGate : name of the gate, used in the warning.
     * @param typeStr : String corresponding to the gate type.
     * @return the type of the gate corresponding to the string.
     */
    private final FTDefinition.Type getTypeByName(String nameGate, String typeStr)
    {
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
                // Unreachable from readLine, which handles TRANSFER before calling this.
                return null;
            case "NULL":
            default:
                // use OR of default
                final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_GATE_TYPE_UNKNOWN", typeStr, nameGate);
                displayMessage(Level.SEVERE, createMessWithLocator(warnMess));
                addLog(DBLogs.DBLevel.WARNING, warnMess);
                // NULL and unrecognized types fall back to OR with a warning.
                return FTDefinition.Type.OR;
        }
    }

    /**
     * Configure the root parent if not null.
     * @param folder : folder to configure
     * @return the folder corresponding to the list of children
     */
    private final DBFolder configureRoot(DBFolder folder)
    {
        final DBFolder rootProject = getFactory().createFolderDAO().getRootID("PROJECTS");
        final DBFolder projectFolder = folder.getParent();
        linkDBFolder(rootProject, projectFolder);
        return folder;
    }

    /**
     * Create a folder containing all fault trees.
     * @return the folder corresponding to the list of children
     */
    private final DBFolder createSystemFolder()
    {
        // Create all root of the fault tree of the project directly
        final DBFolder rootProject = getFactory().createFolderDAO().getRootID("PROJECTS");
        final DBFolder projectFtpFolder = createNewDBFolder(rootProject, "FTProject", null,
            DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 8, (short) 0));
        // Create a project
        final DBProject project = new DBProject(projectFtpFolder);
        addObjectFromFolder(
            projectFtpFolder, project, new DBLogs(), ResMsgFtp.msgFormat("MSG_LOG_CREATE_FOR_FILE", this
                .getFilePathForLog()));
        // Fault Tree Folder
        return createNewDBFolder(projectFtpFolder, "FTSystem", null,
            DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 0, (short) 0));
    }

    /**
     * Returns all variables used to reach the top event defined by the variable.
     * @param root: root of the Fault tree.
     * @param logs: log to use to add logs.
     * @return all variables that could be reached and logs messages (contained by definition & events).
     */
    private final Collection<FTVariable> getAllVariablesFromRoot(FTVariable root, DBLogs logs)
    {
        // Use a linked Set to keep the model tree order
        final Set<FTVariable> set = new LinkedHashSet<>();
        getAllVariablesFromRoot_rec(null, root, logs, set);
        return set;
    }

    /**
     * Recursive part of the getAllVariablesFromRoot method.
     */
    private final void getAllVariablesFromRoot_rec(String parentName, FTVariable var, DBLogs logs,
        Set<FTVariable> set)
    {
        // The visited check stops shared sub-trees from being added twice and guards against
        // cycles.
        if (set.contains(var)) {
            return;
        }

        // Copy all logs of the variable
        final DBLogs logsFromVar = _mapVarToLogs.get(var);
        if (logsFromVar != null) {
            for (final DBLogs.Log log : logsFromVar.getLogs(DBLogs.DBLevel.FINEST)) {
                logs.addLog(log);
            }
        }

        final FTDefinition ftDef = var.getDefinition();
        if (ftDef != null) {
            // A definition without type stands for a missing gate: turn it into an event
            if (ftDef.getType() == null) {
                var.setDefinition(null);
                final FTEvent event = new FTEvent();
                event.setVariable(var);
                var.setEvent(event);
                event.setOccurrence(getFactory().getLawManager().createLaw(-1));
                var.setLabel("AutoGenerated Event");
                final String warnMess = ResMsgFtp.msgFormat("FTP_WARN_AUTOGENERATED_EVENT", parentName, var
                    .getName());
                displayMessage(Level.WARNING, createMessWithLocator(warnMess));
                logs.addLog(getCurrentDate(), getLogin(), DBLogs.DBLevel.WARNING, warnMess);
            } else {
                for (final FTVariableAbstract child : ftDef.getArgs()) {
                    if (child instanceof FTVariable) {
                        final FTVariable childVar = (FTVariable) child;
                        getAllVariablesFromRoot_rec(var.getName(), childVar, logs, set);
                    }
                }
            }
        }
        // Add even it if is an event previously to keep its order in the list
        set.add(var);
    }
}
