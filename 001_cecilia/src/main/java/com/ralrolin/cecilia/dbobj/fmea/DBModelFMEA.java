package com.ralrolin.cecilia.dbobj.fmea;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.model.DBIdentifier;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaModelDescriptor;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Modèle d'un objet fmea.model associé à un DBFolder.
 */
public class DBModelFMEA extends DBAbstractFMEA {
   
   private static final Logger _LOG = Logger.getLogger(DBModelFMEA.class.getPackage().getName());
   
   @Override
   protected Logger getJavaLog() { return _LOG; }

   /**
    * Descripteur du modele d'AMDEC
    */
   FmeaModelDescriptor _desc;

   public DBModelFMEA(DBFolder folder) {
      super(folder);
      // The identifier combines the folder ID with the parent folder's name.
      _desc = new FmeaModelDescriptor(new DBIdentifier(folder.getID(), folder.getParent().getName()));
      _desc.setDescription(folder.getDescription());
      _fmea = new Fmea();
   }

   @Override
   public DBFolder.Family getFamily() {
      return DBFolder.Family.FMEA_MODEL;
   }
   
   @Override
   protected String getNature() {
      return "fmea.model";
   }

   
   @Override
   public DBModelFMEA getCopy() {
      // Always throws; use getCopy(CECFactory), because copying reparses XML and needs a factory.
      throw new RuntimeException(); // Le factory doit être utilisé pour avoir une duplication cohérente
   }


   
   public DBModelFMEA getCopy(CECFactory cecFactory) {
      // On gère la nature spécifique à DBModelFMEA !
      DBModelFMEA dest = new DBModelFMEA(getDBFolder());
      dest.copy(this, cecFactory);
      return dest;
   }

   
   /**
    * Obtenir le descripteur de l'identité du modele
    * 
    * @return Descripteur du modele d'AMDEC
    */
   public FmeaModelDescriptor getModelFMEADescription() {
      return _desc;
   }

   @Override
   protected void toXML(Appendable buf, String indent) throws IOException {
      // The ID and COMMENT attributes are refreshed from the descriptor on every serialization, so
      // descriptor edits are written out.
      _fmea.getModel().addInternalAttribute("ID", _desc.getIdent().getName());
      _fmea.getModel().addInternalAttribute("COMMENT",  _desc.getDescription());
      _fmea.getModel().toXML(buf, indent);
   }

   @Override
   protected void toXML(Appendable buf) throws IOException {
      toXML(buf,"");
   }
}
