package com.ralrolin.cecilia.dbobj.general.log;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IUser;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.general.log.io.DBLogsHandlerXml;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;

/**
 * Cette classe decrit un objet qui est capable de repondre à l'interface {@link IWrap}
 * pour les {@link DBLogs}.
 * <br>
 * Les methodes de lecture/ecriture utilisent une description du journal sous forme de XML.
 * <br>
 * Les methodes suivantes peuvent être ajustees pour la detection (typage du template) :
 * <ul>
 * <li>{@link #getFamily()}
 * <li>{@link #getFamilyFlag() }
 * <li>{@link #verifyFolder()}
 * </ul>
 * <p>
 * 
 * Cette classe implemente {@link #readFromDAO(com.ralrolin.cecilia.db.dao.DAOFactory)} et
 * {@link #writeToDAO(com.ralrolin.cecilia.db.dao.DAOFactory, com.ralrolin.cecilia.db.DBUser)}.
 */
public abstract class DBLogsWrap implements IWrap {
    
    private static Logger _LOG = Logger.getLogger(DBLogsWrap.class.getPackage().getName());
    protected DBFolder _dbFolder;
    protected DBLogs _dbLogs;
    
    protected Logger getJavaLog() {
        return _LOG;
    }
    
    /**
     * Always returns false so verification methods can write "return logMsg(...)" to log and
     * reject in one statement.
     */
    protected boolean logMsg(String msg, Level lvl) {
        getJavaLog().log(lvl, _dbFolder.getPathUntilSystem(new StringBuilder(msg).append(" : ")).toString());
        return false;
    }

    /**
     * Each logged message is added to the journal with the current date and login, and is also
     * sent to the Java logger with the folder path appended.
     */
    protected class WrapLogsManager implements DBLogs.DBLogsManager {
        String _login;
        Logger _logger;
        WrapLogsManager(String login) {
            _login = login;
            _logger = getJavaLog();
        }
        public WrapLogsManager(String login, Logger logger) {
            _login = login;
            _logger = logger;
        }
        @Override
        public void addLog(DBLogs.DBLevel dbLvl, String msg, boolean bPrivate) {
            _dbLogs.addLog(new Date(),_login,dbLvl, msg).setPrivate(bPrivate);
            StringBuilder buffer = new StringBuilder(msg).append(" : ");
            _dbFolder.getPathUntilSystem(buffer);
            _logger.log(dbLvl.getJavaLevel(), buffer.toString());
        }
            
        @Override
        public boolean withLogs(DBLogs.DBLevel limit) {
            return _dbLogs.withLogs(limit);
        }

        @Override
        public void addLog(DBLogs.Log log) {
            _dbLogs.addLog(log);
        }
    }
    
    public DBLogsWrap(DBFolder folder) {
        _dbFolder = folder;
        _dbLogs = new DBLogs();
    }

    /**
     * Only the journal is copied; the folder reference stays this object's own.
     */
    protected void copy(DBLogsWrap src) {
        _dbLogs = src.getLogs().getCopy();        
    }
    
    /**
     * Identity depends only on the folder, so two wrappers for the same folder are equal whatever
     * their journals contain.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if(obj == this) return true;
        if (!(obj instanceof DBLogsWrap)) return false;
        DBLogsWrap other = (DBLogsWrap) obj;
        if(_dbFolder==null) {
            return other.getDBFolder()==null;
        }
        return _dbFolder.equals(other.getDBFolder());
    }

    @Override
    public int hashCode() {
        // Any constant works for a null folder, since all null-folder wrappers are equal to each
        // other.
        if(_dbFolder==null) return 7;
        return _dbFolder.hashCode();
    }

    @Override
    public DBFolder getDBFolder() {
        return _dbFolder;
    }

    public DBLogs getLogs() {
        return _dbLogs;
    }
    
    /**
     * Retourne le type de famille specialisee du document d'ingenierie. Cela permet de distinguer
     * des documents d'ingenierie de même type.
     * <br>
     * Par defaut la classe retourne la valeur du flag pose sur le DBFolder.
     * @return le flag de sous-famille
     */
    public short getFamilyFlag() {
        return getDBFolder().getFamilyFlag();
    }

    /**
     * Retourne la famille de documents d'ingenierie pour lequel la classe est capable de produire
     * un journal.
     * @return la famille du DBFolder
     */
    public DBFolder.Family getFamily() {
        return getDBFolder().getFamily();
    }
    
