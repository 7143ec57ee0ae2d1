package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLevel;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EquBoolConvert permet de lire un DAG equbool à conversion systématique des variables en version Eéquation
 * 
 */
public class EquBoolConvert extends DefReader {
  // ======================================================================================
  // COMPOSANT
  // ======================================================================================

  // ======================================================================================
  // ATTRIBUTS
  // ======================================================================================
  /**
   * Loggueur.
   */
  private static Logger _LOG = Logger.getLogger(EquBoolConvert.class.getPackage().getName());

  /**
   * Variable générée.
   */
  private static int FLAG_VAR_GENERATED = 1;

  /**
   * Variable à supprimer à la fin de la lecture.
   */
  private static int FLAG_VAR_ATDELETE = 2;

  /**
   * Node déjà traité.
   */
  private static int FLAG_NODE_TREATED = 1;

  /**
   * L'arbre est de type BigTree.
   */
  boolean _bBigTree;

  /**
   * Equation résultat.
   */
  FTEquation _equation;

  /**
   * Tableau de correspondance entre les variables équbool et les variables équation.
   */
  Map<EquBoolNode, FTVariable> _mapVariables;

  /**
   * "Tableau" des variables équation.
   */
  List<FTVariable> _lstVariables;
  
  /**
   * Faut-il analyser les feuilles?
   */
  boolean _bProcessLeaves;

  // ======================================================================================
  // OPERATIONS
  // ======================================================================================
  /**
   * Constructeur.
   * 
   * @param cecFactory une fabrique d'objet
   * @param logMng le gestionnaire de logs
   */
  public EquBoolConvert(CECFactory cecFactory, DBLogs.DBLogsManager logMng, boolean bigTree) {
    super(cecFactory, logMng);
    _bBigTree = bigTree;
    _equation = null;
    _mapVariables = new IdentityHashMap<EquBoolNode, FTVariable>();
    _lstVariables = new LinkedList<FTVariable>();
    _bProcessLeaves = true;
  }

  @Override
  protected boolean treatBigTree() {
    return _bBigTree;
  }
  /**
   * Spécifier si les feuilles seront analysée : 
   * leur label, leur event, leur loi, leurs attributs, etc...
   * @param value
   */
  public EquBoolConvert setProcessLeaves(boolean value) {
    _bProcessLeaves = value;
    return this;
  }

  String _criticity = null;
  String _initialConf = null;
  String _userGeneration = null;
  String _modelRefPath = null;
  String _dateGeneration = null;

  String _target = null;

  /**
   * Retourne l'équation calculée.
   * 
   * @param dbFolder le wrap à attacher à l'équation
   * @return l'équation calculée
   */
  public synchronized FTEquation getEquation(DBFolder dbFolder) { // $codepro.audit.disable
                                                                  // synchronizationOverride
    if (_equation == null) {
      // Built once and cached. Later calls return the same equation even when a different folder
      // is passed.
      _equation = new FTEquation(dbFolder);
      prepareEquation(_equation);
    }
    return _equation;
  }
  
  public void prepareEquation(FTEquation ftEquation) {
    Iterator<FTVariable> iterVar = _lstVariables.iterator();
    while(iterVar.hasNext()) {
      // Variables superseded during NOT simplification are removed before the variables are handed
      // out. Only an exact flag value of 2 is removed.
      if (iterVar.next().getFlags() == FLAG_VAR_ATDELETE)
        iterVar.remove();
    }
    // The list is passed by reference after filtering.
    ftEquation.setVariables(_lstVariables, _logMng, true);
  }

  @Override
  public Collection<FTVariable> getVariables() {
    Iterator<FTVariable> iterVar = _lstVariables.iterator();
    while(iterVar.hasNext()) {
      if (iterVar.next().getFlags() == FLAG_VAR_ATDELETE)
        iterVar.remove();
    }
    return _lstVariables;
  }

  @Override
  protected FTVariable findVariable(String originName) {
    return _mapDictionary.get(originName); // $codepro.audit.disable
                                           // useEquality
  }

  @Override
  protected boolean isLeaf(FTVariable var) {
    // In BigTree mode every non-root counts as a leaf.
    return _bBigTree ? !var.isRoot() : var.isLeaf();
  }

