/*
 * Turns SAX events for an operator family into a folder tree and operator objects. A family
 * IDENTIFICATION creates a folder under the "OPERATOR_FAMILIES" root, a sub-family IDENTIFICATION
 * creates a folder below it, and an operator IDENTIFICATION creates a model folder and a version
 * folder that hold an AltaOperator. Flags set at OPERATOR and OPERATOR_SUB_FAMILY starts decide
 * which case applies, and endAction clears them. Operands are gathered as flows in a list created
 * at each OPERATOR start, and operators with a law are queued on the linker so their operator
 * references can be resolved once all operators exist.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class OCas51OperatorHandler extends AbstractOcas51Handler
{
  /**
   * Folder from the last family IDENTIFICATION; it is never reset here, so it must be set before
   * any sub-family or operator is identified.
   */
  private DBFolder _operatorFamilyFolder;
  /**
   * Holds either the current sub-family folder or, outside sub-families, a folder named after the
   * family; it is reset at the end of a sub-family.
   */
  private DBFolder _operatorSubFamilyFolder;
  private boolean _isInSubFamilyFolder;
  private boolean _isInOperator;
  private String _law;
  /**
   * Operand flows of the current operator; null until the first OPERATOR element, so an OPERANDE
   * before one fails.
   */
  private List<AltaFlow> _listFlows;

  public OCas51OperatorHandler(OCas51Handler handler, CECFactory factory)
  {
    super(handler, factory);
  }

  @Override
  public void startAction(String name, Map<String, String> attrs, boolean isWithElement)
    throws SAXException
  {
    switch (name) {
    case "OPERATOR_SUB_FAMILY":
      this._isInSubFamilyFolder = true;
      break;
    case "OPERANDE":
      String nameOperande = getStrFromAttributes(attrs, "NAME", true);
      String typeOperande = getStrFromAttributes(attrs, "TYPE", true);
      AltaType type = getTypeFromStr(typeOperande, getCECFactory(), !this._isInSubFamilyFolder);
      AltaFlow flow = new AltaFlow(nameOperande, type);
      this._listFlows.add(flow);
      break;
    case "OPERATOR":
      this._isInOperator = true;
      this._law = getStrFromAttributes(attrs, "LAW", true);
      // A new list for each operator, because the previous list was handed to that operator
      // through setFlows.
      this._listFlows = new ArrayList<AltaFlow>();
      break;
    case "IDENTIFICATION":
      String nameObj = getStrFromAttributes(attrs, "NAME", true);
      nameObj = getValidName(nameObj, DBFolder.Family.OPERATOR, name, "NAME");
      if (this._isInOperator) {
        assert (this._operatorFamilyFolder != null);
        // Outside a sub-family, operators go into a sub-folder named after the family.
        if (!this._isInSubFamilyFolder) {
          assert ((this._operatorSubFamilyFolder == null) || 
            (this._operatorSubFamilyFolder.getName().equals(this._operatorFamilyFolder.getName())));
          // A family-named folder that already exists in the database is reused and created only
          // when missing; the cached value is kept across the operators of the same family.
          if (this._operatorSubFamilyFolder == null) {
            this._operatorSubFamilyFolder = this._operatorFamilyFolder.findChild(this._operatorFamilyFolder.getName());
          }
          if (this._operatorSubFamilyFolder == null) {
            this._operatorSubFamilyFolder = createNewFolder(this._operatorFamilyFolder
              .getName(), 
              DBFolder.createFlagsFolder(DBFolder.Family.OPERATOR, (short)0, (short)0), 
              true, this._operatorFamilyFolder);
          }
        }

        String version = getStrFromAttributes(attrs, "VERSION", false);
        version = checkValidVers(version, name, "VERSION");

        String ownerStr = getStrFromAttributes(attrs, "OWNER", true);
        String releaseStr = getStrFromAttributes(attrs, "RELEASE", false);

        DBFolder folderModelOperator = this._operatorSubFamilyFolder.findChild(nameObj);
        if (folderModelOperator == null) {
          folderModelOperator = createNewFolder(nameObj, 
            DBFolder.createFlagsModel(DBFolder.Family.OPERATOR, 
            (short)0, (short)0), true, this._operatorSubFamilyFolder);
        }

        // The model folder may already exist, but a version folder with the same name must not.
        assert ((folderModelOperator != null) && (folderModelOperator.findChild(version) == null));

        Date dateCreation = getDateFromAttributes(attrs, "CREATION_DATE", true);
        Date dateUpdate = getDateFromAttributes(attrs, "UPDATE_DATE", true);
        String comment = getStrFromAttributes(attrs, "COMMENT", false);
        comment = getValidDesc(comment, true);

        String idExternLaeticia = getStrFromAttributes(attrs, "IDEXTERN_LAETITIA", false);
        boolean isFrozen = getBooleanFromAttributes(attrs, "FREEZE", true);

        // Missing creation or update dates fall back to getLastUpdateDate().
        DBFolder folderVersionOperator = createNewFolder(version, 
          DBFolder.createFlagsVersion(DBFolder.Family.OPERATOR, 
          (short)0, (short)0), (dateCreation == null) ? getLastUpdateDate() : dateCreation, (dateUpdate == null) ? getLastUpdateDate() : dateUpdate, 
          comment, folderModelOperator);

        AltaOperator operator = new AltaOperator(folderVersionOperator);
        operator.setCode(this._law);
        // The operand named like the operator carries its result type and is not kept as a flow.
        AltaFlow flowToRemove = null;
        for (AltaFlow f : this._listFlows) {
          if (f.getName().equals(operator.getName())) {
            flowToRemove = f;
            operator.setType(f.getType());
            break;
          }
        }
        // Example: operator "max" with operands "a", "b" and "max" takes the type of "max" and
        // keeps flows "a" and "b". When no operand matches, flowToRemove stays null, nothing is
        // removed and the type is left unset.
        this._listFlows.remove(flowToRemove);
        operator.setFlows(this._listFlows);
        addObjectFromFolder(folderVersionOperator, operator, releaseStr, ownerStr, idExternLaeticia, isFrozen);

        // Only operators with non-empty code are queued; linkElements with OPERATOR later fills in
        // their used-operator references.
        if ((this._law != null) && (!this._law.isEmpty())) {
          getLinker().addNewLinkToDo(new OCas51Linker.IdentifiantType(nameObj, OCas51Linker.TypeObject.OPERATOR, operator));
        }

      }
      else if (this._isInSubFamilyFolder) {
        assert (this._operatorFamilyFolder != null);
        this._operatorSubFamilyFolder = createNewFolder(nameObj, 
          DBFolder.createFlagsFolder(DBFolder.Family.OPERATOR, 
          (short)0, (short)0), true, this._operatorFamilyFolder);
      }
      else {
        this._operatorFamilyFolder = createNewFolder(nameObj, 
          DBFolder.createFlagsFolder(DBFolder.Family.OPERATOR, 
          (short)0, (short)0), true, getCECFactory().createFolderDAO().getRootID("OPERATOR_FAMILIES"));
      }

    default:
      break;
    }
  }

  @Override
  public boolean endAction(String name, Map<String, String> attrs, String txt)
    throws SAXException
  {
    // Returns true only when an OPERATOR_FAMILY closes; leaving a sub-family also drops its
    // folder, so the next operator outside it finds or creates the family-named folder again.
    switch (name) {
    case "OPERATOR_FAMILY":
      return true;
    case "OPERATOR_SUB_FAMILY":
      this._isInSubFamilyFolder = false;
      this._operatorSubFamilyFolder = null;
      break;
    case "OPERATOR":
      this._isInOperator = false;
      break;
    }
    return false;
  }
}
