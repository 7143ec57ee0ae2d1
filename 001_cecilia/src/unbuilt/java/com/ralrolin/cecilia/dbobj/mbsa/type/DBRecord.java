/*
 * Holds the ordered field list of a structured (record/link) type and keeps it consistent through
 * XML and raw-file loading, copying, comparison and AltaRica export. Both loaders, the XML
 * handler's endDocument and readFromFile, replace _fields and then run updateCrossFields, which
 * clears any cross reference it cannot accept. update(CECFactory, ...) replaces enum field types
 * with their DBWrap objects before running the cross check again. toXML gives missing field IDs
 * values on the fly through the lazy counter _nextFieldID, which copy resets. The AltaRica writers
 * build in^/out^ names from each field's direction and cross field.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaTypeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.io.DBLinkHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.io.DBLinkReaderRaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareDBRecordFieldResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.BiPredicate;

import org.xml.sax.SAXException;

/**
 * Objet qui contient les informations sur les types Strucutures/records/liens
 */
public class DBRecord extends DBType {

  /**
   * Link kind stored as an int ID; get scans the constants from the end and returns null for an
   * unknown ID, e.g. get(2) gives BIDIRECT and get(5) gives null.
   */
  public static enum LinkType
  {
    UNDEFINE(0),
    UNIDIRECT(1),
    BIDIRECT(2);
    int _id;

    public int getID()
    {
      return this._id;
    }

    private LinkType(int id)
    {
      this._id = id;
    }

    public static LinkType get(int ID)
    {
      LinkType[] links = LinkType.values();
      for (int i = links.length - 1; i >= 0; i--) {
        if (links[i].getID() == ID) {
          return links[i];
        }
      }
      return null;
    }
  }

  /**
   * Stays UNDEFINE until a loader or computeTypeLink sets it.
   */
  protected LinkType _typeLink = LinkType.UNDEFINE;

  public LinkType getTypeLink()
  {
    return this._typeLink;
  }

  public void setTypeLink(LinkType typeLink)
  {
    this._typeLink = typeLink;
  }

  /**
   * Order matters: getValueAt, getDefaultValue and getValueIndex use list positions, and getFields
   * hands out this same list, not a copy.
   */
  ArrayList<DBRecordField> _fields = new ArrayList<>();
  /**
   * -1 means the counter has not been computed yet; getNextFieldID fills it lazily and copy resets
   * it.
   */
  long _nextFieldID = -1;

  public DBRecord(DBFolder dbFolder)
  {
    super(dbFolder);
  }

  @Override
  protected String getNature()
  {
    return "type.structured";
  }

  @Override
  public short getFamilyFlag()
  {
    return 2;
  }


  @Override
  protected void toXML(Appendable outData, String indent) throws IOException
  {

    outData.append("<").append("cec.type.link");
    // The type attribute is the lower-cased constant name, e.g. 'bidirect'.
    outData.append(" ").append("type").append("='").append(_typeLink.name().toLowerCase()).append("'");
    outData.append(">\n");


    for (DBRecordField field : this._fields) {
      outData.append("  <").append("link.field");
      DBObjectXmlUtility.appendXML(outData.append(" ").append("name").append("='"), field.getName()).append("'");
      DBAltaTypeHandlerXml.writeType(field.getType(), outData);
      DBObjectXmlUtility.appendXML(outData.append(" ").append("direction").append("='"), field.getDirection().toString().toLowerCase()).append("'");
      // The cross attribute is written only when the field has a cross name, and LinkDisplay only
      // when it is true.
      if (!field.getCrossField().isEmpty())
        DBObjectXmlUtility.appendXML(outData.append(" ").append("cross").append("='"), field.getCrossField()).append("'");
      if (field.isLinkToDisplay())
        DBObjectXmlUtility.appendXML(outData.append(" ").append("LinkDisplay").append("='"), String.valueOf(field.isLinkToDisplay())).append("'");
      // A field with a negative ID gets a fresh ID here, so writing XML also changes the record.
      if (field.getID() < 0) {
        field.setID(this.getNextFieldID());
      }
      DBObjectXmlUtility.appendXML(outData.append(" ").append("id").append("='"), Long.toString(field.getID())).append("'");
      outData.append("/>\n");
    }
    outData.append("</").append("cec.type.link").append(">\n");
  }

