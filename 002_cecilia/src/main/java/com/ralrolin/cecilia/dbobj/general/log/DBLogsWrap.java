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

/** Base pour les handler pour les DBObj, c'est à dire uniquement les DBObject
 * Il gere les DBLogs
 */
public abstract class DBLogsWrap implements IWrap {

    /**
     * Logger named after the package. Both getJavaLog() and the static paths (readXml, writeLogs)
     * use it.
     */
    private static Logger _LOG = Logger.getLogger(DBLogsWrap.class.getPackage().getName());

    /** Retourne le Logger JAVA par defaut
     * Methode surchargable en extremis
     * @return Logger
     */
    protected Logger getJavaLog() {
        return _LOG;
    }

    /** Ajout un message via le logger JAVA par défaut non VENELOG
     * @param msg Message en plus
     * @param lvl Niveau JAVA
     * @return Toujours false pour enchainer
     */
    protected boolean logMsg(String msg, Level lvl) {
        // The folder path is appended after "msg : ". The method always returns false so that
        // callers can write "return logMsg(...)" on a failure.
        getJavaLog().log(lvl, _dbFolder.getPathUntilSystem(
                new StringBuilder(msg).append(" : ")).toString());
        return false;
    }



    /**
     * Logs manager that records each entry in this wrap's DBLogs and also writes it, with the
     * folder path, to a Java logger.
     */
    protected class WrapLogsManager implements DBLogs.DBLogsManager {
        String _login;
        Logger _logger;

        WrapLogsManager(String login) {
            _login = login;
            // Uses the overridable getJavaLog(), so it must not be built before subclass state
            // that the override depends on is ready.
            _logger = getJavaLog();
        }
        public WrapLogsManager(String login, Logger logger) {
            _login = login;
            _logger = logger;
        }

