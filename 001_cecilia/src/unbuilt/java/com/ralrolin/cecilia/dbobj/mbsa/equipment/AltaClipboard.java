/*
 * Captures the selected part of an AltaEquipment for copy and paste. copyFrom copies the subs
 * first, then the links, then the graphical content, in that order. The inner SelectCopyUtility
 * decides which objects are copied, and each original-to-copy pair is recorded so later copies can
 * resolve references to earlier ones. Links look up their copied subs, and graphic links look up
 * their copied logical links. getTranslate hands out a growing offset per target folder, so
 * repeated pastes do not stack.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class AltaClipboard
{
   private static Logger _LOG = Logger.getLogger(AltaClipboard.class.getPackage().getName());
   
   /**
    * These lists stay null until copyFrom runs, so toString and isEmpty need copyFrom first.
    */
   ArrayList<AltaSub> _lstSub;
   /**
    * These are copies of links whose two ends are both selected subs.
    */
   List<AltaLink> _lstLinkPossible;   //Link entre Sub seulement
   /**
    * This list is filled only while the content is copied, when a selected graphic link finds a
    * copy of its logical link.
    */
   List<AltaLink> _lstLink;           //Link dont le graphique est selectionne

   AlgaContent _content;

   /**
    * Counts pastes per folder, which getTranslate uses to compute the offset.
    */
   Map<DBFolder, Integer> _mapTranslate = new HashMap<DBFolder, Integer>();

   public Collection<AltaSub> getSubs()
   {
      return _lstSub;
   }

   public Collection<AltaLink> getLinks()
   {
      return _lstLink;
   }

   public AlgaContent getContent()
   {
      return _content;
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder(1024);
      sb.append("AltaClipboard(");
      sb.append("Sub[").append(_lstSub.size()).append("]");
      if (!_lstSub.isEmpty())
      {
         sb.append("{");
         for (int i = 0; i < _lstSub.size(); i++)
         {
            if (i > 0)
               sb.append(", ");
            sb.append(_lstSub.get(i).getName());
         }
         sb.append("}");
      }
      sb.append(",Link[").append(_lstLink.size()).append("]");
      sb.append(")");
      return sb.toString();
   }

   public boolean copyFrom(AltaEquipment source)
   {
      SelectCopyUtility util = new SelectCopyUtility();

      _lstSub = new ArrayList<AltaSub>(source.getSubs().size());
      for (AltaSub sub : source.getSubs())
         if (util.selectForCopy(sub))
         {
            AltaSub cpy = sub.getCopy(util);
            // The pair must be recorded before links are copied, since AltaLink.getCopy resolves
            // its ends through getRef.
            util.setRef(sub, cpy);

            _lstSub.add(cpy);
         }

      _lstLinkPossible = new ArrayList<AltaLink>(source.getLinks().size());
      for (AltaLink link : source.getLinks())
         if (util.selectForCopy(link))
         {
            AltaLink cpy = link.getCopy(util);
            util.setRef(link, cpy);

            _lstLinkPossible.add(cpy);
         }

      // This list must exist before the content copy below, because selectForCopy adds to it
      // during that copy.
      _lstLink = new ArrayList<AltaLink>(_lstLinkPossible.size());

      _content = source.getContent().getCopy(util);
      // Seeding the source folder with 1 makes the first paste back into the same equipment offset
      // by 20 rather than 0.
      _mapTranslate.put(source.getDBFolder(), 1);

      return !isEmpty();
   }

   /**
    * _lstLinkPossible is not checked, so a clipboard holding only graphics still counts as
    * non-empty.
    */
   public boolean isEmpty()
   {
      if (!_lstSub.isEmpty())
         return false;
      if (!_lstLink.isEmpty())
         return false;
      for (AlgaSheet sheet : _content.getSheets())
         if (!sheet.getGraphs().isEmpty())
            return false;
      return true;
   }

   private class SelectCopyUtility extends CopyUtility.Default
   {
      @Override
      public boolean selectForCopy(Object src)
      {
         if (src instanceof AltaSub)
         {
            if (((AltaSub) src).getGraphic() == null)
            {
               _LOG.warning("Presence d'un sub sans lien graphique : " + ((AltaSub) src).getName());
               return false;
            }
            // A sub is copied only when its graphic is selected.
            return ((AltaSub) src).getGraphic().isSelected();
         } else if (src instanceof AltaLink)
         {
            AltaLink link = (AltaLink) src;
            // A link touching the equipment's own flows (null sub) is never copied, nor one with
            // either end unselected.
            if (link.getFromSub() == null)
               return false;
            if (!link.getFromSub().getGraphic().isSelected())
               return false;

            if (link.getToSub() == null)
               return false;
            if (!link.getToSub().getGraphic().isSelected())
               return false;

            return true;
         } else if (src instanceof AlgaSheet)
         {
            return ((AlgaSheet) src).isVisible();
         } else if (src instanceof AlgaPort)
         {
            // Ports are never copied.
            return false;
         } else if (src instanceof AlgaLink)
         {
            AlgaLink link = (AlgaLink) src;
            if (!link.isSelected())
               return false;

            //Check si on a fait une copie du lien logique
            Object cpy = getRef(link.getLogical());
            // This is null when the logical link was not selected above, so the graphic link is
            // dropped too.
            if (cpy == null)
               return false;

            if (cpy instanceof AltaLink)
            {
               // This adds to _lstLink as a side effect of selection.
               _lstLink.add((AltaLink) cpy);
               return true;
            } else
            {
               _LOG.warning("InternalCopyError : Ref of link isn't a link " + link.getLogical() + " <> " + cpy);
               return false;
            }
         } else if (src instanceof AlgaGraph)
         {
            AlgaGraph grf = (AlgaGraph) src;
            if (grf.isSelected())
               return true;
            // Any graph whose parent is a group is copied even when it is not selected itself.
            if (grf.getParent() instanceof AlgaGroup)
               return true;
            return false;
         }
         return false;
      }
   }

   private static int DELTA_TRANSLATE = 20;

   /**
    * Example: after copyFrom seeds folder F with 1, the first call for F returns 20 and stores 2,
    * and the next returns 40. An unseen folder G returns 0, then 20.
    */
   public int getTranslate(AltaEquipment node)
   {
      Integer nbr = _mapTranslate.get(node.getDBFolder());
      if (nbr == null || nbr < 0)
      {
         _mapTranslate.put(node.getDBFolder(), 1);
         return 0;
      } else
      {
         _mapTranslate.put(node.getDBFolder(), nbr + 1);
         return DELTA_TRANSLATE * nbr;
      }
   }
}
