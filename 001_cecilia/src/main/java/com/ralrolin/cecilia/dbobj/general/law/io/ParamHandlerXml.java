package com.ralrolin.cecilia.dbobj.general.law.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.general.law.ParamLaw;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** Gestion du handler SAX XML d'un Paramètre */
public abstract class ParamHandlerXml extends SAXWrapHandler implements LawXmlConstant {

  //
  // Outils
  //

  /** le CECFactory pour accéder à la base de donnée */
  protected CECFactory _cecFactory;
  /** le Manager des lois pour initialiser les objets en cours */
  protected LawManager _lawManager;

  /** Contructeur */
  protected ParamHandlerXml(DBLogs.DBLogsManager logMng, Locator locator, CECFactory cecFactory, LawManager lawManager) {
    super(logMng, locator);
    _cecFactory = cecFactory;
    _lawManager = lawManager;
  }

  //
  // Gère le cas des paramètres de type DBFolder
  //

  boolean _bWithParamRef = true;

  /** pour les références de DBFolder (sans parameters de références) */
  public void setWithParamRef(boolean value) {
    _bWithParamRef = value;
  }

  /** pour les références de tableau FMEA */
  boolean _bWithParamFMEA = true;

  public void setWithParamFMEA(boolean value) {
    _bWithParamFMEA = value;
  }

  // ================================================================================
  //
  // Geston du handler
  //
  // ================================================================================

  /** Retourne le type de parameter géré */
  protected abstract TypeParam getCurrentType();

  /** Gestion de la création du parameter */
  protected abstract void manageCreateParam(Param param);

  /** Création du paramètre par défautl */
  protected abstract Param createDefaultParam();

  /** Libellé de l'objet contenant */
  protected abstract String getOwnerObject();

  //
  // Gère à la volée les paramètres employant des lois
  //

  /** Le handler éventuel pour la création de la loi */
  protected LawHandlerXml _childHandler = null;

  //
  // la méthode startAction d'un paramètre
  //

