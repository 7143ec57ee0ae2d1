/*
 * Reads attribute definitions and stores each as a DBAttrib under a name folder and a version
 * folder below the Default folder of the ATTRIBUTES root. The constructor finds or creates that
 * Default folder. A DEFINE_ATTRIBUTE start records the type and enum domain, and an IDENTIFICATION
 * start records name, version, comment, owner, release, external id, freeze flag and dates in
 * fields. The DEFINE_ATTRIBUTE end then builds the folders and the object from those fields, so
 * events must come in that order.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/* ---------------------------------------------------------------------------*/

public class OCas51AttributeHandler extends AbstractOcas51Handler
{
  /**
   * Parent of every name folder created here; never null once construction completes.
   */
  private DBFolder _attrDefaultFolder;

  private AttrType _type;
  private List<String> _argEnumAttr;
  private String _name;
  private String _version;
  private String _comment;
  private Date _creationDate;
  private Date _updateDate;

  private String _ownerStr;
  private String _releaseStr;

  private String _idExternLaeticia;
  private boolean _isFrozen;

  public OCas51AttributeHandler(OCas51Handler handler, CECFactory factory)
  {
    super(handler, factory);

    DBFolder dbParent = getCECFactory().createFolderDAO().getRootID("ATTRIBUTES");

    DBFolder dbDefault = dbParent.findChild("Default");
    if(dbDefault == null)
    {
      // Given folder flags, while names below get model flags and versions get version flags.
      dbDefault = createNewFolder("Default", DBFolder.createFlagsFolder(DBFolder.Family.ATTRIBUTE, (short) 0, (short) 0), true, dbParent);
    }

    _attrDefaultFolder = dbDefault;
    if(_attrDefaultFolder == null)
    {
      throw new NullPointerException();
    }
  }

  @Override
  public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException
  {
    switch(name)
    {
      case "DEFINE_ATTRIBUTE":
      {
        // Lookup is exact and case-sensitive on the keys of MAP_ATTRNAME_TO_ATTRTYPE, and any
        // other TYPE leaves _type null.
        _type = MAP_ATTRNAME_TO_ATTRTYPE.get(getStrFromAttributes(attrs, "TYPE", true));
        if(_type == AttrType.ENUM)
        {
          String enumValues = getStrFromAttributes(attrs, "DOMAIN", true);
          // DOMAIN is split on commas without trimming, so "low, high" yields "low" and " high".
          _argEnumAttr = Arrays.asList(enumValues.split(","));
        }
        break;
      }
      case "IDENTIFICATION":
      {
        String nameAttr = getStrFromAttributes(attrs, "NAME", true);
        if(!nameAttr.contains("/"))
        {
          error(new SAXParseException(ResMsgOcas51.msgFormat("MSG_ERROR_FORMAT_ATTRPARAM", ResMsgOcas51.getString("MSG_ATTRIBUTE"), nameAttr),
            getHandler().getLocator()));
        }
        // NAME joins name and version at the last slash: "Speed/2.1" gives Speed and 2.1, and
        // "a/b/3" gives a/b and 3.
        _name = getValidName(nameAttr.substring(0, nameAttr.lastIndexOf('/')), DBFolder.Family.ATTRIBUTE, name, "NAME");
        _version = checkValidVers(nameAttr.substring(nameAttr.lastIndexOf('/') + 1, nameAttr.length()), name, "NAME");

        _comment = getValidDesc(getStrFromAttributes(attrs, "COMMENT", false), true);
        _idExternLaeticia = getStrFromAttributes(attrs, "IDEXTERN_LAETITIA", false);
        _ownerStr = getStrFromAttributes(attrs, "OWNER", false);
        _releaseStr = getStrFromAttributes(attrs, "RELEASE", false);
        _isFrozen = getBooleanFromAttributes(attrs, "FREEZE", true);

        _creationDate = getDateFromAttributes(attrs, "CREATION_DATE", true);
        _updateDate = getDateFromAttributes(attrs, "UPDATE_DATE", true);

        // When assertions are on, a VERSION attribute must repeat the version taken from NAME.
        assert _version.equals(getStrFromAttributes(attrs, "VERSION", false));
      }
      break;
      default:
        break;
    }
  }

  @Override
  public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException
  {
    switch(name)
    {
      case "DEFINE_ATTRIBUTE":
      {
        assert (_type != null && _name != null && _version != null
          && (_type != AttrType.ENUM || (_argEnumAttr != null && !_argEnumAttr.isEmpty())));

        // An existing name folder is reused so several versions share it, while the version folder
        // is asserted not to exist yet.
        DBFolder attrNameFolder = _attrDefaultFolder.findChild(_name);
        if(attrNameFolder == null)
        {
          attrNameFolder = createNewFolder(_name, DBFolder.createFlagsModel(DBFolder.Family.ATTRIBUTE, (short) 0, (short) 0), true, _attrDefaultFolder);
        }

        assert attrNameFolder.findChild(_version) == null;

        // Missing creation or update dates fall back to getLastUpdateDate().
        DBFolder attrVersFolder = createNewFolder(_version, DBFolder.createFlagsVersion(DBFolder.Family.ATTRIBUTE, (short) 0, (short) 0),
          _creationDate != null ? _creationDate : getLastUpdateDate(), _updateDate != null ? _updateDate : getLastUpdateDate(), _comment, attrNameFolder);

        DBAttrib attribute = new DBAttrib(null);
        attribute.setType(_type);
        if(_type == AttrType.ENUM)
        {
          attribute.setEnums(_argEnumAttr);
        }

        // Owner, release, external id and freeze flag come from this definition's IDENTIFICATION
        // start; returning true tells the caller the definition is complete.
        addObjectFromFolder(attrVersFolder, attribute, _releaseStr, _ownerStr, _idExternLaeticia, _isFrozen);
        return true;
      }
      default:
        break;
    }
    return false;
  }

  /**
   * Keys are the lower-case TYPE values accepted, kept in insertion order.
   */
  private final static Map<String, AttrType> MAP_ATTRNAME_TO_ATTRTYPE = new LinkedHashMap<>();
  static
  {
    MAP_ATTRNAME_TO_ATTRTYPE.put("enum", AttrType.ENUM);
    MAP_ATTRNAME_TO_ATTRTYPE.put("string", AttrType.STRING);
    MAP_ATTRNAME_TO_ATTRTYPE.put("number", AttrType.NUMBER);
    MAP_ATTRNAME_TO_ATTRTYPE.put("alias", AttrType.ALIAS);
  }
}
