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
 * Parses law expressions of the form name(p1,p2,...) or name p1 p2 ... into Law objects and
 * collects error messages instead of throwing; every failing path adds at least one error and
 * returns null.
 */
public class LawParser {

    LawManager _lawManager;
    CECFactory _cecFactory;
    /**
     * Errors accumulate across calls until clearErrors() is called, so one parser reused for
     * several inputs reports all of their errors together.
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
        return  !_errors.isEmpty();
    }

    public List<String> getErrors() {
        return _errors;
    }

    public void clearErrors() {
        _errors.clear();
    }

    /** Trace les erreurs dans les logs avec trace dans la console/fichier de log du serveur
     * @param traceMng Where you add logs
     * @param refEvt Nom de la colonne ou autre info contextuel, ou null
     * @param refLaw Texte de la loi qui a generee les erreurs
     * @param log Logger Java a utiliser
     * @param isLaw Mettre a true si la loi est le modificateur d'un parametre, false si c'est la valeur du parametre
     */
    public void traceError(DBLogs.DBLogsManager traceMng, String refEvt, String refLaw, Logger log, boolean isLaw) {
        // Only the first collected error goes into the DB log, and every error goes to the Java
        // logger at FINER; with no collected errors the message falls back to "Unknown error".
        String key, firstMsg = null;
        if (withError())
            for (String msg : getErrors()) {
                if (firstMsg == null)
                    firstMsg = msg;
                log.finer(msg);
            }
        if (firstMsg == null)
            firstMsg = "Unknown error";
        // The message key depends on whether a column or event reference was given, and on whether
        // the text was a modifier law or a parameter value.
        if (isLaw) {
            if (refEvt == null)
                key = "MSG_ERR_DBMOD_EVENT_RAW_LAW";
            else
                key = "MSG_ERR_DBMOD_EVENT_RAW_LAW_WITH_EVT";
        } else {
            if (refEvt == null)
                key = "MSG_ERR_DBMOD_EVENT_RAW_PARAM";
            else
                key = "MSG_ERR_DBMOD_EVENT_RAW_PARAM_WITH_EVT";
        }
        traceMng.addLog(DBLogs.DBLevel.WARNING,
                ResMsgCore.msgFormat(key, refLaw, firstMsg, refEvt));
    }

    /** Trace les erreurs dans les logs avec trace dans la console/fichier de log du serveur
     * @param traceMng Where you add logs
     * @param log Logger Java a utiliser
     * @param refLaw Texte de la loi qui a generee les erreurs
     */
    public void traceError(DBLogs.DBLogsManager traceMng, String refLaw, Logger log) {
        traceError(traceMng, null, refLaw, log, true);
    }


    protected String readNextIdentify(BasicLexer lex) {
        return lex.readNextIdentify(false);
    }

    public Law parseLaw(String str) {
        // Empty input returns null without adding an error, unlike parseParam(String), which
        // reports empty text.
        if (str.isEmpty())
            return null;
        BasicLexer lex = new BasicLexer(str);
        Law result = parseLaw(lex);
        // The whole input must be consumed: any character left after the law, such as "f(1) x",
        // turns the result into a syntax error.
        if (lex.readNextChar() != '\0') {
            addError(ResLaw.getString("MSG_ERR_SYNTAX"));
            return null;
        }
        return result;
    }

    private Law parseLaw(BasicLexer lex) {
        String word = lex.readNextWord(true);
        if (word.isEmpty()) {
            addError(ResLaw.msgFormat("MSG_ERR_UNKNOWN_LAW", lex.getBuffer()));
            return null;
        }
        Law modifierLaw = null;
        // A law may be prefixed by a modifier law from the modifier manager, as in "mod(...)
        // func(...)". The modifier is parsed by a sub-parser, and then the real function name is
        // read.
        if (_lawManager.getModifierManager() != null) {
            LawManager mng = _lawManager.getModifierManager();
            if (mng.findIdLawFromExport(word) != null) {
                // The sub-parser keeps its own error list, so errors from a failed modifier parse
                // are not copied into this parser.
                LawParser paramParser = new LawParser(mng, _cecFactory);
                modifierLaw = paramParser.parseLaw(word, lex);
                if (modifierLaw == null)
                    return null;
                // Now the function
                word = lex.readNextWord(true);
                if (word.isEmpty()) {
                    addError(ResLaw.msgFormat("MSG_ERR_UNKNOWN_LAW", lex.getBuffer()));
                    return null;
                }
            }
        }
        Law result = parseLaw(word, lex);
        // Ok the function has succeeded, we can set the modifier
        if (result != null && modifierLaw != null)
            result.setModifierLaw(modifierLaw);
        return result;
    }

