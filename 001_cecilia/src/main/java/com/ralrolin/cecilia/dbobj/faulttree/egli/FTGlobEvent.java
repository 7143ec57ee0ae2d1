/*
 * Holds the full content of a global fault-tree event and writes it out as a cec.gevt XML element.
 * The short comment, type and link mirror the database record. The other fields hold the detailed
 * content that toXML serialises. getDataXML builds that XML once, through constructXML without the
 * header attributes, and caches it. Project, system, tree and version are read from the chain of
 * folders above the event's folder. The fields are package-visible and this class has no setters,
 * so a subclass in this package fills them before the XML is first requested.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.io.DBAttributesHandlerXml;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Global event
 * 
 */
public class FTGlobEvent extends FTGlobEventAbstract {

   private static Logger _LOG = Logger.getLogger(FTGlobEvent.class.getPackage().getName());

   /**
    * getComment returns this short comment, and it goes into the database record; the long comment
    * below is written as the label element instead.
    */
   String _commentShort;
   DBGlobEvent.Type _type;
   DBGlobEvent.Link _link;

   String _commentLong;
   String _definition;
   FTEvent.State _state;
   FTEvent.Style _style;
   Param _inspected;
   Param _inflight_tested;
   Law _distrib;
   Collection<DBAttrib.Value> _attributes;

   DBFolder _dbCCF;

   DBFolder _dbSubTree;

   /**
    * Written only for BASIC events, as a folder reference tagged frb; null means the event has no
    * model law.
    */
   DBFolder _dbModelLaw = null;

   boolean _genericFlag;
   String _genericSuffix;

   String _eventModelFmeaName = "";

   public FTGlobEvent(DBFolder dbFolder, String name) {
      super(dbFolder, name);
   }

   /**
    * Serialises with header false, so name, folder, type and link attributes are left out of the
    * text. An IOException is logged, and whatever was appended before it is still returned.
    */
   private String constructXML() {
      final StringBuilder buffer = new StringBuilder(2048);

      try {
         toXML(buffer, "", false);
      } catch (IOException e) {
         _LOG.log(Level.SEVERE, "Internal error during write XML code for GlobEvent : " + _name + " ["
               + _dbFolder.getRefPath() + "]", e);
      }

      return buffer.toString();
   }

