/*
 * Reads a line-based DEF definition stream and applies each block of tagged values to a fault-tree
 * variable. readDef checks the header line, groups the following lines into one map per "<NAME>"
 * section, and hands each finished section to treatDefinition. treatDefinition finds the variable
 * through findVariable and sets its label, generic flag, subtree link, state, style, laws,
 * inspection parameters, attributes and CCF. References are resolved through the factory's DAOs
 * and wraps, some of them from migrated integer ids. Problems are written to the log manager and
 * do not stop the read; the variables are kept in one dictionary exposed by getVariables.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParserRaw;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLevel;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLogsManager;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lecteur d'un flux DEF venant de CEDRE
 *
 */
public class DefReader
{
  /**
   * JDK logger named after the package; it receives low-level traces (skipped lines, parse
   * exceptions) that are kept out of the user log in _logMng.
   */
  private static Logger _LOG = Logger.getLogger(DefReader.class.getPackage().getName());

  /**
   * Source of the law manager, DAOs and wraps used to resolve every reference read from the
   * stream.
   */
  CECFactory _cecFactory;
  /**
   * User-facing log: unknown references, bad values and read failures are reported here, so
   * reading continues instead of throwing.
   */
  DBLogsManager _logMng;
  /**
   * Variables by name; a LinkedHashMap, so getVariables returns them in insertion order.
   */
  Map<String,FTVariable> _mapDictionary;              // Dictionnaire
  /**
   * Prefix stripped from a name before the dictionary lookup once the dictionary is populated, so
   * "Event_X" resolves to the entry "X".
   */
  protected static final String PREFIXE = "Event_";

  /** Ctor SANS variables */
  public DefReader(final CECFactory cecFactory, final DBLogsManager logMng) {
    _cecFactory = cecFactory;
    _logMng = logMng;
    // Starts empty, so the first findVariable call creates a variable instead of looking one up.
    _mapDictionary = new LinkedHashMap<String,FTVariable>();
  }

  /** Prevention d'erreurs sur l'arbre BIGTREE (pas de log d'erreur pour une variable inconnue) */
  protected boolean treatBigTree() {
    // Returning false makes treatDefinition log an ERROR for every name findVariable cannot
    // resolve; a subclass returning true suppresses that message.
    return false;
  }

  /** Prevention d'erreurs sur l'arbre BIGTREE generation Cedre */
  protected boolean isLeaf(final FTVariable var) {
    // Always true here, so every resolved variable gets the law, inspection, attribute and CCF
    // handling in treatDefinition.
    return true;
  }

  /** Recherche de la variable associee au nom */
  protected FTVariable findVariable(final String originName) {
    // With an empty dictionary the name is not looked up but registered: a new variable with a
    // fresh event is stored under the name exactly as given, prefix included, and returned. Once
    // the dictionary holds any entry, an unknown name returns null.
    if (_mapDictionary.isEmpty()) {
      FTVariable ftVar = new FTVariable().setName(originName);
      ftVar.setEvent(new FTEvent());
      _mapDictionary.put(originName, ftVar);
      return ftVar;
    }
    else if (originName.startsWith(PREFIXE)) return _mapDictionary.get(originName.substring(PREFIXE.length()));
    else return _mapDictionary.get(originName);
  }

  /** Liste des variables lues durant l'analyse  */
  public Collection<FTVariable> getVariables() {
    // Returns the map's live values view, not a copy, so later additions are visible through it.
    return _mapDictionary.values();
  }

  // Parser de Lois a partir du RAW
  static class FTRawLawParser extends LawParser {
    /**
     * Reads an identifier and rewrites a bracket or slash index into "name;index". For example, an
     * attribute token "Mass[2]'" becomes "Mass;2'". A plain "W" followed by "[12]" becomes "W;12"
     * with the ']' consumed. "W" followed by "/3" also gives "W;3", and the character after the
     * digits is consumed as well. Any other lookahead character is handed back with ungetChar.
     */
    @Override
    protected String readNextIdentify(BasicLexer lex) {
      String result = lex.readNextIdentify(false);
      // An empty identifier is returned as is, with no lookahead read.
      if (result.isEmpty()) return result;
      else if (result.endsWith("'")) {   // c'est bien un attribut
        if (result.endsWith("]'")) {
          // lastIndexOf picks the last '[', so only the final bracketed index is rewritten.
          int posLeft = result.lastIndexOf('[');
          if (posLeft != -1) {
            StringBuilder sb = new StringBuilder(result.length());
            sb.append(result.substring(0, posLeft)).append(";");
            // Drops the trailing "]'" so only the index text is kept; the quote is appended again
            // below.
            sb.append(result.substring(posLeft+1, result.length()-2));
            return sb.append("'").toString();
          }
        }
        return result;
      }
      else {
        // One character of lookahead decides whether an index follows the identifier.
        char car = lex.readChar();
        boolean slash = (car == '/');
        if (slash || car == '[') {  // chiffre OU caractere slash
          StringBuilder buffer = new StringBuilder(result.length() + 16);
          buffer.append(result);
          buffer.append(";");
          while (true) {
            car = lex.readChar();
            // Digits only; the first non-digit ends the index, so "[12a]" yields "W;12" and the
            // 'a' is given back.
            if (car >= '0' && car <= '9') buffer.append(car);
            else break;
          }
          // le caractere lu apres les chiffres n'est consomme que pour ']' (ou apres un slash)
          if (slash || car == ']') return buffer.toString();
          else {
            // Returns the non-digit to the lexer so the next read starts on it.
            lex.ungetChar();
            return buffer.toString();
          }
        }
        // No index follows: the lookahead character goes back to the lexer.
        lex.ungetChar();
        return result;
      }
    }
    /** Ctor NORMAL (on doit transferer le cecFactory) */
    public FTRawLawParser(LawManager lawManager, CECFactory cecFactory) { super(lawManager, cecFactory); }
  }

