package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * Command to create a link.<BR>
 * Can Undo/Do the command.<BR>
 * ATTENTION : the selection can change<BR>
 * <BR>
 */
public class OCmdLinkCreate extends OCCmd
{
  /** Should the link be put behind the other graphs ? */
  boolean _linkAtBackward;


  /** Source graph */
  AlgaWithPorts _srcGrf;
  /** Destination graph */
  AlgaWithPorts _dstGrf;
  /** Source flow */
  AltaFlow _srcFlow;
  /** Destination flow */
  AltaFlow _dstFlow;

  /** Logical link */
  AltaLink _linkLog;
  /** Graphical link */
  AlgaLink _linkGrf;
  /** Sheet of graphical link */
  AlgaSheet _sheet;


  /**
   * Constructor.
   * 
   * @param c
   *          edit panel
   * @param linkAtBackward
   *          should set the link at backward ?
   */
  public OCmdLinkCreate(AltaContentEditPanel c, boolean linkAtBackward)
  {
    // c may be null, and the application is then taken as null too.
    super(c == null ? null : c.getAppl(), c);
    _linkAtBackward = linkAtBackward;
  }

  /**
   * Set the source.
   * 
   * @param grf
   *          source graph
   * @param flow
   *          source flow
   */
  public void setSource(AlgaWithPorts grf, AltaFlow flow)
  {
    _srcGrf = grf;
    _srcFlow = flow;
  }

  /**
   * Set the destination.
   * 
   * @param grf
   *          destination graph
   * @param flow
   *          destination flow
   */
  public void setDestination(AlgaWithPorts grf, AltaFlow flow)
  {
    _dstGrf = grf;
    _dstFlow = flow;
  }

  @Override
  protected boolean prepareDo()
  {
    AltaSub srcSub = null;
    if (_srcGrf instanceof AlgaNode)
    {
      srcSub = ((AlgaNode)_srcGrf).getLogical();
    }
    AltaSub dstSub = null;
    if (_dstGrf instanceof AlgaNode)
    {
      dstSub = ((AlgaNode)_dstGrf).getLogical();
    }

    // "Same sub" includes both subs being null, meaning two flows of the enclosing equipment.
    boolean sameSubOtherFlow = subEquals(srcSub, dstSub) && !_srcFlow.equals(_dstFlow);
    boolean differentSubs = !subEquals(srcSub, dstSub);
    
    // When both ends are inputs of the same type, and not two identical endpoints, the link
    // feeding one input is duplicated onto the other. Records that have inverse fields are
    // excluded, because their fields flow both ways.
    if (  (sameSubOtherFlow || differentSubs)
       && getOrientation(srcSub, _srcFlow) == AltaFlow.Orientation.IN
       && getOrientation(dstSub, _dstFlow) == AltaFlow.Orientation.IN
       && _srcFlow.getType().equals(_dstFlow.getType())
       && (!_srcFlow.isRecord() || !((DBRecord)_srcFlow.getType()).hasInverseField())
       && prepareCopyLink(srcSub, _srcFlow, dstSub, _dstFlow, false))
    {
      // Both ends are inputs: the link feeding one of them has been copied to the other
      return true;
    }

    // When copying is not possible, the normal validation runs. It may show an error or open a
    // choice dialog, and null from it cancels the command.
    AltaLink link = selectValidLink(getView(), getNode(), srcSub, _srcFlow, dstSub, _dstFlow);
    if (link == null)
    {
      return false;
    }

    _linkLog = link;
    // this link to create into graphical Part
    _linkGrf = new AlgaLink().setLogical(_linkLog);
    // Without a copy, a new graphical link always lands on the current sheet.
    _sheet = getNode().getContent().getCurrentSheet();

    return true;
  }

  /**
   * Crée un link en tenant compte des link déjà existant
   * 
   * @param srcSub - Composant de départ
   * @param srcFlow - Flux de départ
   * @param dstSub - Composant d'arrivée
   * @param dstFlow - Flux d'arrivée
   * @param reverse - Echange les deux premiers paramètres avec les deux suivants pour refaire un essai
   * @return true si un link a pu être préparé à partir des flux envoyés
   */
  private boolean prepareCopyLink(AltaSub srcSub, AltaFlow srcFlow, AltaSub dstSub, AltaFlow dstFlow, boolean reverse) 
  {
    //find the only link whose destination is src
    AltaLink srcLink = null;
    for (AltaLink link : getNode().getLinks())
    {
      // This finds the single existing link that ends on srcSub/srcFlow. If two or more links end
      // there, srcLink is reset to null, so no copy is attempted from an ambiguous source.
      if (!subEquals(srcSub, link.getToSub()) || !srcFlow.equals(link.getToFlow()))
      {
        continue;
      }
      if (srcLink != null)
      {
        // Finding a second match means the source is ambiguous. Clearing srcLink here lets the
        // caller fall back to the reverse attempt.
        srcLink = null;
        break;
      }
      srcLink = link;
    }
    if (srcLink != null)
    {
      //check that destination is not already used
      AltaLink dstLink = null;
      for (AltaLink link : getNode().getLinks())
      {
        if (subEquals(dstSub, link.getToSub()) && dstFlow.equals(link.getToFlow()))
        {
          dstLink = link;
          break;
        }
      }
      // The destination input already has a feeder, so a copy would give it two. The attempt fails
      // and the normal link selection is used instead.
      if (dstLink != null)
      {
        return false;
      }
      // The new link reuses the upstream end and fields of the existing link, so both inputs end
      // up fed from the same source.
      _linkLog = new AltaLink(srcLink.getFromSub(), srcLink.getFromFlow(), dstSub, dstFlow);
      _linkLog.setFromField(srcLink.getFromField());
      _linkLog.setToField(srcLink.getToField());
      
      _linkGrf = null;
      List<AlgaSheet> sheets = getNode().getContent().getSheets();
      // Sheets are scanned from last to first, and the first graphical link found for srcLink is
      // cloned. The clone keeps its shape but points to the new logical link.
      for (int i=sheets.size()-1; i>=0 && _linkGrf==null; i--)
      {
        AlgaSheet sheet = sheets.get(i);
        for (AlgaGraph graph : sheet.getGraphs())
        {
          if (graph instanceof AlgaLink algaLink && algaLink.getLogical() == srcLink)
          {
            _linkGrf = algaLink.getCopy(true, new CopyUtility.ByPass());
            _linkGrf.setLogical(_linkLog);
            // The copy is placed on the same sheet as the original only if that sheet is visible.
            // Otherwise it goes on the current sheet, so the user sees the result.
            if (sheet.isVisible())
            {
              _sheet = sheet;
            }
            else
            {
              _sheet = getNode().getContent().getCurrentSheet();
            }
            break;
          }
        }
      }
      // If srcLink has no graphical representation on any sheet, a fresh graphical link is put on
      // the current sheet.
      if (_linkGrf==null)
      {
        _linkGrf = new AlgaLink().setLogical(_linkLog);
        _sheet = getNode().getContent().getCurrentSheet();
      }
      return true;
    }
    if (!reverse)
    {
      // The search is tried once more with the two ends swapped, because the existing feeder may
      // end on either input. The reverse flag stops any further recursion.
      return prepareCopyLink(dstSub, dstFlow, srcSub, srcFlow, true);
    }
    return false;
  }

