/*
 * Loads a global event from its database record. The constructor copies the type, link and short
 * comment that the record stores as fields. extract then parses the XML held in the record's LOb
 * with an EGHandlerXml, which fills the rest of the content through the setters below. Once
 * extract returns true, the inherited toXML and getters see the loaded content.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.egli.io.EGHandlerXml;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;

public class FTGlobEventExtract extends FTGlobEvent {

   private static Logger _LOG = Logger.getLogger(FTGlobEventExtract.class.getPackage().getName());
   DBGlobEvent _dbGlobEvent;

   /**
    * Only the record fields are read here; the rest of the content stays unset until extract
    * succeeds.
    */
   public FTGlobEventExtract(DBGlobEvent dbGlobEvent) {
      super(dbGlobEvent.getFolder(), dbGlobEvent.getName());

      _dbGlobEvent = dbGlobEvent;
      _type = _dbGlobEvent.getType();
      _link = _dbGlobEvent.getLink();
      _commentShort = _dbGlobEvent.getComment();
   }

   /**
    * Returns true only when parsing finishes with no log at WARNING or above and the handler has
    * configured this event. Logs are gathered in a fresh DBLogs for each call.
    */
   public boolean extract(CECFactory daoFactory) {
      final DBLogs dbLogs = new DBLogs();
      DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager("extract", dbLogs);

      EGHandlerXml handler = new EGHandlerXml(logMng, null, daoFactory);

      try {
         SAXParserFactory fabrique = SAXParserFactory.newInstance();
         // no external entities or DTDs are resolved while parsing
         fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
         fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         SAXParser parseur = fabrique.newSAXParser();

         parseur.parse(_dbGlobEvent.getLObStream(), handler);

         // Warning-level logs count as failure: the problem is reported, the gathered logs are
         // traced, and the event is left unconfigured.
         if (dbLogs.withLogs(DBLogs.DBLevel.WARNING)) {
            _LOG.severe("Probleme d'extraction de l'EGL pour " + getName() + ", " + getFolder().getRefPath());
            dbLogs.traceLogs(_LOG, DBLogs.DBLevel.INFO);

            return false;
         }

         // configuration de l'evenement a partir de la sauvegarde
         handler.configureEvent(this);

         return true;
      } catch (Exception e) {
         // Any failure while parsing or configuring is logged, with the parser's line and column
         // when the handler has a locator, and then the method falls through to return false.
         StringBuffer sb = new StringBuffer();
         sb.append(ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC")).append("\n"); //$NON-NLS-1$

         Locator loc = handler.getLocator();
         if (loc != null) {
            sb.append("in [line = "); //$NON-NLS-1$
            sb.append(loc.getLineNumber());

            sb.append("] [col = "); //$NON-NLS-1$
            sb.append(loc.getColumnNumber());

            sb.append("]\n"); //$NON-NLS-1$
         }

         sb.append(e.getMessage());

         _LOG.log(Level.INFO, sb.toString(), e);

      } finally {
         // The record is released on every path, so a second call fails inside the try at
         // getLObStream and returns false.
         _dbGlobEvent = null;
      }

      return false;
   }

   //
   // Set
   //
   public void setComment(String label) {
      // Sets the long comment, which is written as the label element; the short comment taken from
      // the record is left unchanged.
      _commentLong = label;
   }

   public void setLaw(Law law) {
      _distrib = law;
   }

   public void setInspected(Param inspected) {
      _inspected = inspected;
   }

   public void setInflightTested(Param inflight_tested) {
      _inflight_tested = inflight_tested;
   }

   public void setAttributes(Collection<DBAttrib.Value> attributes) {
      _attributes = attributes;
   }

   public void setState(FTEvent.State state) {
      _state = state;
   }

   public void setStyle(FTEvent.Style style) {
      _style = style;
   }

   public void setSubTree(DBFolder dbSubTree) {
      _dbSubTree = dbSubTree;
   }

   public void setModelLaw(DBFolder dbModelLaw) {
      _dbModelLaw = dbModelLaw;
   }

   public void setCCF(DBFolder dbCCF) {
      _dbCCF = dbCCF;
   }

   public void setGenericFlag(boolean flag) {
      _genericFlag = flag;
   }

   public void setGenericSuffix(String generic) {
      _genericSuffix = generic;
   }

   public void setDefinition(String definition) {
      _definition = definition;
   }

}