  /**
   * Parser created on first use and reused for every LAW, INSPECTED and INFLIGHTTESTED value
   * handled by this reader.
   */
  LawParser _lawParser = null;
  /**
   * Static, so all instances share this monitor while each keeps its own parser field.
   */
  static Object _lockLawParser = new Object(); // lock Non-Persistant
  /**
   * Lazily builds the FTRawLawParser under the shared lock, re-checking the reference inside it.
   * clearErrors runs on every call, so a later traceError reports only the errors of the parse
   * that follows.
   */
  LawParser createLawParser() {
    if (_lawParser == null) {
      synchronized (_lockLawParser) {
        LawParser lawParser = null;
        // double-test sur reference nulle
        if (_lawParser == null) {
          lawParser = new FTRawLawParser(_cecFactory.getLawManager(), _cecFactory);
        }
        if (_lawParser == null) {
          _lawParser = lawParser;
        }
      }
    }
    _lawParser.clearErrors();
    return _lawParser;
  }

  /**
   * Parser for LAW2 values, built the same way as _lawParser but as a LawParserRaw.
   */
  LawParser _lawParserRaw = null;
  static Object _lockLawParserRaw = new Object(); // lock Non-Persistant
  /**
   * Same lazy creation as createLawParser, with LawParserRaw; errors are cleared on every call.
   */
  LawParser createLawParserRaw() {
    if (_lawParserRaw == null) {
      synchronized (_lockLawParserRaw) {
        LawParser lawParser = null;
        // double-test sur reference nulle
        if (_lawParserRaw == null) {
          _lawParserRaw = null;
          lawParser = new LawParserRaw(_cecFactory.getLawManager(), _cecFactory);
        }
        if (_lawParserRaw == null) {
          _lawParserRaw = lawParser;
        }
      }
    }
    _lawParserRaw.clearErrors();
    return _lawParserRaw;
  }

  /**
   * Codes for each recognised tag; treatDefinition reads a section by these keys. The identity
   * (==) comparisons in readDef hold because flagDef is always one of these same instances.
   */
  private static final Integer KOD_NAME        = Integer.valueOf(0);   // <name></name>
  private static final Integer KOD_COMMENT     = Integer.valueOf(1);   // <comment></comment>
  private static final Integer KOD_STATE       = Integer.valueOf(2);   // <state></state>

  private static final Integer KOD_UNLINK      = Integer.valueOf(3);   // <unlinksubtree></unlinksubtree>
  private static final Integer KOD_SUBTREE     = Integer.valueOf(4);   // <subtree></subtree>
  private static final Integer KOD_TREENAME1   = Integer.valueOf(5);   // <TREENAME></TREENAME>
  private static final Integer KOD_TREENAME2   = Integer.valueOf(6);   // <TREENAME2></TREENAME2>
  private static final Integer KOD_SUBTREEID   = Integer.valueOf(7);   // <SUBTREEID></SUBTREEID>
  private static final Integer KOD_GENERICADD  = Integer.valueOf(12);  // <GENERICSTRING></GENERICSTRING>
  private static final Integer KOD_EQU         = Integer.valueOf(8);   // <EQUIVALENCE></EQUIVALENCE>
  private static final Integer KOD_EQUSYSTEM   = Integer.valueOf(9);   // <SYSTEMTYPE></SYSTEMTYPE>
  private static final Integer KOD_EQULOCAL    = Integer.valueOf(10);  // <LOCALTYPE></LOCALTYPE>
  private static final Integer KOD_GENERIC     = Integer.valueOf(11);  // <GENERIC></GENERIC>
  private static final Integer KOD_GSR         = Integer.valueOf(13);  // <GSR></GSR>
  private static final Integer KOD_FRB1        = Integer.valueOf(14);  // <EVENTMODELID></EVENTMODELID>
  private static final Integer KOD_FRB2        = Integer.valueOf(15);  // <EVENTMODELID2></EVENTMODELID2>
  private static final Integer KOD_LAW1        = Integer.valueOf(16);  // <LAW></LAW>
  private static final Integer KOD_LAW2        = Integer.valueOf(17);  // <LAW2></LAW2>
  private static final Integer KOD_INSPECTED   = Integer.valueOf(18);  // <INSPECTED></INSPECTED>
  private static final Integer KOD_INFLIGHT    = Integer.valueOf(19);  // <INFLIGHTTESTED></INFLIGHTTESTED>
  private static final Integer KOD_ATTRIBUTE1  = Integer.valueOf(20);  // <ATTRIBUTE></ATTRIBUTE>
  private static final Integer KOD_ATTRIBUTE2  = Integer.valueOf(21);  // <ATTRIBUTE2></ATTRIBUTE2>
  private static final Integer KOD_CCF1        = Integer.valueOf(22);  // <CCF></CCF>
  private static final Integer KOD_CCF2        = Integer.valueOf(23);  // <CCF2></CCF2>