        @Override
        public void addLog(DBLogs.DBLevel dbLvl, String msg, boolean bPrivate) {
            Date date = new Date();
            _dbLogs.addLog(date, _login, dbLvl, msg).setPrivate(bPrivate);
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

    protected DBFolder      _dbFolder;
    protected DBLogs        _dbLogs;

    public DBLogsWrap(DBFolder folder) {
        _dbFolder = folder;
        _dbLogs = new DBLogs();
    }

    /** Realise une copie des logs
     * @param src Source
     */
    protected void copy(DBLogsWrap src) {
        // Replaces the current logs with a copy of the source's logs, so later log entries on
        // either wrap do not affect the other.
        _dbLogs = src.getLogs().getCopy();
    }

    /** Redefinition de equals comme demande par IWrap
     * @param obj Objet a comparer
     * @return Renvoie true si meme type, meme DBFolder
     */
    @Override
    public boolean equals (Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        // Equality depends only on the DBFolder, not on the concrete subclass, so two different
        // wrap types on one folder are equal. hashCode must stay consistent with this.
        if (!(obj instanceof DBLogsWrap other))
            return false;
        if (_dbFolder == null)
            return other.getDBFolder() == null;
        return _dbFolder.equals(other.getDBFolder());
    }

    @Override
    public int hashCode() {
        if (_dbFolder == null)
            return 7;
        else
            return _dbFolder.hashCode();
    }

    /** Retourne le dossier contenant la version
     * @return Le dossier ne devant pas etre null
     */
    @Override
    public DBFolder getDBFolder() {
        return _dbFolder;
    }

    /** Retourne les logs pour mise a jour
     * @return Les logs
     */
    public DBLogs getLogs() {
        return _dbLogs;
    }

    public void setLogs(DBLogs dbLogs) {
        _dbLogs = dbLogs;
    }

    /** Retourne la sous-famille par defaut
     * @return Sous-famille a qui appartient la fiche
     */
    public short getFamilyFlag() {
        return getDBFolder().getFamilyFlag();
    }

    /** Retourne la famille
     * @return Famille a qui appartient la fiche
     */
    public DBFolder.Family getFamily() {
        return getDBFolder().getFamily();
    }

    /** Methode pour verifier que dbFolder est legacy i.e. rattache avec l'objet de reference que l'on doit manipuler
     * @return true si bon DBFolder (legacy)
     */
    protected final boolean verifyLegacyFolder() {
        // A null folder is a programming error and throws rather than being logged.
        if (_dbFolder == null)
            throw new NullPointerException();
        if (_dbFolder.getFamily() != getFamily())
            return logMsg("Le DBFolder n'est pas de la bonne famille '" + getFamily() + "'",Level.INFO);
        // A family flag of 0 or less means any sub-family is accepted.
        if (getFamilyFlag() > 0 && _dbFolder.getFamilyFlag() != getFamilyFlag())
            return logMsg("Le DBFolder n'est pas de la bonne sous-famille '" + getFamilyFlag() + "'",Level.INFO);
        if (_dbFolder.getObject() == null)
            return logMsg("Le DBFolder n'a pas d'objet",Level.INFO);
        return true;
    }

    /** Methode pour verifier que dbFolder est une version
     * @return true si bon DBFolder (c'est a dire version)
     */
    protected boolean verifyFolder() {
        if (!verifyLegacyFolder())
            return false;
        if (!_dbFolder.isVersion())
            return logMsg("Le DBFolder n'est pas une version",Level.INFO);
        return true;
    }

    protected void readXml(InputStream istream, SAXExtendedHandler handler) throws IOException {
        try {
            //factory
            SAXParserFactory fabrique = SAXParserFactory.newInstance();
            // Pas de resolution d'entites externes
            fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fabrique.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            //parser
            SAXParser parseur = fabrique.newSAXParser();

            parseur.parse(istream, handler);
        } catch (IOException ex) {
            _LOG.log(Level.INFO, "le parseur XML a eu un probleme", ex);
            throw ex;
        } catch (DemoLimitedException ex) {
            throw ex;
        } catch (Exception ex) {
            StringBuffer sb = new StringBuffer();
            sb.append(ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC")).append("\n");
            final Locator loc = handler.getLocator();
            if (loc != null)
                sb.append("in [line = ").append(loc.getLineNumber()).append("] [col = ").append(loc.getColumnNumber()).append("]\n");
            sb.append(ex.getMessage());
            _LOG.log(Level.INFO, sb.toString(), ex);
            throw new IOException(sb.toString());
        }
    }


    /** Lecture de l'objet modele 'logs'
     * @param cecFactory Factory
     * @return boolean true si ok
     */
    public boolean readLogs(DAOFactory cecFactory) {

        // A missing "logs" model is not an error: the logs stay empty and the method returns true.
        if (!verifyFolder())
            return false;    // Le verifyFolder met le message

        final String nature = "logs";

        DBObjModel modelLogs = _dbFolder.getObject().getModel(nature);
        if (modelLogs != null) {
            String format = modelLogs.getFormat();
            if (!"ZML".equals(format) && !"XML".equals(format))
                return logMsg(ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", nature, format), Level.INFO);
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(modelLogs);
            if (istream == null)
                return logMsg(ResMsgCore.getString("MSG_ERR_DBMOD_READ"), Level.INFO);
            if ("ZML".equals(format))
                istream = new InflaterInputStream(istream, new Inflater());
            DBLogsHandlerXml saxHanlder = new DBLogsHandlerXml(null);
            try {
                readXml(istream, saxHanlder);
                _dbLogs = saxHanlder.getLogs();
                return true;
            } catch (IOException ex) {
                _LOG.log(Level.INFO, _dbFolder.getPathUntilSystem(new StringBuilder(ex.getMessage()).append(" : ")).toString(), ex);
                return false;
            }
        }
        return true;
    }

    protected DBLogs.DBLogsManager createReadLogsManager(String login) {
        return new WrapLogsManager(login);
    }

    /** First method you have to call when you read the DBWrap
     * You can assume the DBObject is loaded and associated with this DBFolder
     * The getUserLogin() is relative to it: null for the read of wrap, !=null otherwise
     * @param cecFactory Factory
     * @return boolean true si ok
     */
    public boolean readFromDAO(DAOFactory cecFactory) {
        // Created before reading so the structural error can be logged under the current user's
        // login.
        DBLogs.DBLogsManager logMng = createReadLogsManager(cecFactory.getUserLogin());

        if (!readLogs(cecFactory)) {
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
            return false;
        }
        return true;
    }


    protected DBObjModel writeLogs(DBObjModel model, String nature) {
        StringWriter iwriter = new StringWriter();
        try {
            iwriter.append("<?xml version='1.0'?>\n");
            _dbLogs.toXML(iwriter, "");
        } catch (IOException ex) {
            _LOG.log(Level.SEVERE, "Soucis lors de la sauvegarde de '" + nature + "' ...", ex);
            return null;
        }
        // On compresse le flux
        byte[] ibyte = DAOObjModel.convertToCompressedByte(new ByteArrayInputStream(iwriter.toString().getBytes(StandardCharsets.UTF_8)));
        if (ibyte == null) {
            _LOG.warning("Probleme lors de la compression du flux.");
            return null;
        }
        // Without an existing model, a new one with this nature is created. The caller must attach
        // it, for example with addModel.
        if (model == null) {
            model = new DBObjModel();
            model.setNature(nature);
        }
        model.setFormat("ZML");
        model.setEncoding("UTF-8");
        model.setSize(ibyte.length);
        model.setStreamToSave(new ByteArrayInputStream(ibyte));
        return model;
    }

    /** Mise a jour dans l'objet modele 'logs'
     * @param updateIfExist Mettre a true si precedent et on update, mettre a faux si nouveau
     * @return Le DBObjModel complete. Si le model existait, il n'y a pas de soucis a
     *          l'objet deja attache a dbObj. Si c'est nouveau, il faut de toute façon faire le
     *          dbObj.addModel(retour).
     */
    public final DBObjModel writeDBObjLogs(boolean updateIfExist) {
        DBObjModel current = null;
        if (updateIfExist)
            current = _dbFolder.getObject().getModel("logs");
        return writeLogs(current, "logs");
    }

    /** Sauvegarde le wrap, c'est à dire le modele, l'objet et le dossier
     * @param cecFactory Factory 
     * @param dbModifyUser Utilisateur modificateur pour les infos de dossier
     *         Si null ... on suppose qu'il l'a deja donne, mais il n'est peut etre pas dans la DB
     * @return true si ok
     */
    public boolean writeToDAO(DAOFactory cecFactory, DBUser dbModifyUser) {

        if (!verifyFolder())
            return false;

        // On lit le release (la fonction ajoutera le +1 dans le log)
        long oldRelease = Long.MIN_VALUE;
        DBObjProperty releaseProperty = _dbFolder.getObject().getProperty("object.release");
        if (releaseProperty == null) {
            releaseProperty = new DBObjProperty()
                    .setName("object.release")
                    .setType("Long")
                    .setValue("1");
        }
        else
            oldRelease = DBObjProperty.getObjectRelease(releaseProperty);

        // On ajoute le log de sauvegarde, retire en cas d'echec
        DBLogs.Log saveLog = null;
        if (dbModifyUser!=null)
            saveLog = _dbLogs.addLog(new Date(), dbModifyUser.getLogin(), DBLogs.DBLevel.FINEST,
                    ResMsgCore.msgFormat("MSG_LOG_SAVE", oldRelease == Long.MIN_VALUE ? 1 : oldRelease + 1, "6.3.1"));

        // On prepare le modele
        DBObjModel oldLogs = _dbFolder.getObject().getModel("logs");
        DBObjModel newLogs = writeLogs(oldLogs, "logs");
        if (newLogs == null) {
            return false;
        }

        // On attache au bon dossier
        _dbFolder.getObject().addModel(newLogs);

        // On conserve toujours (pour le rollback) les infos actuelles
        IUser oldModifyUser = _dbFolder.getUserModify();
        Date oldModifyDate = _dbFolder.getDateModify();

        // Mise a jour dans le release
        if (oldRelease == Long.MIN_VALUE)
            _dbFolder.getObject().addProperty(releaseProperty);
        else
            releaseProperty.setValue(Long.toString(oldRelease + 1));

        Collection<DBRelation> relations = getUseRelations();
        if (dbModifyUser != null) {
            _dbFolder.setUserModify(dbModifyUser);
            _dbFolder.setDateModify(new Date());
        }
        _dbFolder.setRelations(relations);
        boolean result = false;
        try {
            // putWrap runs only after the folder update succeeds. An exception from either call
            // still reaches the rollback.
            if (cecFactory.createFolderDAO().update(_dbFolder)) {
                cecFactory.createObjectDAO().putWrap(_dbFolder.getObject(), null);
                result = true;
            }
        } finally { // En cas d'echec, on enleve les nouvelles propriétés
            // Relations are needed only during the update and are always cleared afterwards,
            // whether the update succeeded or failed.
            _dbFolder.setRelations(null);
            if (!result) {
                if (oldRelease == Long.MIN_VALUE)
                    _dbFolder.getObject().delProperty(releaseProperty);
                else
                    releaseProperty.setValue(Long.toString(oldRelease));
                _dbFolder.setUserModify(oldModifyUser);
                _dbFolder.setDateModify(oldModifyDate);
                if (saveLog != null)
                    _dbLogs.removeLog(saveLog);
            }
        }
        return result;
    }
}
