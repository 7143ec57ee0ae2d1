/*
 * Parses law text into a Law and its parameters. Errors go into a message list instead of being
 * thrown, and callers check withError or getErrors, or send the first message to a log with
 * traceError. A law is an optional modifier law name, then the law's export name, then its
 * parameters, either written one after another or inside parentheses separated by commas. Numbers
 * become ParamValue. Quoted or bare names become ParamRef, looked up under the LAW_PARAMETERS
 * folder. A bare name known to the parameter manager becomes a ParamLaw, parsed by a new parser on
 * the same lexer.
 */
package com.ralrolin.cecilia.dbobj.general.law.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamLaw;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.ResLaw;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Law parsing.
 * A basic parsing..
 */
public class LawParser {

   LawManager _lawManager;

   CECFactory _cecFactory;

   /**
    * Messages pile up across calls until clearErrors, so a reused parser reports errors from every
    * earlier parse.
    */
   ArrayList<String> _errors;

   public LawParser(LawManager lawManager, CECFactory cecFactory) {
      _lawManager = lawManager;
      _cecFactory = cecFactory;
      _errors = new ArrayList<>();
   }

   protected void addError(String msg) {
      _errors.add(msg);
   }

   public boolean withError() {
      return !_errors.isEmpty();
   }

   public List<String> getErrors() {
      // Returns the live list, not a copy.
      return _errors;
   }

   public void clearErrors() {
      _errors.clear();
   }

   /**
    * Gets error information in log manager
    * @param refEvt event reference (can be null)
    * @param refLaw reference of law
    * @param isLaw true = it is a law, false = it is a parameter
    */
   public void traceError(DBLogs.DBLogsManager traceMng, String refEvt, String refLaw, Logger log, boolean isLaw) {
      // Every message goes to the logger at FINER, but only the first reaches traceMng.
      String firstMsg = null;
      if (withError())
         for (String msg : getErrors()) {
            if (firstMsg == null)
               firstMsg = msg;
            log.finer(msg);
         }
      if (firstMsg == null) {
         firstMsg = "Unknown error"; //$NON-NLS-1$
      }
      String msgKey;
      if (isLaw) {
         if (refEvt == null) {
            msgKey = "MSG_ERR_DBMOD_EVENT_RAW_LAW"; //$NON-NLS-1$
         } else {
            msgKey = "MSG_ERR_DBMOD_EVENT_RAW_LAW_WITH_EVT"; //$NON-NLS-1$
         }
      } else {
         if (refEvt == null) {
            msgKey = "MSG_ERR_DBMOD_EVENT_RAW_PARAM"; //$NON-NLS-1$
         } else {
            msgKey = "MSG_ERR_DBMOD_EVENT_RAW_PARAM_WITH_EVT"; //$NON-NLS-1$
         }
      }
      // refEvt is passed even when null; in that case the key chosen is one without _WITH_EVT.
      traceMng.addLog(DBLogs.DBLevel.WARNING, ResMsgCore.msgFormat(msgKey, refLaw, firstMsg, refEvt));
   }

   /**
    * Gets error information in log manager
    * @param refLaw reference of law
    */
   public void traceError(DBLogs.DBLogsManager traceMng, String refLaw, Logger log) {
      traceError(traceMng, null, refLaw, log, true);
   }

   // =======================
   // PARSING
   // =======================

   /**
    * Read identify.
    */
   protected String readNextIdentify(BasicLexer lex) {
      return lex.readNextIdentify(false);
   }

   /**
    * An empty string returns null with no error. Otherwise the whole text must be consumed: with
    * "L(1,2)x" the law parses, but the trailing character makes it null with MSG_ERR_SYNTAX.
    */
   public Law parseLaw(String str) {
      if (str.isEmpty())
         return null;
      BasicLexer lex = new BasicLexer(str);
      Law result = parseLaw(lex);
      if (lex.readNextChar() != 0) {
         addError(ResLaw.getString("MSG_ERR_SYNTAX")); //$NON-NLS-1$
         return null;
      }
      return result;
   }

