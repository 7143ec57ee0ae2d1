package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Lien entre deux flots de deux Components a l'interieur d'un AlgaComponent. On peut avoir :
 * <ul>
 * <li>Flow => Flow : Flux relie a un autre flux. </li>
 * <li>Flow.Field => Flow : Flux d'une structure vers un autre flux.</li>
 * <li>Flow.Field1 => Flow.Field2 : Flux de structure vers une autre structure.</li>
 * </ul>
 */
public class AltaLink
{
   private static Logger _LOG = Logger.getLogger(AltaLink.class.getPackage().getName());

   long _ID;
   AltaEquipment _equip;

   AltaSub _fromSub; // Si le lien est relie a un Composant
   AltaFlow _fromFlow;
   DBRecordField _fromField;

   AltaSub _toSub; // Si le lien est relie a un Composant
   AltaFlow _toFlow;

   DBRecordField _toField;

   boolean _toBeDeleted = false;

   //---------------------------------------------------------------------------------------------
   /**
    * Construit un link vide.
    */
   public AltaLink()
   {
      this(null, null, null, null);
      _ID = -1;
   }

   /**
    * Construit un link entre deux flots.
    * 
    * @param fromSub Composant, si les deux flots ne viennent pas d'un meme composant
    * @param fromFlow Flow d'origine
    * @param toSub Composant, si les deux flots ne viennent pas d'un meme composant
    * @param toFlow Flow de fin
    */
   public AltaLink(AltaSub fromSub, AltaFlow fromFlow, AltaSub toSub, AltaFlow toFlow)
   {
      _fromSub = fromSub;
      _fromFlow = fromFlow;
      _fromField = null;

      _toSub = toSub;
      _toFlow = toFlow;
      _toField = null;
   }

   /**
    * Builds the copy on the already copied subs, or on the copied flows when an end has no sub. If
    * no copy is found, the original object is kept and only a warning is logged, so the copy can
    * still point into the source. Fields and the ID are shared as they are, not mapped.
    */
   public AltaLink getCopy(CopyUtility util)
   {
      AltaSub fromSub = _fromSub;
      AltaFlow fromFlow = _fromFlow;
      if (fromSub != null)
      {
         AltaSub tmpSub = (AltaSub) util.getRef(_fromSub);
         if (tmpSub == null)
         {
            _LOG.warning("InternalCopyError : Don't find ref for sub " + _fromSub.getName());
         } else
         {
            fromSub = tmpSub;
         }
      } else
      {
         // An end without a sub is an equipment flow, so the flow itself is looked up among the
         // copies.
         AltaFlow tmpFlow = (AltaFlow) util.getRef(_fromFlow);
         if (tmpFlow == null)
         {
            _LOG.warning("InternalCopyError : Don't find ref for flow " + _fromFlow.getName());
         } else
         {
            fromFlow = tmpFlow;
         }

      }

      AltaSub toSub = _toSub;
      AltaFlow toFlow = _toFlow;
      if (toSub != null)
      {
         AltaSub tmpSub = (AltaSub) util.getRef(_toSub);
         if (tmpSub == null)
         {
            _LOG.warning("InternalCopyError : Don't find ref for sub " + _toSub.getName());
         } else
         {
            toSub = tmpSub;
         }
      } else
      {
         AltaFlow tmpFlow = (AltaFlow) util.getRef(_toFlow);
         if (tmpFlow == null)
         {
            _LOG.warning("InternalCopyError : Don't find ref for flow " + _toFlow.getName());
         } else
         {
            toFlow = tmpFlow;
         }
      }

      AltaLink copy = new AltaLink(fromSub, fromFlow, toSub, toFlow);
      copy._fromField = _fromField;
      copy._toField = _toField;
      copy._ID = _ID;

      return copy;
   }

   public long getID()
   {
      return _ID;
   }

   public AltaLink setID(long id)
   {
      _ID = id;
      return this;
   }