  private static boolean subEquals(AltaSub from, AltaSub to)
  {
    if (from == null)
    {
      return to == null;
    }
    return from.equals(to);
  }

  private static AltaFlow.Orientation getOrientation(AltaSub sub, AltaFlow flow)
  {
    // A null sub means the flow belongs to the enclosing equipment itself, seen from inside. Its
    // orientation is therefore mirrored: an equipment OUT is fed from inside like an IN, and an
    // equipment IN acts as a source.
    if (sub == null)
    {
      switch (flow.getOrientation())
      {
        case OUT:
          return AltaFlow.Orientation.IN;
        case IN:
          return AltaFlow.Orientation.OUT;
        case LOCAL:
          return AltaFlow.Orientation.LOCAL;
      }
    }
    return flow.getOrientation();
  }

  /**
   * Essaye de créer un AltaLink en adéquation avec les flux connectés par l'AlgaLink. Si c'est impossible, retourne <I>null</I>.
   * 
   * @param view - AltaContentView
   * @param flowsOnUse - Flux utilisé
   * @param fromSub - Composant de départ
   * @param fromFlow - Flux de départ
   * @param toSub - Composant d'arrivée
   * @param toFlow - Flux d'arrivée
   * @return Le lien valide à créé
   */
  public static AltaLink selectInitialValidLink(AltaContentView view, Set<FieldIdentifier> flowsOnUse, AltaSub fromSub, AltaFlow fromFlow, AltaSub toSub, AltaFlow toFlow, boolean withMsg)
  {
    // Backup link
    AltaLink link = new AltaLink(fromSub, fromFlow, toSub, toFlow);

    // Validation
    if (subEquals(fromSub, toSub) && fromFlow.equals(toFlow))
    {
      return null;
    }

    if (!canCreateALink(flowsOnUse, fromSub, toSub, fromFlow, toFlow))
    {
      if (withMsg)
      {
        // Launch rejection message
        String flowName, subName = null;
        // The error message names whichever end is the input, since inputs are what become "full".
        // A null sub selects the equipment-level message key.
        if ((getOrientation(fromSub, fromFlow) == AltaFlow.Orientation.IN))
        {
          flowName = fromFlow.getName();
          if (fromSub != null)
            subName = fromSub.getName();
        }
        else
        {
          flowName = toFlow.getName();
          if (toSub != null)
            subName = toSub.getName();
        }

        String msg = "";
        if (subName == null)
        {
          msg = ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_FLOW_FULL_EQP", flowName, subName);
        }
        else
        {
          msg = ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_FLOW_FULL", flowName, subName);
        }

        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(view), msg, JOptionCecilia.getTopTitleOf(view), JOptionPane.ERROR_MESSAGE);
      }
      return null;
    }

