/*
 * Base of the global-event types. It keeps the event's folder and name and declares a getter for
 * each part of the content, so any implementation can supply the data. getDBGlobEvent and
 * recupParams read only through those getters, so they reflect whatever a subclass returns,
 * including an overridden name.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;

import java.util.Collection;
import java.util.Set;

/**
 * Global event
 * 
 */
public abstract class FTGlobEventAbstract {
   DBFolder _dbFolder;
   String _name;

   public FTGlobEventAbstract(DBFolder dbFolder, String name) {
      _dbFolder = dbFolder;
      _name = name;
   }

   /**
    * These protected accessors give a delegate the wrapped event's folder and name without calling
    * the overridable getters.
    */
   protected DBFolder getFolder() {
      return _dbFolder;
   }

   protected String getEvtName() {
      return _name;
   }

   public abstract String getProject();

   public abstract String getSystem();

   public abstract String getTree();

   public abstract String getVersion();

   public abstract String getName();

   public abstract String getComment();

   public abstract DBGlobEvent.Type getType();

   public abstract DBGlobEvent.Link getLink();

   public abstract String getCommentLong();

   public abstract String getDefinition();

   public abstract FTEvent.State getState();

   public abstract FTEvent.Style getStyle();

   public abstract Param getInspected();

   public abstract Param getInflightTested();

   public abstract Law getLaw();

   public abstract Collection<DBAttrib.Value> getAttributes();

   public abstract DBFolder getCCF();

   public abstract DBFolder getSubTree();

   public abstract DBFolder getModelLaw();

   public abstract boolean getGenericFlag();

   public abstract String getGenericSuffix();

   /**
    * The database record of this event: name, short comment, type and link. Subclasses that keep
    * more data add it (as XML in the LOb).
    */
   public DBGlobEvent getDBGlobEvent() {
      // The record is bound to the folder's object and filled from the getters, so a subclass that
      // overrides getName changes the name that is stored.
      DBGlobEvent dbGEvt = new DBGlobEvent(_dbFolder.getObject());
      dbGEvt.setName(getName());
      dbGEvt.setComment(getComment());
      dbGEvt.setType(getType());
      dbGEvt.setLink(getLink());
      return dbGEvt;
   }

   /**
    * Adds to the given set the parameters from the law, then from the inspection parameter, then
    * from the in-flight test parameter, skipping any that are null. It returns the same set it was
    * given, and fctSelect decides which parameters are taken.
    */
   public Set<Param> recupParams(Set<Param> params, FctParamSelect fctSelect) {
      if (getLaw() != null) {
         getLaw().recupParams(params, fctSelect);
      }
      if (getInspected() != null) {
         getInspected().recupParams(params, fctSelect);
      }
      if (getInflightTested() != null) {
         getInflightTested().recupParams(params, fctSelect);
      }
      return params;
   }

}
