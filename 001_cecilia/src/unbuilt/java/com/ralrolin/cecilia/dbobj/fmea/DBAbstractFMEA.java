package com.ralrolin.cecilia.dbobj.fmea;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaXMLReader;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.xml.sax.InputSource;

public abstract class DBAbstractFMEA extends DBWrap {
   
   private static final Logger _LOG = Logger.getLogger(DBAbstractFMEA.class.getPackage().getName());
   
   /**
    * Représentation de l'AMDEC dans le modèle MDM.
    */
   Fmea _fmea;

   /**
    * Propriété système pour la lecture de la partie XML ( Wrapper XML + model FMEA)
    * true -> compressé (par Deflater)
    * false -> décompressé/décodé
    */
   public static final String PROP_XMLFMEA_COMPRESS = "cecilia.migration.db51to60.FMEAXmlIsCompressed";

   
   /**
    * Constructeur d'un objet DBWrap de nature FMEA, à partir d'un DBFolder
    * 
    * @param folder DBFolder à partir duquel sera créée la DBWrap
    */
   public DBAbstractFMEA(DBFolder folder) {
      super(folder);

   }
   
   /**
    * Deep copy by round trip: the source is serialized to XML and reparsed into this object, so no
    * Fmea instance is shared with the source.
    */
   protected void copy(DBWrap src, CECFactory cecFactory) {
      super.copy(src); // On s'occupe des parties communes pour toutes les natures
      
      if (src instanceof DBAbstractFMEA) { // Vaut pour les FMEA de modèle et de tables
         DBAbstractFMEA srcFMEA = (DBAbstractFMEA) src;
         
         // On sérialise la FMEA en XML et on la relit à partir de ce flux
         try {
            StringWriter iwriter = new StringWriter();
            DBObjectXmlUtility.appendXMLHeader(iwriter);
            srcFMEA.toXML(iwriter); // sérialisation spécifique à la nature
            
            // The XML text is encoded as UTF-8 because readXml decodes its streams as UTF-8.
            readXml(cecFactory, new ByteArrayInputStream(iwriter.toString().getBytes(StandardCharsets.UTF_8)));
         } catch (IOException e) {
            // On failure only a log entry is written; _fmea may then be null because readXml
            // clears it first.
            _LOG.log(Level.SEVERE, "Problème lors de la copie de la partie FMEA ...", e);
         }
      }
   }
   
   /**
    * Sérialisation de l'AMDEC en XML
    * Implémentée dans les fils, assure la sérialisation de l'AMDEC en model-XML ou table-XML
    *  
    * @param buf Tampon dans lequel est ajouté le flux
    * @throws IOException Exception levée par l'appendable
    */
   protected abstract void toXML(Appendable buf) throws IOException;
 
   
   /**
    * Obtenir la table d'AMDEC
    * 
    * @return Table d'AMDEC
    */
   public Fmea getFMEA() {
      return _fmea;
   }

   @Override
   public boolean isModified() {
      // S'il y a modification vis-à-vis des listeners c'est la partie interne qui en est responsable
      if ((_fmea != null) && _fmea.getChangeNotifier().isOwnerChanged()) {
         return true;
      }
      // Sinon, s'il y a une modification au niveau de la partie commum (statut, ...) on la renvoie sinon on renvoie false
      return super.isModified();
   }

   
   @Override
   public void setModified(boolean value) {
      // Propagated to the notifier too, so clearing the flag also clears the FMEA part and
      // isModified returns false.
      super.setModified(value);
      
      if (_fmea != null) {
         _fmea.getChangeNotifier().setChanged(value);
      }
   }

   
   @Override
   public Collection<DBRelation> getUseRelations() {
      // Le comportement dans les fils
      return null;
   }
   

   @Override
   protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
      String format = model.getFormat();
      
      if (!("XML".equals (format) || "ZML".equals (format))) {
         logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
         return false;
      }
      
      InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
      if (istream == null) {
         logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
         return false;
      }
      
      // ZML is always inflated; XML is inflated too when the system property is set to true.
      if ("ZML".equals(format) || Boolean.getBoolean(PROP_XMLFMEA_COMPRESS) ) {
         istream = new InflaterInputStream(istream, new Inflater()); // Décompression du flux, donc on va lire un flux non compressé
      }
      
      return readXml(cecFactory, istream);
   }

   /**
    * Embeds the DTD inline in a DOCTYPE so the parser needs no external reference; the resource is
    * read through the system class loader.
    */
   protected void appendXmlHeadFile(Appendable buf) throws IOException{
      // Injection de la DTD dans l'en-tête du flux XML
      buf.append("<?xml version=\"1.0\"?>\n");
      buf.append("<!DOCTYPE FMEA \n");
      buf.append("[\n");
      URL propertiesURL = ClassLoader.getSystemClassLoader().getResource("com/ralrolin/cecilia/dbobj/fmea/resources/fmea.dtd");
      BufferedReader dtd = new BufferedReader (new InputStreamReader(propertiesURL.openStream(), StandardCharsets.UTF_8));
      String line;
      while ((line = dtd.readLine()) != null) {
         buf.append(line + "\n");
      }
      dtd.close();
      buf.append("]\n");
      buf.append(">\n");//Fin Injection DTD
   }

   /**
    * Lecture de l'AMDEC à partir des flux XML
    * Les en-têtes XML et les balises FMEA_TABLE des flux sont ignorés
    * 
    * @param cecFactory Usine d'objets CECILIA
    * @param streams Flux composant l'AMDEC
    * @return La lecture s'est-elle bien déroulée
    */
   boolean readXml(CECFactory cecFactory, InputStream... streams) {
      // Cleared first so a failed parse reports false instead of returning a stale model.
      _fmea = null;
      
      try {
         StringBuilder buffer = new StringBuilder();
         
         appendXmlHeadFile(buffer);
         
         buffer.append("<FMEA>\n"); 

         // Streams are appended in argument order, so a model stream must come before the table
         // stream that depends on it.
         for (int i = 0; i < streams.length; i++) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(streams[i], StandardCharsets.UTF_8));
            String line;      
            while ((line = reader.readLine()) != null) {
               // Each stream's own XML declaration and any line ending in FMEA_TABLE> are dropped,
               // so several streams can be concatenated under a single FMEA root.
               if (!(line.startsWith("<?xml") || line.endsWith("FMEA_TABLE>"))) {
                  buffer.append(line).append("\n");
               }
            }
            reader.close();
         }
         
         buffer.append("</FMEA>\n");
         
         InputSource source = new InputSource(new ByteArrayInputStream(buffer.toString().getBytes(StandardCharsets.UTF_8)));
         _fmea = new FmeaXMLReader(cecFactory).read(source);
      } catch (Exception e) {
         _LOG.log(Level.SEVERE, "Exception lors de la lecture du flux XML d'une FMEA", e);
      }
      
      return _fmea != null;
   }
}