  @Override
  public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
    // While a law element is open, every nested element goes to the law handler until
    // manageChildEndAction builds the parameter.
    if (_childHandler != null) {
      _childHandler.startAction(key, attrs, startAction);
    } else if ("parameter.value".equals(key)) { // Valeur statique
      String strValue = attrs.get("value");
      // A missing or empty value is reported through error() and parsing continues, so the NaN
      // path below then applies the type default.
      if (strValue == null || strValue.isEmpty()) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", "parameter.value", "value"), getLocator()));
      }
      // NaN marks a value that failed to parse: a parse failure leaves it at NaN, and so does the
      // literal "NaN".
      double value = Double.NaN;
      try {
        value = Double.parseDouble(strValue);
      } catch (NumberFormatException e) {}
      TypeParam type = getCurrentType();
      if (Double.isNaN(value)) {
        warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", "parameter.value", "value", strValue), getLocator()));
        // A value that does not parse is only a warning; the parameter is still created with the
        // type default.
        value = type.getDefaultValue();
      } else {
        // verify returns null when the value fits the type, otherwise a message; an out-of-range
        // value also falls back to the default.
        String msgType = type.verify(value);
        if (msgType != null) {
          warning(new SAXParseException(getOwnerObject() + ": " + msgType, getLocator()));
          value = type.getDefaultValue();
        }
      }
      Param param = new ParamValue(type, value);
      manageCreateParam(param);
    } else if ("parameter.law".equals(key)) { // Loi
      // Set up du handler
      if (_lawManager.getParameterManager() == null) { // Pas de manager de loi => pas de loi
        // Reported through error(), but the child handler is still built below with that null
        // parameter manager.
        error(new SAXParseException(ResMsgObj.getString("MSG_ERR_DBMOD_LAW_NO_MANAGER"), getLocator()));
      }
      // The child handler reuses this handler's owner label so law messages name the same owning
      // object.
      _childHandler = new LawHandlerXml(getLogManager(), getLocator(), _cecFactory, _lawManager.getParameterManager()) {
        @Override
        protected String getOwnerObject() {
          return ParamHandlerXml.this.getOwnerObject();
        }
      };
      TypeParam type = getCurrentType();
      _childHandler.setDefaultType(type);
      // Start
      _childHandler.startAction(key, attrs, true);
    } else if (_bWithParamRef && "parameter.ref".equals(key)) {
      // A folder that cannot be read gives a default parameter, so one bad reference never aborts
      // the load.
      DBFolder dbFolder = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "LAW_PARAMETERS", false);
      TypeParam type = getCurrentType();
      Param param = null;
      if (dbFolder == null) {
        param = createDefaultParam();
      } else {
        param = new ParamRef(type, dbFolder);
      }
      manageCreateParam(param);
    } else if (_bWithParamFMEA && "parameter.fmea".equals(key)) {
      DBFolder dbFolder = readDBFolder(key, attrs, _cecFactory.createFolderDAO(), "PROJECTS", false);
      TypeParam type = getCurrentType();
      Param param = null;
      // Only a versioned PROJECT folder with family flag 4 is accepted as an FMEA source; any
      // other folder yields the default parameter.
      if (dbFolder != null && //
          dbFolder.getFamily() == DBFolder.Family.PROJECT && //
          dbFolder.isVersion() && //
          dbFolder.getFamilyFlag() == 4) {
        // Tous les attributs doivent être présents et la valeur numérique
        String defEntite = attrs.get("def.elt");
        if (defEntite != null && !defEntite.isEmpty()) {
          String defAttrib = attrs.get("def.att");
          if (defAttrib != null && !defAttrib.isEmpty()) {
            String nameEntite = attrs.get("name.elt");
            if (nameEntite != null && !nameEntite.isEmpty()) {
              String nameAttrib = attrs.get("name.att");
              if (nameAttrib != null && !nameAttrib.isEmpty()) {
                String valueEntite = attrs.get("val.elt");
                if (valueEntite != null && !valueEntite.isEmpty()) {
                  String valueAttrib = attrs.get("val.att");
                  if (valueAttrib != null && !valueAttrib.isEmpty() && //
                      DBFactory.verifyDouble(valueAttrib)) {
                    ParamFMEA paramFMEA = new ParamFMEA(type, dbFolder);
                    paramFMEA.setDefineEntity(defEntite);
                    paramFMEA.setDefineAttribute(defAttrib);
                    paramFMEA.setNameEntity(nameEntite);
                    paramFMEA.setNameAttribute(nameAttrib);
                    paramFMEA.setValueEntity(valueEntite);
                    paramFMEA.setValueAttribute(Double.parseDouble(valueAttrib));
                    // Stays true unless the current FMEA table returns a value for the given
                    // entity and attribute names.
                    boolean error = true;
                    // Contrôle du FMEA
                    DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
                    if (dbWrap != null) {
                      // The cast assumes the wrap built for a folder that passed the checks above
                      // is a DBTableFMEA.
                      DBTableFMEA fmeaTable = (DBTableFMEA) dbWrap;
                      Double updateValue =
                          fmeaTable.getFMEA().getValueOf(defEntite, nameEntite, valueEntite, defAttrib, nameAttrib);
                      if (updateValue != null) { // Mise à jour de la bonne valeur
                        // The stored val.att is replaced by the live table value, so it only
                        // serves when the lookup fails.
                        paramFMEA.setValueAttribute(updateValue);
                        param = paramFMEA;
                        error = false;
                      }
                    }
                    // A failed lookup keeps the numeric value as a constant parameter instead of
                    // dropping it.
                    if (error) { // En cas de probleme quelconque
                      // On desactive la liaison avec le FMEA et on cree un param de valeur constante
                      param = new ParamValue(type, Double.parseDouble(valueAttrib));
                    }
                  }
                }
              }
            }
          }
        }
      }
      if (param == null) { // En cas d'erreur : création par defaut
        param = createDefaultParam();
      }
      manageCreateParam(param);
    } else {
      // Also reached for parameter.ref or parameter.fmea when the matching setWithParam flag is
      // false.
      errorElementUnknown(key);
    }
  }

  /** Gestion de la fin de l'éventuelle loi d'un paramètre */
  protected void manageChildEndAction(String name) {
    // The law is read only once its element closes, after every nested element has reached the
    // child handler.
    if ("parameter.law".equals(name)) { // Création du paramètre
      Law law = _childHandler.getLaw();
      TypeParam type = getCurrentType();
      Param param = null;
      // A null law means the child handler could not build it; the default parameter keeps the
      // owner valid.
      if (law == null) { // Si l'initialisation de la loi s'est mal passé
        param = createDefaultParam();
      } else {
        param = new ParamLaw(type, law);
      }
      manageCreateParam(param);
    }
  }

}