   /**
    * With header set, name, folder, type and link attributes are added to the opening tag, with
    * type and link lower-cased. Example: with indent "" and header false, a non-BASIC event with
    * an empty label, no definition, no sub-tree and the generic flag off produces only the opening
    * and closing cec.gevt tags, each on its own line.
    */
   public void toXML(final Appendable out, final String indent, final boolean header) throws IOException {
      out.append(indent).append("<").append("cec.gevt");

      if (header) {
         DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), _name).append("'");
         DBObjectXmlUtility.writeDBFolder(out, _dbFolder, null);
         DBObjectXmlUtility.appendXML(out.append(" ").append("type").append("='"), _type.toString().toLowerCase())
               .append("'");
         DBObjectXmlUtility.appendXML(out.append(" ").append("link").append("='"), _link.toString().toLowerCase())
               .append("'");

      }

      // isGeneric is written whether or not header is set, and only when the flag is true.
      if (getGenericFlag()) {
         out.append(' ').append("isGeneric").append("='true'");
      }

      out.append(">\n");

      // The label text is passed through DBObjectXmlUtility.appendXML rather than appended raw, as
      // are the name, type, link, definition and generic suffix.
      if (_commentLong.length() > 0) {
         out.append(indent).append("  ").append("<").append("label").append(">");
         DBObjectXmlUtility.appendXML(out, _commentLong);
         out.append("</").append("label").append(">\n");
      }

      // Only BASIC events carry state, style, model law, law, test parameters, attributes and CCF.
      // Any other type writes its definition instead, and only when that definition is non-empty.
      if (_type == DBGlobEvent.Type.BASIC) {
         // Child elements sit two spaces deeper than the event tag, and the contents of inspected
         // and inflight sit two spaces deeper again.
         String indent1 = indent + "  ";
         String indent2 = indent1 + "  ";

         out.append(indent1).append("<").append("ft.state");
         out.append(" ").append("value").append("='").append(_state.getXMLCode()).append("'");
         out.append("/>\n");

         out.append(indent1).append("<").append("ft.style");
         out.append(" ").append("value").append("='").append(_style.getXMLCode()).append("'");
         out.append("/>\n");

         // Each optional part is written only when it is set, and the order of these blocks is the
         // order of the elements in the output.
         if (_dbModelLaw != null) {
            out.append(indent1);

            DBObjectXmlUtility.writeDBFolder(out, _dbModelLaw, "frb");
         }

         if (_distrib != null) {
            _distrib.toXML("law", out, indent1, true);
         }

         if (_inspected != null) {
            out.append(indent1).append("<").append("inspected").append(">\n");
            _inspected.toXML(out, indent2, true);
            out.append(indent1).append("</").append("inspected").append(">\n");
         }

         if (_inflight_tested != null) {
            out.append(indent1).append("<").append("inflight").append(">\n");
            _inflight_tested.toXML(out, indent2, true);
            out.append(indent1).append("</").append("inflight").append(">\n");
         }

         if (!_attributes.isEmpty()) {
            DBAttributesHandlerXml.writeAttributes(out, _attributes, indent1);
         }

         if (_dbCCF != null) {
            out.append(indent1);

            DBObjectXmlUtility.writeDBFolder(out, _dbCCF, "ft.ccf");
         }
      } else if (_definition != null && _definition.length() > 0) {
         out.append(indent).append("  ").append("<").append("ft.define").append(">");
         DBObjectXmlUtility.appendXML(out, _definition);
         out.append("</").append("ft.define").append(">\n");
      }

      // The sub-tree link is written for every type; addIfGeneric appears only when the suffix is
      // non-empty.
      if (_dbSubTree != null) {
         out.append(indent).append("  ").append("<").append("ft.link");

         DBObjectXmlUtility.writeDBFolder(out, _dbSubTree, null);

         if ((_genericSuffix != null) && !_genericSuffix.isEmpty()) {
            DBObjectXmlUtility.appendXML(out.append(" ").append("addIfGeneric").append("='"), _genericSuffix)
                  .append("'");
         }

         out.append("/>\n");
      }

      out.append(indent).append("</").append("cec.gevt").append(">\n");
   }

   /**
    * Built on the first call to getDataXML and then kept, so fields changed afterwards are not
    * reflected until this is reset to null.
    */
   String _dataXML = null; // lazy evaluation

   String getDataXML() {
      if (_dataXML == null) {
         _dataXML = constructXML();
      }

      return _dataXML;
   }

   /**
    * The event folder is the version level; its parent is the tree, then the system, then the
    * project. So folders nested as P, S, T, V give project P, system S, tree T and version V.
    */
   @Override
   public String getProject() {
      return _dbFolder.getParent().getParent().getParent().getName();
   }

   @Override
   public String getSystem() {
      return _dbFolder.getParent().getParent().getName();
   }

   @Override
   public String getTree() {
      return _dbFolder.getParent().getName();
   }

   @Override
   public String getVersion() {
      return _dbFolder.getName();
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public String getComment() {
      return _commentShort;
   }

   @Override
   public DBGlobEvent.Type getType() {
      return _type;
   }

   @Override
   public DBGlobEvent.Link getLink() {
      return _link;
   }

   @Override
   public String getCommentLong() {
      return _commentLong;
   }

   @Override
   public String getDefinition() {
      return _definition;
   }

   @Override
   public FTEvent.State getState() {
      return _state;
   }

   @Override
   public FTEvent.Style getStyle() {
      return _style;
   }

   @Override
   public Param getInspected() {
      return _inspected;
   }

   @Override
   public Param getInflightTested() {
      return _inflight_tested;
   }

   @Override
   public Law getLaw() {
      return _distrib;
   }

   @Override
   public Collection<DBAttrib.Value> getAttributes() {
      return _attributes;
   }

   @Override
   public DBFolder getCCF() {
      return _dbCCF;
   }

   @Override
   public DBFolder getSubTree() {
      return _dbSubTree;
   }

   @Override
   public DBFolder getModelLaw() {
      return _dbModelLaw;
   }

   @Override
   public boolean getGenericFlag() {
      return _genericFlag;
   }

   @Override
   public String getGenericSuffix() {
      return _genericSuffix;
   }

}
