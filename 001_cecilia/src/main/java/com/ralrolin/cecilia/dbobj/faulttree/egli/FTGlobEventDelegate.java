/*
 * Wraps another global event so that its location and name can be changed without touching the
 * wrapped object. At construction it copies project, system, tree, version and name into its own
 * fields, and the five setters change only those copies. All other getters forward to the wrapped
 * event on each call, so changes to its content still show through. The base folder and name come
 * from the wrapped event, so an inherited getDBGlobEvent uses the wrapped folder together with
 * this wrapper's possibly renamed name.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;

import java.util.Collection;

/**
 * GlobEvent created from an FTGlobEventAbstract. This object allows the modification of some attributes without
 * forcing the modification of the base object.
 * 
 */
public class FTGlobEventDelegate extends FTGlobEventAbstract {

   FTGlobEventAbstract _delegate;
   String _strProject;
   String _strSystem;
   String _strTree;
   String _strVersion;
   String _strName;

   public FTGlobEventDelegate(FTGlobEventAbstract delegate) {
      // Reads the wrapped folder and name through the protected accessors, before _delegate is
      // assigned.
      super(delegate.getFolder(), delegate.getEvtName());

      _delegate = delegate;

      // These are snapshots taken once; later changes to the wrapped event's location or name are
      // not seen here.
      _strProject = _delegate.getProject();
      _strSystem = _delegate.getSystem();
      _strTree = _delegate.getTree();
      _strVersion = _delegate.getVersion();
      _strName = _delegate.getName();
   }

   @Override
   public String getProject() {
      return _strProject;
   }

   @Override
   public String getSystem() {
      return _strSystem;
   }

   @Override
   public String getTree() {
      return _strTree;
   }

   @Override
   public String getVersion() {
      return _strVersion;
   }

   @Override
   public String getName() {
      return _strName;
   }

   /**
    * Changes only this wrapper's value; the wrapped event keeps its own.
    */
   public void setProject(String value) {
      _strProject = value;
   }

   public void setSystem(String value) {
      _strSystem = value;
   }

   public void setTree(String value) {
      _strTree = value;
   }

   public void setVersion(String value) {
      _strVersion = value;
   }

   public void setName(String value) {
      _strName = value;
   }

   /**
    * From here on, each value is read live from the wrapped event on every call.
    */
   @Override
   public String getComment() {
      return _delegate.getComment();
   }

   @Override
   public DBGlobEvent.Type getType() {
      return _delegate.getType();
   }

   @Override
   public DBGlobEvent.Link getLink() {
      return _delegate.getLink();
   }

   @Override
   public String getCommentLong() {
      return _delegate.getCommentLong();
   }

   @Override
   public String getDefinition() {
      return _delegate.getDefinition();
   }

   @Override
   public FTEvent.State getState() {
      return _delegate.getState();
   }

   @Override
   public FTEvent.Style getStyle() {
      return _delegate.getStyle();
   }

   @Override
   public Param getInspected() {
      return _delegate.getInspected();
   }

   @Override
   public Param getInflightTested() {
      return _delegate.getInflightTested();
   }

   @Override
   public Law getLaw() {
      return _delegate.getLaw();
   }

   @Override
   public Collection<DBAttrib.Value> getAttributes() {
      return _delegate.getAttributes();
   }

   @Override
   public DBFolder getCCF() {
      return _delegate.getCCF();
   }

   @Override
   public DBFolder getSubTree() {
      return _delegate.getSubTree();
   }

   @Override
   public DBFolder getModelLaw() {
      return _delegate.getModelLaw();
   }

   @Override
   public boolean getGenericFlag() {
      return _delegate.getGenericFlag();
   }

   @Override
   public String getGenericSuffix() {
      return _delegate.getGenericSuffix();
   }

}