    /**
     * Throws when there is no folder. A family flag of 0 or less from getFamilyFlag matches any
     * sub-family; a positive flag must be equal to the folder's flag.
     */
    protected final boolean verifyLegacyFolder() {
        if(_dbFolder==null) throw new NullPointerException();
        if(_dbFolder.getFamily()!=getFamily()) return logMsg("Le DBFolder n'est pas de la bonne famille '"+getFamily()+"'",Level.INFO);
        if(getFamilyFlag()>0 && _dbFolder.getFamilyFlag()!=getFamilyFlag()) return logMsg("Le DBFolder n'est pas de la bonne sous-famille '"+getFamilyFlag()+"'",Level.INFO);
        if(_dbFolder.getObject()==null) return logMsg("Le DBFolder n'a pas d'objet",Level.INFO);
        return true;
    }
    
    /**
     * Subclasses may override this to relax the check; the default also requires the folder to be
     * a version.
     */
    protected boolean verifyFolder() {
        if(!verifyLegacyFolder()) return false;
        if(!_dbFolder.isVersion()) return logMsg("Le DBFolder n'est pas une version",Level.INFO);
        return true;
    }

    /**
     * Methode qui va analyser un flux XML avec le gestionnaire Sax donne.
     * @param input  Flux d'entree
     * @param handler Gestionnaire Sax
     * @throws IOException en cas d'erreur de lecture ou d'analyse
     */
    protected void readXml(InputStream input, SAXExtendedHandler handler) throws IOException {
        try {
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            // Pas de resolution des entites externes
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parseur = fabrique.newSAXParser();
            parseur.parse(input, handler); 
        }
        catch (IOException e) {
            _LOG.log(Level.INFO, "le parseur XML a eu un probleme", e);
            throw e;
        }
        catch (DemoLimitedException e){
            throw e;
        }
        catch (Exception e) {
            StringBuffer sb = new StringBuffer();
            sb.append(ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC")).append("\n");
            Locator loc = handler.getLocator();
            if(loc!=null ) {
                sb.append("in [line = ").append(loc.getLineNumber())
                        .append("] [col = ").append(loc.getColumnNumber())
                        .append("]\n");
            }
            sb.append(e.getMessage());
            _LOG.log(Level.INFO, sb.toString(), e);
        throw new IOException(sb.toString()) ;
        }
    }

    
    /**
     * Methode qui va charger le contenu des logs depuis la base de donnees.
     * <br>
     * Utilise ce flux pour surcharger le contenu de {@link #_dbLogs}.
     * @param cecFactory Interface avec la base de donnees,
     * @return true si Ok, false sinon.
     */
    public boolean readLogs(DAOFactory cecFactory) {
       if(!verifyFolder()) return false;
       String nature = "logs";
       DBObjModel modelLogs = _dbFolder.getObject().getModel(nature);
       // A folder with no "logs" model is not an error: the current journal is kept and the method
       // returns true.
       if(modelLogs!=null) {
        String format = modelLogs.getFormat();
        if(!"ZML".equals(format) && !"XML".equals(format))
            return logMsg(ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", nature, format), Level.INFO);
        else {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(modelLogs);
            if(istream==null) return logMsg(ResMsgCore.getString("MSG_ERR_DBMOD_READ"), Level.INFO);
            // "ZML" means an XML stream compressed by writeLogs with
            // DAOObjModel.convertToCompressedByte; it is inflated here before parsing. "XML" is
            // read as it is.
            if("ZML".equals(format)) 
                istream = new InflaterInputStream(istream, new Inflater()) ;
            DBLogsHandlerXml saxHanlder = new DBLogsHandlerXml(null);
            try {
                readXml(istream, saxHanlder);
                // The journal is replaced only after a complete parse, so a parse failure leaves
                // the previous content in place.
                _dbLogs = saxHanlder.getLogs();
            } 
            catch (IOException e) {
                _LOG.log(Level.INFO,
                _dbFolder.getPathUntilSystem(new StringBuilder(e.getMessage()).append(" : ")).toString(),
                e);
                return false;
            }
        }
        }
       return true;
    }

    protected DBLogs.DBLogsManager createReadLogsManager(String login) {
        return new WrapLogsManager(login);
    }
    
    /**
     *  Methode qui va charger le contenu des logs depuis la base de donnees.
     * <br>
     * Utilise ce flux pour surcharger le contenu de {@link #_dbLogs}.
     * @param cecFactory Acces a la base de donnees
     * @return true si le flux a ete lu.
     */
    public boolean readFromDAO(DAOFactory cecFactory) {
        // Only structural read failures are recorded, as an ERROR entry in the journal that is
        // currently held.
        DBLogs.DBLogsManager logMng = createReadLogsManager(cecFactory.getUserLogin());
        if(!readLogs(cecFactory)) {
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
            return false;
        }
        return true;
    }
    
     protected DBObjModel writeLogs(DBObjModel model, String nature) {
        StringWriter iwriter = new StringWriter();
        try {
              // The written header names no encoding; the bytes are UTF-8, which is the XML
              // default and matches the encoding set on the model.
              iwriter.append("<?xml version='1.0'?>\n");
            _dbLogs.toXML(iwriter, "");
        } catch (IOException e) {
            _LOG.log(Level.SEVERE, "Soucis lors de la sauvegarde de '"+nature+"' ...", e);
            return null;
        }
        // A null result from the compressor aborts the save before the model is changed.
        byte[] ibyte = DAOObjModel.convertToCompressedByte(new ByteArrayInputStream(iwriter.toString().getBytes(StandardCharsets.UTF_8))) ;
        if(ibyte==null) {
            _LOG.warning("Probleme lors de la compression du flux.");
            return null;
        }
        // A model is created only when none exists, so the caller decides whether to update the
        // existing one.
        if(model==null) {
            model = new DBObjModel();
            model.setNature(nature);
        }
        model.setFormat("ZML");
        model.setEncoding("UTF-8");
        model.setSize(ibyte.length);
        model.setStreamToSave(new ByteArrayInputStream(ibyte));
        return model;
    }

    /**
     * Methode qui genere la representation d'un DBObjModel à partir du journal que gere l'objet.
     * 
     * @param updateIfExist  Si, à true met a jour le DBObjModel s'il existe avec les nouveau logs.
     * @return le DBObjModel produit, null en cas d'erreur
     */
    public final DBObjModel writeDBObjLogs(boolean updateIfExist) {
        // With updateIfExist false a new detached model is always produced; the folder's own model
        // is left as it is.
        DBObjModel current = null;
        if(updateIfExist)
            current = _dbFolder.getObject().getModel("logs");
        return writeLogs(current, "logs");
    }
    
    
    /**
     * Methode qui copie les logs vers la base de donnees.
     * @param cecFactory Interface avec la base de donnees
     * @param dbModifyUser  L'utilisateur positionne comme auteur de la modification.
     * @return true si la mise a jour a reussi
     */
    public boolean writeToDAO(DAOFactory cecFactory, DBUser dbModifyUser) {
        if(!verifyFolder()) return false;
        
        // Long.MIN_VALUE marks a folder with no "object.release" property yet; the save message
        // then shows release 1 and the new property is added only on that path.
        long oldRelease = Long.MIN_VALUE;
        DBObjProperty releaseProperty = _dbFolder.getObject().getProperty("object.release");
        if(releaseProperty==null) 
            releaseProperty = new DBObjProperty().setName("object.release").setType("Long").setValue("1");
        else oldRelease = DBObjProperty.getObjectRelease(releaseProperty);

        // The save entry is added before serialisation so it is part of the written journal; it is
        // kept in a variable so a failed update can remove it again.
        DBLogs.Log saveLog = null;
        if(dbModifyUser!=null) {
            saveLog = _dbLogs.addLog(new Date(), dbModifyUser.getLogin(), DBLogs.DBLevel.FINEST, 
                    ResMsgCore.msgFormat("MSG_LOG_SAVE", oldRelease==Long.MIN_VALUE ? 1l : oldRelease+1l, "6.2.3"));
        }
        // The existing "logs" model is reused so the stored journal is replaced rather than added
        // as a second model of the same nature.
        DBObjModel oldLogs = _dbFolder.getObject().getModel("logs") ;
        DBObjModel newLogs = writeLogs(oldLogs, "logs") ;
        if(newLogs==null) return false;
        _dbFolder.getObject().addModel(newLogs);
        
        IUser oldModifyUser = _dbFolder.getUserModify();
        Date oldModifyDate = _dbFolder.getDateModify();
        if(oldRelease==Long.MIN_VALUE) _dbFolder.getObject().addProperty(releaseProperty);
        else releaseProperty.setValue(Long.toString(oldRelease+1));
        // Relations are computed before the folder's modifier is changed and are attached only for
        // the duration of the update.
        Collection<DBRelation> relations = getUseRelations();
        if(dbModifyUser!=null) {
            _dbFolder.setUserModify(dbModifyUser);
            _dbFolder.setDateModify(new Date());
        }
        _dbFolder.setRelations(relations); // Todo - faudrait tester si les relations ont changees
        boolean result = false;
        // Folder update and object write form one attempt; result turns true only when the folder
        // update returns true and putWrap returns without throwing.
        try {
            if(cecFactory.createFolderDAO().update(_dbFolder)) {
                cecFactory.createObjectDAO().putWrap(_dbFolder.getObject(), null);
                result = true;
            }
        }
        finally {
            _dbFolder.setRelations(null);
            if(!result) {
                if(oldRelease==Long.MIN_VALUE) _dbFolder.getObject().delProperty(releaseProperty);
                else releaseProperty.setValue(Long.toString(oldRelease));

                _dbFolder.setUserModify(oldModifyUser);
                _dbFolder.setDateModify(oldModifyDate);
                if(saveLog!=null) _dbLogs.removeLog(saveLog);
            }
        }
        return result;
    }
}