  /**
   * Retourne la criticité lu.
   */
  public String getReadingCriticity() {
    return _criticity;
  }

  /**
   * Retourne la conf initiale lu.
   */
  public String getReadingInitialConf() {
    return _initialConf;
  }

  /**
   * Retourne la date de generation lu.
   */
  public String getReadingDateGeneration() {
    return _dateGeneration;
  }

  /**
   * Retourne le ModelRefPath lu.
   */
  public String getReadingModelRefPath() {
    return _modelRefPath;
  }

  /**
   * Retourne le 'user of generation' lu.
   */
  public String getReadingUserGeneration() {
    return _userGeneration;
  }

  /**
   * Retourne la cible lue.
   */
  public String getReadingTarget() {
    return _target;
  }

  public boolean readDag(Reader dag) {
    EquBoolStore store;
    if (_bBigTree)
      store = new EquBoolBigStore();
    else
      store = new EquBoolStdStore();

    // Chargement du DAG
    boolean result = store.loadStream(dag);
    for (String msg : store.getSyntaxError()) {
      _logMng.addLog(DBLevel.WARNING, msg);
    }

    if (result == false) {
      _logMng.addLog(DBLevel.ERROR, ResMsgArbor.getString("KEY_1208"));
    }

    // Vérification avancée
    String msg = store.verify();
    if (msg != null) {
      result = false;
      _logMng.addLog(DBLevel.ERROR, msg);
    }

    if (_bBigTree) { // BigTree
      // Crée les variables feuilles et racines
      for (EquBoolNode node : store.getVariables()) {
        // BigTree creates only roots and non-constant leaves, with no definitions. Constant leaves
        // never become variables.
        if (node.isRoot()) {
          // Crée la variable racine sans traiter la définition associée
          createVariable(node);
        }
        else if (node.isLeaf() && node.getType() != EquBoolNode.Type.TRUE && node.getType() != EquBoolNode.Type.FALSE) {
          // Crée la variable feuille associée (et ses composants) sans traiter la définition associée
          createVariable(node);
        }
      }
    }
    else { // StandardDAG
      // Crée les variables
      for (EquBoolNode var : store.getVariables()) {
        // A name already in the dictionary is not created again, so the first node with that name
        // wins.
        if (findVariable(var.getName()) == null) {
          createVariable(var);
        }
      }

      // Crée les définitions
      for (EquBoolNode var : store.getVariables()) {
        // Leaves have no definition. A flagged node was already reached through recursion from an
        // earlier variable.
        if (var.isLeaf() || var.getFlag() != 0)
          continue;
        processNode(var, null);
      }
    }

    // Rebuilt from the final variable list so that lookups use variable names rather than raw node
    // names.
    _mapDictionary.clear();
    for (FTVariable var : _lstVariables)
      _mapDictionary.put(var.getName(), var);

    // Warnings and errors from anywhere, including this run, make the result false. An error
    // logged only through _LOG does not.
    return !_logMng.withLogs(DBLevel.WARNING);
  }