  private static final Integer KOD_DSF         = Integer.valueOf(24);  // <DSF></DSF>

  /**
   * Maps tag text to code. Keys include the angle brackets and are upper case, and the lookup is
   * exact, so a tag must start at column 0 and match case.
   */
  static Map<String,Integer> _DEF_ELTCODE = new HashMap<String,Integer>();
  static {
    // "<NAME>" is also detected anywhere in a line by readDef before this map is consulted.
    _DEF_ELTCODE.put("<NAME>",           KOD_NAME);
    _DEF_ELTCODE.put("<COMMENT>",        KOD_COMMENT);
    _DEF_ELTCODE.put("<STATE>",          KOD_STATE);
    _DEF_ELTCODE.put("<UNLINKSUBTREE>",  KOD_UNLINK);
    _DEF_ELTCODE.put("<SUBTREE>",        KOD_SUBTREE);
    _DEF_ELTCODE.put("<TREENAME>",       KOD_TREENAME1);
    _DEF_ELTCODE.put("<TREENAME2>",      KOD_TREENAME2);
    _DEF_ELTCODE.put("<SUBTREEID>",      KOD_SUBTREEID);
    _DEF_ELTCODE.put("<EQUIVALENCE>",    KOD_EQU);
    _DEF_ELTCODE.put("<SYSTEMTYPE>",     KOD_EQUSYSTEM);
    _DEF_ELTCODE.put("<LOCALTYPE>",      KOD_EQULOCAL);
    _DEF_ELTCODE.put("<GENERIC>",        KOD_GENERIC);
    _DEF_ELTCODE.put("<GENERICSTRING>",  KOD_GENERICADD);
    _DEF_ELTCODE.put("<GSR>",            KOD_GSR);
    _DEF_ELTCODE.put("<EVENTMODELID>",   KOD_FRB1);
    _DEF_ELTCODE.put("<EVENTMODELID2>",  KOD_FRB2);
    _DEF_ELTCODE.put("<LAW>",            KOD_LAW1);
    _DEF_ELTCODE.put("<LAW2>",           KOD_LAW2);
    _DEF_ELTCODE.put("<INSPECTED>",      KOD_INSPECTED);
    _DEF_ELTCODE.put("<INFLIGHTTESTED>", KOD_INFLIGHT);
    _DEF_ELTCODE.put("<ATTRIBUTE>",      KOD_ATTRIBUTE1);
    _DEF_ELTCODE.put("<ATTRIBUTE2>",     KOD_ATTRIBUTE2);
    _DEF_ELTCODE.put("<CCF>",            KOD_CCF1);
    _DEF_ELTCODE.put("<CCF2>",           KOD_CCF2);
    _DEF_ELTCODE.put("<DSF>",            KOD_DSF);
  };