   public AltaSub getFromSub()
   {
      return _fromSub;
   }

   public AltaFlow getFromFlow()
   {
      return _fromFlow;
   }

   public DBRecordField getFromField()
   {
      return _fromField;
   }

   public AltaLink setFromField(DBRecordField field)
   {
      _fromField = field;
      return this;
   }

   public AltaLink setFrom(AltaSub sub, AltaFlow flow, DBRecordField field)
   {
      _fromSub = sub;
      _fromFlow = flow;
      _fromField = field;
      return this;
   }

   public AltaSub getToSub()
   {
      return _toSub;
   }

   public AltaFlow getToFlow()
   {
      return _toFlow;
   }

   public DBRecordField getToField()
   {
      return _toField;
   }

   public AltaLink setToField(DBRecordField field)
   {
      _toField = field;
      return this;
   }

   public AltaLink setTo(AltaSub sub, AltaFlow flow, DBRecordField field)
   {
      _toSub = sub;
      _toFlow = flow;
      _toField = field;
      return this;
   }

   /**
    * Permet de savoir si ce link est a supprimer.
    */
   public boolean toBeDeleted()
   {
      return _toBeDeleted;
   }

   //---------------------------------------------------------------------------------------------
   // Utilitaire
   //---------------------------------------------------------------------------------------------
   void setEquipement(AltaEquipment equip)
   {
      _equip = equip;
   }

   /**
    * An end without a sub belongs to the equipment, so its graphic comes from _equip, which must
    * have been set through setEquipement.
    */
   public AlgaWithPorts getFromGraphic()
   {
      if (_fromSub == null)
         return _equip.getGraphic(_fromFlow);
      return _fromSub.getGraphic();
   }

   public AlgaWithPorts getToGraphic()
   {
      if (_toSub == null)
         return _equip.getGraphic(_toFlow);
      return _toSub.getGraphic();
   }

   //---------------------------------------------------------------------------------------------
   // Manipulation des donnees
   //---------------------------------------------------------------------------------------------
   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();

      toStringPort(sb, _fromSub, _fromFlow, _fromField);
      sb.append("=>");
      toStringPort(sb, _toSub, _toFlow, _toField);