    return link;
  }

  /**
   * Retourne une map de Couple (Record, List<Record>) avec les champs en entrées/sorties inversées correspondant.
   * <p>
   * La clé de la Map retourné correspond soit à un AltaFlow, soit à un DBRecordField.
   * </p>
   * 
   * @param flowsOnUse - Flux déjà utilisé
   * @param fromSub - Composant de départ
   * @param fromFlow - Flux de départ
   * @param toSub - Composant d'arrivée
   * @param toFlow - Flux d'arrivée
   * @return Map de Couple (Record, List<Record>) avec les champs en entrées/sorties inversées correspondant, <B>null</B> si plus possible
   */
  protected static Map<DBRecordField, List<DBRecordField>> findCoherentLinks(Set<FieldIdentifier> flowsOnUse, AltaSub fromSub, AltaFlow fromFlow, AltaSub toSub, AltaFlow toFlow)
  {
    Map<DBRecordField, List<DBRecordField>> mapRecToSetRec = new LinkedHashMap<>();
    // For record-to-record, each free input field on one side is paired with equivalent-type
    // output fields on the other, in both directions.
    if (fromFlow.isRecord() && toFlow.isRecord())
    {
      // The both flow are of records => get all the fields available for linking
      // Create an unique structure to both flows
      DBRecord record1 = (DBRecord)fromFlow.getType();
      DBRecord record2 = (DBRecord)toFlow.getType();

      AltaFlow.Orientation orienFlow1 = getOrientation(fromSub, fromFlow);
      AltaFlow.Orientation orienFlow2 = getOrientation(toSub, toFlow);
      Set<DBRecordField> setFieldIn1 = new LinkedHashSet<>();
      Set<DBRecordField> setFieldIn2 = new LinkedHashSet<>();
      Set<DBRecordField> setFieldOut1 = new LinkedHashSet<>();
      Set<DBRecordField> setFieldOut2 = new LinkedHashSet<>();

      // Fill the set of fields
      getFillSetInputsOutputs_utility(flowsOnUse, setFieldIn1, setFieldOut1, record1, orienFlow1, fromSub, fromFlow);
      getFillSetInputsOutputs_utility(flowsOnUse, setFieldIn2, setFieldOut2, record2, orienFlow2, toSub, toFlow);

      // Fill the map with a list of fields coherent
      fillMap_utility(mapRecToSetRec, setFieldIn1, setFieldOut2);
      fillMap_utility(mapRecToSetRec, setFieldOut1, setFieldIn2);
    }
    else
    {
      // For record-to-simple cases, the simple flow is wrapped as a pseudo DBRecordField named
      // after the flow. The map key is this pseudo-field when the record is on the "to" side, and
      // the record field otherwise.
      if (!fromFlow.isRecord())
      {
        // The flow toFlow is a record but not fromFlow => get all the fields of record
        if (!toFlow.isRecord())
        {
          // Two simple flows cannot get a field mapping, so null is returned.
          return null;
        }

        fillMap_utility(flowsOnUse, mapRecToSetRec, toFlow, fromFlow, toSub, fromSub, true);
        if (mapRecToSetRec.isEmpty())
        {
          return null;
        }
      }
      else if (!toFlow.isRecord())
      {
        // The flow fromFlow is a record but not toFlow => get all the fields of record
        if (!fromFlow.isRecord())
        {
          return null;
        }

        fillMap_utility(flowsOnUse, mapRecToSetRec, fromFlow, toFlow, fromSub, toSub, false);
        if (mapRecToSetRec.isEmpty())
        {
          return null;
        }
      }
    }

    return mapRecToSetRec;
  }

  private static LinksDialog __DLG = null;

  /**
   * A single dialog instance is shared and reused. It is packed and positioned only on first use,
   * and later calls just swap the table model.
   */
  private synchronized static LinksDialog createAndConfigDialog(Component component, LinksTableModel model)
  {
    if (__DLG == null)
    {
      __DLG = new LinksDialog(JOptionCecilia.getWindowOf(component));
      __DLG.setModelLink(model);
      __DLG.pack();
      __DLG.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(component));
      return __DLG;
    }

    __DLG.setModelLink(model);
    return __DLG;
  }

  /**
   * Essaye de créer un AltaLink en adéquation avec les flux connectés par l'AlgaLink. Sinon cherche la liste des possibilités à retourner à l'utilisateur sous formes d'une liste d'alternatives valides.
   * 
   * @param view - Area
   * @param eqp  - Contenant logique (Equipement ou Fonction)
   * @param fromSub - Composant de départ
   * @param fromFlow - Flux de départ
   * @param toSub - Composant d'arrivée
   * @param toFlow - Flux d'arrivée
   * @return Le lien valide à créé
   */
  public static AltaLink selectValidLink(AltaContentView view, AltaEquipment eqp, AltaSub fromSub, AltaFlow fromFlow, AltaSub toSub, AltaFlow toFlow)
  {
    // Get all the flows used by the links in the equipment
    Set<FieldIdentifier> flowsOnUse = getFlowsOnUse(eqp, fromSub, toSub, fromFlow, toFlow);
    AltaLink link = selectInitialValidLink(view, flowsOnUse, fromSub, fromFlow, toSub, toFlow, true);
    if (link == null)
    {
      return null;
    }

    // Check if the same type & other fields are used
    if (link.verify() && sameTypeButFieldsUsed(flowsOnUse, fromSub, fromFlow, toSub, toFlow))
    {
      // OK
      return link;
    }

    // try to find few fields which are valid
    Map<DBRecordField, List<DBRecordField>> coherentFields = findCoherentLinks(flowsOnUse, fromSub, fromFlow, toSub, toFlow);
    if ((coherentFields != null) && (!coherentFields.isEmpty()))
    {
      // Create table with links & DBRecordField
      LinksTableModel tm = new LinksTableModel((fromSub == null ? fromFlow.getName() : (fromSub.getName() + (fromFlow.isRecord() ? "." + fromFlow.getName() : ""))),
                                               (toSub == null ? toFlow.getName() : (toSub.getName() + (toFlow.isRecord() ? "." + toFlow.getName() : ""))));

      tm.addValues(coherentFields);

      // Launch dialog
      LinksDialog dlg = createAndConfigDialog(view, tm);
      dlg.openWindow(view);
      if (!dlg.getResult())
      {
        return null;
      }

      DBRecordField[] select = dlg.getSelect();
      // A null here means the dialog closed with no row selected.
      if (select == null)
        return null;

      // Create good link
      link = new AltaLink(fromSub, fromFlow, toSub, toFlow);
      // For a non-record end, the pseudo-field from the table is ignored and that end's field
      // stays unset.
      if (fromFlow.isRecord())
      {
        if (toFlow.isRecord())
        {
          link.setFromField(select[0]);
          link.setToField(select[1]);
        }
        else
        {
          link.setFromField(select[0]);
        }
      }
      else
      {
        if (toFlow.isRecord())
        {
          link.setToField(select[1]);
        }
      }

      if (link.verify())
        return link;
    }

    // At this point, no link found with good type
    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(view), ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_INVALID", link), UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.ERROR_MESSAGE);
    return null;
  }

  /**
   * Initialise la commande : appelle do() et ajoute la commande dans l'historique.
   */
  @Override
  protected void firstDo()
  {
    // redo doubles as the first execution, so both paths share the same effects before the command
    // is recorded in the history.
    redo();
    getPanel().addHisto(this);
  }

  @Override
  public void redo()
  {
    // The order matters: the logical link is added to the node before the graphical link is placed
    // on the sheet. undo reverses these steps in the opposite order.
    getNode().addLink(_linkLog);
    _linkGrf.computeControlPoints();
    if (_linkAtBackward)
    {
      // An index of -1 puts the link behind the other graphs, and Integer.MAX_VALUE puts it in
      // front.
      _sheet.add(_linkGrf, -1);
    }
    else
    {
      _sheet.add(_linkGrf, Integer.MAX_VALUE);
    }

    // Any previous selection is cleared so that only the new link is selected. This is the
    // selection change the class comment warns about.
    getContent().changeSelectGraphs(null, false);
    _linkGrf.setSelected(true);

    refreshAll();
  }

  @Override
  public void undo()
  {
    _sheet.remove(_linkGrf);
    getNode().delLink(_linkLog);
    refreshAll();
  }

  /**
   * Return if the link can be created regarding the flows used and links
   * Necessary because there are no links for first creation of link
   * 
   * @param flowsOnUse : Set of flows used by the links
   * @param flow1 : first flow (from)
   * @param flow2 : second flow (to)
   * @return true if the link can be forged
   */
  private static boolean canCreateALink(Set<FieldIdentifier> flowsOnUse, AltaSub sub1, AltaSub sub2, AltaFlow flow1, AltaFlow flow2)
  {
    // Returns true when at least one input/output pairing between the two ends is still free. Used
    // inputs come from flowsOnUse.
    AltaFlow.Orientation orienFlow1 = getOrientation(sub1, flow1);
    AltaFlow.Orientation orienFlow2 = getOrientation(sub2, flow2);

    // Simple management => no record
    if (!flow1.isRecord() && !flow2.isRecord())
    {
      // No record named AltaFlow

      // Inputs => must be true (not used)
      // Outputs => false >> no reuse

      if (orienFlow1 == orienFlow2)
        return true;

      if (!flow1.getType().equivalents(flow2.getType()))
        return true;

      if (orienFlow1 == AltaFlow.Orientation.IN)
        return !flowsOnUse.contains(new FieldIdentifier(sub1, flow1));
      else
        return !flowsOnUse.contains(new FieldIdentifier(sub2, flow2));
    }
    else if (flow1.isRecord() && flow2.isRecord())
    {
      // Record named DBRecord & AltaFlow both

      DBRecord record1 = (DBRecord)flow1.getType();
      DBRecord record2 = (DBRecord)flow2.getType();

      // The IN end is taken as the one that may be full; when orienFlow1 is not IN, the second end
      // is used.
      AltaSub sub = (orienFlow1 == AltaFlow.Orientation.IN ? sub1 : sub2);
      AltaFlow flow = (orienFlow1 == AltaFlow.Orientation.IN ? flow1 : flow2);
      DBRecord record = (orienFlow1 == AltaFlow.Orientation.IN ? record1 : record2);


      // Special case of normal input used but having inversed fields
      boolean isAnInputWithInversedFields = false;
      for (int i = 0; i < record.getValueCount(); i++)
      {
        DBRecordField field = record.getFieldAt(i);
        if (field.getDirection() == DBRecordField.Direction.INVERSE)
        {
          isAnInputWithInversedFields = true;
          break;
        }
      }

      // A whole-record input already in use blocks the link, unless the record has INVERSE fields
      // that can still carry traffic the other way.
      if (flowsOnUse.contains(new FieldIdentifier(sub, flow)) && !isAnInputWithInversedFields)
        return false;

      // Create the Map for the two flows
      // SetOutputToInput holds sets of input(DBRecordField)/output(DBRecordField)
      // on the same type

      // Create the map
      Map<AltaType, SetOutputToInput> mapFields1 = createMapTypeToOutputsInputs_utility(flowsOnUse, sub1, flow1, record1, orienFlow1);
      Map<AltaType, SetOutputToInput> mapFields2 = createMapTypeToOutputsInputs_utility(flowsOnUse, sub2, flow2, record2, orienFlow2);

      // Stock the types already encountered, in order to avoid taking two time the types
      Set<AltaType> typeAlreadyEncountered = new LinkedHashSet<>();
      // Create a set with all the field types of both flows
      Set<AltaType> allTypes = new LinkedHashSet<>();
      allTypes.addAll(mapFields1.keySet());
      allTypes.addAll(mapFields2.keySet());

      // Iterate on this set looking for fields compatible
      for (AltaType type : allTypes)
      {
        if (typeAlreadyEncountered.contains(type))
          continue;

        SetOutputToInput list1 = mapFields1.get(type);
        SetOutputToInput list2 = mapFields2.get(type);

        // If there is equivalent types (enum), take it too
        if ((type instanceof DBEnum) || (type instanceof AltaTypeEnum))
        {
          SetOutputToInput listToAdd1;
          SetOutputToInput listToAdd2;
          for (AltaType typeToAdd : allTypes)
          {
            if (typeToAdd.equivalents(type) && typeToAdd != type)
            {
              listToAdd1 = mapFields1.get(typeToAdd);
              listToAdd2 = mapFields2.get(typeToAdd);

              // The merge adds into the sets stored for `type`, so the map entries are modified in
              // place. This is acceptable only because the maps are local to this call.
              if (list1 != null)
                list1.addAll(listToAdd1);
              else
                list1 = listToAdd1;

              if (list2 != null)
                list2.addAll(listToAdd2);
              else
                list2 = listToAdd2;

              typeAlreadyEncountered.add(typeToAdd);
            }
          }
        }

        // Analysis if coherent
        if (list1 == null || list2 == null)
        {
          continue;
        }

        // A type is skipped when neither direction pairs a free input with an output, that is when
        // in1 and out2 are not both non-empty and out1 and in2 are not both non-empty.
        if (  (list1.getInputs().isEmpty() || list2.getOutputs().isEmpty())
           && (list1.getOutputs().isEmpty() || list2.getInputs().isEmpty()))
        {
          continue;
        }

        // An input of one side matches an output of the other side
        return true;
      }

      // Not found a field compatible
      return false;
    }
    else
    {
      AltaSub sub;
      AltaFlow flowRecord;
      AltaFlow flowSimple;
      AltaFlow.Orientation orientSimple;

      // One simple AltaFlow (Ex : fuse)
      // And a record named DBRecord (Ex : fluide_eau)

      if (flow1.isRecord())
      {
        sub = sub1;
        flowRecord = flow1;
        flowSimple = flow2;
        orientSimple = getOrientation(sub2, flow2);
      }
      else
      {
        sub = sub2;
        flowRecord = flow2;
        flowSimple = flow1;
        orientSimple = getOrientation(sub1, flow1);
      }

      AltaType typeSimple = flowSimple.getType();
      AltaFlow.Orientation orientRecord = getOrientation(sub, flowRecord);
      DBRecord typeRecord = (DBRecord)flowRecord.getType();

      // When the simple flow is the input, it must be unused and the record must offer a non-input
      // field of equivalent type. Otherwise a free record input of equivalent type is required.
      if (orientSimple == AltaFlow.Orientation.IN)
      {
        // Check if flow of DBEquipment is already used
        if (flowsOnUse.contains(new FieldIdentifier(flow1.isRecord() ? sub2 : sub1, flowSimple)))
        {
          // Flow already used
          return false;
        }
        else
        {
          // Search a field of the record which is not an input
          // and whose type is equivalent to flowSimple
          for (int i = 0; i < typeRecord.getValueCount(); i++)
          {
            DBRecordField field = typeRecord.getFieldAt(i);
            if (isAnInput(field, orientRecord))
              continue;
            if (!field.getType().equivalents(typeSimple))
              continue;

            // Simple AltaFlow (IN) & field type are equivalent
            // => a link can be created
            return true;
          }

          return false;
        }
      }
      else
      {
        // Verify if there is an input on the record not used
        // whose type is equivalent to the simple AltaFlow

        for (int i = 0; i < typeRecord.getValueCount(); i++)
        {
          DBRecordField field = typeRecord.getFieldAt(i);
          if (!isAnInput(field, orientRecord))
            continue;
          // Field not used
          if (flowsOnUse.contains(new FieldIdentifier(sub, flowRecord, field)))
            continue;

          if (!field.getType().equivalents(typeSimple))
            continue;

          // There is free inputs on the DBRecord and are compatible with the
          // Simple AltaFlow given
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Analyse if there is an input already used on the flows. Assumes that only one peer possible.
   * 
   * @param flowsOnUse - Set of flows used
   * @param fromSub - Composant de départ
   * @param fromFlow - Flux de départ
   * @param toSub - Composant d'arrivée
   * @param toFlow - Flux d'arrivée
   * @return true if the link can be created directly, false in other case
   */
  final protected static boolean sameTypeButFieldsUsed(Set<FieldIdentifier> flowsOnUse, AltaSub fromSub, AltaFlow fromFlow, AltaSub toSub, AltaFlow toFlow)
  {
    // If not same type => assume is a bad flow surely
    // Case of simple flow is managed by verify method of a link
    // But case of record is a little more complicated
    // We have some rules to check too
    if (!fromFlow.getType().equals(toFlow.getType()))
    {
      return true;
    }

    if (!(fromFlow.getType() instanceof DBType))
      return true;

    // Case of record : if an input used, return false
    // Else return true

    AltaFlow.Orientation ori1 = getOrientation(fromSub, fromFlow);
    AltaFlow.Orientation ori2 = getOrientation(toSub, toFlow);

    // Case of DBRecord
    if (fromFlow.getType() instanceof DBRecord)
    {
      DBRecord record1 = (DBRecord)fromFlow.getType();
      DBRecord record2 = (DBRecord)toFlow.getType();

      // View on each field of the two DBRecords
      for (int i = 0; i < record1.getValueCount(); i++)
      {
        DBRecordField field1 = record1.getFieldAt(i);
        DBRecordField field2 = record2.getFieldAt(i);

        // An input already used => cannot create the link directly
        if (isAnInputNotUsed(flowsOnUse, fromSub, fromFlow, field1, ori1) || isAnInputNotUsed(flowsOnUse, toSub, toFlow, field2, ori2))
        {
          return false;
        }
      }
    }
    else
    {
      // Simple flow
      // Iterate on flows used, looking if fromFlow or toFlow are in
      for (Object obj : flowsOnUse)
      {
        if (!(obj instanceof AltaFlow))
          continue;
        AltaFlow flow = (AltaFlow)obj;
        if (flow == fromFlow || flow == toFlow)
          return false; // already used => false
      }
    }

    // OK
    return true;
  }

  /**
   * Return a set of used IN flows (equipment or fields of records).
   * 
   * @param eqp - Parent object of a link
   * @param sub1 - first component
   * @param sub2 - second component
   * @param flow1 - first flow
   * @param flow2 - second flow
   * @return a set of used IN flows (equipment or fields of records).
   */
  public final static Set<FieldIdentifier> getFlowsOnUse(AltaEquipment eqp, AltaSub sub1, AltaSub sub2, AltaFlow flow1, AltaFlow flow2)
  {
    List<AltaLink> links = new ArrayList<>();

    for (AltaLink link : eqp.getLinks())
    {
      // only get the link with same flow leaving or comming

      AltaSub toSub = link.getToSub();
      AltaSub fromSub = link.getFromSub();
      AltaFlow toFlow = link.getToFlow();
      AltaFlow fromFlow = link.getFromFlow();

      // Subs are compared by identity here but flows with equals. The filtered list is then passed
      // on, although the overload it calls scans every link of eqp.
      if (sub1 == toSub && flow1.equals(toFlow) ||
          sub1 == fromSub && flow1.equals(fromFlow) ||
          sub2 == toSub && flow2.equals(toFlow) ||
          sub2 == fromSub && flow2.equals(fromFlow))
      {
        links.add(link);
      }
    }

    return getFlowsOnUse(eqp, links);
  }

  /**
   * Returns a set of IN flows that are connected (equipment or fields of records).
   * 
   * @param eqp - Parent object of these links
   * @param links - List of links
   * @return a set of used IN flows (equipment or fields of records).
   */
  private final static Set<FieldIdentifier> getFlowsOnUse(AltaEquipment eqp, List<AltaLink> links)
  {
    Set<FieldIdentifier> flowOnUse = new LinkedHashSet<>();

    for (AltaLink link : eqp.getLinks())
    {
      AltaSub toSub = link.getToSub();
      AltaSub fromSub = link.getFromSub();
      AltaFlow toFlow = link.getToFlow();
      AltaFlow fromFlow = link.getFromFlow();
      DBRecordField toField = link.getToField();
      DBRecordField fromField = link.getFromField();

      // If a toField is set and is an input
      // => simply insert it

      if (toField != null && isAnInput(toField, getOrientation(toSub, toFlow)))
      {
        flowOnUse.add(new FieldIdentifier(toSub, toFlow, toField));
        continue;
      }

      // Idem for fromField

      if (fromField != null && isAnInput(fromField, getOrientation(fromSub, fromFlow)))
      {
        flowOnUse.add(new FieldIdentifier(fromSub, fromFlow, fromField));
        continue;
      }

      if (getOrientation(toSub, toFlow) == AltaFlow.Orientation.IN)
      {
        // If toSub is IN => add toSub
        getFlowsOnUse_utility(flowOnUse, fromSub, fromFlow, fromField, toSub, toFlow, toField);
      }
      else
      {
        // Else add fromSub
        getFlowsOnUse_utility(flowOnUse, toSub, toFlow, toField, fromSub, fromFlow, fromField);
      }
    }

    return flowOnUse;
  }


  /**
   * Utility method for method above.
   * 
   * @param flowOnUse
   * @param fromSub
   * @param fromFlow
   * @param fromField
   * @param toSub
   * @param toFlow
   * @param toField
   */
  private static void getFlowsOnUse_utility(Set<FieldIdentifier> flowOnUse, AltaSub fromSub, AltaFlow fromFlow, DBRecordField fromField, AltaSub toSub, AltaFlow toFlow, DBRecordField toField)
  {
    if (toFlow.isRecord() && toField == null)
    {
      // To flow is a record with no field set
      // => mark the record and all its NORMAL fields as used
      flowOnUse.add(new FieldIdentifier(toSub, toFlow, toField));

      DBRecord type = (DBRecord)toFlow.getType();
      DBRecordField current;

      for (int i = 0; i < type.getValueCount(); i++)
      {
        current = type.getFieldAt(i);
        if (current.getDirection() == DBRecordField.Direction.NORMAL)
        {
          flowOnUse.add(new FieldIdentifier(toSub, toFlow, current));
        }
      }

      if (fromFlow.isRecord())
      {
        // Idem as above but for INVERSE fields of the from flow
        type = (DBRecord)fromFlow.getType();

        for (int i = 0; i < type.getValueCount(); i++)
        {
          current = type.getFieldAt(i);
          if (current.getDirection() == DBRecordField.Direction.INVERSE)
          {
            flowOnUse.add(new FieldIdentifier(fromSub, fromFlow, current));
          }
        }
      }
    }
    else
    {
      // Insert a simple AltaFlow or a field
      flowOnUse.add(new FieldIdentifier(toSub, toFlow, toField));
    }
  }

  /**
   * Utility method that will fill the set specified with input and output of a specified record
   * 
   * @param flowsOnUse
   * @param setIn
   * @param setOut
   * @param record
   * @param orientation
   * @param sub
   * @param flow
   */
  private final static void getFillSetInputsOutputs_utility(Set<FieldIdentifier> flowsOnUse, Set<DBRecordField> setIn, Set<DBRecordField> setOut, DBRecord record, AltaFlow.Orientation orientation, AltaSub sub, AltaFlow flow)
  {
    for (int i = 0; i < record.getValueCount(); i++)
    {
      DBRecordField field = record.getFieldAt(i);
      if (isAnInput(field, orientation))
      {
        // Test if this input is used
        if (!flowsOnUse.contains(new FieldIdentifier(sub, flow, field)) && !flowsOnUse.contains(new FieldIdentifier(sub, flow)))
        {
          // Not used
          setIn.add(field);
        }
      }
      else
      {
        // Add the output
        setOut.add(field);
      }
    }
  }

  /**
   * Will fill a map with the field but regarding the known flowsOnUse set.
   * 
   * @param flowsOnUse - Flow use
   * @param mapToFill - Map to fill
   * @param flow1 - Flux 1
   * @param flow2 - Flux 2
   * @param sub1 - Composant 1
   * @param sub2 - Composant 2
   * @param isSub1 - Si c'est le premier composant
   */
  private final static void fillMap_utility(Set<FieldIdentifier> flowsOnUse, Map<DBRecordField, List<DBRecordField>> mapToFill, AltaFlow flow1, AltaFlow flow2, AltaSub sub1, AltaSub sub2, boolean isSub1)
  {
    Set<FieldIdentifier> goodFields = new LinkedHashSet<>();
    DBRecord toRecord = (DBRecord)flow1.getType();

    for (int i = 0; i < toRecord.getValueCount(); i++)
    {
      DBRecordField toField = toRecord.getFieldAt(i);
      if (flow2.getType().equivalents(toField.getType()))
      {
        // Same type => test the orientation
        // (only one is possible for equality...)
        boolean goodOrientation = !getOrientation(sub2, flow2).equals(getOrientation(sub1, flow1));

        // Test inverse direction -> inverse orientation
        if (toField.getDirection() == DBRecordField.Direction.INVERSE)
        {
          goodOrientation = !goodOrientation;
        }

        if (goodOrientation)
        {
          goodFields.add(new FieldIdentifier(sub1, flow1, toField));
        }
      }
    }

    // Remove the fields already used
    goodFields.removeAll(flowsOnUse);

    if (goodFields.isEmpty())
    {
      // None fields found
      return;
    }


    // Lists to transform to DBRecordField
    if (isSub1)
    {
      List<DBRecordField> fields = new ArrayList<>();
      for (FieldIdentifier subField : goodFields)
      {
        fields.add(subField.getField());
      }

      mapToFill.put(new DBRecordField(flow2.getName(), flow2.getType()), fields);
    }
    else
    {
      List<DBRecordField> toFields = Collections.singletonList(new DBRecordField(flow2.getName(), flow2.getType()));
      for (FieldIdentifier fromField : goodFields)
      {
        mapToFill.put(fromField.getField(), toFields);
      }
    }
  }

  /**
   * Fill the map with set of fields where there is a good type matching.
   * 
   * @param mapToFill - Map to fill
   * @param set1 - Set of fields
   * @param set2 - Set of fields
   */
  private final static void fillMap_utility(Map<DBRecordField, List<DBRecordField>> mapToFill, Set<DBRecordField> set1, Set<DBRecordField> set2)
  {
    List<DBRecordField> fields;
    for (DBRecordField field : set1)
    {
      fields = new ArrayList<>();

      for (DBRecordField tmpField : set2)
      {
        if (tmpField.getType().equivalents(field.getType()))
        {
          fields.add(tmpField);
        }
      }

      // Fields with no type-compatible partner are left out of the map entirely, so a non-empty
      // result always offers at least one row.
      if (!fields.isEmpty())
      {
        mapToFill.put(field, fields);
      }
    }
  }

  /**
   * Utility function. Return a map with key : DBType, value : SetOutputToInput (set of inputs/outputs). Need sub/flow there for flows flowsOnUse
   * 
   * @param flowsOnUse - Flux utilisé
   * @param sub - Composant
   * @param flow - Flux
   * @param record - Record
   * @param orient - Orientation
   * @return Map with key : DBType, value : SetOutputInput(set of inputs/outputs) corresponding to the type
   */
  private final static Map<AltaType, SetOutputToInput> createMapTypeToOutputsInputs_utility(Set<FieldIdentifier> flowsOnUse, AltaSub sub, AltaFlow flow, DBRecord record, AltaFlow.Orientation orient)
  {
    Map<AltaType, SetOutputToInput> mapToFill = new LinkedHashMap<>();
    DBRecordField field;
    AltaType type;
    SetOutputToInput lists;

    for (int i = 0; i < record.getValueCount(); i++)
    {
      field = record.getFieldAt(i);
      type = field.getType();
      // Fields are grouped by their exact type. Merging equivalent enum types is left to the
      // caller.
      if (mapToFill.get(type) == null)
      {
        // Create the map
        mapToFill.put(type, new SetOutputToInput());
      }

      lists = mapToFill.get(type);

      if (isAnInput(field, orient))
      {
        // Test if this input is used
        if (!flowsOnUse.contains(new FieldIdentifier(sub, flow, field)) && !flowsOnUse.contains(new FieldIdentifier(sub, flow)))
        {
          // Not used
          lists.addInput(field);
        }
      }
      else
      {
        // Add the output
        lists.addOutput(field);
      }
    }

    return mapToFill;
  }

  private final static boolean isAnInput(DBRecordField field, AltaFlow.Orientation orient)
  {
    // A field is an input when a NORMAL field sits on an IN flow, or an INVERSE field sits on an
    // OUT flow. LOCAL orientation never makes a field an input.
    return (orient == AltaFlow.Orientation.IN && field.getDirection() == DBRecordField.Direction.NORMAL) || orient == AltaFlow.Orientation.OUT && field.getDirection() == DBRecordField.Direction.INVERSE;
  }


  /**
   * Idem as above, but, in addition, test if this field is used in Set parameter
   * 
   * @param flowsOnUse : Set of flows on use
   * @param sub - Composant
   * @param flow - Flux
   * @param field - Field
   * @param orient - Orientation
   * @return true if the field is an input already used
   */
  private final static boolean isAnInputNotUsed(Set<FieldIdentifier> flowsOnUse, AltaSub sub, AltaFlow flow, DBRecordField field, AltaFlow.Orientation orient)
  {
    // True when the field is an input of this end and is already taken, either on its own or
    // because the whole flow (no field) is marked used. The method name says "NotUsed" but the
    // result means "used"; callers rely on this meaning.
    return isAnInput(field, orient) && ((flowsOnUse.contains(new FieldIdentifier(sub, flow, field))) || flowsOnUse.contains(new FieldIdentifier(sub, flow)));
  }

  // Intern Class
  private static class SetOutputToInput
  {
    // Lists of inputs and outputs of the record managed
    private final Set<DBRecordField> _setInputs;
    private final Set<DBRecordField> _setOutputs;

    public SetOutputToInput()
    {
      _setInputs = new LinkedHashSet<>();
      _setOutputs = new LinkedHashSet<>();
    }

    public final void addInput(DBRecordField input)
    {
      _setInputs.add(input);
    }

    public final void addOutput(DBRecordField output)
    {
      _setOutputs.add(output);
    }

    public final Set<DBRecordField> getInputs()
    {
      return _setInputs;
    }

    public final Set<DBRecordField> getOutputs()
    {
      return _setOutputs;
    }

    public final void addAll(SetOutputToInput list)
    {
      if (list == null)
      {
        return;
      }
      _setInputs.addAll(list.getInputs());
      _setOutputs.addAll(list.getOutputs());
    }

    @Override
    public String toString()
    {
      return new StringBuilder().append("SetInputs : ").append(_setInputs.toString()).append("  SetOutputs : ").append(_setOutputs.toString()).toString();
    }
  }

  /**
   * Identifies a used input as a sub and flow, plus optionally a record field. A null sub means
   * the enclosing equipment.
   */
  public static class FieldIdentifier
  {
    private final AltaSub _sub;
    // Useful to test non used flow (in the case of a record, it's possible)
    private final AltaFlow _flow;

    // Field at the input, only precisely in the case of records
    private DBRecordField _field;


    public FieldIdentifier(AltaSub sub, AltaFlow flow, DBRecordField field)
    {
      this(sub, flow);
      _field = field;
    }

    // Create FieldIdentifier with no field
    public FieldIdentifier(AltaSub sub, AltaFlow flow)
    {
      _sub = sub;
      _flow = flow;
    }


    public final AltaSub getSub()
    {
      return _sub;
    }

    public final AltaFlow getFlow()
    {
      return _flow;
    }

    public final DBRecordField getField()
    {
      return _field;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (obj == this)
      {
        return true;
      }

      // FieldIdentifier instances with and without a field are never equal. Lookups such as "whole
      // flow used" must therefore build the two-argument form explicitly.
      if (!(obj instanceof FieldIdentifier other))
      {
        return false;
      }
      if (!subEquals(getSub(), other.getSub()))
      {
        return false;
      }
      if (!getFlow().equals(other.getFlow()))
      {
        return false;
      }

      if (getField() == null)
        return other.getField() == null;

      return getField().equals(other.getField());
    }

    @Override
    public int hashCode()
    {
      // _flow must be non-null, because hashCode, equals and toString dereference it. For example,
      // flow hash 7, sub hash 2 and field hash 4 give (7*3+2)*5+4 = 119.
      int hash = _flow.hashCode();
      if (_sub != null)
      {
        hash = hash * 3 + _sub.hashCode();
      }
      if (_field != null)
      {
        hash = hash * 5 + _field.hashCode();
      }
      return hash;
    }


    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("Sub : ").append((_sub == null ? "<null>" : _sub.getName()));
      sb.append("  Flow : ").append(_flow.getName());

      if (_field != null)
      {
        sb.append("  Field : ").append(_field.getName());
      }

      return sb.toString();
    }
  }

  // _____________________
  // InternClass LinksDialog
  private static class LinksDialog extends JDialogCecilia
  {
    // Elements
    private final JTable _table;


    /**
     * Constructeur.
     * 
     * @param window
     *          Fenêtre propriétaire
     */
    public LinksDialog(Window window)
    {
      super(window, true);

      // Composant
      _table = new JTable();
      _table.setRowSelectionAllowed(true);
      _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      _table.setPreferredScrollableViewportSize(new Dimension(300, 100));

      _table.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          // A left double-click acts like OK, and still goes through verifyParameters.
          if (e.getClickCount() != 2)
          {
            return;
          }

          if (!SwingUtilities.isLeftMouseButton(e))
          {
            return;
          }

          validDialog();
        }
      });

      JPanel panel = new JPanel(new GridBagLayout());

      // Creation
      JLabel label = new JLabel(ResMsgOcas.getString("MSG_XML_COMPONENT_LINK_SELECT_LINK"));
      panel.add(label, new GridBagConstraints(0, 0, 1, 1, 100., 0., GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

      JScrollPane pane = new JScrollPane(_table);
      panel.add(pane, new GridBagConstraints(0, 1, 1, 1, 100., 100., GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.CENTER);
      getContentPane().add(createButPanel(false), BorderLayout.SOUTH);

      init();
    }

    /**
     * Configure the model of the table.
     * 
     * @param model
     */
    public void setModelLink(LinksTableModel model)
    {
      _table.setModel(model);
    }

    /**
     * Valide la création après contrôle.
     * 
     * @return true si une ligne est sélectionnée
     */
    @Override
    protected boolean verifyParameters()
    {
      int rowSelected = _table.getSelectedRow();
      // OK is refused until a row is selected.
      if (rowSelected == -1)
      {
        return false;
      }
      return true;
    }


    @Override
    public String getTitle()
    {
      return ResMsgOcas.getString("TITLE_ALTA_CREATE_TYPE");
    }

    /**
     * Open the modal window.
     * 
     * @param component
     */
    public void openWindow(Component component)
    {
      // If it's possible, select the first (only) row
      if (_table.getRowCount() == 1)
      {
        _table.selectAll();
        _ctrlOK.requestFocus();
      }
      setVisible(true);
    }

    /**
     * Get the selected rows.
     * 
     * @return list of rows or null
     */
    public DBRecordField[] getSelect()
    {
      DBRecordField[] fields = new DBRecordField[2];
      int rowSelected = _table.getSelectedRow();

      if (rowSelected == -1)
      {
        return null;
      }

      // Column 0 holds the from-side field and column 1 the to-side field, which may be a
      // pseudo-field standing for a simple flow.
      fields[0] = (DBRecordField)_table.getValueAt(rowSelected, 0);
      fields[1] = (DBRecordField)_table.getValueAt(rowSelected, 1);

      return fields;
    }
  }

  // _____________________
  // InternClass LinksTableModel
  private static class LinksTableModel extends DefaultTableModel
  {
    private final String _title1;
    private final String _title2;

    public LinksTableModel(String title1, String title2)
    {
      super();
      _title1 = title1;
      _title2 = title2;
    }

    @Override
    public String getColumnName(int column)
    {
      // Only two columns exist, so any other index is a programming error.
      switch (column)
      {
        case 0:
          return _title1;
        case 1:
          return _title2;
      }

      // Impossible to get another part
      assert (false);
      return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
      return Object.class;
    }

    @Override
    public int getColumnCount()
    {
      return 2;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
      return false;
    }

    /**
     * Add fields association to the model.
     * 
     * @param mapRecordsAssociated - Map of fields associated, with same type
     */
    public void addValues(Map<DBRecordField, List<DBRecordField>> mapRecordsAssociated)
    {
      for (Map.Entry<DBRecordField, List<DBRecordField>> entry : mapRecordsAssociated.entrySet())
      {
        DBRecordField record = entry.getKey();
        List<DBRecordField> listRecords = entry.getValue();

        for (DBRecordField recordAssociated : listRecords)
        {
          // One row is added per pairing, so a key with three partners yields three rows.
          addRow(new DBRecordField[] { record, recordAssociated });
        }
      }
    }
  }
}
