/*
 * Builds parameter objects from SAX events. Start events store the type, identity, dates and
 * either a single value or a law with its parameter values in fields. The closing DEFINE_PARAMETER
 * then writes a model folder and a version folder under a "Default" folder of the "LAW_PARAMETERS"
 * root and attaches a DBParam to it. State is carried in fields from one event to the next, and
 * the end event relies on the IDENTIFICATION values having been read.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.ParamLaw;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class OCas51ParameterHandler extends AbstractOcas51Handler
{
  /**
   * Parent of every parameter model folder; found or created once in the constructor.
   */
  private DBFolder _parameterDefaultFolder;
  private TypeParam _type;
  private String _name;
  private String _vers;
  private Date _creationDate;
  private Date _modifyDate;
  /**
   * Scalar value used when no law was read.
   */
  private double _value;
  private String _comment;
  private String _ownerStr;
  private String _releaseStr;
  private String _idExternLaeticia;
  private boolean _isFrozen;
  /**
   * Law being filled by PARAMETER_VALUE events; when non-null it replaces the scalar value in
   * endAction.
   */
  private Law _law;
  /**
   * Next parameter slot of _law, reset to 0 at each PARAMETER_LAW.
   */
  private int _cptLaw;

  public OCas51ParameterHandler(OCas51Handler handler, CECFactory factory)
  {
    super(handler, factory);

    DBFolder dbParent = getCECFactory().createFolderDAO().getRootID("LAW_PARAMETERS");
    DBFolder dbDefault = dbParent.findChild("Default");
    if (dbDefault == null) {
      dbDefault = createNewFolder("Default", 
        DBFolder.createFlagsFolder(DBFolder.Family.PARAMETER, (short)0, (short)0), 
        true, dbParent);
    }
    this._parameterDefaultFolder = dbDefault;
    if (this._parameterDefaultFolder == null)
      throw new NullPointerException();
  }

  @Override
  public void startAction(String name, Map<String, String> attrs, boolean isWithElement)
    throws SAXException
  {
    String nameParam;
    switch (name) {
    case "DEFINE_PARAMETER":
      String typeStr = getStrFromAttributes(attrs, "TYPE", true);
      // An unmatched type string gives null, which the assertion in endAction rejects when
      // assertions are enabled.
      this._type = mapStrToType.get(typeStr);
      break;
    case "IDENTIFICATION":
      // The NAME attribute has the form "<name>/<version>".
      nameParam = getStrFromAttributes(attrs, "NAME", true);
      if (!nameParam.contains("/")) {
        error(new SAXParseException(
          ResMsgOcas51.msgFormat("MSG_ERROR_FORMAT_ATTRPARAM", 
          ResMsgOcas51.getString("MSG_PARAMETER"), nameParam), 
          getHandler().getLocator()));
      }

      // The split is at the last slash, so "Pump/Leak/2" gives the name "Pump/Leak" and the
      // version "2".
      this._name = getValidName(nameParam.substring(0, 
        nameParam.lastIndexOf('/')), DBFolder.Family.PARAMETER, name, "NAME");

      this._vers = nameParam.substring(nameParam.lastIndexOf('/') + 1, 
        nameParam.length());
      this._vers = checkValidVers(this._vers, name, "VERSION");

      this._creationDate = getDateFromAttributes(attrs, "CREATION_DATE", true);
      this._modifyDate = getDateFromAttributes(attrs, "UPDATE_DATE", true);
      this._comment = getStrFromAttributes(attrs, "COMMENT", false);
      this._comment = getValidDesc(this._comment, true);
      this._idExternLaeticia = getStrFromAttributes(attrs, "IDEXTERN_LAETITIA", false);
      this._isFrozen = getBooleanFromAttributes(attrs, "FREEZE", true);
      break;
    case "PARAMETER_VALUE":
      double value = getDoubleValFromAttributes(attrs, "VALUE", true);
      // Inside a law, values fill consecutive slots, the first at 0 and the second at 1; outside a
      // law only the last value read is kept.
      if (this._law != null) {
        this._law.setParamAt(this._cptLaw++, new ParamValue(null, value));
      }
      else
      {
        this._value = value;
      }
      break;
    case "PARAMETER_LAW":
      String lawName = getStrFromAttributes(attrs, "NAME", true);
      // "lognormal" maps to 0 and "uniform" to 1; any other name passes -1 to createLaw.
      int idLaw = -1;
      if (lawName.equals("lognormal"))
        idLaw = 0;
      else if (lawName.equals("uniform")) {
        idLaw = 1;
      }

      this._law = getCECFactory().getLawManager().getParameterManager()
        .createLaw(idLaw);
      this._cptLaw = 0;
    }
  }

  @Override
  public boolean endAction(String name, Map<String, String> attrs, String txt)
    throws SAXException
  {
    switch (name) {
    case "DEFINE_PARAMETER":
      DBFolder folderModelParam = this._parameterDefaultFolder.findChild(this._name);
      if (folderModelParam == null) {
        folderModelParam = createNewFolder(this._name, 
          DBFolder.createFlagsModel(DBFolder.Family.PARAMETER, 
          (short)0, (short)0), 
          true, this._parameterDefaultFolder);
      }

      // The model folder is shared between versions, but the version folder must not already
      // exist.
      assert ((folderModelParam != null) && (folderModelParam.findChild(this._vers) == null));
      DBFolder folderVersParam = createNewFolder(this._vers, 
        DBFolder.createFlagsVersion(DBFolder.Family.PARAMETER, 
        (short)0, (short)0), 
        (this._creationDate != null) ? this._creationDate : getLastUpdateDate(), 
        (this._modifyDate != null) ? this._modifyDate : getLastUpdateDate(), 
        this._comment, folderModelParam);

      DBParam param = new DBParam(folderVersParam);
      assert (this._type != null);
      param.setType(this._type);

      if (this._law == null) {
        param.setValue(new ParamValue(this._type, this._value));
      }
      else {
        // The law's values were stored without a type; the type is given here with the law as a
        // whole.
        param.setValue(new ParamLaw(this._type, this._law));
      }
      addObjectFromFolder(folderVersParam, param, this._releaseStr, this._ownerStr, this._idExternLaeticia, this._isFrozen);
      // Returns true only for the closing DEFINE_PARAMETER, after the object has been added.
      return true;
    }
    return false;
  }

  /**
   * Maps the TYPE attribute to a parameter type; keys are lower case and lookups are
   * case-sensitive.
   */
  private static final Map<String, TypeParam> mapStrToType = new LinkedHashMap<String, TypeParam>();

  static
  {
    mapStrToType.put("rate", TypeParam.RATE);
    mapStrToType.put("probability", TypeParam.PROBABILITY);
    mapStrToType.put("delay", TypeParam.DELAY);
    mapStrToType.put("factor", TypeParam.FACTOR);
    mapStrToType.put("boolean", TypeParam.BOOLEAN);
  }
}
