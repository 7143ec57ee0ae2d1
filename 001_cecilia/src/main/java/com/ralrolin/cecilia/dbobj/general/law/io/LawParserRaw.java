/*
 * Adds an '@' syntax for raw event data to the text law parser. "@param_key N" turns a migration
 * parameter ID into a folder and returns a ParamRef to it. "@param_link[...]" reads seven fields
 * and returns a ParamFMEA bound to a folder. Any other first character is put back and parsed by
 * the base class. Failures add a message to the shared error list and return null.
 */
package com.ralrolin.cecilia.dbobj.general.law.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.lib.util.io.BasicLexer;

/**
 * Law parsing with RAW law.
 * Used with DB assistant event data.
 */
public class LawParserRaw extends LawParser {

   public LawParserRaw(LawManager mng, CECFactory cecFactory) {
      super(mng,cecFactory);
   }

   @Override
   protected Param parseParam(BasicLexer lex) {
      // This character is consumed; ungetChar below puts it back so the base parser sees the whole
      // parameter.
      char nextCar = lex.readNextChar();
      if (nextCar == '@') {
         // Paramètre spécial pour RAW
         String word = lex.readNextWord(false);
         if (word.isEmpty()) {
            addError(ResMsgCore.getString("MSG_ERR_DBMOD_EVENT_RAW_LAW_SYNTAX")); //$NON-NLS-1$
            return null;
         }
         if (word.equals("param_key")) { //$NON-NLS-1$
            // A negative value is rejected before any lookup.
            long paramID = lex.readNextInteger();
            if (paramID < 0) {
               addError(ResMsgCore.getString("MSG_ERR_DBMOD_EVENT_RAW_LAW_SYNTAX_KEY")); //$NON-NLS-1$
               return null;
            }
            // The migration ID is mapped to a folder ID through the utility DAO; a negative result
            // means no mapping.
            long folID = _cecFactory.createUtilityDAO().convertMigrationIDParamToIDFolder(paramID);
            if (folID < 0) {
               addError(ResMsgCore.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_LAW_SYNTAX_KEY_ID", paramID)); //$NON-NLS-1$
               return null;
            }
            DBFolder dbFolder = _cecFactory.createFolderDAO().find(folID);
            if (dbFolder == null) {
               addError(ResMsgCore.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_LAW_SYNTAX_KEY_FOLDER", Long.valueOf(folID), Long.valueOf(paramID))); //$NON-NLS-1$
               return null;
            }
            // The reference is built without a type; inside a law, the base parseLaw sets the type
            // from the definition slot.
            return new ParamRef(null, dbFolder);
         } else if (word.equals("param_link")) { //$NON-NLS-1$
            ParamFMEA param = null;
            // Expected form, read in order:
            // @param_link[fmeaID;defEntity;defAttrib;nameEntity;nameAttrib;valueEntity;number].
            // For example [12;E;A;first name;second name;some value;3.5]. The two definition
            // fields are identifiers; the three name and value fields are read as raw text up to
            // ';'.
            if (lex.readNextChar() == '[') {
               // lecture
               long fmeaID = lex.readNextInteger();
               if ((fmeaID >= 0) && (lex.readNextChar() == ';')) {
                  String defEntite = lex.readNextIdentify(true);
                  if (!defEntite.isEmpty() && (lex.readNextChar() == ';')) {
                     String defAttrib = lex.readNextIdentify(true);
                     if (!defAttrib.isEmpty() && (lex.readNextChar() == ';')) {
                        String nameEntite = lex.readUntil(';');
                        if (!nameEntite.isEmpty()) {
                           String nameAttrib = lex.readUntil(';');
                           if (!nameAttrib.isEmpty()) {
                              String valueEntite = lex.readUntil(';');
                              if (!valueEntite.isEmpty()) {
                                 double valueAttrib = lex.readNextNumber();
                                 if (!Double.isNaN(valueAttrib) && (lex.readNextChar() == ']')) {
                                    // C'est bon
                                    DBFolder dbFolder = _cecFactory.createFolderDAO().find(fmeaID);
                                    if (dbFolder == null) {
                                       addError(ResMsgCore.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_LAW_SYNTAX_KEY_FOLDER", Long.valueOf(fmeaID))); //$NON-NLS-1$
                                       return null;
                                    }
                                    param = new ParamFMEA(null, dbFolder);
                                    param.setDefineEntity(defEntite);
                                    param.setDefineAttribute(defAttrib);
                                    param.setNameEntity(nameEntite);
                                    param.setNameAttribute(nameAttrib);
                                    param.setValueEntity(valueEntite);
                                    param.setValueAttribute(valueAttrib);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            // A failure at any step of the nested checks leaves param null, so all of them give
            // this one link syntax error.
            if (param == null) {
               addError(ResMsgCore.getString("MSG_ERR_DBMOD_EVENT_RAW_LAW_SYNTAX_LINK")); //$NON-NLS-1$
            }
            return param;
         } else {
            addError(ResMsgCore.getString("MSG_ERR_DBMOD_EVENT_RAW_LAW_SYNTAX")); //$NON-NLS-1$
            return null;
         }
      }
      lex.ungetChar();
      return super.parseParam(lex);
   }
}