  /**
   * Traite le node pour réaliser sa définition.
   * 
   * @param node le node équbool
   * @param ftVar la variable associée (null pour une variable générée)
   * @return l'objet défini au niveau du node
   */
  private FTVariable processNode(EquBoolNode node, FTVariable ftVar) {
    // Cas d'une constante
    if (node.getType() == EquBoolNode.Type.TRUE || node.getType() == EquBoolNode.Type.FALSE) {
      if (ftVar == null) {
        FTEvent ftEvent = new FTEvent();
        // A constant under an operator becomes a generated variable that carries a TRUE or FALSE
        // event.
        ftEvent.setState((node.getType() == EquBoolNode.Type.TRUE ? FTEvent.State.TRUE : FTEvent.State.FALSE));
        ftVar = getGeneratedVariable();
        ftVar.setEvent(ftEvent);
      }
      else {
        if (ftVar.getDefinition() != null) {
          // A variable defined directly as a constant keeps any existing definition; this is
          // logged only at INFO level, then the event state is set.
          _logMng.addLog(DBLevel.INFO, ResMsgArbor.msgFormat("MSG_ERR_DAG_VAR_WITH_DEF", ftVar.getName()));
        }
        FTEvent ftEvent = ftVar.getEvent();
        if (ftEvent == null) {
          ftVar.setEvent(ftEvent = new FTEvent());
        }

        ftEvent.setState((node.getType() == EquBoolNode.Type.TRUE ? FTEvent.State.TRUE : FTEvent.State.FALSE));
      }

      return ftVar;
    }

    // A composite node already converted returns the same variable, so a shared sub-DAG yields one
    // FTVariable rather than copies. The flag is set before recursing, so a cycle returns the map
    // value, which is null until the node finishes.
    if (node.getFlag() == FLAG_NODE_TREATED)
      return _mapVariables.get(node);

    node.setFlag(FLAG_NODE_TREATED);

    switch (node.getType()) {
      // VAR nodes reach here only as a child of another VAR whose name already has a variable
      // created in readDag. One child means an alias or an inline definition; two children are
      // treated as an internal error. Any other count leaves the variable without a definition.
      case VAR: { // Node déjà traité en mode BIG
        FTVariable var = findVariable(node.getName());
        // var comes from the dictionary by node name and is used without a null check, so readDag
        // must have created every VAR first.
        switch (node.getChildren().size()) {
          case 1: { // $codepro.audit.disable assignmentInCondition
            EquBoolNode arg = node.getChildren().get(0);
            if (arg.getType() == EquBoolNode.Type.VAR)
              var.setDefinition(new FTDefinition(FTDefinition.Type.OR, findVariable(arg.getName())));
            else
              processNode(node.getChildren().get(0), var);
            break;
          }
          case 2: {
            _logMng.addLog(DBLevel.ERROR, ResMsgCore.msgFormat("MSG_INTERNAL_ERROR", node));
            break;
          }
        }
        return var;
      }
      case AND:
      case OR:
      case IFF:
      case XOR:
      case KOfN:
      case CARD:
      case ITE: {
        FTVariable result = processDefinition(node, ftVar);
        if (result != null) {
          _mapVariables.put(node, result);
        }
        return result;
      }
      case NOT: {
        if (node.getChildren().size() != 1) {
          _logMng.addLog(DBLevel.ERROR, ResMsgCore.msgFormat("MSG_INTERNAL_ERROR", node));
          break;
        }

        FTVariable result = processNode(node.getChildren().get(0), null);
        // Only generated intermediates are rewritten in place. Named variables keep their
        // definition and are wrapped in an explicit NOT below. NOT of AND becomes NAND, NOT of OR
        // becomes NOR, and so on.
        if (result != null && result.getFlags() == FLAG_VAR_GENERATED) {
          boolean simplified = true;
          switch (result.getType()) {
            case AND:
              result.getDefinition().setType(FTDefinition.Type.NAND);
              break;
            case NAND:
              result.getDefinition().setType(FTDefinition.Type.AND);
              break;
            case OR:
              result.getDefinition().setType(FTDefinition.Type.NOR);
              break;
            case NOR:
              result.getDefinition().setType(FTDefinition.Type.OR);
              break;
            // A double negation drops the inner generated NOT variable, marks it for deletion and
            // returns its argument directly.
            case NOT: {
              FTVariable arg = (FTVariable) result.getDefinition().getArgs().iterator().next(); // $codepro.audit.disable
                                                                                   // useForEach
              result.setFlags(FLAG_VAR_ATDELETE);
              result = arg;
              break;
            }

            default:
              simplified = false;
              break;
          }

          if (simplified) {
            // When the NOT belongs to a named variable, the simplified definition moves onto that
            // variable. The generated holder is then marked for deletion, so it disappears from
            // getVariables() and prepareEquation().
            if (ftVar != null) {
              // A plain or named variable result cannot give its definition, so it is wrapped as a
              // one-argument OR.
              if (result.getType() == FTDefinition.Type.VAR || result.getFlags() != FLAG_VAR_GENERATED) {
                ftVar.setDefinition(new FTDefinition(FTDefinition.Type.OR, result));
              }
              else {
                ftVar.setDefinition(result.getDefinition());
                result.setFlags(FLAG_VAR_ATDELETE);
              }
              return ftVar;
            }
            else {
              return result;
            }
          }
        }

        // Handle a not alone
        if (ftVar == null) {
          ftVar = getGeneratedVariable();
        }

        // The argument may be null if the child failed; that error was already logged further
        // down.
        ftVar.setDefinition(new FTDefinition(FTDefinition.Type.NOT, result));
        return ftVar;
      }
      default:
        break;
    }

    _logMng.addLog(DBLevel.ERROR, ResMsgArbor.msgFormat("MSG_ERR_DAG_TYPE_DEF", node));
    return null;
  }

