package com.ralrolin.cecilia.dbobj.faulttree.ft;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.FTEquationHandlerXml;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableExtern;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLevel;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLogsManager;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * A fault-tree equation: a sorted list of variables and a pointer to the root (top event).<br>
 * Linked variables refer to sub-trees, whose variables are added at instanciation.<br>
 * <br>
 * <b>generic property</b>: formulas should not be generic if their children are not.
 * The 'generic' flag is verified and corrected when the variables are set.
 */
public class FTEquationBasic extends FTEquationAbstract {
	/** Java log */
	private static Logger _LOG = Logger.getLogger(FTEquationBasic.class.getPackage().getName());

	@Override
	protected Logger getJavaLog()			{ return _LOG; }

	/** manual instanciation flag */
	boolean _bManuelInstanciate = false;
	/** system property: when set, the generic-flag correction is logged as info instead of warning */
	public static final String PROP_AUTOCORRECT_GENERIC = "cecilia.ft.GenericAutoCorrect";

	public boolean getManuelInstanciate()	{ return _bManuelInstanciate; }
	public FTEquationBasic setManuelInstanciate(boolean value) {
		_bManuelInstanciate = value;
		return this;
	}

	/** topEvent variable */
	FTVariable _ftTopEvent;
	/** sequential ID for dictionary */
	int _seqID;
	/** list of all 'own' variables (not from other equations), sorted. */
	List<FTVariable> _listVarsInternal;
	/** list of all variables: _listVarsInternal + variables of linked sub-trees, sorted. @see _listVarsInternal */
	List<FTVariableAbstract> _listVarsGlobal;
	/** map name -> variable of _listVarsGlobal. @see _listVarsGlobal */
	Map<String, FTVariableAbstract> _mapDictionary;

	@Override
	public List<FTVariableAbstract> getAllVariables()	{ return _listVarsGlobal; }
	@Override
	public FTVariableAbstract getVariable(String name)	{ return _mapDictionary.get(name); }
	/**
	 * Get the top event.
	 * @return the top event
	 */
	public FTVariable getTopEvent()						{ return _ftTopEvent; }

	/**
	 * Create FTEquation.
	 * Do not forget call configureModels() later on
	 * @param folder folder of the equation
	 */
	public FTEquationBasic(DBFolder folder) {
		super(folder);
		_ftTopEvent = null;
		_seqID = 0;
		_listVarsInternal = new ArrayList<>();
		_listVarsGlobal = new ArrayList<>();
		_mapDictionary = new LinkedHashMap<>();
	}

	@Override
	public void configureModels(DBObject dbObj) {
		// Only when no variables were read or set; the default top event takes the name of the
		// folder's parent and internal ID 0.
		if (_ftTopEvent == null) {
			// construct the default topEvent variable, named after the parent folder
			_ftTopEvent = new FTVariable().setName(getDBFolder().getParent().getName());
			_ftTopEvent.setEvent(new FTEvent());
			_ftTopEvent.setRoot(true);
			_ftTopEvent.setInternalID(_seqID++);
			_listVarsInternal.add(_ftTopEvent);
			_listVarsGlobal.add(_ftTopEvent);
			_mapDictionary.put(_ftTopEvent.getName(), _ftTopEvent);
		}
		super.configureModels(dbObj);
	}

	@Override
	public FTEquationBasic getCopy() {
		FTEquationBasic dest = new FTEquationBasic(_dbFolder);
		dest.copy(this);
		return dest;
	}

	/**
	 * Copy variables of the given FTEqu.
	 * @param src source of copy
	 */
	@Override
	protected void copy(DBLogsWrap src) {
		super.copy(src);
		// Only the internal variables are copied; the global list is not cleared here and receives
		// the copies, so it is complete only until the next instanciate.
		if (!(src instanceof FTEquationBasic ftEquSrc)) 		return;

		// clear the dictionary, the internal variables and the top event
		_mapDictionary.clear();
		_listVarsInternal.clear();
		_ftTopEvent = null;
		// copy variables - new Object to not change name ...
		CopyUtility helper = new CopyUtility.Default();
		for (FTVariable ftVarSrc: ftEquSrc._listVarsInternal) {
			FTVariable ftVar = ftVarSrc.getCopy(helper);
			// The top event is matched by identity so the copy points to its own copied root.
			if (ftVarSrc == ftEquSrc._ftTopEvent)	_ftTopEvent = ftVar;
			_listVarsInternal.add(ftVar);
			_listVarsGlobal  .add(ftVar);
			_mapDictionary.put(ftVar.getName(), ftVar);
		}
		_seqID = ftEquSrc._seqID;
	}