   private Law parseLaw(BasicLexer lex) {
      String word = lex.readNextWord(true);
      if (word.isEmpty()) {
         addError(ResLaw.msgFormat("MSG_ERR_UNKNOWN_LAW", lex.getBuffer())); //$NON-NLS-1$
         return null;
      }
      // Get modifier
      Law modifierLaw = null;
      // A first word known to the modifier manager is taken as a modifier law, and a second word
      // must follow it. Example: "M L 1 2" reads M with its parameters, then L.
      if (_lawManager.getModifierManager() != null) {
         LawManager mng = _lawManager.getModifierManager();
         if (mng.findIdLawFromExport(word) != null) {
            // The sub-parser keeps its own error list; its messages are not copied here.
            LawParser paramParser = new LawParser(mng, _cecFactory);
            modifierLaw = paramParser.parseLaw(word, lex);
            if (modifierLaw == null) {
               return null;
            }
            // next law
            word = lex.readNextWord(true);
            if (word.isEmpty()) {
               addError(ResLaw.msgFormat("MSG_ERR_UNKNOWN_LAW", lex.getBuffer())); //$NON-NLS-1$
               return null;
            }
         }
      }
      // Get law
      Law result = parseLaw(word, lex);
      if ((result != null) && (modifierLaw != null)) {
         result.setModifierLaw(modifierLaw);
      }
      return result;
   }

   private Law parseLaw(String word, BasicLexer lex) {
      LawManager.LawData lawData = _lawManager.findIdLawFromExport(word);
      if (lawData == null) {
         // c'est mauvais
         addError(ResLaw.msgFormat("MSG_ERR_UNKNOWN_LAW", word)); //$NON-NLS-1$
         return null;
      }
      // -1 : le nombre de paramètres est inconnu.
      int nbrParam = lawData.isConflictExportDag() ? -1 : lawData.size();
      // Parsing
      ArrayList<Param> params = new ArrayList<>();
      // Without brackets, each loop puts back the character just read, so parameters follow one
      // another with no separator. The loop stops once the defined count is reached, leaving the
      // rest of the text to the caller, or when the text ends.
      boolean withBrack = lex.readNextChar() == '(';
      if (!withBrack) {
         while (true) {
            lex.ungetChar();
            Param param = parseParam(lex);
            if (param == null) {
               return null;
            }
            params.add(param);
            if ((nbrParam != -1) && (params.size() == nbrParam)) {
               // c'est fini
               break;
            }
            if ((lex.readNextChar()) == 0) {
               // c'est fini
               break;
            }
         }
      } else {
         // parenthèse vide : rien à lire
         if (lex.readNextChar() != ')') {
            while (true) {
               lex.ungetChar();
               Param param = parseParam(lex);
               if (param == null) {
                  return null;
               }
               params.add(param);
               char nextCar = lex.readNextChar();
               if (nextCar == ',') {
                  // ok
                  if (lex.readNextChar() != 0) {
                     continue;
                  }
                  // fin du texte après la virgule
                  break;
               } else if (nextCar == ')') {
                  // c'est fini
                  break;
               }
               // erreur de syntaxe
               addError(ResLaw.getString("MSG_ERR_MALFORMED_LAW")); //$NON-NLS-1$
               return null;
            }
         }
      }
      // va t'on traiter un nobre inconnu.
      if ((nbrParam == -1) && (lawData.size() != params.size())) {
         // Analyse de tous les surdéfinition
         for (LawManager.LawData findData : _lawManager.getDataLaws()) {
            if (findData.acceptExportName(word) && (findData.size() == params.size())) {
               // La bonne loi
               lawData = findData;
               break;
            }
         }
      }
      // Verification de cohérence
      if (lawData.size() != params.size()) {
         addError(ResLaw.getString("MSG_ERR_MALFORMED_LAW")); //$NON-NLS-1$
         return null;
      }
      Law result = _lawManager.createLaw(lawData.getID());
      for (int i = 0; i < params.size(); i++) {
         Param param = params.get(i);
         // Parameters are created with a null type; each one takes the type of its definition slot
         // here.
         param.setType(lawData.get(i).getType());
         result.setParamAt(i, param);
      }
      return result;
   }

   // =======================
   // PARAMETRE
   // =======================

   public Param parseParam(String str) {
      // Whitespace-only text is an error here, unlike parseLaw, which returns null silently on
      // empty text.
      if (str.trim().isEmpty()) {
         addError(ResMsgCore.getString("MSG_ERR_TEXT_EMPTY")); //$NON-NLS-1$
         return null;
      }
      BasicLexer lex = new BasicLexer(str);
      Param result = parseParam(lex);
      if (lex.readNextChar() != 0) {
         addError(ResLaw.getString("MSG_ERR_SYNTAX")); //$NON-NLS-1$
         return null;
      }
      return result;
   }