  /**
   * Traite la définition de la variable.
   * 
   * @param node le node contenant la définition
   * @param parent le parent
   * 
   * @return l'objet défini au niveau du node
   */
  private FTVariable processDefinition(EquBoolNode node, FTVariable parent) {
    // Premier passage : recherche le type de définition
    FTDefinition.Type typeDef = null;
    switch (node.getType()) {
      case VAR:
        typeDef = FTDefinition.Type.OR;
        break;
      case AND:
        typeDef = FTDefinition.Type.AND;
        break;
      case OR:
        typeDef = FTDefinition.Type.OR;
        break;
      case IFF:
        typeDef = FTDefinition.Type.NXOR;
        break;
      case XOR:
        typeDef = FTDefinition.Type.XOR;
        break;
      case KOfN:
        typeDef = FTDefinition.Type.KOFN;
        break;
      // CARD maps to KOFN only when #AtMost equals the number of children. Otherwise typeDef stays
      // null and the node is reported as an unsupported definition type. A #AtMost value that is
      // not a number stays at -1 and never matches.
      case CARD: {
        int atMost = -1;
        try {
          atMost = Integer.parseInt(node.getAttribute("#AtMost")); // $codepro.audit.disable
                                                                   // stringCreation // $codepro.audit.disable
                                                                   // methodChoice
        }
        catch (NumberFormatException e) {
          _LOG.log(Level.WARNING, "AtMost is not integer", e);
        }

        if (atMost == node.getChildren().size()) {
          typeDef = FTDefinition.Type.KOFN;
        }
        break;
      }
      case ITE:
        typeDef = FTDefinition.Type.ITE;
        break;
      case NOT:
        typeDef = FTDefinition.Type.NOT;
        break;
      default:
        break;
    }

    if (typeDef == null) {
      _logMng.addLog(DBLevel.ERROR, ResMsgArbor.msgFormat("MSG_ERR_DAG_TYPE_DEF", node));
      return null;
    }

    // Second passage : créer les arguments
    List<? extends EquBoolNode> nodes = node.getChildren();
    List<FTVariable> args = new ArrayList<FTVariable>(nodes.size());
    // Children that fail to convert are skipped, not counted. The arity check below therefore runs
    // on the surviving arguments only.
    for (int i = 0; i < nodes.size(); i++) {
      FTVariable arg = processNode(nodes.get(i), null);
      if (arg != null)
        args.add(arg);
    }

    int nbrArg = args.size();
    if (nbrArg < typeDef.getMinArg() || nbrArg > typeDef.getMaxArg()) {
      // Le nombre de paramètre est incompatible avec le type... (Pour l'instant on garantie qu'au
      // moins on ne crash pas)
      _logMng.addLog(DBLevel.ERROR, ResMsgArbor.msgFormat("MSG_ERR_DAG_NBRARG_DEF", node, nbrArg));
      return null;
    }

    // Création de la définition
    FTDefinition ftDef = new FTDefinition(typeDef, args);

    // Complète l'opérateur dans le cas d'un KOfN
    if (typeDef == FTDefinition.Type.KOFN) {
      int atLeast = -1;
      try {
        atLeast = Integer.parseInt(node.getAttribute("#AtLeast")); // $codepro.audit.disable
                                                                   // stringCreation // $codepro.audit.disable
                                                                   // methodChoice
      }
      catch (NumberFormatException e) {
        _LOG.log(Level.WARNING, "AtLeast is not integer", e);
      }

      // #AtLeast is clamped to 1..argument count. A missing or non-numeric value gives -1 and thus
      // 1, so 5 with 3 arguments becomes 3.
      if (atLeast < 1) {
        _LOG.info("AtLeast is lesser than 1");
        atLeast = 1;
      }
      else if (atLeast > args.size()) {
        _LOG.info("AtLeast is greater than number of son");
        atLeast = args.size();
      }
      ftDef.setAtLeast(atLeast);
    }

    // Anonymous sub-expressions get a fresh AUTO_GEN_ variable that is flagged as generated.
    if (parent == null) {
      parent = getGeneratedVariable();
    }

    parent.setDefinition(ftDef);
    return parent;
  }