  public long getNextFieldID()
  {
    // The first call takes the highest existing field ID, starting from -1, so with no fields, or
    // only negative IDs, the first ID returned is 0; with IDs 0, 3 and 1 it returns 4, then 5.
    // Fields added later are not rescanned.
    if (this._nextFieldID == -1) {
      for (int i = this._fields.size() - 1; i >= 0; i--) {
        DBRecordField field = this._fields.get(i);
        this._nextFieldID = Math.max(this._nextFieldID, field.getID());
      }
    }
    return ++this._nextFieldID;
  }

  @Override
  public Collection<DBRelation> getUseRelations()
  {
    // Only fields whose type is a DBEnum with a folder add a type-to-type relation from this
    // record's folder.
    Set<DBRelation> relations = new HashSet<>();
    for (DBRecordField field : this._fields) {
      AltaType type = field.getType();
      if (type instanceof DBEnum) {
        DBFolder dbSubtypeFolder = ((DBEnum) type).getDBFolder();
        if (dbSubtypeFolder != null)
          relations.add(new DBRelation(this._dbFolder, "OA_TYPE", dbSubtypeFolder, "OA_TYPE"));
      }
    }
    return relations;
  }

  @Override
  protected SAXExtendedHandler createXMLHandler(CECFactory daoFactory, DBLogs.DBLogsManager logMng)
  {
    // Subclasses the link XML handler so that, once parsing ends, the parsed link type and fields
    // replace this record's own.
    return new DBLinkHandlerXml(logMng, null, daoFactory) {
      @Override
      public void endDocument() throws SAXException
      {
        super.endDocument();

        DBRecord.this._typeLink = getType();
        DBRecord.this._fields.clear();
        DBRecord.this._fields.addAll(getFields());

        // If the file gave any field an ID, the existing IDs are kept. Only when no field has one
        // are all fields numbered 0..n-1 in list order, e.g. three fields get 0, 1, 2.
        boolean findID = false;
        for (DBRecordField field : DBRecord.this._fields) {
          if (field.getID() >= 0) {
            findID = true;
            break;
          }
        }

        if (!findID) {
          long id = 0;
          for (DBRecordField field : DBRecord.this._fields) {
            if (field.getID() < 0)
              field.setID(id++);
          }
        }
        // Cross references are checked only after the whole field list has been replaced, because
        // a cross may name a field that comes later.
        updateCrossFields(logMng);
      }
    };

  }

  @Override
  public void readFromFile(String input, CECFactory cecFactory, DBLogs.DBLogsManager logMng) throws IOException
  {
    DBLinkReaderRaw readerRaw = new DBLinkReaderRaw(this._dbFolder, logMng);
    // When readRaw returns false, the record is left as it was.
    if (readerRaw.readRaw(input, cecFactory)) {
      this._typeLink = readerRaw.getType();
      this._fields.clear();
      this._fields.addAll(readerRaw.getFields());
      AltaFileHeader properties = readerRaw.getProperties();
      // The file header properties, if any, are applied to this record's folder.
      if (properties != null) {
        properties.convertToDBFolder(this._dbFolder, cecFactory, logMng);
      }
      updateCrossFields(logMng);
    }
  }