	/** {@inheritDoc} */
	@Override
	public String getAbstract() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(ResMsgArbor.getString("CFG_DLG_DSF_SUBTREE")).append("] ");
		sb.append(ResMsgArbor.getString("VOC_ROOT")).append(": ").append(_ftTopEvent.getName());
		return sb.toString();
	}

	/**
	 * To known, if an equation is 'big' or 'default'.
	 * @return always false for this class
	 */
	@Override
	public boolean isBigTree() { return false; }

	/** FR: ensemble les attributs utilisés par les variables (par attribut, les valeurs rencontrées). */
	public Map<DBAttrib, Set<String>> getAttributesOfVariables() {
		Map<DBAttrib, Set<String>> results = new HashMap<>();

		// A variable without event adds nothing; values are collected as strings, so equal text
		// from different objects counts once.
		for (int i = _listVarsGlobal.size() - 1; i >= 0; i--) {
			FTEvent ftEvt = _listVarsGlobal.get(i).getEvent();
			if (ftEvt == null)		continue;

			//retrieve the event attributes
			for (DBAttrib.Value valAttr: ftEvt.getAttributes()) {
				Set<String> values = results.get(valAttr.getKey());
				if (values == null) {
					values = new HashSet<>();
					results.put(valAttr.getKey(), values);
				}
				values.add(valAttr.getValue().toString());
			}
		}
		return results;
	}

	//-----------------------------------------------------------------------
	//   S E T   O F   V A R I A B L E S   A N D   E Q U A T I O N
	//-----------------------------------------------------------------------

	/**
	 * Set all variables, determines the root.
	 * This method is used in the 'import' and must provide a correct instance of FTEquation. 
	 * @param vars all variables of equation. The variables are copied into new lists.
	 * @param logMng log result, where to write the messages
	 * @param verifyGeneric checking variable-flag: generic
	 */
	public void setVariables(Collection<FTVariable> vars, DBLogs.DBLogsManager logMng, boolean verifyGeneric) {
		// New lists are allocated, so lists handed out earlier keep the old content. Capacity
		// 2*size+1 leaves room for sub-tree variables added at instanciation.
		int size = vars.size();
		_listVarsInternal = new ArrayList<>(size + 1);
		_listVarsGlobal = new ArrayList<>(2 * size + 1);
		_mapDictionary = new LinkedHashMap<>();

		// corrige le flag 'generic'
		if (verifyGeneric)
			verifyGenericVariables(vars, logMng);

		// init list
		_ftTopEvent = null;
		for (FTVariable var: vars) {
			// Only the first root becomes the top event; each further root is logged as an error
			// but is still kept as a variable.
			if (var.isRoot()) {
				if (_ftTopEvent == null)
					_ftTopEvent = var;
				else
					logMng.addLog(DBLevel.ERROR, "Multiroot equation: " + _ftTopEvent.getName() + ", " + var.getName());
			}
			_listVarsInternal.add(var);
			_listVarsGlobal  .add(var);
			_mapDictionary.put(var.getName(), var);
		}
		// With no root the top event stays null; getAbstract and changeDefinitionOf then fail on
		// it.
		if (_ftTopEvent == null)
			logMng.addLog(DBLevel.ERROR, "No root equation");

		// sort by name
		Collections.sort(_listVarsInternal, FTVariableAbstract.getComparatorName());
		Collections.sort(_listVarsGlobal, FTVariableAbstract.getComparatorName());

		// associate internal IDs
		for (FTVariable var: _listVarsInternal) {
			var.setInternalID(_seqID++);
		}
	}

	/**
	 * Return <code>true</code> if the equation formula has a loop definition.
	 * e.g. E0={E1 and E2}, E1={E0}, E2=basicEvent.
	 * @return true definition is looped
	 */
	public boolean withLoopDefinition() {
		// Flags are reset before the search because the recursion reads them as visit state; on
		// the loop-found path they are left at 1 or 2.
		for (FTVariable var: _listVarsInternal) {
			var.setFlags(0);
		}
		for (FTVariable var: _listVarsInternal) {
			if (withLoopDefinition_rec(var))
				return true;
		}
		for (FTVariable var: _listVarsInternal) {
			var.setFlags(0);
		}
		return false;
	}
	/**
	 * Flags: 2 = being visited, 1 = visited.
	 * @param var Object to test
	 * @return true definition is looped
	 */
	private boolean withLoopDefinition_rec(FTVariableAbstract var) {
		// Depth-first cycle search: reaching a variable still marked 2 means it is on the current
		// path, so the definition refers back to itself.
		if (var.getFlags() == 1)
			return false;
		if (var.getFlags() == 2)
			return true;
		var.setFlags(2);
		if (var.getDefinition() != null) {
			for (FTVariableAbstract child : var.getDefinition().getArgs()) {
				if (withLoopDefinition_rec(child))
					return true;
			}
		}
		var.setFlags(1);
		return false;
	}

	/**
	 * Correction de la propriété generic: variables not generic whose definition
	 * uses a generic, not linked argument are reported and corrected.
	 */
	@SuppressWarnings("null")
	private void verifyGenericVariables(Collection<FTVariable> vars, DBLogs.DBLogsManager logMng) {
		boolean withGeneric = false;
		for (FTVariable var: vars) {
			if (var.isGeneric())	withGeneric = true;
			var.setFlags(0);
		}
		// Nothing generic means no variable can have a generic argument, so no check is needed.
		if (!withGeneric)	return;

		List<FTVariable> errorVars = new ArrayList<>(Math.max(16, vars.size() / 4));
		// rechercher les variables non generic dont un argument non lie est generic.
		for (FTVariable var: vars) {
			// Roots are never corrected; the check covers only non-generic variables with a
			// generic, unlinked argument.
			if (var.isRoot())		continue;
			FTDefinition ftDef = var.getDefinition();
			if (ftDef == null)		continue;
			boolean withGeneric1 = false;
			for (FTVariableAbstract arg: ftDef.getArgs()) {
				if (arg.isGeneric() && arg.getLink() == null) {
					withGeneric1 = true;		break;
				}
			}
			if (!withGeneric1)		continue;
			if (var.isGeneric()) {
				continue;
			}
			errorVars.add(var);
		}
		if (errorVars.isEmpty())	return;

		// compose text error.
		StringBuilder sbMsg = new StringBuilder();
		sbMsg.append(ResMsgArbor.getString("MSG_ERR_GENERIC_FLAG")).append("\n");
		for (int i = 0; i < errorVars.size(); i++) {
			if (i > 0) {
				sbMsg.append(", ");
				// Ten names per line: a line break is added before the 11th, 21st and following
				// names.
				if (i % 10 == 0)
					sbMsg.append("\n");
			}
			sbMsg.append(errorVars.get(i).getName());
		}
		// correction des mauvaises variables.
		boolean correctionOfErrors = true;
		if (correctionOfErrors) {
			// propageFlag marks each faulty variable with flag 1 (its behaviour on ancestors is
			// decided there); every variable left with a nonzero flag loses its generic flag.
			for (int i = errorVars.size() - 1; i >= 0; i--) {
				propageFlag(errorVars.get(i), 1);
			}
			for (FTVariable var: vars) {
				if (var.getFlags() != 0) {
					var.setGeneric(false);
				}
			}
		}
		// log errror
		if (Boolean.getBoolean(PROP_AUTOCORRECT_GENERIC))
			logMng.addLog(DBLevel.INFO, sbMsg.toString());
		else
			logMng.addLog(DBLevel.WARNING, sbMsg.toString());
	}

	/**
	 * Rename internal variables.
	 * @param ftVar      target id-variable for formula
	 * @param newName    new id-name for variable
	 */
	public void rename(FTVariable ftVar, String newName) {
		// Renaming onto a name already in the dictionary, or renaming a variable not in this
		// equation, is only logged and changes nothing.
		if (getVariable(newName) != null) {
			_LOG.info("Tentative de renommage d'une variable avec un nom deja utilise : " + newName);
		} else {
			FTVariableAbstract verifyItem = getVariable(ftVar.getName());
			if (verifyItem == null || !verifyItem.equals(ftVar)) {
				_LOG.info("Tentative de renommage d'une variable qui n'existe pas dans l'equation courante : " + ftVar.getName());
			} else {
				// The dictionary is keyed by name, so the old key must be removed before the name
				// changes; the sorted lists are not reordered.
				_mapDictionary.remove(ftVar.getName());
				ftVar.setName(newName);
				_mapDictionary.put(newName, ftVar);
			}
		}
	}

	/**
	 * Set the 'locked' attribut of internal variable children of a linked variable.
	 * Note: Can be called several times
	 * @see FTVariable#isLocked()
	 */
	public void defineLockedVariables() {
		// init: aucune variable verrouillee
		for (FTVariable var: _listVarsInternal) {
			var.setLocked(false);
		}
		// Pas de variable provenant d'un sous-arbre: pas de verrou.
		if (_listVarsInternal.size() == _listVarsGlobal.size())
			return;
		// Verrouiller les descendants des variables liees.
		setFlags(0);
		for (FTVariable var: _listVarsInternal) {
			if (var.getLink() == null)	continue;
			defineLockedVariables_rec(var, false);
		}
	}
	/**
	 * @param ftCurrent Object in Equation
	 * @param locked true when below a linked or external variable
	 * @see #defineLockedVariables
	 */
	private void defineLockedVariables_rec(FTVariableAbstract ftCurrent, boolean locked) {
		// The locked mark is set before the visited check, so an internal variable already visited
		// through an unlocked path is still locked when also reached under a link.
		if (locked && ftCurrent.isIntern()) {
			if (ftCurrent instanceof FTVariable)
				((FTVariable) ftCurrent).setLocked(true);
			else
				_LOG.warning("Une variable interne qui n'est pas FTVariable ? : " + ftCurrent.getExportName());
		}
		if (ftCurrent.getFlags() > 0)	return;
		ftCurrent.setFlags(1);
		if (ftCurrent.getDefinition() != null) {
			// Once below a linked or external variable, everything further down stays locked.
			locked = locked || !ftCurrent.isIntern() || ftCurrent.getLink() != null;
			for (FTVariableAbstract ftChild: ftCurrent.getDefinition().getArgs()) {
				defineLockedVariables_rec(ftChild, locked);
			}
		}
	}

	/**
	 * Change variable's definition.
	 * Instanciation NOT made.
	 * @param ftVar     target id-variable for formula
	 * @param ftDefine  new definition for variable
	 */
	public void changeDefinitionOf(FTVariable ftVar, FTDefinition ftDefine) {
		// Flag 1 on every variable, then clearing from the root, leaves 0 only on variables still
		// reachable after the new definition; all others are dropped and get internal ID -1.
		setFlags(1);
		/* Assignation du nouvel argument. */
		ftVar.setDefinition(ftDefine);
		// Must run after setDefinition so reachability follows the new formula.
		_ftTopEvent.resetFlagDescendant(0, false);
		/* Conserver seulement les variables atteignables depuis la racine. */
		List<FTVariable> newVars = new ArrayList<>(_listVarsInternal.size() + 10);
		for (int i = 0; i < _listVarsInternal.size(); i++) {
			FTVariable ftArg = _listVarsInternal.get(i);
			// Kept variables get flag 2 so changeDefinitionOf_addNewVar does not add them twice; a
			// variable that comes back reachable receives a fresh ID rather than its old one.
			if (ftArg.getFlags() == 0) {
				ftArg.setFlags(2);
				newVars.add(ftArg);
				if (ftArg.getInternalID() == -1)
					ftArg.setInternalID(_seqID++);
			} else
				ftArg.setInternalID(-1);
		}
		_listVarsInternal = newVars;
		/* Nouvelles variables. */
		if (ftDefine != null) {
			boolean bAddVar = false;
			for (FTVariableAbstract ftArg: ftDefine.getArgs()) {
				bAddVar |= changeDefinitionOf_addNewVar(ftArg);
			}
			// Tri
			if (bAddVar)
				Collections.sort(_listVarsInternal, FTVariableAbstract.getComparatorName());
		}
	}
	/**
	 * Add a new variable and its descendants, for changeDefinitionOf.
	 * @param ftVar object
	 * @return boolean added
	 */
	private boolean changeDefinitionOf_addNewVar(FTVariableAbstract ftVar) {
		// Any nonzero flag means already kept or already added, which also stops recursion on
		// shared or looped definitions.
		if (ftVar.getFlags() != 0)	return false;
		ftVar.setFlags(2);
		// External variables go only to the global list; only FTVariable instances belong to the
		// internal list and receive internal IDs.
		if (ftVar instanceof FTVariable) {
			_listVarsInternal.add((FTVariable) ftVar);
			if (ftVar.getInternalID() == -1)
				((FTVariable)ftVar).setInternalID(_seqID++);
		}
		_listVarsGlobal.add(ftVar);
		FTDefinition ftDef = ftVar.getDefinition();
		if (ftDef != null) {
			for (FTVariableAbstract ftArg: ftDef.getArgs()) {
				changeDefinitionOf_addNewVar(ftArg);
			}
		}
		return true;
	}
	/**
	 * After changeDefinitionOf, method is needed used for instanciate().
	 * @param dbUser Found path in case of error
	 * @return false if variables ids are redundant with another sub arbor
	 */
	public boolean instanciateAfterChangeDefinition(DBUser dbUser) {
		// 1. reconstruire les listes des variables internes
		_mapDictionary.clear();
		_listVarsGlobal.clear();
		for (int i = 0; i < _listVarsInternal.size(); i++) {
			FTVariable ftArg = _listVarsInternal.get(i);
			_listVarsGlobal.add(ftArg);
			_mapDictionary.put(ftArg.getName(), ftArg);
		}
		// 2. Appeler le 'instanciate' standard
		if (!instanciate(true, dbUser)) {
			getInstanciateLogs().traceLogs(_LOG, DBLogs.DBLevel.INFO);
			return false;
		}
		return true;
	}

	/**
	 * Replace the definition of a variable by a link, then instanciate.
	 * @param ftVar   Target variable.
	 * @param ftLink  New link for variable.
	 * @param dbUser  Found path in case of error
	 */
	@SuppressWarnings("unused")
	private void changeLinkOf(FTVariable ftVar, FTLink ftLink, DBUser dbUser) {
		// Same reachability pruning as changeDefinitionOf, but the variable loses its definition
		// and takes a link, so its old descendants are dropped unless reachable elsewhere.
		setFlags(1);
		/* Suppression de l'ancienne definition.= Pas de definition */
		ftVar.setDefinition(null);
		ftVar.setLink(ftLink);
		_ftTopEvent.resetFlagDescendant(0, false);
		/* Conserver seulement les variables atteignables depuis la racine. */
		List<FTVariable> newVars = new ArrayList<>(_listVarsInternal.size() + 10);
		for (int i = 0; i < _listVarsInternal.size(); i++) {
			FTVariable ftArg = _listVarsInternal.get(i);
			if (ftArg.getFlags() == 0) {
				ftArg.setFlags(2);
				newVars.add(ftArg);
				if (ftArg.getInternalID() == -1)
					ftArg.setInternalID(_seqID++);
			} else
				ftArg.setInternalID(-1);
		}
		_listVarsInternal = newVars;
		/* Instanciation. */
		instanciateAfterChangeDefinition(dbUser);
		/* Mise dans l'etat.= verrouillage. */
		defineLockedVariables();
		setModified(true);
	}

	//-----------------------------------------------------------------------
	//   I N S T A N C I A T E   E Q U A T I O N
	//-----------------------------------------------------------------------
	/** logs for instanciate method */
	DBLogs _logsInstanciate = null;

	@Override
	public DBLogs getInstanciateLogs()	{ return _logsInstanciate; }
	/**
	 * If this equation is link, this method instanciate the sub-equation.
	 * @param force method (refresh)
	 * @param dbUser Found path in case of error
	 * @return true if the logs do not contain warning
	 */
	@Override
	public boolean instanciate(boolean force, DBUser dbUser) {
		// Without force the previous result is reused; a null log means never instanciated.
		// update() resets the log to null to force one real run.
		if (!force && _logsInstanciate != null)
			return !_logsInstanciate.withLogs(DBLevel.WARNING);

		_logsInstanciate = new DBLogs();
		// 1. detecter l'ensemble des versions des sous-equations a charger. [implicitement les droits d'accès]
		List<FTVariable> linkedVars = new ArrayList<>();
		for (FTVariable var: _listVarsInternal) {
			if (!var.isLinked())	continue;
			linkedVars.add(var);
			FTEquationAbstract subEqu = var.getLink().getSubTree();
			// Sub-trees in INTEGRATE access right are reported and skipped; any warning then
			// prevents step 2, so the whole instanciation fails.
			if (subEqu.getDBFolder().getAccessRight(dbUser) == DBAccess.Right.INTEGRATE) {
				addInstanciateLog(_logsInstanciate, subEqu.getDBFolder(),
					DBLevel.WARNING, ResMsgArbor.msgFormat("_MSG_INSTANCE_SUBTREE_INTEGRATE",
					subEqu.getRefPath(), var.getExportName(), getRefPath()));
				continue;
			}
			// Sub-equations are instanciated first (non-forced, so each is computed once); their
			// INFO logs are forwarded into this equation's log.
			if (!subEqu.instanciate(false, dbUser)) {
				addInstanciateLog(_logsInstanciate, subEqu.getDBFolder(),
						DBLevel.WARNING, ResMsgArbor.msgFormat("_MSG_INSTANCE_SUBTREE", var.getExportName(), subEqu.getRefPath()));
				continue;
			}
			if (subEqu.getInstanciateLogs().withLogs(DBLevel.INFO)) {
				for (DBLogs.Log dbLog: subEqu.getInstanciateLogs().getLogs(DBLevel.INFO))
					_logsInstanciate.addLog(dbLog);
			}
		}
		if (!linkedVars.isEmpty() && !_logsInstanciate.withLogs(DBLevel.WARNING)) {
			// 2. Ordonnancer les appels: Iterer la liste, pour avoir une equation dont le lien n'emploie pas d'autre variable linkee.
			while (!linkedVars.isEmpty()) {
				FTVariable varLink = null;
				// Picks, scanning from the end, a linked variable whose sub-tree does not contain,
				// as a non-root variable, the name of another pending linked variable; such a
				// sub-tree can be expanded now without relying on a link still to be resolved.
				// Each pass removes exactly one entry, so the loop ends or fails.
				for (int i = linkedVars.size() - 1; i >= 0 && varLink == null; i--) {
					FTVariable iVarLink = linkedVars.get(i);
					boolean find = false;
					for (int j = linkedVars.size() - 1; !find && j >= 0; j--) {
						if (i != j) {
							FTVariable jVarLink = linkedVars.get(j);
							FTVariableAbstract tVar = iVarLink.getLink().getSubTree().getVariable(jVarLink.getName());
							if (tVar != null && !tVar.isRoot())
								find = true;
						}
					}
					if (!find)
						varLink = linkedVars.remove(i);
				}
				// Every remaining linked variable names another one inside its sub-tree (a cycle
				// between sub-trees), so no order exists; instanciation stops with an error.
				if (varLink == null) {
					// aucun sous-arbre ne peut etre choisi. Ne devrait pas arriver.
					addInstanciateLog(_logsInstanciate, getDBFolder(),
						DBLevel.ERROR, "Internal error: Impossibilité de choisir le prochain sous-arbre a instancier");
					return false;
				}
				// instancier ce sous-arbre.
				FTEquationAbstract subEqu = varLink.getLink().getSubTree();
				String append = varLink.getLink().getGeneric();
				List<FTVariableExtern> subVars = subEqu.instanciateVariables(append);
				// corriger les problemes de nom.
				for (FTVariableExtern subVar: subVars) {
					subVar.setFlags(0);
				}
				for (FTVariableExtern subVar: subVars) {
					if (subVar.getFlags() != 0)
						continue;
					// The sub-tree root is not added as a variable: its definition becomes the
					// definition of the linking variable, so the link is replaced by the sub-tree
					// formula.
					if (subVar.isRoot()) {
						varLink.setDefinition(subVar.getDefinition());
					} else {
						// Non-root sub-tree variables go through the dictionary with
						// subVarIsGoofRef=false: an equivalent variable already present wins and
						// the new one is flagged 3, a non-equivalent one is reported as a warning.
						String msgErr = appendInternalVar(subVar, false);
						if (msgErr == null)
							continue;
						FTVariableAbstract firstVar = _mapDictionary.get(subVar.getName());
						// recuperer les deux versions.
						String msg = ResMsgArbor.msgFormat("_MSG_EQUI_HEADER", subVar.getName(), msgErr,
								varLink.getName(), firstVar.toStringOrigins(this), subVar.toStringOrigins(this));
						addInstanciateLog(_logsInstanciate, subEqu.getDBFolder(), DBLevel.WARNING, msg);
					}
				}
			}
			// Sorting and rewiring of flag-3 arguments happen only on success; on warning the
			// block below rebuilds the lists from the internal variables anyway.
			if (!_logsInstanciate.withLogs(DBLevel.WARNING)) {
				Collections.sort(_listVarsGlobal, FTVariableAbstract.getComparatorName());
				deleteRemovedVars();
			}
		}

		/* Si erreur. */
		if (_logsInstanciate.withLogs(DBLevel.WARNING)) {
			_mapDictionary.clear();
			_listVarsGlobal.clear();
			for (int i = 0; i < _listVarsInternal.size(); i++) {
				FTVariable ftArg = _listVarsInternal.get(i);
				_listVarsGlobal.add(ftArg);
				_mapDictionary.put(ftArg.getName(), ftArg);
				if (ftArg.isLinked())
					ftArg.setDefinition(null);
				ftArg.setProbability(Double.NaN);
			}
		}
		return !_logsInstanciate.withLogs(DBLevel.WARNING);
	}
	/**
	 * Replace the arguments marked as removed (flag 3) by the variable of the dictionary.
	 */
	private void deleteRemovedVars() {
		for (FTVariableAbstract ftVar: _listVarsGlobal) {
			FTDefinition ftDef = ftVar.getDefinition();
			if (ftDef == null)		continue;
			boolean bWithRemoved = false;
			ArrayList<FTVariableAbstract> ftNewArgs = new ArrayList<>();
			for (FTVariableAbstract ftArg: ftDef.getArgs()) {
				// Flag 3 marks a variable superseded by an equivalent one of the same name;
				// arguments pointing to it are redirected to the variable now in the dictionary.
				// If the dictionary holds none, or holds that same object, the argument is kept
				// and only logged.
				if (ftArg.getFlags() == 3) {
					FTVariableAbstract ftChg = _mapDictionary.get(ftArg.getName());
					if (ftChg == null) {
						_LOG.info("Variable '" + ftArg.getName() + "' FLAG_REMOVED (réf. inconnu) : " + getRefPath());
						ftNewArgs.add(ftArg);
					} else if (ftChg == ftArg) {
						_LOG.info("La variable '" + ftArg.getName() + "' FLAG_REMOVED (réf. courante) : " + getRefPath());
						ftNewArgs.add(ftArg);
					} else {
						ftNewArgs.add(ftChg);
						bWithRemoved = true;
					}
				} else
					ftNewArgs.add(ftArg);
			}
			// The argument list is replaced only if a redirection actually happened, so untouched
			// definitions keep their list object.
			if (bWithRemoved)
				ftDef.setArgs(ftNewArgs);
		}
	}
	/**
	 * Append an internal variable,
	 * @param subVar subVar to check
	 * @param subVarIsGoofRef true if subVar is the dominant
	 * @return the explanation in error (a average form, the origin is added externally). null if no error.
	 */
	private String appendInternalVar(FTVariableAbstract subVar, boolean subVarIsGoofRef) {
		FTVariableAbstract otherVar = _mapDictionary.get(subVar.getName());
		if (otherVar != null) {
			// on peut remplacer l'un par l'autre
			StringBuilder sb = new StringBuilder(64);
			// Same name is allowed only when the two variables are equivalent; otherwise the text
			// filled by isEquivalentTo is returned as the error and nothing changes.
			if (!otherVar.isEquivalentTo(subVar, sb))
				return sb.toString();
			// When the new variable dominates, the old one is flagged 3 and swapped out of the
			// dictionary and both lists; root status moves to the new variable, and only the top
			// event is expected to be a root here.
			if (subVarIsGoofRef) {
				// enlever la variable precedente
				otherVar.setFlags(3);
				if (otherVar.isRoot()) {
					subVar.setRoot(true);
					if (otherVar == _ftTopEvent && subVar instanceof FTVariable)
						_ftTopEvent = (FTVariable) subVar;
					else
						assert(false);
				}
				_mapDictionary.put(subVar.getName(), subVar);
				_listVarsGlobal.remove(otherVar);
				_listVarsGlobal.add(subVar);
				if (otherVar instanceof FTVariable)
					_listVarsInternal.remove(otherVar);
				if (subVar instanceof FTVariable)
					_listVarsInternal.add((FTVariable) subVar);
			} else {
				// variable equivalente deja presente: la nouvelle n'est pas ajoutee
				subVar.setFlags(3);
			}
		} else {
			// Flag 1 marks the variable as handled so a later duplicate in the same sub-tree batch
			// is skipped by the caller.
			subVar.setFlags(1);
			// add info in dico
			_mapDictionary.put(subVar.getName(), subVar);
			_listVarsGlobal.add(subVar);
			if (subVar instanceof FTVariable)
				_listVarsInternal.add((FTVariable)subVar);
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public List<FTVariableExtern> instanciateVariables(String append) {
		return instanciateVariables(_listVarsGlobal, append);
	}

	/**
	 * Refresh the links and the basic events, then instanciate.
	 * @param appl Ceci application
	 * @param logMng log manager result, where to write the messages
	 * @return true if update is finally OK.
	 */
	public boolean update(CeciliaAppl appl, DBLogs.DBLogsManager logMng) {
		CECFactory cecFactory = appl.getDAOFactory();

		// Results are cleared and the lists rebuilt from internal variables before links and basic
		// events are refreshed.
		clearResults();
		// recalculer la map/cache des variables
		_mapDictionary.clear();
		_listVarsGlobal.clear();
		for (int i = 0; i < _listVarsInternal.size(); i++) {
			FTVariable ftArg = _listVarsInternal.get(i);
			_listVarsGlobal.add(ftArg);
			_mapDictionary.put(ftArg.getName(), ftArg);

			if (ftArg.isLinked()) {
				FTLink ftLink = ftArg.getLink();
				// A link that cannot be refreshed is replaced by a fresh basic event, so the
				// variable becomes a leaf instead of failing instanciation.
				if (!ftLink.update(cecFactory, logMng)) {
					ftArg.setLink(null);
					ftArg.setEvent(new FTEvent());
					ftArg.getEvent().initialise(appl);
				}
			} else if (ftArg.isLeaf() && ftArg.getEvent() != null) {
				// evenement de base, refresh
				FTEvent  ftEvent = ftArg.getEvent();
				ftEvent.update(cecFactory, logMng, ftArg.getName());
			}
		}
		_logsInstanciate = null;
		boolean result = instanciate(false, appl.getDBUser());

		prepareDependTimeUpdt(cecFactory, getWorkingRelations());
		return result;
	}

	//-----------------------------------------------------------------------
	//   I O   E N T R Y   [xml -> entity]   [entity -> zml/xml]   [entity -> logsManager]
	//-----------------------------------------------------------------------

	@Override
	public short getFamilyFlag() {
		return 2;
	}
	@Override
	protected String getNature() {
		return "tree.def";
	}

	/**
	 * Write the equation as XML: the internal variables, then their definitions.
	 * @param   out  write stream
	 * @param   indent start level of indentation
	 * @exception IOException
	 */
	@Override
	public void toXML(Appendable out, String indent) throws IOException {
		// balise start
		out.append(indent).append("<").append("cec.faulttree");
		if (isBigTree())
			out.append(" ").append("isBigTree").append("='true'");
		out.append(">\n");
		final String subindent = indent + "    ";
		// balise InternalVars
		out.append(indent).append("  <").append("ft.variables").append(">\n");
		for (FTVariable ftVar: _listVarsInternal) {
			ftVar.toXMLDictionary(out, subindent);
		}
		out.append(indent).append("  </").append("ft.variables").append(">\n");
		// balise Equation
		if (isBigTree()) {
			// balise definition: empty
			out.append(indent).append("  <").append("ft.equations").append(">\n");
			out.append(indent).append("  </").append("ft.equations").append(">\n");
		} else {
			// balise definition: Variable's definitions
			out.append(indent).append("  <").append("ft.equations").append(">\n");
			for (FTVariable ftVar: _listVarsInternal) {
				ftVar.toXMLEquation(out, subindent);
			}
			out.append(indent).append("  </").append("ft.equations").append(">\n");
		}
		toXML_others(out, indent + "  ");

		// balise end
		out.append(indent).append("</").append("cec.faulttree").append(">\n");
	}
	/**
	 * Hook for subclasses writing additional XML blocks.
	 * @param out     out
	 * @param indent  indent
	 * @throws IOException
	 */
	protected void toXML_others(Appendable out, String indent) throws IOException {
		// nothing for this class
	}

	/** {@inheritDoc} */
	@Override
	public Set<DBRelation> getUseRelations() {
		Set<DBRelation> relations = new HashSet<>();
		for (FTVariable ftVariable: _listVarsInternal) {
			ftVariable.addRelation(_dbFolder, "TREE_V", relations);
		}
		return relations;
	}
	/**
	 * Relations 'WORKING' of the internal variables.
	 * @return the relations
	 */
	public Set<DBRelation> getWorkingRelations() {
		Set<DBRelation> relations = new HashSet<>();
		for (FTVariable ftVariable: _listVarsInternal) {
			ftVariable.addRelation(_dbFolder, "WORKING", relations);
		}
		return relations;
	}

	/**
	 * Read from ZML (deflate compressed) or XML format indicate by dbModel
	 * @param model    DBObjModel father of formula
	 * @param cecFactory CECFactory
	 * @param logMng Result log in error case
	 * @return true if OK
	 */
	@Override
	protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogsManager logMng) {
		String format = model.getFormat();
		if (!"ZML".equals(format) && !"XML".equals(format)) {
			logMng.addLog(DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
			return false;
		}
		// A null stream means the read already failed and was logged by getBinaryStream.
		InputStream istream = getBinaryStream(model, cecFactory, logMng);
		if (istream == null)
			return false;
		// ZML is the same XML compressed with deflate; only the stream is wrapped.
		if ("ZML".equals(format))
			istream = new InflaterInputStream(istream, new Inflater());
		return readXml(istream, cecFactory, logMng);
	}
	/** Read from xml file
	 * @param input xml Stream
	 * @param cecFactory CECFactory
	 * @param logMng result
	 * @return true is OK
	 */
	protected boolean readXml(InputStream input, CECFactory cecFactory, DBLogsManager logMng) {
		boolean result = false;
		FTEquationHandlerXml saxHanlder = new FTEquationHandlerXml(logMng, null, cecFactory);
		try {
			readXml(input, saxHanlder);
			// The generic flag is always checked on read, so stored files with a wrong flag are
			// corrected and reported.
			setVariables(saxHanlder.getVariables(), logMng, true);
			// basics check coherence
			if (withLoopDefinition())
				getJavaLog().severe("Looped equation !!");
			else
				result = true;
		} catch (IOException e) {
			logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
		}
		return result;
	}
	/**
	 * Write the formula of the flagged variables on Appendable.
	 * @param  out   File cible
	 * @exception    IOException
	 */
	public void writeEqu(Appendable out) throws IOException {
		for (FTVariableAbstract var: _listVarsGlobal) {
			// Only variables with a nonzero flag are written; callers set the flags first.
			if (var.getFlags() == 0)		continue;
			var.writeEqu(out);
		}
	}
	/** 
	 * Find paths from a variable to another one in the arbor.
	 * @param  ftTop : will be start of the path, the top event if null
	 * @param  ftChild   destination variable
	 * @param  checkByName if true compare *.exportName
	 * @return     List of paths.
	 */
    public List<List<FTVariableAbstract>> findPaths(FTVariableAbstract ftTop, FTVariableAbstract ftChild, boolean checkByName) {
    	setFlags(0);
    	List<List<FTVariableAbstract>> result = new ArrayList<>(4);
    	LinkedList<FTVariableAbstract> path = new LinkedList<>();
    	if (ftTop == null)		ftTop = _ftTopEvent;
    	findPaths_rec(ftTop, ftChild, path, result, checkByName);
    	return result;
    }
    @SuppressWarnings("unchecked")
	private void findPaths_rec(FTVariableAbstract ftCur, FTVariableAbstract ftStop, LinkedList<FTVariableAbstract> path, List<List<FTVariableAbstract>> result, boolean checkByName) {
    	if (checkByName ? ftCur.getExportName().equals(ftStop.getExportName()) : ftCur == ftStop) {
    		result.add(new ArrayList(path));
    	} else if (ftCur.getFlags() == 0) {
			FTDefinition ftDef = ftCur.getDefinition();
			if (ftDef != null) {
				path.addLast(ftCur);
				for (FTVariableAbstract ftArg: ftDef.getArgs()) {
    	    		findPaths_rec(ftArg, ftStop, path, result, checkByName);
				}
				path.removeLast();
			}
			ftCur.setFlags(1);
    	}
    }
    //-----------------------------------------------------------------------
    //   Importe toutes les nouvelles variables.
    //-----------------------------------------------------------------------

    /**
     * Add new variables; an existing variable with the same name is replaced if equivalent.
     * @param vars     new variable
     * @param logMng : log line in error
     * @return true if OK. false if a new variable is not equivalent to an existing one with the same name
     */
	public boolean addVariables(Collection<FTVariable> vars, DBLogs.DBLogsManager logMng) {
		/* Marquer les nouvelles variables. */
		setFlags(0);
		// New variables get IDs before merging, so a variable replacing an existing one keeps a
		// new ID.
		for (FTVariable ftVar: vars) {
			ftVar.setFlags(0);
			ftVar.setInternalID(_seqID++);
		}
		// Ajouter les nouvelles variables, verifier s'il n'y a pas d'erreur de doublon.
		for (FTVariable subVar: vars) {
			// subVarIsGoofRef=true: an equivalent new variable replaces the existing one of the
			// same name.
			String msgErr = appendInternalVar(subVar, true);
			if (msgErr == null)		continue;
			String msg = ResMsgArbor.msgFormat("_MSG_EQUI_HEADER_APPEND", subVar.getName(), msgErr, subVar.getName());
			logMng.addLog(DBLevel.WARNING, msg);
		}
		// Any warning in the manager, including ones logged before this call, skips sorting and
		// rewiring and returns false, but variables already merged stay in the lists.
		if (!logMng.withLogs(DBLevel.WARNING)) {
			Collections.sort(_listVarsGlobal, FTVariableAbstract.getComparatorName());
			Collections.sort(_listVarsInternal, FTVariableAbstract.getComparatorName());
			deleteRemovedVars();
			return true;
		}
		return false;
	}

}