      return sb.toString();
   }

   private static void toStringPort(StringBuilder sb, AltaSub sub, AltaFlow flow, DBRecordField field)
   {
      if (sub != null)
         sb.append(sub.getName()).append(".");
      sb.append(flow.getName());
      if (field != null)
         sb.append("^").append(field.getName());
   }

   /**
    * True only for a whole record to record link with no field on either end. The type of the from
    * flow decides, and _fromFlow must not be null.
    */
   public boolean isRecord()
   {
      if (_fromField != null)
         return false;
      if (_toField != null)
         return false;
      if (_fromFlow.getType() instanceof DBRecord)
         return true;
      return false;
   }

   /**
    * Permet de savoir si ce lien est compatible.
    * 
    * @return true si la verification est OK, false sinon
    */
   public boolean verify()
   {
      return doVerify();
   }

   /**
    * Each end's direction is seen from inside the equipment: OUT of a sub is flipped, and an
    * INVERSE field flips it again. For example, an OUT flow of a sub with an INVERSE field counts
    * as OUT. Both ends with the same direction make the link invalid.
    */
   private boolean doVerify()
   {
      if (_fromFlow == null || _toFlow == null)
         return false;

      //Un flot Local => Incompatible
      if (_fromFlow.getOrientation() == AltaFlow.Orientation.LOCAL)
         return false;
      if (_toFlow.getOrientation() == AltaFlow.Orientation.LOCAL)
         return false;

      //Orientation vue de l'interieur : inversee pour un Composant et pour un field INVERSE
      boolean outFrom = _fromFlow.getOrientation() == AltaFlow.Orientation.OUT;
      if (_fromSub != null)
         outFrom = !outFrom;
      if (_fromField != null)
      {
         if (_fromField.getDirection() == DBRecordField.Direction.INVERSE)
            outFrom = !outFrom;
      }

      boolean outTo = _toFlow.getOrientation() == AltaFlow.Orientation.OUT;
      if (_toSub != null)
         outTo = !outTo;
      if (_toField != null)
      {
         if (_toField.getDirection() == DBRecordField.Direction.INVERSE)
            outTo = !outTo;
      }

      // Once the directions differ, exactly one end is an output, and the swap below makes sure
      // that end is _toFlow.
      if (outFrom == outTo)
         return false;

      //Si From est un IN (dans l'interieur), on swap afin de garder From=>To
      if (outFrom)
         swapFlows();

      //To n'a pas de field
      if (_toField == null)
      {
         // Flow to flow: the two types only have to be equivalent.
         if (_fromField == null)
            return _fromFlow.getType().equivalents(_toFlow.getType());

         if (!(_fromFlow.getType() instanceof DBRecord))
            return false;

         DBRecord fromRecord = (DBRecord) _fromFlow.getType();
         // The field must belong to the flow's own record; a stale field from another record is
         // refused.
         if (!fromRecord.getFields().contains(_fromField))
            return false;

         return _fromField.getType().equivalents(_toFlow.getType());
      }

      //To a un field et pas From
      if (_fromField == null)
      {
         if (_toFlow.getType() instanceof DBRecord)
         {
            DBRecord toRecord = (DBRecord) _toFlow.getType();
            if (!toRecord.getFields().contains(_toField))
               return false;

            return _toField.getType().equivalents(_fromFlow.getType());
         }
         return false;
      }

      //From et To ont des fields.
      if (_toFlow.getType() instanceof DBRecord == false)
         return false;

      if( _fromFlow.getType() instanceof DBRecord == false)
          return false;

      DBRecord toRecord = (DBRecord) _toFlow.getType();
      DBRecord fromRecord = (DBRecord) _fromFlow.getType();
      if (!toRecord.getFields().contains(_toField))
         return false;
      if (!fromRecord.getFields().contains(_fromField))
         return false;

      // Both ends are fields: each must belong to its record, and the two field types must be
      // equivalent.
      return _fromField.getType().equivalents(_toField.getType());
   }

   private void swapFlows()
   {
      AltaSub sub = _fromSub;
      AltaFlow flow = _fromFlow;
      DBRecordField field = _fromField;

      _fromSub = _toSub;
      _fromFlow = _toFlow;
      _fromField = _toField;

      _toSub = sub;
      _toFlow = flow;
      _toField = field;
   }

   //---------------------------------------------------------------------------------------------
   // Persistance
   //---------------------------------------------------------------------------------------------
   public void toXML(Appendable out, String indent) throws IOException
   {
      out.append(indent).append("<").append("alta.link");
      out.append(" ").append("id").append("='").append(Long.toString(_ID)).append("'");

      DBObjectXmlUtility.appendXML(out.append(" ").append("from").append("='"),
            codePort(_fromSub, _fromFlow, _fromField));
      out.append("'");

      DBObjectXmlUtility.appendXML(out.append(" ").append("to").append("='"),
            codePort(_toSub, _toFlow, _toField));
      out.append("'");

      out.append("/>\n");
   }

   /**
    * The ID in brackets is written only when it is 0 or more, so an ID of -1 (not saved) leaves
    * just the name. For example, "S.f[3]^x[5]" for sub S, flow f with ID 3 and field x with ID 5.
    */
   private static String codePort(AltaSub sub, AltaFlow flow, DBRecordField field)
   {
      StringBuilder sb = new StringBuilder();
      if (sub != null)
         sb.append(sub.getName()).append(".");
      sb.append(flow.getName());
      if (flow.getID() >= 0)
         sb.append("[").append(flow.getID()).append("]");
      if (field != null)
      {
         sb.append("^").append(field.getName());
         if (field.getID() >= 0)
            sb.append("[").append(field.getID()).append("]");
      }
      return sb.toString();
   }

   private static void appendPort(Appendable out, AltaSub sub, AltaFlow flow, DBRecordField field) throws IOException
   {
      if (sub != null)
         out.append(sub.getName()).append(".");
      out.append(flow.getName());
      if (field != null)
         out.append("^").append(field.getName());
   }

   public Appendable appendFrom(Appendable out) throws IOException
   {
      appendPort(out, _fromSub, _fromFlow, _fromField);
      return out;
   }

   public Appendable appendTo(Appendable out) throws IOException
   {
      appendPort(out, _toSub, _toFlow, _toField);
      return out;
   }

   //---------------------------------------------------------------------------------------------
   // Modification apres un changement d'archi
   // Permet de "comparer" les flux entre ce qui a ete charge et l'etat actuel du noeud.
   //---------------------------------------------------------------------------------------------
   /**
    * Permet de mettre a jour le Link apres un changement d'architecture. Si les Flows sont
    * totalement differents, on marque le link a etre supprime.
    * 
    * @param logMng Log Manager - ajoute des traces en cas de destruction du flux
    * @return true si la verification est OK, false sinon
    */
   public boolean update(DBLogs.DBLogsManager logMng)
   {
      // A link once marked stays marked; it is neither checked nor logged again.
      if (_toBeDeleted)
         return false;

      // Taken before any change, so the log shows the link as it was loaded.
      String oldLink = this.toString();
      boolean result = false;
      do
      {
         //Mise a jour du sub et du Flux From
         if (_fromSub != null)
         {
            if (_fromSub.getNode() == null)
               break;
            AltaFlow current = null;
            if (_fromFlow.getID() >= 0)
               current = _fromSub.getNode().getFlowWithID(_fromFlow.getID());
            if (current == null)
               current = _fromSub.getNode().getFlow(_fromFlow.getName());
            if (current == null)
               break;
            _fromFlow = current;
         } else
         {
            // Equipment flows are matched by name only, without the ID step.
            AltaFlow current = _equip.getFlow(_fromFlow.getName());
            if (current == null)
               break;
            _fromFlow = current;
         }

         //Mise a jour du Field From
         if (_fromField != null)
         {
            if (!(_fromFlow.getType() instanceof DBRecord))
               break;

            DBRecordField current = null;
            if (_fromField.getID() >= 0)
               current = ((DBRecord) _fromFlow.getType()).getFieldWithID(_fromField.getID());
            if (current == null)
               current = ((DBRecord) _fromFlow.getType()).fieldExist(_fromField.getName());
            if (current == null)
               break;
            _fromField = current;
         }

         //Mise a jour du sub et du Flux To
         if (_toSub != null)
         {
            if (_toSub.getNode() == null)
               break;
            AltaFlow current = null;
            if (_toFlow.getID() >= 0)
               current = _toSub.getNode().getFlowWithID(_toFlow.getID());
            if (current == null)
               current = _toSub.getNode().getFlow(_toFlow.getName());
            if (current == null)
               break;
            _toFlow = current;
         } else
         {
            AltaFlow current = _equip.getFlow(_toFlow.getName());
            if (current == null)
               break;
            _toFlow = current;
         }

         //Mise a jour du Field To
         if (_toField != null)
         {
            if (!(_toFlow.getType() instanceof DBRecord))
               break;

            DBRecordField current = null;
            if (_toField.getID() >= 0)
               current = ((DBRecord) _toFlow.getType()).getFieldWithID(_toField.getID());
            if (current == null)
               current = ((DBRecord) _toFlow.getType()).fieldExist(_toField.getName());

            if (current == null)
               break;
            _toField = current;
         }
         result = true;
      } while (false);

      //Destruction si on ne trouve rien
      if (!result)
      {
         logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_XML_COMPONENT_LINK_INVALID", oldLink));
         // The link is only marked here; deleting it is left to the caller through toBeDeleted.
         _toBeDeleted = true;
      }

      return result;
   }
}