   // Create ParamRef from a database path.
   protected ParamRef createParamRef(String dbPath) {
      if(_cecFactory==null){
         // Cette initialisation est obligatoire.
         addError(ResLaw.getString("MSG_ERR_NO_PARAMETER_MANAGER")); //$NON-NLS-1$
         return null;
      }
      // vérification dans la base de données
      DAOFolder daoFolder = _cecFactory.createFolderDAO();
      // The path is looked up under the "LAW_PARAMETERS" root. The wrap is then cast to DBParam to
      // take its type.
      DBFolder dbFolder = daoFolder.findFolder("LAW_PARAMETERS", dbPath); //$NON-NLS-1$
      if (dbFolder == null) {
         addError(ResLaw.getString("MSG_ERR_PARAMREF_BAD_PATH")); //$NON-NLS-1$
         return null;
      }
      DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
      if (dbWrap == null) {
         addError(ResLaw.getString("MSG_ERR_PARAMREF_BAD_FOLDER")); //$NON-NLS-1$
         return null;
      }
      return new ParamRef(((DBParam) dbWrap).getType(), dbFolder);
   }

   /**
    * Lecture d'un parametre quelconque
    */
   protected Param parseParam(BasicLexer lex) {
      char nextCar = lex.readNextChar();
      // A digit, sign or dot starts a number.
      if (((nextCar >= '0') && (nextCar <= '9')) || (nextCar == '+') || (nextCar == '-') || (nextCar == '.')) {
         lex.ungetChar();
         double value = lex.readNextNumber();
         if (Double.isNaN(value)) {
            addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", Integer.valueOf(100))); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
         }
         return new ParamValue(null, value);
      } else if ((nextCar == '\'') || (nextCar == '`')) {
         lex.ungetChar();
         String id = readNextIdentify(lex);
         // The identifier keeps its quotes, so a length of 2 or less means an empty name such as
         // "''". For "'a/b'", substring strips the quotes and gives "a/b".
         if (id.length() <= 2) {
            addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", Integer.valueOf(101))); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
         }
         return createParamRef(id.substring(1, id.length() - 1));
      } else if (((nextCar >= 'a') && (nextCar <= 'z')) || ((nextCar >= 'A') && (nextCar <= 'Z'))) {
         lex.ungetChar();
         String id = readNextIdentify(lex);
         if (id.isEmpty()) {
            addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", Integer.valueOf(102))); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
         }
         // voir si c'est un calcul ou une référence.
         LawManager lawParamMng = _lawManager.getParameterManager();
         // A name known to the parameter manager is a computed sub-law, whose parameters are read
         // from the same lexer; any other name is a database reference.
         if ((lawParamMng != null) && (lawParamMng.findIdLawFromExport(id) != null)) {
            // C'est un calcul à faire.
            LawParser paramParser = new LawParser(lawParamMng, _cecFactory);
            Law law = paramParser.parseLaw(id,lex);
            if (law != null) {
               return new ParamLaw(null, law);
            }
         } else {
            return createParamRef(id);
         }
      }
      // Any other first character, or a sub-law that fails, gives null with no message added here.
      return null;
   }

   // =======
   // READ defined for GUI

   /**
    * Read parameter only by GUI.
    * The parser is more strong than parseParam.
    */
   public Param parseParamFromGUI(String str) {
      // A ":kind:" prefix forces the parameter kind instead of guessing it from the first
      // character. Examples: ":val:3.5", ":law:NAME ...", ":par:path". With ":par:rate" the result
      // is a reference even if a parameter law named rate exists.
      BasicLexer lex = new BasicLexer(str);
      char nextCar = lex.readNextChar();
      if (nextCar == ':') {
         // Paramètre forcé
         String typ = lex.readNextWord(false);
         if (lex.readNextChar() != ':') {
            addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", Integer.valueOf(200))); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
         }
         if (typ.equalsIgnoreCase("val")) { //$NON-NLS-1$
            double val = lex.readNextNumber();
            if (Double.isNaN(val)) {
               addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", Integer.valueOf(201))); //$NON-NLS-1$ //$NON-NLS-2$
               return null;
            }
            return new ParamValue(null, val);
         } else if (typ.equalsIgnoreCase("law")) { //$NON-NLS-1$
            LawManager lawParamMng = _lawManager.getParameterManager();
            if (lawParamMng != null) {
               LawParser paramParser = new LawParser(lawParamMng, _cecFactory);
               // This overload allows a leading modifier law, as in parseLaw(String).
               Law law = paramParser.parseLaw(lex);
               if (law != null)
                  return new ParamLaw(null, law);
            }
            addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", Integer.valueOf(202))); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
         } else if (typ.equalsIgnoreCase("par")) { //$NON-NLS-1$
            String id = readNextIdentify(lex);
            if (id.isEmpty()) {
               addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", Integer.valueOf(203))); //$NON-NLS-1$ //$NON-NLS-2$
               return null;
            }
            return createParamRef(id);
         }
         addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", Integer.valueOf(204))); //$NON-NLS-1$ //$NON-NLS-2$
         return null;
      } else {
         // lecture standard
         lex.ungetChar();
         // Text without the ':' prefix is read as in parseParam.
         return parseParam(lex);
      }
   }
}