  /**
   * Crée une variable générée automatiquement.
   * 
   * @return la variable créé
   */
  private FTVariable getGeneratedVariable() { // $codepro.audit.disable useEquality
    String name = getGeneratedName();
    FTVariable result = new FTVariable().setName(name);
    result.setFlags(FLAG_VAR_GENERATED);
    _mapDictionary.put(name, result);
    _lstVariables.add(result);
    return result;
  }

  /**
   * Compteur pour les noms générés.
   */
  private long _autoGenName = 0;

  /**
   * Premier séparateur.
   */
  private static final int sep1 = '/';
  /**
   * Second séparateur.
   */
  private static final int sep2 = '[';
  /**
   * Troisième séparateur.
   */
  private static final int sep3 = ']';

  /**
   * Retourne un nom généré automatiquement.
   * 
   * @return le nom généré
   */
  @SuppressWarnings("boxing")
  private String getGeneratedName() { // $codepro.audit.disable useEquality
    String name = null;
    // Counts up from the last value and skips names already in the dictionary, such as a user
    // variable called AUTO_GEN_3. The counter is never reset, so names are not reused within one
    // reader.
    while (_autoGenName < Long.MAX_VALUE) {
      name = "AUTO_GEN_" + _autoGenName++;

      if (_mapDictionary.get(name) == null) { // $codepro.audit.disable useEquality
        break;
      }
    }
    return name;
  }

  /**
   * Crée la variable à partir du node.
   * 
   * @param node le node équbool
   * @return la variable créée
   */
  private FTVariable createVariable(EquBoolNode node) {
    String name = node.getName();
    // Assumes a quoted name also ends with a quote character; the first and last characters are
    // stripped without checking the last one.
    if (name.startsWith("`") || name.startsWith("'")) { // Remove quotes
      name = name.substring(1, name.length() - 1);
    }

    FTVariable result = new FTVariable().setName(name);

    // In BigTree mode the raw, possibly quoted, node name is kept as the export name whenever it
    // differs. In standard mode it is cleared.
    if (_bBigTree) {
      if (!result.getExportName().equals(node.getName())) {
        result.setExportName(node.getName());
      }
    }
    else {
      result.setExportName(null);
    }

    // The dictionary is keyed by the raw node name here, while the variable holds the unquoted
    // name. readDag rebuilds the dictionary by variable name at the end.
    _mapDictionary.put(node.getName(), result);
    _mapVariables.put(node, result);

    _lstVariables.add(result);

    // Crée l'event associé
    if (node.isLeaf()) {
      FTEvent ftEvent = new FTEvent();
      if (_bProcessLeaves)
        processLeaf(node, ftEvent, result);
      result.setEvent(ftEvent);
    }

    if (node.isRoot()) {
      String criticity;
      String initialConf;
      String modelRefPath;
      String userGeneration;
      String dateGeneration;
      String target;

      result.setRoot(true);

      // Check criticity attribute
      criticity = getAttribute(node, "RalrolinSpecialCriticity");
      // These header values may be defined on only one root. Because the check comes after
      // getAttribute, a first root without the attribute leaves the field null, and a later root
      // may still set it. A second definition returns null after the variable has already been
      // registered.
      if (criticity != null && _criticity != null) {
        _logMng.addLog(DBLevel.WARNING, "Multiple definition of criticity");
        return null;
      }
      if (criticity != null)
        _criticity = criticity;

      // Check initialConf attribute
      initialConf = getAttribute(node, "RalrolinSpecialInitialConf");
      if (initialConf != null && _initialConf != null) {
        _logMng.addLog(DBLevel.WARNING, "Multiple definition of initial conf");
        return null;
      }
      if (initialConf != null)
        _initialConf = initialConf;

      // Checks modelRefPath attribute
      modelRefPath = getAttribute(node, "RalrolinSpecialModelRefPath");
      if (modelRefPath != null && _modelRefPath != null) {
        _logMng.addLog(DBLevel.WARNING, "Multiple definition of model ref path");
        return null;
      }
      if (modelRefPath != null)
        _modelRefPath = modelRefPath;

      // Check userGeneration attribute
      userGeneration = getAttribute(node, "RalrolinSpecialUserGeneration");
      if (userGeneration != null && _userGeneration != null) {
        _logMng.addLog(DBLevel.WARNING, "Multiple definition of user of generation");
        return null;
      }
      if (userGeneration != null)
        _userGeneration = userGeneration;

      // Check dateGeneration attribute
      dateGeneration = getAttribute(node, "RalrolinSpecialDateGeneration");
      if (dateGeneration != null && _dateGeneration != null) {
        _logMng.addLog(DBLevel.WARNING, "Multiple definition of date generation");
        return null;
      }
      if (dateGeneration != null)
        _dateGeneration = dateGeneration;

      // Check target attribute
      target = getAttribute(node, "RalrolinSpecialTarget");
      if (target != null && _target != null) {
        _logMng.addLog(DBLevel.WARNING, "Multiple def of Target");
        return null;
      }
      if (target != null)
        _target = target;
    }

    return result;
  }

