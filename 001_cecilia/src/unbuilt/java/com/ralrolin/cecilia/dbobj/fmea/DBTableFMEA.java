/*
 * Wraps a database folder holding an FMEA table, whose stored stream holds only the table state
 * and is read together with the stream of its model folder. The model folder comes from the
 * "fmea.model.id" property written by setModelFolder, and readXml merges the model stream and then
 * the table stream into one Fmea. After that, each external link's value is refreshed from the
 * linked table. Writing first stores the optional "fmea.head" initialisation stream in JOS format
 * and then calls the base write. Copies must go through getCopy(CECFactory), which rereads the
 * serialised FMEA and duplicates the head by writing and rereading it.
 */
package com.ralrolin.cecilia.dbobj.fmea;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.ihm.Head;
import com.ralrolin.cecilia.dbobj.fmea.ihm.ReadHeadFileException;
import com.ralrolin.cecilia.dbobj.fmea.model.DBIdentifier;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaDescriptor;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DBTableFMEA extends DBAbstractFMEA {
   
   private static final Logger _LOG = Logger.getLogger(DBTableFMEA.class.getPackage().getName());
   
   @Override
   protected Logger getJavaLog() { return _LOG; }
   
   /**
    * Descripteur de la table d'AMDEC
    */
   FmeaDescriptor _desc;
   
   /**
    * Objet d'initialisation de la table d'AMDEC
    */
   Head _head;
   
   /**
    * Folder du modèle d'AMDEC
    */
   DBFolder _dbFolderModel;
   
   
   public DBTableFMEA(DBFolder folder) {
      super(folder);
      // The identifier is built from the folder ID and the parent folder's name, and the
      // description comes from the folder.
      _desc = new FmeaDescriptor(new DBIdentifier(folder.getID(), folder.getParent().getName()));
      _desc.setDescription(folder.getDescription());
      // Starts with an empty Fmea so getFMEA and the relation methods work before any read;
      // readXml replaces it.
      _fmea = new Fmea();
   }

   @Override
   public DBFolder.Family getFamily() {
      // Tables report PROJECT, while getModelFolder accepts only FMEA_MODEL folders as models.
      return DBFolder.Family.PROJECT;
   }
   
   
   @Override
   public short getFamilyFlag() {
      return 4;
   }
   
   @Override
   protected String getNature() {
      return "fmea";
   }
   
   @Override
   public DBTableFMEA getCopy() {
      // Duplication needs a factory, because the FMEA part is rebuilt by reading XML back.
      throw new RuntimeException(); // Le factory doit être utilisé pour avoir une duplication cohérente
   }


   
   public DBTableFMEA getCopy(CECFactory cecFactory) {
      // On gère la nature spécifique à DBTableFMEA !
      DBTableFMEA dest = new DBTableFMEA(getDBFolder());
      dest.copy(this, cecFactory);
      return dest;
   }
   
   @Override
   protected void copy(DBWrap src, CECFactory cecFactory) {
      // The parent serialises the source through toXML() and rereads it, which replaces _fmea.
      super.copy(src, cecFactory); // On s'occupe des parties communes aux FMEA

      if (src instanceof DBTableFMEA) { // Vaut pour les tables d'AMDEC
         DBTableFMEA srcFMEA = (DBTableFMEA) src;
         
         // On conserve la référence au modèle d'AMDEC
         _dbFolderModel = srcFMEA._dbFolderModel;
         
         // Duplication de l'objet d'initialisation par sérialisation
         if (srcFMEA._head != null) {
            // If writing or reading fails, _head stays null, and readHead later loads the stored
            // stream or falls back to an empty Head.
            ByteArrayOutputStream output = new ByteArrayOutputStream(2048);
            if (srcFMEA._head.write(output)) {
               ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
               Head head = new Head();
               if (head.read(input)) {
                  _head = head;
               }
            }
         }
      }
   }

   
   /**
    * Obtenir le descripteur de l'identité de la table d'AMDEC
    * 
    * @return Descripteur de la table d'AMDEC
    */
   public FmeaDescriptor getTableFMEADescription() {
      return _desc;
   }
   
   /**
    * Besides the in-memory reference, stores the model ID as a Long property, for example "42", so
    * that getModelFolder can find the model on a later read. Returns this so calls can be chained.
    */
   public DBTableFMEA setModelFolder(DBFolder dbFolder) {
      this._dbFolderModel = dbFolder;
      
      DBObjProperty oprop = new DBObjProperty()
      .setName("fmea.model.id")
      .setType("Long")
      .setValue(Long.toString(dbFolder.getID()));
      
      getDBFolder().getObject().addProperty(oprop);
      
      return this;
   }

   @Override
   protected void toXML(Appendable buf, String indent) throws IOException {
      // Only the variable part goes inside FMEA_TABLE tags; readXml drops every line ending in
      // "FMEA_TABLE>", so these tags vanish on reading.
      buf.append(indent).append("<FMEA_TABLE>\n");
      _fmea.toXML(buf, indent+"  ");
      buf.append(indent).append("</FMEA_TABLE>\n");
   }

   @Override
   protected void toXML(Appendable buf) throws IOException {
      // Ecriture de la partie fixe de la table d'AMDEC
      buf.append("<FMEA>\n");
      // ID and COMMENT are refreshed from the descriptor before each serialisation, so later
      // description changes are written out.
      _fmea.getModel().addInternalAttribute("ID", _desc.getIdent().getName());
      _fmea.getModel().addInternalAttribute("COMMENT",  _desc.getDescription());
      _fmea.getModel().toXML(buf, "  ");
      buf.append("\n");
      // Ecriture de la partie variable de la table d'AMDEC
      buf.append("  <FMEA_TABLE>\n");
      // The model part comes first and the table part second, the same order readFromDBObjModel
      // uses to pass the two streams to readXml.
      _fmea.toXML(buf, "    ");
      buf.append("  </FMEA_TABLE>\n");
      buf.append("</FMEA>\n");
   }
   
   @Override
   public Collection<DBRelation> getUseRelations() {
      Set<DBRelation> relations = new HashSet<DBRelation>();
      
      // The model relation appears only once the model folder is known, through setModelFolder,
      // copy or a read that resolved it.
      if (_dbFolderModel != null) {
         relations.add(new DBRelation(_dbFolder, "FMEA", _dbFolderModel, "FMEA_MODEL"));
      }
      
      for (ExternalFmeaReference external : _fmea.getExternalLinks()) {
         // Links with no folder, or with an ID of 0 or less, give no relation.
         if (external.getDBFolder() != null && external.getDBFolder().getID() > 0) {
            relations.add(new DBRelation(_dbFolder, "FMEA_V", external.getDBFolder(), "FMEA_V"));
         }
      }
      
      return relations;
   }
   
   public Collection<DBRelation> getWorkingRelations() {
      Set<DBRelation> relations = new HashSet<DBRelation>();
      
      for (ExternalFmeaReference external : _fmea.getExternalLinks()) {
         // Each linked folder with a positive ID becomes a WORKING relation with the FMEA_V role.
         if (external.getDBFolder().getID() > 0) {
            relations.add(new DBRelation(_dbFolder, "WORKING", external.getDBFolder(), "FMEA_V"));
         }
      }
      
      return relations;
   }

   
   protected boolean writeHeadToDAO(DBObjModel model) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // The head is serialised first, so a failure returns before any stream model is touched.
      if (!_head.write(bos)) {
         _LOG.log(Level.SEVERE, "Soucis lors de la sauvegarde de 'fmea.head' ...");
         return false;
      }

      // When there is no existing "fmea.head" model a new one is created; otherwise the existing
      // model receives the new content.
      if (model == null) {
         model = new DBObjModel();
         model.setNature("fmea.head");
      }

      model.setFormat("JOS");
      model.setEncoding("");
      // The size is the byte count of the serialised head.
      model.setSize(bos.size());
      model.setStreamToSave(new ByteArrayInputStream(bos.toByteArray()));
      // This only attaches the model to the folder object; it is saved by the base writeToDAO.
      _dbFolder.getObject().addModel(model);      
      return true;
   }

   @Override
   public boolean writeToDAO(DAOFactory cecFactory, DBUser dbModifyUser) {
      // Si le fmea.head n'a pas été lu, il n'y a rien à sauvegarder pour lui
      if (_head == null) {
         // A head that was never read or copied is left as stored.
         return super.writeToDAO(cecFactory, dbModifyUser);
      }

      // May be null, in which case writeHeadToDAO creates the model.
      DBObjModel headModel = _dbFolder.getObject().getModel("fmea.head");
      if (!writeHeadToDAO(headModel)) {
         return false;
      }
      
      return super.writeToDAO(cecFactory, dbModifyUser);
   }
   
   
   private DBFolder getModelFolder(CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
      DBFolder dbFolder = null;
      // Stays -1 when the property is absent.
      long idModel = -1;
      
      DBObjProperty dbObjProp = getDBFolder().getObject().getProperty("fmea.model.id");
      if (dbObjProp != null) {
         idModel = DBFactory.parseID(dbObjProp.getValue());
      }
      
      // Only this case and a missing folder go to logMng; the later checks log only to the Java
      // logger, so the caller fails without a logMng entry.
      if (idModel == -1) { // Erreur simple
         logMng.addLog(DBLogs.DBLevel.ERROR, "Pas de modele d'AMDEC pour la table d'AMDEC");
         return null;
      }
      
      dbFolder =  cecFactory.createFolderDAO().find(idModel);
      if (dbFolder == null) {
         logMng.addLog(DBLogs.DBLevel.ERROR, "Le modele d'AMDEC n'existe pas (ID="+idModel+") ou n'est pas lisible");
         return null;
      }
      
      if (dbFolder.getFamily() != DBFolder.Family.FMEA_MODEL) {
         _LOG.info("Le modele d'AMDEC n'est pas de la bonne famille: " + dbFolder.getRefPath());
    	  return null;
      }

      // The model must be a versioned folder with an object, since its stream is read from that
      // object.
      if (!dbFolder.isVersion()) {
         _LOG.info("Le modele d'AMDEC n'est pas une version: " + dbFolder.getRefPath());
	     return null;
      }

      if (dbFolder.getObject() == null) { // Pas de flux sans objet
         _LOG.info("Le modele d'AMDEC n'a pas d'objet (et donc pas de flux): " + dbFolder.getRefPath());
	     return null;
      }

      
      return dbFolder;
   }

   
   private InputStream getBinaryModelFMEA(CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
      // Si le dbFolder du modele n'est pas connu on le lit depuis la propriété
      if (_dbFolderModel == null) {
         // Resolved once and cached, so later reads reuse the same model folder.
         _dbFolderModel = getModelFolder(cecFactory, logMng);
      }

      // Si on a un modele correspondant on lit son stream
      if (_dbFolderModel != null) {
         DBObjModel dbObjModelFMEA = _dbFolderModel.getObject().getModel("fmea.model");
         if (dbObjModelFMEA != null) {
            String format = dbObjModelFMEA.getFormat();
            // Only XML and ZML are accepted. ZML, or the system property, wraps the stream in an
            // inflater. A missing "fmea.model" stream returns null with no log entry.
            if ("XML".equals (format) || "ZML".equals (format)) {
               InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(dbObjModelFMEA);
               if (istream != null && ("ZML".equals(format) || Boolean.getBoolean(PROP_XMLFMEA_COMPRESS))) {
                  istream = new InflaterInputStream(istream, new Inflater()); // Décompression du flux, donc on va lire un flux non compressé
               }
               return istream;
            } else { // format incorrect
               logMng.addLog(DBLogs.DBLevel.ERROR, "Un problème est survenu lors de la lecture du modele d'AMDEC: " + _dbFolderModel.getRefPath());
            }
         }
      }
      
      return null;
   }
   
   @Override
   protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
      String format = model.getFormat();
      
      if (!("XML".equals (format) || "ZML".equals (format))) {
         logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
         return false;
      }
      
      InputStream itable = cecFactory.createObjModelDAO().getBinaryStream(model);
      if (itable == null) {
         logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
         return false;
      }
      // The table stream follows the same decompression rule as the model stream.
      if ("ZML".equals(format) || Boolean.getBoolean(PROP_XMLFMEA_COMPRESS) ) {
         itable = new InflaterInputStream(itable, new Inflater()); // Décompression du flux, donc on va lire un flux non compressé
      }

      InputStream imodel = getBinaryModelFMEA(cecFactory, logMng);
      // A table cannot be read without its model, so the read fails here.
      if (imodel == null) {
         return false;
      }
      
      // Lecture de la table de façon exhaustive (à savoir modèle complet + état de la table)
      if (!readXml(cecFactory, imodel, itable)) {
         return false;
      }
      
      // Mise à jour des valeurs des liens vers d'autres tables d'AMDEC
      for (ExternalFmeaReference external : _fmea.getExternalLinks()) {
         // NaN marks a link whose value could not be resolved.
         double refValue = Double.NaN;
         if (external.getDBFolder() != null) {
            DBWrap dbWrap = cecFactory.findOrCreateWrap(external.getDBFolder());
            if (dbWrap != null) {
               // The cast expects every linked folder to wrap as a DBTableFMEA.
               DBTableFMEA fmeaTable = (DBTableFMEA) dbWrap;
               
               // The value is found by entity id, name and value plus attribute id and name; null
               // means no match.
               Double updateValue = fmeaTable.getFMEA().getValueOf(external.getFmeaEntId(), external.getFmeaEntName(), external.getFmeaEntValue(), external.getFmeaAttId(), external.getFmeaAttName());
               if (updateValue != null) {
                  refValue = updateValue;
               }
            }
         }
         
         // An unresolved link is logged as a warning and set to 0.0, but the read still returns
         // true. For example, a link whose folder no longer exists ends with the value 0.0.
         if (Double.isNaN(refValue)) {
            logMng.addLog(DBLogs.DBLevel.WARNING, "Le lien FMEA n'est plus valide.");
            external.setFmeaAttValue(0.0);
         } else {
            external.setFmeaAttValue(refValue);
         }
      }

      
      return true;
   }
   
   
   
   /**
    * Lecture de l'objet d'initialisation de la table d'AMDEC
    * 
    * @param cecFactory Usine des objets BOS
    * @return L'objet d'initialisation de la table, ou un objet vide si la lecture a échoué
    */
   public Head readHead(CECFactory cecFactory) {
      // Cached, so later calls return the same object, even a default one.
      if (_head != null) { // Déjà lu ...
         return _head;
      }
      
      DBObjModel dbObjModel = getDBFolder().getObject().getModel("fmea.head");
      if (dbObjModel != null) {
         // Only JOS is accepted, the format writeHeadToDAO writes.
         if (!"JOS".equals(dbObjModel.getFormat())) {
            _LOG.severe("Le flux de nature 'fmea.head' n'a pas un format compatible ("+dbObjModel.getFormat()+"): " + getRefPath());
         } else {
            InputStream ihead = cecFactory.createObjModelDAO().getBinaryStream(dbObjModel);
            if (ihead == null) {
               _LOG.severe("Probleme de lecture du flux 'fmea.head' : " + getRefPath());
            } else {
               try {
                  _head = new Head(ihead);
               } catch (ReadHeadFileException e) {
                  _LOG.log(Level.SEVERE, "Probleme de lecture du flux 'fmea.head' : " + getRefPath(), e);
               }
            }
         }
      }

      // Objet par défaut si la lecture n'a rien donné
      if (_head == null){
    	  _head = new Head();
      }
      
      return _head;
   }

   
   public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
      // Delegates to the Fmea and returns its change flag unchanged.
      boolean change = getFMEA().update(daoFactory, logMng);
      return change;
   }
}
