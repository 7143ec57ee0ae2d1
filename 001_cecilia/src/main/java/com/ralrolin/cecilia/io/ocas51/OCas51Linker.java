/*
 * Defers cross-references found while reading an import until their targets exist. Targets are
 * registered by name with addNewObject and pending links with addNewLinkToDo, and linkElements
 * later resolves every pending link of one kind. For an enumeration link, the record field at a
 * stored index is rebuilt to point at the registered enumeration. For an operator link, the
 * operator's used-operator references are recomputed from its code by linkOperator. Either way the
 * wrap's model is serialized again, swapped into its DBObject and written back through the
 * factory's object DAO, so linkElements should run only after the targets it needs are registered.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.operator.OperatorDictionary;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class OCas51Linker
  implements OCas51Constant
{
  /**
   * Pending links, each carrying the wrap to update; filled by addNewLinkToDo and read only by
   * linkElements.
   */
  private final List<IdentifiantType> _listEvents;
  /**
   * Link targets, each carrying the folder whose object is resolved; searched by getObj.
   */
  private final List<IdentifiantType> _listObjects;
  /**
   * Source of the object DAO, the folder DAO and the operator dictionary used while linking.
   */
  private final CECFactory _cecFactoryLinker;

  public OCas51Linker(OCas51Handler oCas51Handler)
  {
    this._cecFactoryLinker = oCas51Handler.getCECFactory();
    this._listEvents = new ArrayList();
    this._listObjects = new ArrayList();
  }

  public final void addNewLinkToDo(IdentifiantType idObj)
  {
    this._listEvents.add(idObj);
  }

  public final void addNewObject(String name, OCas51Linker.TypeObject type, DBFolder folder)
  {
    IdentifiantType idObj = new IdentifiantType(name, type, folder);
    this._listObjects.add(idObj);
  }

  /**
   * Handles only pending links whose type equals the argument, so callers choose the order in
   * which kinds are linked; entries stay in the list after they are processed.
   */
  public final void linkElements(OCas51Linker.TypeObject type)
  {
    for (IdentifiantType idObj : this._listEvents) {
      OCas51Linker.TypeObject typeObj = idObj.getType();
      if ( typeObj != type)
        continue;

      String objName = idObj.getName();
      switch (typeObj) {
      case DBENUM: {
        // A target that was never registered leaves this link unresolved without any message.
        IdentifiantType idObjWanted = getObj(typeObj, objName);
        if (idObjWanted == null)
        {
          continue;
        }

        DBRecord record = (DBRecord)idObj.getWrap();
        int fieldAt = idObj.getIdxField();
        DBRecordField.Direction direction = idObj.getDirection();
        String crossField = idObj.getCrossedField();

        DBObject objWanted = idObjWanted.getFolder().getObject();
        DBEnum enumWanted = (DBEnum)this._cecFactoryLinker.createObjectDAO().getWrap(objWanted);
        // The old field is removed and its replacement inserted at the same index, so field order
        // is kept; the name comes from the old field, while direction and crossed field come from
        // the link entry.
        DBRecordField oldField = record.removeField(fieldAt);
        String name = oldField.getName();
        DBRecordField field = new DBRecordField(name, enumWanted);
        field.setDirection(direction);
        field.setCrossField(crossField);
        record.addField(field, fieldAt);

        DBObject obj = record.getDBFolder().getObject();
        // The relinked record is written to a fresh model that replaces the stored
        // "type.structured" model, so the DBObject matches the record before putWrap.
        DBObjModel dbObjModel = record
          .writeDBObjModel(false);
        obj.delModel(obj.getModel("type.structured"));
        obj.addModel(new DBObjModelBytes(dbObjModel));
        record.getDBFolder().setObject(obj);

        this._cecFactoryLinker.createObjectDAO().putWrap(obj, record);
        OCas51Utils._LOG.finer("The field '" + field + 
          "' of the DBEnum '" + 
          record.getRefPath() + "' has been correctly linked.");
        break;
      }
      case OPERATOR: {
        AltaOperator operator = (AltaOperator)idObj.getWrap();
        // Recomputes the operator references from the operator's code before its "operator" model
        // is replaced the same way as the record's model above.
        linkOperator(this._cecFactoryLinker, operator);

        DBObject obj = operator.getDBFolder().getObject();
        DBObjModel dbObjModel = operator.writeDBObjModel(false);
        obj.delModel(obj.getModel("operator"));
        obj.addModel(new DBObjModelBytes(dbObjModel));
        operator.getDBFolder().setObject(obj);
        this._cecFactoryLinker.createObjectDAO().putWrap(obj, operator);
      }
      }
    }
  }

  /**
   * Returns the first registered target of the given type whose name equals the normalized lookup
   * name, or null when none matches.
   */
  private final IdentifiantType getObj(OCas51Linker.TypeObject type, String objName)
  {
    for (IdentifiantType idObj : this._listObjects) {
      String path = getPathForV4(objName);
      if ((idObj.getType() == type) && 
        (idObj.getName().equals(path)))
      {
        return idObj;
      }

    }

    return null;
  }

  // A two-part name is prefixed with its family folder to match the three-part form.
  private final String getPathForV4(String objName)
  {
    // Example: "Colors/Light" gives "Colors/Colors/Light"; a three-part name, or any other count
    // of parts, is returned unchanged.
    String result = objName;
    assert (result.contains("/"));
    String[] paths = objName.split("/");
    if (paths.length == 3)
    {
      return result;
    }
    if (paths.length == 2)
    {
      String familyFolderString = paths[0];
      StringBuilder sb = new StringBuilder();
      sb.append(familyFolderString).append('/').append(result);
      return sb.toString();
    }
    return result;
  }

  public static enum TypeObject
  {
    DBENUM, OPERATOR;

    private TypeObject()
    {
    }
  }

  /**
   * Entry used in both lists: targets are built with a folder and pending links with a wrap, so
   * only one of the two is set; callers fill direction, crossed field and field index for
   * enumeration links, and the index defaults to 0.
   */
  public static class IdentifiantType
  {
    private final String _name;
    private final OCas51Linker.TypeObject _typeObject;
    private DBFolder _folder;
    private DBWrap _wrap;
    private DBRecordField.Direction _direction;
    private String _crossedField;
    private int _indexField;

    private IdentifiantType(String name, OCas51Linker.TypeObject type)
    {
      this._name = name;
      this._typeObject = type;
    }

    public IdentifiantType(String name, OCas51Linker.TypeObject type, DBFolder folder)
    {
      this(name, type);
      this._folder = folder;
    }

    public IdentifiantType(String name, OCas51Linker.TypeObject type, DBWrap wrap)
    {
      this(name, type);
      this._wrap = wrap;
    }

    public final String getName()
    {
      return this._name;
    }

    public final OCas51Linker.TypeObject getType()
    {
      return this._typeObject;
    }

    public final DBFolder getFolder()
    {
      return this._folder;
    }

    public final DBWrap getWrap()
    {
      return this._wrap;
    }

    public final void setDirection(DBRecordField.Direction direction)
    {
      this._direction = direction;
    }

    public final DBRecordField.Direction getDirection()
    {
      return this._direction;
    }

    public final void setCrossedField(String crossedField)
    {
      this._crossedField = crossedField;
    }

    public final String getCrossedField()
    {
      return this._crossedField;
    }

    public final int getIdxField()
    {
      return this._indexField;
    }

    public final void setIdxField(int index)
    {
      this._indexField = index;
    }
  }

  /**
   * Builds a new link whose endpoints are swapped for their counterparts from util.getRef when one
   * is found, and a null lookup keeps the original endpoint. At each end only the sub is remapped
   * when it is set, otherwise only the flow; fields and ID are copied as they are.
   */
  public AltaLink copyLinkWithoutLogs(AltaLink link, CopyUtility util)
  {
    AltaFlow tmpFlow;
    AltaSub fromSub = link.getFromSub();
    AltaFlow fromFlow = link.getFromFlow();
    if (fromSub != null) {
      AltaSub tmpSub = (AltaSub)util.getRef(fromSub);
      if (tmpSub != null)
        fromSub = tmpSub; } else {
      tmpFlow = (AltaFlow)util.getRef(fromFlow);
      if (tmpFlow != null)
        fromFlow = tmpFlow;
    }
    AltaSub toSub = link.getToSub();
    AltaFlow toFlow = link.getToFlow();
    if (toSub != null) {
      AltaSub tmpSub = (AltaSub)util.getRef(toSub);
      if (tmpSub != null)
        toSub = tmpSub; } else {
      tmpFlow = (AltaFlow)util.getRef(toFlow);
      if (tmpFlow != null)
        toFlow = tmpFlow;
    }
    AltaLink copy = new AltaLink(fromSub, fromFlow, toSub, toFlow);
    copy.setFromField(link.getFromField());
    copy.setToField(link.getToField());
    copy.setID(link.getID());
    return copy;
  }

  /**
   * Brings node.getUsedOperator() in line with the operator names found in the node's code by
   * editing that list in place: references whose name is gone are removed, and each new name gets
   * a reference to a folder from the operator dictionary.
   */
  public static void linkOperator(CECFactory factory, AltaNode node)
  {
    OperatorDictionary opDic = factory.getOperatorDictionary();
    Set<String> names = opDic.findOperators(node.getCode());

    List operatorsInNode = node.getUsedOperator();

    // Drop references to operators no longer used by the code; the remaining names still need a reference.
    if (operatorsInNode.size() != 0) {
      // Walking backwards keeps removals from shifting entries not yet visited; with two
      // references of the same name, the later one is kept and the earlier one removed, because
      // its name has already left the set.
      for (int i = operatorsInNode.size() - 1; i >= 0; i--) {
        AltaOperatorRef operatorId = (AltaOperatorRef)operatorsInNode.get(i);

        if (!names.remove(operatorId.getName())) {
          operatorsInNode.remove(operatorId);
        }

      }

    }

    if (names.size() == 0)
    {
      return;
    }
    for (String name : names) {
      Set folders = opDic.getOperatorsWithName(name);
      DBFolder select = null;
      boolean bMultiValue = false;
      if (folders.size() >= 1) {
        if (folders.size() > 1)
          bMultiValue = true;
        // Only the first folder from the set's iterator is examined; if it is not a model, nothing
        // is selected and the name is reported as unknown.
        DBFolder model = (DBFolder)folders.iterator().next();
        if (model.isModel()) {
          List children = model.getChildren();

          if (children == null) {
            // Children not already loaded on the folder are fetched through the folder DAO.
            children = factory.createFolderDAO().findChildren(model);
          }
          if ((children != null) && (!children.isEmpty())) {
            if (children.size() > 1)
              bMultiValue = true;
            // The last child is taken; more than one child, or more than one folder with this
            // name, triggers the warning about an arbitrary choice.
            select = (DBFolder)children.get(children.size() - 1);
          }
        }
      }

      if (select == null) {
        OCas51Utils._LOG.log(Level.WARNING, 
          "Utilisation d'un operateur inconnu '" + name + "' au sein de '" + 
          node.getDBFolder().getRefPath() + "'");
      }
      else
      {
        if (bMultiValue) {
          OCas51Utils._LOG.log(Level.WARNING, 
            "+sieurs operateurs portent ce meme nom '" + 
            name + 
            "'\n" + 
            "Un choix arbitraire a selectionne l'operateur '" + 
            select.getRefPath() + "'");
        }

        AltaOperatorRef operatorId = new AltaOperatorRef(name, select);
        operatorsInNode.add(operatorId);
      }
    }
  }
}