  /**
   * Retourne la valeur de l'attribut associé au node.
   * 
   * @param node le node à interroger
   * @param attr l'attribut à retourner
   * @return la valeur associée (null si non définie)
   */
  private String getAttribute(EquBoolNode node, String attr) {
    String value = node.getAttribute(attr);
    if (value == null) { // $codepro.audit.disable useEquality
      return null;
    }

    value = value.trim();
    if (value.isEmpty()) {
      return null;
    }

    // Regarde les cotes
    if (value.indexOf('\'') != -1) {
      if (!value.startsWith("'") || !value.endsWith("'") || value.length() <= 2) {
        _logMng.addLog(DBLevel.WARNING, "Bad format for " + attr + " value: " + value);
        return null;
      }
      value = value.substring(1, value.length() - 1);
    }

    if (value.indexOf('\'') != -1) { // Contient toujours une cote
      _logMng.addLog(DBLevel.WARNING, "Bad format for " + attr + " value: " + value);
      return null;
    }

    return value;
  }

  /**
   * Traitement d'un noeud feuille ("List/Attributes/Laws/Events/VV").
   * 
   * @param node le node feuille
   * @param ftEvent l'évènement à remplir
   * @param ftVar la variable à remplir
   */
  private void processLeaf(EquBoolNode node, FTEvent ftEvent, FTVariable ftVar) { // $codepro.audit.disable
                                                                                  // cyclomaticComplexity
    Map<String, String> attributes = node.getAttributes();
    if (attributes == null) {
      return;
    }

    // Raz ancien attribut
    ftEvent.clearProperties();

    // Properties are cleared first, so the leaf's attributes fully replace any earlier event
    // properties.
    Iterator<String> iterator = attributes.keySet().iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();

      if (key.equals("#Law")) { // Loi de distribution // $codepro.audit.disable stringLiterals
        String value = attributes.get(key);
        if (value != null) {
          value = convertSepFromUnicode(value);
          LawParser lawParser = createLawParser();
          Law law = lawParser.parseLaw(value);
          if (law != null) {
            ftEvent.setOccurrence(law);
          }
          else {
            lawParser.traceError(_logMng, ftVar.getName(), value, _LOG, true);
          }
        }
      }
      else if (key.equals("RalrolinSpecialRemark")) { // Label de la variable // $codepro.audit.disable stringLiterals
        String label = attributes.get(key);
        label = decodeRemark(label);

        ftVar.setLabel(label);
      }
      else if (key.equals("RalrolinSpecialCtrlPeriod")) { // Ctrl Period // $codepro.audit.disable stringLiterals
        String value = attributes.get(key);
        value = convertSepFromUnicode(value);

        LawParser lawParser = createLawParser();
        Param param = lawParser.parseParam(value);
        if (param != null) {
          param.setType(TypeParam.DELAY);
          ftEvent.setInspected(param);
        }
        else {
          lawParser.traceError(_logMng, ftVar.getName(), value, _LOG, false);
        }
      }
      else if (key.equals("RalrolinSpecialTestBeforeUse")) { // Inflight Test // $codepro.audit.disable stringLiterals
        String value = attributes.get(key);
        value = convertSepFromUnicode(value);
        LawParser lawParser = createLawParser();
        Param param = lawParser.parseParam(value);
        if (param != null) {
          param.setType(TypeParam.DELAY);
          ftEvent.setInflightTested(param);
        }
        else {
          lawParser.traceError(_logMng, ftVar.getName(), value, _LOG, false);
        }
      }
      else if (key.equals("RalrolinSpecialLawModifier")) { // Prise en compte du critère de test (inflight? inspected?) // $codepro.audit.disable
                                                           // stringLiterals
        String value = attributes.get(key);
        // 10 and 9 are the lengths of "inspected(" and "inflight(". Only the inner parameter is
        // parsed as a DELAY.
        if (value.startsWith("inspected(") && value.endsWith(")")) { // $codepro.audit.disable
                                                                     // stringLiterals
          value = value.substring(10, value.length() - 1);
          value = convertSepFromUnicode(value);

          LawParser lawParser = createLawParser();
          Param param = lawParser.parseParam(value);
          if (param != null) {
            param.setType(TypeParam.DELAY);
            ftEvent.setInspected(param);
          }
          else {
            lawParser.traceError(_logMng, ftVar.getName(), value, _LOG, false);
          }
        }
        else if (value.startsWith("inflight(") && value.endsWith(")")) { // $codepro.audit.disable
                                                                        // stringLiterals
          value = value.substring(9, value.length() - 1);
          value = convertSepFromUnicode(value);

          LawParser lawParser = createLawParser();
          Param param = lawParser.parseParam(value);
          if (param != null) {
            param.setType(TypeParam.DELAY);
            ftEvent.setInflightTested(param);
          }
          else {
            lawParser.traceError(_logMng, ftVar.getName(), value, _LOG, false);
          }
        }
        else if (!value.isEmpty()) {
          _logMng.addLog(DBLevel.WARNING,
              ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNCOMPATIBLE_WITH_EVT", "RalrolinSpecialLawModifier = " + value, ftVar.getName())); // $codepro.audit.disable
                                                                                                                                   // stringLiterals
                                                                                                                                   // // $codepro.audit.disable
                                                                                                                                   // stringCreation
        }
      }
      else if (key.equals("RalrolinSpecialBTP")) { // Modèle BTP
        String path = attributes.get(key);
        // An empty path means no law model. A path that cannot be resolved only logs a warning.
        if (!path.isEmpty()) { // Rien pour chaine vide
          DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder("LAW_MODELS", path); // $codepro.audit.disable
                                                                                            // stringLiterals
          if (dbFolder == null) { // Objet non trouve
            _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_UNKNOWN", path, ftVar.getName()));
          }
          else { // Objet trouve
            DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
            if (dbWrap == null) { // L'objet a un type inconnu
              _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_READ", dbFolder.getRefPath(), ftVar.getName()));
            }
            else { // Ajout de la valeur
              ftEvent.setModelLaw((DBModelLaw) dbWrap);
            }
          }
        }
      }
      else { // Attribut de calcul
        Object value = attributes.get(key);
        String path = key;
        // A quoted key is used literally as an attribute path; any other key has its 0xHHHH
        // separators decoded first.
        if (key.startsWith("'") && key.endsWith("'") && key.length() > 2) { // $codepro.audit.disable
                                                                          // stringLiterals
          path = key.substring(1, key.length() - 1);
        }
        else {
          path = convertSepFromUnicode(key);
        }

        DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder("ATTRIBUTES", path); // $codepro.audit.disable
        if (dbFolder == null) { // Objet non trouve
          _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNKNOWN_WITH_EVT", path, ftVar.getName()));
        }
        else { // Objet trouve
          DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
          if (dbWrap == null) { // L'objet a un type inconnu
            _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_READ", path, ftVar.getName()));
          }
          else { // Ajout de la valeur
            DBAttrib.Value dbValue = ((DBAttrib) dbWrap).createInstance(value); // $codepro.audit.disable largeNumberOfVariables
            if (dbValue == null) {
              String definition = new StringBuilder(128).append('\'').append(path).append("' = ").append(value).toString(); // $codepro.audit.disable
                                                                                                                            // largeNumberOfVariables
              _logMng.addLog(DBLevel.WARNING,
                  ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNCOMPATIBLE_WITH_EVT", definition, ftVar.getName()));
            }
            else {
              ftEvent.addAttribute(dbValue);
            }
          }
        }
      }
    }
  }

  /**
   * Retourne le remark d'après la formule SoFoCLE.
   * 
   * @param current le remark avec caractères protégés
   * @return le remark d'après la formule SoFoCLE
   */
  private String decodeRemark(String current) {
    int index = 0;
    StringBuilder remark = new StringBuilder(current.length()); // $codepro.audit.disable largeNumberOfVariables
    while (index != -1) { // Tant qu'il reste des '\'
      // Each pass consumes text up to and including one backslash and the character after it.
      // "a\\nb" (a, backslash, n, b) becomes "a", newline, "b". Any other escaped character is
      // kept without its backslash.
      index = current.indexOf("\\"); // $codepro.audit.disable doubleQuote
      if (index == -1) { // Pas de '\' -> on ajoute le reliquat et on termine
        remark.append(current); // $codepro.audit.disable largeNumberOfVariables
        // With index at -1 the loop condition ends the loop after the remainder has been appended.
        continue;
      }

      // A lone backslash as the last character is kept as is, together with the rest of the text.
      if (index > current.length() - 2) { // '\' final -> on ajoute le reliquat et on termine
        remark.append(current); // $codepro.audit.disable largeNumberOfVariables // $codepro.audit.disable
                                // stringConcatToString // $codepro.audit.disable
                                // lambdaUseCheck
        break;
      }

      char carSuivant = current.charAt(index + 1); // Lecture du caractère suivant
      remark.append(current.substring(0, index)); // On ajoute l'avant la protection

      // Selon le caractère conserve le caractère correspondant
      if (carSuivant == 'n') {
        remark.append("\n");
      }
      else if (carSuivant == '\\') { // $codepro.audit.disable doubleQuote
        remark.append("\\"); // $codepro.audit.disable doubleQuote
      }
      else {
        remark.append(carSuivant);
      }

      // Prépare le tour de boucle suivant
      current = current.substring(index + 2);
    }
    return remark.toString();
  }

  /**
   * Modèle pour la conversion des séparateurs (de la forme 0xHHHH ou 0 est zéro en ascii et H est un caractère -
   * hexadecimal 0-9 ou a-f.
   */
  private static final Pattern __PATTERN_UNICODE = Pattern.compile("0x[0-9a-fA-F]{4}");

  /**
   * Convertit les séparateurs demarrant par 0x et des 4 hexadécimaux.<br>
   * Les séparateurs autorisés sont : slash("/"), crochet gauche("["), crochet droit("]").
   * 
   * @param path
   * @return le path décodé
   */
  public static String convertSepFromUnicode(String path) {
    // Only "0x" followed by exactly four hex digits is decoded. Codes for '/', '[' and ']' become
    // that character; any other matched code is dropped from the output, for example "a0x002Fb"
    // gives "a/b" and "a0x0041b" gives "ab". Text that does not match is copied unchanged.
    Matcher match = __PATTERN_UNICODE.matcher(path);
    StringBuffer sb = new StringBuffer();
    // Position courant : dernier caractère traité + 1
    int pos = 0;
    while (match.find(pos)) {
      // Cas avec au mois un caractère avant l'unicode
      if (pos < match.start()) {
        sb.append(path.substring(pos, match.start()));
      }
      // Cas de traitement du séparateur (on enlève le 0x qui ne sert à rien)
      {
        String code = path.substring(match.start() + 2, match.end());
        // Cannot throw, because the pattern guarantees four hex digits, so the value is always in
        // 0..0xFFFF.
        int sep = Integer.parseInt(code, 16);
        if (sep == sep1 || sep == sep2 || sep == sep3) { // $codepro.audit.disable useEquals
          sb.append((char) sep);
        }
      }
      // Resuming at match.end() means matches never overlap, and text between matches is copied
      // exactly once.
      pos = match.end();
    }
    // Recopie le la fin du path.
    sb.append(path.substring(pos));

    return sb.toString();
  }
}