  /** Lecture du flux DEF  */
  public boolean readDef(final Reader inputReader) {
    // Returns true on success or on an empty stream, and false on a missing header or an
    // IOException.
    try {
      // LineNumberReader supplies the line number passed to treatDefinition.
      LineNumberReader reader = new LineNumberReader(inputReader);
      String line = reader.readLine();
      if (line == null) {
        _logMng.addLog(DBLevel.INFO, "Le fichier de description est vide...");
        return true;  // on ne considere pas une erreur, si aucun arbre a mapper...
      }
      else {
        // The header line only has to contain "<ARBORJAVA>" somewhere.
        int p = line.indexOf("<ARBORJAVA>");
        if (p == -1) {
          _logMng.addLog(DBLevel.ERROR, "Le fichier de description n'est pas valide (Format Cedre ?)...");
          return false;
        }
        // Stays null until the first "<NAME>" line, so any tagged line before it is dropped.
        Map<Integer,String> defElements = null;
        while ((line = reader.readLine()) != null) {
          int position, length;
          Integer flagDef;
          // "<NAME>" is found anywhere in the line and the value is the text after it; "
          // <NAME>PUMP_A" gives "PUMP_A".
          if ((position = line.indexOf("<NAME>")) != -1) {
            length = 6;      // longueur de <NAME>
            flagDef = KOD_NAME;
          }
          else {
            length = 1;      // longueur de '>'
            // Other tags run from column 0 up to the first '>': for "<STATE>1" the key is
            // "<STATE>" and the value is "1".
            if ((position = line.indexOf(">")) == -1) {
              _LOG.finest("Flux DEF - ligne sans balise : " + line);
              continue;
            }
            if ((flagDef = _DEF_ELTCODE.get(line.substring(0, position+1))) == null) {
              _LOG.finest("Flux DEF - ligne sans balise connue : " + line);
              continue;
            }
          }
          // Debut d'une nouvelle section
          if (flagDef == KOD_NAME) {
            // The previous section is complete once a new name appears; the null passed for the
            // first name is ignored by treatDefinition.
            treatDefinition(defElements, reader.getLineNumber());  // on traite la section precedente
            defElements = new LinkedHashMap<Integer,String>();
          }
          // Traitement des elements
          if (defElements != null) {
            if (flagDef != KOD_COMMENT && flagDef != KOD_ATTRIBUTE1 && flagDef != KOD_ATTRIBUTE2) {
              // Single-valued tags: a repeated tag overwrites the earlier one, so the last
              // occurrence wins.
              defElements.put(flagDef, line.substring(position+length));
            }
            else {
              String current = defElements.get(flagDef);
              // COMMENT and ATTRIBUTE tags accumulate: the first line is trimmed and later lines
              // are appended after "\n", so treatAttributes1 and treatAttributes2 see one
              // attribute per line.
              if (current == null) current = line.substring(position+length).trim();
              else current = current + "\n" + line.substring(position+length);
              defElements.put(flagDef, current);
            }
          }
        } // Fin de la lecture
        // Flushes the last section, which no further "<NAME>" line would trigger.
        treatDefinition(defElements, reader.getLineNumber());
      }
    }
    catch (IOException ioe) {
      // Logged for the user, and with the stack trace in the JDK logger; sections already treated
      // keep their effect.
      _logMng.addLog(DBLevel.ERROR, "Erreur lors de la lecture du flux de definition...");
      _LOG.log(Level.INFO, "Erreur lors de la lecture du flux de definition...", ioe);
      return false;
    }
    return true;
  }