  /**
   * Checks each field's cross name in list order and clears it, with a warning, if the name is
   * unknown, names the field itself, names a field of a non-equivalent type, or names a target
   * already claimed by an earlier field. Example: if A and B both cross C, B's cross is cleared.
   * Returns false when at least one cross was cleared.
   */
  protected boolean updateCrossFields(DBLogs.DBLogsManager logMng)
  {
    boolean result = true;
    Set<String> treatCrossFields = new HashSet<>();
    for (DBRecordField field : this._fields) {
      String crossName = field.getCrossField();
      if (!crossName.isEmpty()) {
        // Recherche champs correspondant
        DBRecordField cross = null;
        // The first field with the matching name is taken.
        for (DBRecordField current : this._fields) {
          if (current.getName().equals(crossName)) {
            cross = current;
            break;
          }
        }

        if (cross == null) {
          logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("TYPE_EDIT_FIELD_UNKNOW", crossName));
          field.setCrossField("");
          result = false;
        } else if (cross == field) {
          logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("TYPE_EDIT_FIELDS_CROSS_ERROR", crossName, crossName));
          field.setCrossField("");
          result = false;
        }
        // les deux champs croisés doivent avoir des types équivalents
        else if (!cross.getType().equivalents(field.getType())) {
          logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("TYPE_EDIT_FIELDS_CROSS_ERROR", crossName, field.getName()));
          field.setCrossField("");
          result = false;
        } else if (treatCrossFields.contains(crossName)) {
          logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("TYPE_EDIT_FIELD_ALREADY_CROSS", crossName));
          field.setCrossField("");
          result = false;
        } else {
          treatCrossFields.add(crossName);
        }
      }
    }
    return result;
  }

  public boolean update(CECFactory cecFactory, DBLogs.DBLogsManager logMng)
  {
    boolean result = true;
    /* La mise à jour consiste à remplacer toutes les références sur des types enum par la référence de l'objet DBEnum
     * qui doit exister. Du coup l'enum doit être déjà existant, et cet objet a du être déjà mis à jour.
     */
    for (DBRecordField field : this._fields) {
      AltaType type = field.getType();
      if (type instanceof DBEnum) {
        DBEnum dbEnum = (DBEnum) type;
        // The enum must already exist and be up to date; the lookup is by the enum's folder.
        DBWrap dbWrap = DBWrap.createOrFind(cecFactory, dbEnum.getDBFolder(), logMng, DBEnum.class);
        if (dbWrap == null) {
          // le type enum n'existe pas, ou n'est pas enum
          // On considère le type comme un type bool, pour conserver un objet assez caractéristique.

          field.setType(AltaTypeBool.getInstance());
          result = false;
        } else {
          // The field now refers to the shared wrap object instead of its own enum instance.
          field.setType((AltaType) dbWrap);
        }
      }
    }
    if (!updateCrossFields(logMng))
      result = false;
    // Relations are computed after the types have been replaced, so they point at the resolved
    // enums.
    prepareDependTimeUpdt(cecFactory, getUseRelations());
    return result;
  }

  @Override
  public void writeAltaRicaFlow(Appendable out, String name, AltaFlow.Orientation orientation, boolean expandLink) throws IOException
  {
    // The parent class writes the flow for the record itself; fields are written only when
    // expandLink is set.
    super.writeAltaRicaFlow(out, name, orientation, expandLink);

    if (!expandLink)
      return;

    for (DBRecordField field : this._fields) {
      // Field flows are named with '^', e.g. record flow x and field speed give x^speed.
      String newName = name + "^" + field.getName();
      AltaFlow.Orientation newOrientation = orientation;
      // An INVERSE field swaps IN and OUT; a LOCAL orientation is only logged and falls through
      // unchanged.
      if (field.getDirection().equals(DBRecordField.Direction.INVERSE)) {
        switch (newOrientation) {
          case IN:
            newOrientation = AltaFlow.Orientation.OUT;
            break;

          case OUT:
            newOrientation = AltaFlow.Orientation.IN;
            break;

          case LOCAL:
            _LOG.info("Il y a un flux local avec un type structure avec inversion !!!");
          
          default:
        }
      }

      // expandLink is false, so a nested record field is not expanded further.
      field.getType().writeAltaRicaFlow(out, newName, newOrientation, false);
    }
  }

  @Override
  public void writeAltaRicaDefine(Appendable out) throws IOException
  {
    // Writes a link block made of a flow list, an inverse section present only if some field is
    // INVERSE, an assert section, and the closing knil.
    super.writeAltaRicaDefine(out);
    boolean hasInverseField = false;
    out.append(" link\n");
    out.append(" flow\n");
    for (DBRecordField field : this._fields) {
      if (field.getDirection().equals(DBRecordField.Direction.INVERSE))
        hasInverseField = true;
      out.append("  ");
      // A null orientation asks the field type to write a plain flow declaration.
      field.getType().writeAltaRicaFlow(out, field.getName(), null, false);
    }

    if (hasInverseField) {
      out.append(" inverse\n");
      for (DBRecordField field : this._fields)
        if (field.getDirection().equals(DBRecordField.Direction.INVERSE)) {
          // For an INVERSE field f that crosses g this writes out^f and in^g; without a cross both
          // use f.
          out.append("  out^").append(field.getName()).append(";\n");
          String inName = field.getName();
          if (!field.getCrossField().isEmpty()) {
            inName = field.getCrossField();
          }
          out.append("  in^").append(inName).append(";\n");
        }
    }

    out.append(" assert\n");
    for (DBRecordField field : this._fields) {
      String inName = field.getName();
      if (!field.getCrossField().isEmpty()) {
        inName = field.getCrossField();
      }
      // A NORMAL field f crossing g gives 'in^g := out^f'; an INVERSE one gives 'out^f := in^g'.
      if (field.getDirection().equals(DBRecordField.Direction.NORMAL))
        out.append("  in^").append(inName).append(" := out^").append(field.getName()).append(" ;\n");
      else
        out.append("  out^").append(field.getName()).append(" := in^").append(inName).append(" ;\n");
    }
    out.append("knil ;\n");
  }

  /**
   * A field with no cross, or one crossed with a field of the same direction, counts as
   * unidirectional; a field crossed with a field of the opposite direction counts as
   * bidirectional. A mix of both gives UNDEFINE and false, and an empty record gives UNDEFINE and
   * true.
   */
  public boolean computeTypeLink()
  {
    LinkType typeLink = LinkType.UNDEFINE;
    for (DBRecordField field : this._fields) {
      if (field.getCrossField().equals("")) {
        if (typeLink == LinkType.BIDIRECT) {
          this._typeLink = LinkType.UNDEFINE;
          return false;
        } else {
          typeLink = LinkType.UNIDIRECT;
        }
      } else {
        // Every non-empty cross name must name an existing field, which updateCrossFields ensures
        // after loading.
        DBRecordField crossField = fieldExist(field.getCrossField());
        if (crossField.getDirection().equals(field.getDirection())) {
          if (typeLink == LinkType.BIDIRECT) {
            this._typeLink = LinkType.UNDEFINE;
            return false;
          } else {
            typeLink = LinkType.UNIDIRECT;
          }
        } else {
          if (typeLink == LinkType.UNIDIRECT) {
            this._typeLink = LinkType.UNDEFINE;
            return false;
          } else {
            typeLink = LinkType.BIDIRECT;
          }
        }
      }
    }
    this._typeLink = typeLink;
    return true;
  }

  public boolean hasMissingCross()
  {
    for (DBRecordField field : this._fields) {
      // True when a field names a cross target but no field names it back; e.g. A crosses B while
      // B has no cross gives true.
      if ((!field.getCrossField().isEmpty()) && (!isFieldCrossed(field.getName()))) {
        return true;
      }
    }
    return false;
  }

  public boolean hasInverseField()
  {
    for (DBRecordField field : this._fields) {
      if (field.getDirection().equals(DBRecordField.Direction.INVERSE))
        return true;
    }
    return false;
  }

  public boolean hasInverseCrossedField()
  {
    for (DBRecordField field : this._fields) {
      if (!field.getCrossField().equals("")) {
        // The same rule as in computeTypeLink applies: the cross name must resolve to a field.
        DBRecordField crossField = getValue(field.getCrossField());
        if (!field.getDirection().equals(crossField.getDirection()))
          return true;
      }
    }
    return false;
  }

  public Vector getAltaricaOcasInverseField()
  {
    // Collects the same out^/in^ names as the inverse section of writeAltaRicaDefine, each name
    // once.
    Vector data = new Vector();
    for (DBRecordField field : this._fields) {
      if (field.getDirection().equals(DBRecordField.Direction.INVERSE)) {
        if (!data.contains("out^" + field.getName())) {
          data.addElement("out^" + field.getName());
        }

        if (field.getCrossField().equals("")) {
          if (!data.contains("in^" + field.getName()))
            data.addElement("in^" + field.getName());
        } else if (!data.contains("in^" + field.getCrossField()))
          data.addElement("in^" + field.getCrossField());
      }
    }
    return data;
  }

  public boolean isFieldCrossed(String name)
  {
    for (DBRecordField field : this._fields) {
      // Tells whether some field uses name as its cross target.
      if (field.getCrossField().equals(name)) {
        return true;
      }
    }
    return false;
  }

  public void removeCross(String searchName)
  {
    for (DBRecordField field : this._fields) {
      // Only the first match is changed; updateCrossFields lets at most one field point to a given
      // target.
      if (field.getCrossField().equals(searchName)) {
        field.setCrossField("");
        break;
      }
    }
  }

  public void renameCross(String oldName, String newName)
  {
    for (DBRecordField field : this._fields) {
      if (field.getCrossField().equals(oldName)) {
        field.setCrossField(newName);
        break;
      }
    }
  }

  public Vector getFieldsOfType(AltaType searchType)
  {
    Vector tab = new Vector();
    for (DBRecordField field : this._fields) {
      // Returns the names of the fields whose type is equivalent to searchType, in list order.
      if (field.getType().equivalents(searchType)) {
        tab.addElement(field.getName());
      }
    }
    return tab;
  }

  
  /** Obtient une information précise sur le champs.
   * @param fieldName le nom du champs
   * @return l'objet champs sur le nom précisé
   * @deprecated  la recherche dans le tableau est faite à chaque appel !!!!
   */
  @Deprecated
  public DBRecordField getValue(String fieldName)
  {
    // Works exactly like fieldExist: a linear scan that returns the first field with that name, or
    // null.
    for (DBRecordField field : this._fields) {
      if (field.getName().equals(fieldName)) {
        return field;
      }
    }
    return null;
  }

  /**
   * Indique si la valeur existe dans la définition de la structure
   * @param value vraie valeur du champs
   * @return DBRecordField si l'objet existe, null sinon
   */
  public DBRecordField fieldExist(String value)
  {
    for (DBRecordField field : this._fields) {
      if (field.getName().equals(value)) {
        return field;
      }
    }
    return null;
  }

  /** Obtient l'obejet champs associé à l'identifiant spécifié
   * @param id identifiant interne du champ
   * @return l'objet champs possedant cet identifiant ou null sinon
   */
  public DBRecordField getFieldWithID(long id)
  {
    // Negative IDs mean not yet assigned, so they never match.
    if (id < 0) {
      return null;
    }
    for (DBRecordField field : this._fields) {
      if (field.getID() == id) {
        return field;
      }
    }
    return null;
  }

  /**
   * Obtient l'objet de champ pour retravailler l'objet. La valeur n'est pas clonée
   * @param idx position
   * @return description du champs demandé
   */
  public DBRecordField getFieldAt(int idx)
  {
    return this._fields.get(idx);
  }

  public List<DBRecordField> getFields()
  {
    return this._fields;
  }

  public void update(DBRecord type)
  {
    // Replaces this record's link type and fields with copies taken from the given record.
    copy(type);
  }

  /**
   * On supprime les références vers le type donné.
   * @param type
   */
  public void removeType(AltaType type)
  {
    for (DBRecordField field : this._fields) {
      // Matches by identity, and the field falls back to the bool type, as update does for a
      // missing enum.
      if (field.getType() == type) {
        field.setType(AltaTypeBool.getInstance());
      }
    }
  }

  @Override
  public DBRecord getCopy()
  {
    DBRecord res = new DBRecord(this._dbFolder);
    res.copy(this);
    return res;
  }

  @Override
  protected void copy(DBLogsWrap src)
  {
    super.copy(src);
    if (src instanceof DBRecord) {
      DBRecord typeSrc = (DBRecord) src;
      setTypeLink(typeSrc.getTypeLink());
      this._fields.clear();
      // Reset so the next ID is computed from the copied fields, whose IDs DBRecordField.getCopy
      // keeps.
      this._nextFieldID = -1;
      for (DBRecordField field : typeSrc._fields) {
        // Each field is copied, along with a copy of its type, so later edits do not affect the
        // source.
        this._fields.add(field.getCopy());
      }
    }
  }

  
  /**
   * Obtient la valeur correspondant à la définition du type.
   */
  @Override
  public String getValue()
  {
    // The value of a record type is its reference path.
    return getRefPath();
  }

  @Override
  public String getDefaultValue()
  {
    // The first field's name, or null for a record with no fields.
    if (this._fields.size() > 0) {
      return this._fields.get(0).getName();
    } else {
      return null;
    }
  }

  @Override
  public int getValueCount()
  {
    return this._fields.size();
  }

  @Override
  public String getValueAt(int index)
  {
    return this._fields.get(index).getName();
  }

  @Override
  public int getValueIndex(Object value)
  {
    // Searches from the end, so for duplicate names the last index wins; a missing name returns 0,
    // the same as the first field.
    for (int i = this._fields.size() - 1; i >= 0; i--) {
      if (this._fields.get(i).getName().equals(value)) {
        return i;
      }
    }
    return 0;
  }

  @Override
  public boolean valueExist(String value)
  {
    for (DBRecordField field : this._fields) {
      if (field.getName().equals(value)) {
        return true;
      }
    }
    return false;
  }

  public void setFieldAt(DBRecordField value, int idx)
  {
    // None of these list edits checks cross references again.
    this._fields.set(idx, value);
  }

  public void addField(DBRecordField value, int idx)
  {
    this._fields.add(idx, value);
  }

  public DBRecordField removeField(int idx)
  {
    return this._fields.remove(idx);
  }

  @Override
  public boolean equivalents(AltaType type)
  {
    if (type == null) {
      return false;
    } else if (type == this) {
      return true;
    } else if (!(type instanceof DBRecord)) {
      return false;
    } else {
      // Two distinct record objects are equivalent when their folders are equal.
      return getDBFolder().equals(((DBRecord) type).getDBFolder());
    }
  }

  @Override
  public DBComparaisons getCompareConflict(DAOFactory factoryWrap, DBWrap wrap, boolean forImport)
  {
    DBComparaisons comparaisons = super.getCompareConflict(factoryWrap, wrap, forImport);
    final DBRecord ref = this;
    // The cast requires the compared wrap to be a DBRecord.
    final DBRecord toBeCompared = (DBRecord) wrap;

    final Set<String> set = new HashSet<>();

    // Adds one conflict the first time a field name is seen in either record; past a record's end
    // it returns false. With ref [a,b] and the other [a,c,d], the conflicts are a, b, c, d.
    BiPredicate<DBRecord, Integer> pred = (dbenum, idx) -> {
      if (idx >= dbenum.getValueCount()) {
        return false;
      }
      DBRecordField val = dbenum.getFieldAt(idx);

      if (!set.contains(val.getName())) {
        comparaisons.addConflict(new CompareDBRecordFieldResult(ref, toBeCompared, val.getName()));
      }
      return set.add(val.getName());
    };
    /*
     * On parcours l'ensemble des valeurs une fois dans un sens et une fois dans l'autre, ainsi si la taille est différente le test est fait.
     */
    for (int i = 0; i < ref.getValueCount() || i < toBeCompared.getValueCount(); i++) {
      pred.test(ref, i);
      pred.test(toBeCompared, i);
    }
    return comparaisons;
  }
  
  @Override
  public String getAbstract()
  {
    // Every call throws, so a record type has no summary text.
    throw new IllegalAccessError();
  }
}