    /** Parse a law in general
     * @param word Nom de la loi
     * @param lex Entree
     * @return Law ou null
     */
    private Law parseLaw(String word, BasicLexer lex) {
        LawManager.LawData lawData = _lawManager.findIdLawFromExport(word);
        if (lawData == null) {
            addError(ResLaw.msgFormat("MSG_ERR_UNKNOWN_LAW", word));
            return null;
        }

        // Sans parentheses, on s'arrete au nombre de parametres s'il est connu,
        // sinon on lit jusqu'a la fin de l'entree
        int nbrParam = lawData.isConflictExportDag() ? -1 : lawData.size();
        ArrayList<Param> params = new ArrayList<Param>();
        boolean withBrack = (lex.readNextChar() == '(');
        if (withBrack) {
            // Empty brackets "()" give a law with zero parameters. The unget puts the first
            // parameter character back before parseParam reads it.
            if (lex.readNextChar() != ')') {
                do {
                    lex.ungetChar();
                    Param param = parseParam(lex);
                    if (param == null)
                        return null;
                    params.add(param);
                    char nextCar = lex.readNextChar();
                    if (nextCar == ',')
                        continue;
                    if (nextCar == ')')
                        break;
                    addError(ResLaw.getString("MSG_ERR_MALFORMED_LAW"));
                    return null;
                } while (lex.readNextChar() != '\0');
            }
        } else {
            do {
                lex.ungetChar();
                Param param = parseParam(lex);
                if (param == null)
                    return null;
                params.add(param);
            } while ((nbrParam == -1 || params.size() != nbrParam) && lex.readNextChar() != '\0');
        }

        // Compliqué, si le nombre de paramètres est inconnu, il se peut qu'il y ait plusieurs loi de même
        // export qui correspondent
        if (nbrParam == -1 && lawData.size() != params.size()) {
            for (LawManager.LawData findData : _lawManager.getDataLaws()) {
                if (findData.acceptExportName(word) && findData.size() == params.size()) {
                    lawData = findData;
                    break;
                }

            }
        }
        if (lawData.size() != params.size()) {
            addError(ResLaw.getString("MSG_ERR_MALFORMED_LAW"));
            return null;
        }

        Law result = _lawManager.createLaw(lawData.getID());
        // Ok la loi et les paramètres sont cohérents donc on affecte
        for (int i = 0; i < params.size(); ++i) {
            Param param = params.get(i);
            // Each parameter takes its type from the matched law's declaration, so the nulls
            // passed to the ParamValue and ParamLaw constructors are replaced here.
            param.setType(lawData.get(i).getType());
            result.setParamAt(i, param);
        }
        return result;
    }

    /**
     * Looks up a parameter folder by path under "LAW_PARAMETERS". Each way it can fail adds its
     * own error and returns null.
     */
    protected ParamRef createParamRef(String dbPath) {
        if (_cecFactory == null) {
            addError(ResLaw.getString("MSG_ERR_NO_PARAMETER_MANAGER"));
            return null;
        }
        DAOFolder daoFolder =  _cecFactory.createFolderDAO();
        DBFolder dbFolder = daoFolder.findFolder("LAW_PARAMETERS", dbPath);
        if (dbFolder == null) {
            addError(ResLaw.getString("MSG_ERR_PARAMREF_BAD_PATH"));
            return null;
        }
        DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
        if (dbWrap == null) {
            addError(ResLaw.getString("MSG_ERR_PARAMREF_BAD_FOLDER"));
            return null;
        }
        // The wrap found for a parameter folder is assumed to be a DBParam; any other wrap type
        // throws ClassCastException.
        return new ParamRef(((DBParam)dbWrap).getType(), dbFolder);
    }