  /**
   * Applies one section to its variable. Order matters: GENERIC is set before SUBTREE reads
   * isGeneric, and the law is set before the INSPECTED/INFLIGHTTESTED check reads it. Values that
   * are only informative are gathered in fineMsg and logged once at the end.
   */
  @SuppressWarnings("null")
  private void treatDefinition(final Map<Integer, String> defElements, final int lineNumber) {
    if (defElements == null) return;
    FTVariable var = null;
    String name = null, value;
    StringBuilder fineMsg = new StringBuilder(512);  // message multi-ligne
    // NAME : si aucun nom on sort
    if ((name = defElements.get(KOD_NAME)) == null) {
      _LOG.info("no name for 'definition' in line: " + lineNumber);
      return;
    }
    // recherche de la variable dans l'arbre
    else if ((var = findVariable(name)) == null) {
      // An unresolved name ends the section; the ERROR is logged unless treatBigTree returns true.
      if (treatBigTree() == false) {
        _logMng.addLog(DBLevel.ERROR, "Unknown variable for current tree : " + name);
      }
      return;
    }
    // Variable a traiter
    if ((value = defElements.get(KOD_COMMENT)) != null) {
      // The label comes from the accumulated comment lines, trimmed once more as a whole.
      var.setLabel(value.trim());
    }
    // ROOT non traitee (variable top_event)
    if ((value = defElements.get(KOD_GENERIC)) != null && var.isRoot() == false) {
      // "true" anywhere in the value sets generic; any other text clears it.
      var.setGeneric(value.indexOf("true") != -1);
    }
    // SUBTREE
    if ((value = defElements.get(KOD_SUBTREE)) != null) {
      // Any value containing "true" triggers the link lookup; otherwise the section's subtree tags
      // are ignored.
      boolean subtree = (value.indexOf("true") != -1);
      if (subtree) {
        long id = -1L;
        String path = null, generic = null;
        // The generic string is only kept for a generic variable.
        if (var.isGeneric()) {
          if ((value = defElements.get(KOD_GENERICADD)) != null) {              // GenericADD>
            generic = value.trim();
          }
        }
        if ((value = defElements.get(KOD_SUBTREEID)) != null) {   // arbre d'ancien-type
          try {
            // SUBTREEID holds an old integer id mapped to a folder id, where -1 means no mapping.
            // A non-integer leaves id at -1 with only a JDK log entry.
            int idOldObjBTP = Integer.parseInt(value.trim());
            id = _cecFactory.createUtilityDAO().convertMigrationOldIDObjectToIDFolder(idOldObjBTP);
            if (id == -1L) {
              _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", Integer.valueOf(idOldObjBTP)));
            }
          }
          catch (NumberFormatException nfe) {
            _LOG.warning("<SUBTREEID> element with value (" + value + ") is not integer for event: " + name);
          }
        }
        // TREENAME2 wins over TREENAME when both are present; the two differ only by separator.
        if ((value = defElements.get(KOD_TREENAME2)) != null)  {  // arbre d'ancien-type
          path = constructSubTreePath(name, value.trim(), ';');
        }
        else if ((value = defElements.get(KOD_TREENAME1)) != null)  { // ancien-ancien type
          path = constructSubTreePath(name, value.trim(), '/');
        }
        // Either an id or a path is enough; findFolder receives both, plus the "PROJECTS" root.
        if (path != null || id != -1L) {
          DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder(id, path, "PROJECTS");
          if (dbFolder == null) {
            _logMng.addLog(DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_RAW_TREE_UNKNOWN", path, name));
          }
          else if (dbFolder.getFamilyFlag() != 2
                    && dbFolder.getFamilyFlag() != 3
                    ) {
            // A folder whose family flag is not 2 or 3 is reported with the same message as a
            // missing folder.
            _logMng.addLog(DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_RAW_TREE_UNKNOWN", path, name));
          }
          else {
            DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
            if (dbWrap == null) {
              _logMng.addLog(DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_RAW_TREE_READ", path, name));
            }
            else {
                // The link holds a copy of the wrapped tree rather than the wrap itself; the wrap
                // is cast to FTEquationAbstract.
                FTLink ftLink = new FTLink().setSubTree(((FTEquationAbstract) dbWrap).getCopy());
                if (generic != null) ftLink.setGeneric(generic);
                var.setLink(ftLink);
            }
          }
        }
      }
    }
    // STATE : seulement pour les feuilles
    if ((value = defElements.get(KOD_STATE)) != null) {
      // -1 marks "no usable value": a non-integer is logged and leaves it, and a literal -1 is
      // skipped silently.
      int istate = -1;
      try {
        istate = Integer.parseInt(value.trim());
      }
      catch (NumberFormatException nfe) {
        _logMng.addLog(DBLevel.INFO, "<STATE> element with value is not integer: " + var.getName());
      }
      if (istate != -1) {
        FTEvent ftEvent = var.getEvent();
        if (ftEvent == null) {
          // A variable without an event only gets a message for a non-default state; 0 is accepted
          // silently.
          if (istate != 0) _logMng.addLog(DBLevel.INFO, "<STATE> element only to leaf variable: " + var.getName());
        }
        else {
          switch (istate) {
          case 0: ftEvent.setState(FTEvent.State.DEFAULT); break;
          case 1: ftEvent.setState(FTEvent.State.TRUE); break;
          case 2: ftEvent.setState(FTEvent.State.FALSE); break;
          default:
            // Out-of-range values such as 5 are logged and fall back to DEFAULT.
            _logMng.addLog(DBLevel.INFO, "<STATE> element with value not included in [0,2]: " + var.getName());
            ftEvent.setState(FTEvent.State.DEFAULT);
          }
        }
      }
    }
    // unlinksubtree
    if ((value = defElements.get(KOD_UNLINK)) != null) {
      FTEvent ftEvent = var.getEvent();
      // The tag's value is not read: its presence alone sets the UNLINK style.
      if (ftEvent == null) _logMng.addLog(DBLevel.INFO, "<UNLINKSUBTREE> element only to leaf variable");
      else {
        ftEvent.setStyle(FTEvent.Style.UNLINK);
      }
    }
    // EQUIVALENCE, SYSTEMTYPE et LOCALTYPE
    if ((value = defElements.get(KOD_EQU)) != null && !value.trim().isEmpty()) {
      // These three tags are not applied to the variable; they only feed the FINE message below.
      // An empty EQUIVALENCE is not reported, and neither is "I" in SYSTEMTYPE or LOCALTYPE.
      fineMsg.append("  <EQUIVALENCE value='").append(value.trim()).append("'/>\n");
    }
    if ((value = defElements.get(KOD_EQUSYSTEM)) != null) {
      value = value.trim();
      if (value.equals("I") == false) {
        fineMsg.append("  <SYSTEMTYPE value='").append(value).append("'/>\n");
      }
    }
    if ((value = defElements.get(KOD_EQULOCAL)) != null) {
      value = value.trim();
      if (value.equals("I") == false) {
        fineMsg.append("  <LOCALTYPE value='").append(value).append("'/>\n");
      }
    }
    // GSR
    if ((value = defElements.get(KOD_GSR)) != null) {
      FTDefinition ftDefinition = var.getDefinition();
      // "true" anywhere in the value sets GSR; the tag is ignored when the variable has no
      // definition.
      if (ftDefinition != null) ftDefinition.setGSR(value.indexOf("true") != -1);
    }
    // SEULE FEUILLE A GERER
    if(isLeaf(var)) {
      // Law sources are tried in the order EVENTMODELID2, EVENTMODELID, LAW2, LAW. The first that
      // succeeds sets this flag and the rest are skipped, while a failure only logs and lets the
      // next source run.
      boolean bTreatLaw = false;
      FTEvent ftEvent = var.getEvent();
        // LOIS complexes [PREFERENCE]
        if (!bTreatLaw && (value = defElements.get(KOD_FRB2)) != null) {           // EVENTMODELID2>
          bTreatLaw = treatFRB2(ftEvent, value, name);
        }
        // LOIS modeles existantes [2nd PREFERENCE]
        if (!bTreatLaw && (value = defElements.get(KOD_FRB1)) != null) {           // EVENTMODELID>
          bTreatLaw = treatFRB1(ftEvent, value, name);
        }
        // LOIS RAW non analyse (au reading)
        if (!bTreatLaw && (value = defElements.get(KOD_LAW2)) != null && value.trim().length() > 0) {  // LAW2>
          LawParser lawParser = createLawParserRaw();
          // LAW2 text is parsed by LawParserRaw and LAW text by FTRawLawParser. On a null law the
          // parser's errors are traced and the next source is tried.
          Law law = lawParser.parseLaw(value);
          if (law != null) {
            ftEvent.setOccurrence(law);
            bTreatLaw = true;
          }
          else lawParser.traceError(_logMng, name, value, _LOG, true);
        }
        // LOIS simples [3rd PREFERENCE]
        if (!bTreatLaw && (value = defElements.get(KOD_LAW1)) != null && value.trim().length() > 0) {   // LAW>
          LawParser lawParser = createLawParser();
          Law law = lawParser.parseLaw(value);
          if (law != null) {
            ftEvent.setOccurrence(law);
            bTreatLaw = true;
          }
          else lawParser.traceError(_logMng, name, value, _LOG, true);
        }
        // INSPECTED / INFLIGHT
        if (_cecFactory.getLawManager().isInspectedCompatible(ftEvent.getLaw())) {
          if ((value = defElements.get(KOD_INSPECTED)) != null) {                    // INSPECTED>
            LawParser lawParser = createLawParser();
            // Parsed with the same FTRawLawParser, which createLawParser has just cleared.
            Param param = lawParser.parseParam(value);
            if (param != null) ftEvent.setInspected(param);
            else lawParser.traceError(_logMng, name, value, _LOG, false);
          }
          else if ((value = defElements.get(KOD_INFLIGHT)) != null) {                // INFLIGHT>
            LawParser lawParser = createLawParser();
            Param param = lawParser.parseParam(value);
            if (param != null) ftEvent.setInflightTested(param);
            else lawParser.traceError(_logMng, name, value, _LOG, false);
          }
        }
        // ATTRIBUTES (1er-type)
        if ((value = defElements.get(KOD_ATTRIBUTE1)) != null)   {                   // ATTRIBUTE>
          // ATTRIBUTE lines name attributes by path and ATTRIBUTE2 lines by migrated id; both run
          // when present, each adding its values to the event.
          treatAttributes1(ftEvent, value, name);
        }
        // ATTRIBUTES (2eme-type)
        if ((value = defElements.get(KOD_ATTRIBUTE2)) != null)   {                   // ATTRIBUTE2>
          treatAttributes2(ftEvent, value, name);
        }
        // CCF (1er-type)
        if ((value = defElements.get(KOD_CCF1)) != null) {                           // CCF>  (ancien-types)
          // CCF resolves by path under "CCF_MODELS" and CCF2 by migrated id. CCF2 is applied after
          // CCF1, so when both resolve, its setCCF call is the last one made.
          treatCCF1(ftEvent, value, name);
        }
        // CCF (2eme-type)
        if ((value = defElements.get(KOD_CCF2)) != null) {                           // CCF2>
          treatCCF2(ftEvent, value, name);
        }
    }
    // DSF
    if ((value = defElements.get(KOD_DSF)) != null && !value.equalsIgnoreCase("false")) {
    }
    // Affichage d'erreurs RAW non bloquantes pour l'utilisateur
    if (fineMsg.length() > 0) {
      // Only sections with at least one informative tag produce a message, wrapped as "<INFO
      // name='...'>" … "</INFO>" and logged at FINE level.
      StringBuilder msg = new StringBuilder(fineMsg.length() + 256);
      msg.append("<INFO name='").append(name).append("'>\n");
      msg.append(fineMsg.toString());
      msg.append("</INFO>");
      _logMng.addLog(DBLevel.FINE, msg.toString());
    }
  }

  /**
   * Converts a three-part tree path into "project/system/tree;version". With '/', "Proj
   * (1.0)/Sys/Tree (3)" gives project "Proj", system "Sys", tree "Tree" and version "3", so the
   * result is "Proj/Sys/Tree;3". The result always uses '/', whatever the input separator.
   */
  private String constructSubTreePath(final String name, final String treePath, final char sep) {
    try {
      int pos = treePath.indexOf(sep);
      // A missing separator gives -1 here or below, and substring throws; the catch turns that
      // into a warning and a null return.
      String projectName = treePath.substring(0, pos);
      int pos2 = treePath.indexOf(sep, pos + 1);
      String systemName = treePath.substring(pos + 1, pos2);
      // Everything after the second separator, further separators included, is the tree name.
      String treeName = treePath.substring(pos2 + 1);
      // Only the exact " (1.0)" suffix (6 characters) is removed from project and system names.
      if (projectName.endsWith(" (1.0)")) projectName = projectName.substring(0, projectName.length() - 6);
      if (systemName.endsWith(" (1.0)")) systemName = systemName.substring(0, systemName.length() - 6);
      String treeVersion = "";
      // The last "(...)" in the tree name is the version; a name without parentheses keeps an
      // empty version and gets no ";" suffix.
      if ((pos = treeName.lastIndexOf(')')) != -1 && (pos2 = treeName.lastIndexOf('(', pos)) != -1) {
        treeVersion = treeName.substring(pos2+1, pos);
        treeName = treeName.substring(0, pos2).trim();
      }
      StringBuilder sb = new StringBuilder(treePath.length());
      sb.append(projectName).append("/").append(systemName).append("/").append(treeName);
      if (!treeVersion.isEmpty()) sb.append(";").append(treeVersion);
      return sb.toString();
    }
    catch (Throwable th) {
      _logMng.addLog(DBLevel.WARNING, "<TREENAME[2]?> syntax error for event '" + name + "': " + treePath);
    }
    return null;
  }

  /**
   * Resolves an EVENTMODELID path under "LAW_MODELS" to a model law. It returns true only when the
   * model law is set on the event, so false lets treatDefinition try the next law source.
   */
  private boolean treatFRB1(FTEvent ftEvent, String value, String name) {
    DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder("LAW_MODELS", value);
    if (dbFolder == null) {
      _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_UNKNOWN", value, name));
    }
    else {
      DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
      // A wrap of another type is reported like an unreadable one.
      if (dbWrap == null || (dbWrap instanceof DBModelLaw) == false) {
        _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_READ", dbFolder.getRefPath(), name));
      }
      else {
        ftEvent.setModelLaw((DBModelLaw) dbWrap);
        return true;
      }
    }
    return false;
  }

  /**
   * EVENTMODELID2 holds an old integer id that is mapped to a folder id, with -1 meaning no
   * mapping; the folder is then loaded by id. Returns true only once a model law is set.
   */
  private boolean treatFRB2(FTEvent ftEvent, String value, String name) {
    long idBTP = -1L;
    try {
      int idOldObjBTP = Integer.parseInt(value.trim());
      idBTP = _cecFactory.createUtilityDAO().convertMigrationOldIDObjectToIDFolder(idOldObjBTP);
      if (idBTP == -1L) {
        _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", Integer.valueOf(idOldObjBTP)));
      }
    }
    catch (NumberFormatException ex) {
      // A non-integer only reaches the JDK logger; idBTP stays -1 and the method returns false.
      _LOG.log(Level.WARNING, "L'attribut 'eventModelId' n'est pas un entier", ex);
    }
    if (idBTP != -1L) {
      DBFolder dbFolder = _cecFactory.createFolderDAO().find(idBTP);
      if (dbFolder == null) {
        _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_UNKNOWN", value, name));
      }
      else {
        DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
        if (dbWrap == null || (dbWrap instanceof DBModelLaw) == false) {
          _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_READ", dbFolder.getRefPath(), name));
        }
        else {
          ftEvent.setModelLaw((DBModelLaw) dbWrap);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Same resolution as treatFRB1, under "CCF_MODELS" and requiring a CCF wrap; treatDefinition
   * does not use the returned flag.
   */
  private boolean treatCCF1(FTEvent ftEvent, String value, String name)  {
    DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder("CCF_MODELS", value);
    if (dbFolder == null) {
      _logMng.addLog(DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_RAW_CCF_UNKNOWN", value, name));
    }
    else {
      DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
      if (dbWrap == null || (dbWrap instanceof CCF) == false) {
        _logMng.addLog(DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_RAW_CCF_READ", dbFolder.getRefPath(), name));
      }
      else {
        ftEvent.setCCF((CCF) dbWrap);
        return true;
      }
    }
    return false;
  }

  /**
   * Same as treatFRB2, but with the CCF id mapping and a CCF wrap.
   */
  private boolean treatCCF2(FTEvent ftEvent, String value, String name)  {
    long idCCF = -1L;
    try {
      int idOldObjBTP = Integer.parseInt(value.trim());
      idCCF = _cecFactory.createUtilityDAO().convertMigrationIDCCFToIDFolder(idOldObjBTP);
      if (idCCF == -1L) {
        _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", Integer.valueOf(idOldObjBTP)));
      }
    }
    catch (NumberFormatException ex) {
      _LOG.log(Level.WARNING, "L'attribut 'CCF2' n'est pas un entier", ex);
    }
    if (idCCF != -1L) {
      DBFolder dbFolder = _cecFactory.createFolderDAO().find(idCCF);
      if (dbFolder == null) {
        _logMng.addLog(DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_RAW_CCF_UNKNOWN", value, name));
      }
      else {
        DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
        if (dbWrap == null || (dbWrap instanceof CCF) == false) {
          _logMng.addLog(DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_RAW_CCF_READ", dbFolder.getRefPath(), name));
        }
        else {
          ftEvent.setCCF((CCF)dbWrap);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Each line of the accumulated ATTRIBUTE text is "'path' value"; for example, "'Mass[2]' 12.5"
   * gives path "Mass;2" and value "12.5". Each valid line is resolved under "ATTRIBUTES",
   * converted by the attribute and added to the event. A bad line is logged and skipped without
   * stopping the others.
   */
  private void treatAttributes1(FTEvent ftEvent, String value, String name) {
    DBAttrib dbAttrib;
    StringTokenizer st = new StringTokenizer(value, "\n");
    while (st.hasMoreTokens()) {
      value = st.nextToken().trim();
      // Requires an opening quote at position 0 and a closing quote after it.
      if (value.length() < 2 || value.charAt(0) != '\'' || value.indexOf('\'', 1) == -1) {
        _logMng.addLog(DBLevel.WARNING, "Syntax of attribute not valid: " + value);
        continue;
      }
      String path = value.substring(1, value.indexOf('\'', 1));
      // chemin suffixe par [version] : converti en chemin;version
      if (path.endsWith("]")) {
        // The text between the first '[' and the final ']' becomes the version after ';'.
        int posLeft = path.indexOf('[');
        if (posLeft != -1) {
          StringBuilder sb = new StringBuilder(path.length());
          sb.append(path.substring(0, posLeft)).append(";");
          path = sb.append(path.substring(posLeft+1, path.length()-1)).toString();
        }
      }
      String attrValue = value.substring(value.indexOf('\'', 1)+1).trim();
      DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder("ATTRIBUTES", path);
      if (dbFolder == null) {
        _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNKNOWN_WITH_EVT", path, name));
      }
      else {
        DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
        if (dbWrap == null || (dbWrap instanceof DBAttrib) == false) {
          _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_READ_WITH_EVT", path, name));
        }
        else {
          // correctRAWValue adjusts the raw text before createInstance builds the typed value; a
          // null result means the value does not fit the attribute.
          DBAttrib.Value dbValue = (dbAttrib = (DBAttrib) dbWrap)
                                                    .createInstance(dbAttrib.correctRAWValue(attrValue));
          if (dbValue == null) {
            // The warning shows the folder's reference path together with the raw value.
            String definition = new StringBuilder(128)
                                    .append("'").append(dbFolder.getRefPath())
                                    .append("' = ").append(attrValue).toString();
            _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNCOMPATIBLE_WITH_EVT", definition, name));
          }
          else {
            ftEvent.addAttribute(dbValue);
          }
        }
      }
    }
  }

  /**
   * Same line format as treatAttributes1, but the quoted part is an old integer attribute id, as
   * in "'42' 7". The id is mapped through the attribute migration, and the folder is found by id
   * with an empty path under "ATTRIBUTES".
   */
  private void treatAttributes2(FTEvent ftEvent, String value, String name)  {
    DBAttrib dbAttrib;
    StringTokenizer st = new StringTokenizer(value, "\n");
    while (st.hasMoreTokens()) {
      value = st.nextToken().trim();
      value = value.trim();
      if (value.isEmpty() || value.charAt(0) != '\'' || value.indexOf('\'', 1) == -1) {
        _logMng.addLog(DBLevel.WARNING, "Syntax of attribute not valid: " + value);
        continue;
      }
      String path = value.substring(1, value.indexOf('\'', 1));
      long id = -1L;
      try {
        int idOldObj = Integer.parseInt(path);
        id = _cecFactory.createUtilityDAO().convertMigrationIDAttributeToIDFolder(idOldObj);
        if (id == -1L) {
          _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", Integer.valueOf(idOldObj)));
        }
      }
      catch (NumberFormatException ex) {
        // A non-numeric id is reported as a syntax error; id stays -1 and the line is skipped.
        _logMng.addLog(DBLevel.WARNING, "Syntax of attribute not valid: " + value);
      }
      if (id != -1L) {
        String attrValue = value.substring(value.indexOf('\'', 1)+1).trim();
        DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder(id, "", "ATTRIBUTES");
        if (dbFolder == null) {
          _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNKNOWN_WITH_EVT", path, name));
        }
        else {
          DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
          if (dbWrap == null || (dbWrap instanceof DBAttrib) == false) {
            _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_READ_WITH_EVT", path, name));
          }
          else {
            DBAttrib.Value dbValue = (dbAttrib = (DBAttrib) dbWrap)
                                                      .createInstance(dbAttrib.correctRAWValue(attrValue));
            if (dbValue == null) {
              String definition = new StringBuilder(128)
                                      .append("'").append(dbFolder.getRefPath())
                                      .append("' = ").append(attrValue).toString();
              _logMng.addLog(DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNCOMPATIBLE_WITH_EVT", definition, name));
            }
            else {
              ftEvent.addAttribute(dbValue);
            }
          }
        }
      }
    }
  }
}