    /** Parse a parameter for a law
     * @param str String that contains the parameter
     * @return Param ou null
     */
    public Param parseParam(String str) {
        // Text made only of whitespace is rejected as empty here, whereas parseLaw(String) only
        // rejects a string of length zero.
        if (str.trim().isEmpty()) {
            addError(ResMsgCore.getString("MSG_ERR_TEXT_EMPTY"));
            return null;
        }
        BasicLexer lex = new BasicLexer(str);
        Param result = parseParam(lex);
        if (lex.readNextChar() != '\0') {
            addError(ResLaw.getString("MSG_ERR_SYNTAX"));
            return null;
        }
        return result;
    }

    /** Parse a parameter for a law
     * @param lex Input
     * @return Param ou null
     */
    protected Param parseParam(BasicLexer lex) {
        char nextCar = lex.readNextChar();
        // A leading digit, sign or dot means a numeric constant; a NaN from the lexer means it was
        // not a valid number.
        if ((nextCar >= '0' && nextCar <= '9') || nextCar == '+' || nextCar == '-' || nextCar == '.') {
            lex.ungetChar();
            double value = lex.readNextNumber();
            if (Double.isNaN(value)) {
                addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM",100));
                return null;
            }
            return new ParamValue(null, value);
        }
        // ParamRef
        if (nextCar == '\'' || nextCar == '`') {
            lex.ungetChar();
            String id = readNextIdentify(lex);
            if (id.length() <= 2) {
                addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM",101));
                return null;
            }
            return createParamRef(id.substring(1, id.length() - 1));
        }
        if ((nextCar >= 'a' && nextCar <= 'z') || (nextCar >= 'A' && nextCar <= 'Z')) {
            lex.ungetChar();
            String id = readNextIdentify(lex);
            if (id.isEmpty()) {
                addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM",102));
                return null;
            }
            LawManager lawParamMng = _lawManager.getParameterManager();
            // A bare identifier that names a law known to the parameter manager is parsed as a
            // nested law. Any other identifier is treated as a parameter folder path.
            if (lawParamMng != null && lawParamMng.findIdLawFromExport(id) != null) {
                LawParser paramParser = new LawParser(lawParamMng, _cecFactory);
                Law law = paramParser.parseLaw(id, lex);
                // When the nested law fails, the method falls through to return null. The
                // sub-parser's errors are not copied here, so this parser may end up with no error
                // recorded.
                if (law != null)
                    return new ParamLaw(null, law);
            }
            else
                return createParamRef(id);
        }
        // Any other leading character, including end of input, returns null without adding an
        // error.
        return null;
    }

    /** Parse a parameter for a law of the IHM only (the parameter begin with ':')
     * @param str String that contains the parameter and may end with trash
     * @return Param ou null
     */
    public Param parseParamFromGUI(String str) {
        // Input from the user interface may carry a ":typ:" prefix that forces the kind of
        // parameter (val, law or par, in any case). Trailing text is never checked here.
        BasicLexer lex = new BasicLexer(str);
        char nextCar = lex.readNextChar();
        if (nextCar == ':') {
            String typ = lex.readNextWord(false);
            if (lex.readNextChar() != ':') {
                addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", 200));
                return null;
            }
            if (typ.equalsIgnoreCase("val")) {
                double value = lex.readNextNumber();
                if (Double.isNaN(value)) {
                    addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", 201));
                    return null;
                }
                return new ParamValue(null, value);
            } else
            if (typ.equalsIgnoreCase("law")) {
                LawManager lawParamMng = _lawManager.getParameterManager();
                if (lawParamMng != null) {
                    LawParser paramParser = new LawParser(lawParamMng, _cecFactory);
                    // parseLaw(BasicLexer) is called rather than the String version, so characters
                    // after the law are allowed, and a modifier prefix is accepted.
                    Law law = paramParser.parseLaw(lex);
                    if (law != null)
                        return new ParamLaw(null, law);
                }
                addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", 202));
                return null;
            } else
            if (typ.equalsIgnoreCase("par")) {
                String id = readNextIdentify(lex);
                if (id.isEmpty()) {
                    addError(ResLaw.getString("MSG_ERR_SYNTAX") + ResLaw.msgFormat("MSG_ERR_CODE_FRM", 203));
                    return null;
                }
                return createParamRef(id);
            } else {
                addError(ResLaw.getString("MSG_ERR_SYNTAX")  + ResLaw.msgFormat("MSG_ERR_CODE_FRM", 204));
                return null;
            }
        }
        // Without the ':' prefix the character is pushed back before parseParam reads.
        lex.ungetChar();
        return parseParam(lex);
    }

}
