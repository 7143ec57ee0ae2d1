/*
 * Holds a project's settings and loads them from stored object models: an average flight duration,
 * a default probability computation type, average-attribute drivers and criticity criteria.
 * readFromDAO reads the logs first and then picks either the "project.def" model or the separate
 * driver and criticity models. readFromDBObjModel dispatches on each model's nature and format to
 * a raw driver handler, a raw criticity reader or an XML/ZML SAX handler. toXML writes the two
 * lists, and equals reuses that output to compare them by content. getUseRelations and update walk
 * the drivers to collect relations and refresh them.
 */
package com.ralrolin.cecilia.dbobj.project;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.dbobj.project.io.AverageAttributeHandlerRaw;
import com.ralrolin.cecilia.dbobj.project.io.CriticityCriteriumsReaderRaw;
import com.ralrolin.cecilia.dbobj.project.io.DBProjectHandlerXml;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Projet d'un objet technique.
 */
/*
 * Création d'un objet technique : - Nature : project.def - Format : XML ZML
 */
public class DBProject extends DBWrap {
    /**
     * The logger is named after the package. getJavaLog returns it, and readFromDAO also writes to
     * it directly when the factory is not a CECFactory.
     */
    private static Logger _LOG = Logger.getLogger(DBProject.class.getPackage().getName());

    /**
     * NaN means no duration has been set. equals treats two NaN values as equal, which a plain !=
     * test would not.
     */
    double _avgFlightDuration = Double.NaN;
    TypeProbability _defaultTypeCompute = TypeProbability.BDD;
    /**
     * A fresh list is created in the constructor and in setAttributeDrivers and copy, so a
     * caller's collection is never kept as the backing list.
     */
    List<AverageAttributeDriver> _avgAttributeDrivers;
    List<CriticityCriterion> _criticityCriterium = new ArrayList<>();

    public static final String OBJPROP_FLIGHT_DURATION = "project.flightduration.averagevalue";
    public static final String OBJPROP_TYPE_PROBABILITY = "project.latentprobability.defaultvalue";

    @Override
    protected Logger getJavaLog() {
        return _LOG;
    }
    
    /**
     * Constructeur.
     * @param folder Dossier correspond à l'objet.
     */
    public DBProject(DBFolder folder) {
        super(folder);
        _avgAttributeDrivers = new ArrayList<>();
    }

    @Override
    public DBProject getCopy() {
        // The copy shares the same DBFolder reference. Only the project's own content is
        // duplicated, by copy.
        DBProject dest = new DBProject(_dbFolder);
        dest.copy(this);
        return dest;
    }

    @Override
    protected void copy(DBLogsWrap dbWrap) {
        // The base state is copied first. The project fields are copied only when the source is a
        // DBProject, so any other DBLogsWrap source transfers just the base part.
        super.copy(dbWrap);
        if (dbWrap instanceof DBProject) {
            DBProject src = (DBProject) dbWrap;

            setTypeCompute(src.getTypeCompute());
            setFlightDuration(src.getFlightDuration());

            // Each driver is copied with getCopy, so editing the copy's drivers leaves the source
            // project untouched.
            _avgAttributeDrivers = new ArrayList<>();
            for (AverageAttributeDriver aad : src.getAttributeDrivers()) {
                _avgAttributeDrivers.add(aad.getCopy());
            }

            _criticityCriterium = new ArrayList<>();
            // The criteria are copied element by element in the same way as the drivers.
            for (CriticityCriterion cc : src.getCriticityCriterium()) {
                _criticityCriterium.add(cc.getCopy());
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The base comparison runs before the identity shortcut, so a base mismatch returns false
        // before any project field is looked at.
        if (!super.equals(obj)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DBProject)) {
            return false;
        }

        final DBProject dbProj = (DBProject) obj;

        // NaN != NaN is always true, so NaN is handled on its own. Both NaN counts as equal, and
        // only one NaN counts as different.
        if (Double.isNaN(getFlightDuration())) {
            if (!Double.isNaN(dbProj.getFlightDuration())) {
                return false;
            }

        } else if (getFlightDuration() != dbProj.getFlightDuration()) {
            return false;
        }

        // TypeProbability values are compared by reference, which is enough for enum constants.
        if (getTypeCompute() != dbProj.getTypeCompute()) {
            return false;
        }

        // Driver and criticity lists are compared by content, through the XML they are saved as
        // (their elements have no equals of their own).
        if (!listsToXML().equals(dbProj.listsToXML())) {
            return false;
        }
        return true;
    }

    @Override
    public DBFolder.Family getFamily() {
        return DBFolder.Family.PROJECT;
    }

    @Override
    protected String getNature() {
        return "project.def";
    }

    /**
     * @return Retourne la durée moyenne des vols.
     */
    public double getFlightDuration() {
        return _avgFlightDuration;
    }

    /**
     * @return Retourne la méthode par défaut à utiliser pour le calcul de probabilité.
     */
    public TypeProbability getTypeCompute() {
        return _defaultTypeCompute;
    }

    /**
     * Returns the live list, so callers that add or remove drivers change this project directly.
     */
    public List<AverageAttributeDriver> getAttributeDrivers() {
        return _avgAttributeDrivers;
    }

    /**
     * Returns the live list, in the same way as getAttributeDrivers.
     */
    public List<CriticityCriterion> getCriticityCriterium() {
        return _criticityCriterium;
    }

    /**
     * Sets the flight duration.
     *
     * @param flightDuration Durée moyenne des vols.
     * @return this pour chainage.
     */
    public DBProject setFlightDuration(double flightDuration) {
        _avgFlightDuration = flightDuration;
        return this;
    }

    /**
     * Méthode de calcul de probabilités par défaut à utiliser.
     *
     * @param typeCompute Une des valeurs de {@link TypeProbability} a utiliser.
     * @return this pour chainage.
     */
    public DBProject setTypeCompute(TypeProbability typeCompute) {
        _defaultTypeCompute = typeCompute;
        return this;
    }

    /**
     * Copies the collection into a new ArrayList. A null collection makes the ArrayList
     * constructor throw NullPointerException.
     */
    public DBProject setAttributeDrivers(Collection<AverageAttributeDriver> drivers) {
        _avgAttributeDrivers = new ArrayList<>(drivers);
        return this;
    }

    public DBProject setCriticityCriterium(Collection<CriticityCriterion> criticities) {
        _criticityCriterium = new ArrayList<>(criticities);
        return this;
    }

    @Override
    protected boolean verifyFolder() {
        // The only check performed is the legacy folder verification.
        if (!verifyLegacyFolder()) {
            return false;
        }
        return true;
    }

    @Override
    protected DBObjModel getDefaultObjModel(DAOFactory cecFactory) {
        // Without a CECFactory it logs and returns null. Inside readFromDAO, which has already
        // checked the factory, a null result just means there is no "project.def" model.
        if (!(cecFactory instanceof CECFactory)) {
            logMsg("Le DAOFactory n'est pas un CECFactory", Level.SEVERE);
            return null;
        }
        return _dbFolder.getObject().getModel(getNature());
    }

    @Override
    public boolean readFromDAO(DAOFactory cecFactory) {
        if (!(cecFactory instanceof CECFactory)) {
            _LOG.severe("Le DAOFactory n'est pas un CECFactory");
            return false;
        }
        // création du gestionnaire de logs
        final DBLogs.DBLogsManager logMng = createReadLogsManager(cecFactory.getUserLogin());
        
        // lecture des logs
        if (!readLogs(cecFactory)) {
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
            return false;
        }
        // lecture des modèles
        DBObjModel model = getDefaultObjModel(cecFactory);
        if (model != null) {
            if (!readFromDBObjModel(model, (CECFactory) cecFactory, logMng)) {
                return false;
            }
        } else {
            model = _dbFolder.getObject().getModel("project.attribute.drive.average.approach");
            if (model != null) {
                if (!readFromDBObjModel(model, (CECFactory) cecFactory, logMng)) {
                    return false;
                }
            }
            model = _dbFolder.getObject().getModel("criticity.def");
            if (model != null) {
                if (!readFromDBObjModel(model, (CECFactory) cecFactory, logMng)) {
                    return false;
                }
            }
        }
        // This runs only after every model read has succeeded. Any failure returns false before
        // reaching it.
        prepareDependTimeUpdt(cecFactory, null);
        return true;
    }
    

    @Override
    protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        final String nature = model.getNature();

        // The driver model is parsed by AverageAttributeHandlerRaw in DB mode. Any exception from
        // the handler returns false without a log entry being added here.
        if ("project.attribute.drive.average.approach".equals(nature)) {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
            if (istream == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }
            AverageAttributeHandlerRaw handler = new AverageAttributeHandlerRaw(cecFactory, logMng);
            try {
                Collection<AverageAttributeDriver> drivers = handler.loadFromXML(istream, AverageAttributeHandlerRaw.IOType.DB);
                setAttributeDrivers(drivers);
            } catch (Exception e) {
                return false;
            }
            return true;

        } else if ("criticity.def".equals(nature)) {
            final String format = model.getFormat();
            InputStream istream;
            // RAWTOHEX content goes through convertWithFromRAWTOHEX into a string. RAW content is
            // read as bytes and decoded with the platform default charset.
            if ("RAWTOHEX".equals(format)) {
                istream = cecFactory.createObjModelDAO().getBinaryStream(model);
                if (istream == null) {
                    logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                    return false;
                }
                final String istr = DAOObjModel.convertWithFromRAWTOHEX(istream);
                if (istr == null) {
                    logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                    return false;
                }
                return readCriticityRaw(istr, cecFactory, logMng);
            } else if ("RAW".equals(format)) {
                istream = cecFactory.createObjModelDAO().getBinaryStream(model);
                if (istream == null) {
                    logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                    return false;
                }
                final byte[] ibyte = DAOObjModel.convertAsByte(istream);
                if (ibyte == null) {
                    logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                    return false;
                }
                return readCriticityRaw(new String(ibyte), cecFactory, logMng);
            } else {
                // Any other format is logged and then falls through to the final return false.
                logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", nature, format));
            }

        } else {
            // All remaining natures, in practice "project.def", are accepted only as ZML or XML.
            // ZML is decompressed with an Inflater before parsing.
            final String format = model.getFormat();
            if ("ZML".equals(format) || "XML".equals(format)) {
                // The base-class stream helper is used here. A null result returns false without
                // adding a log entry in this method.
                InputStream istream = getBinaryStream(model, cecFactory, logMng);
                if (istream == null) {
                    return false;
                }
                if ("ZML".equals(format)) {
                    istream = new InflaterInputStream(istream, new Inflater());
                }
                return readXml(istream, cecFactory, logMng);
            }
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
        }
        return false;
    }

    /**
     * Lecture du format RAW pour les critereium de criticité du projet
     *
     * @param istr Contenu du fichier RAW
     * @param cecFactory Accès base de données.
     * @param logMng Gestionnaire de journaux.
     * @return <code>true</code> la lecture s'est bien passée, <code>false</code> sinon.
     */
    private boolean readCriticityRaw(String istr, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        CriticityCriteriumsReaderRaw raw = new CriticityCriteriumsReaderRaw();
        List<CriticityCriterion> cclist = raw.read(istr);
        if (cclist == null) {
            // A parse failure is logged as a warning together with the raw content. The method
            // still returns true and keeps the previous criticity list.
            logMng.addLog(DBLogs.DBLevel.WARNING, "Erreur lors de la lecture des criticités du projet:\n" + istr);
        } else {
            setCriticityCriterium(cclist);
        }
        return true;
    }

    /**
     * Lecture du contenu sous XML/ZML
     *
     * @param input Flux de données.
     * @param cecFactory Accès base de données.
     * @param logMng Gestionnaire de journaux.
     * @return <code>true</code> la lecture s'est bien passée, <code>false</code> sinon.
     */
    private boolean readXml(InputStream input, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        boolean result = false;
        // Only IOException is caught. Both lists are replaced only after the SAX parse completes
        // without that exception.
        DBProjectHandlerXml saxHanlder = new DBProjectHandlerXml(logMng, null, cecFactory);
        try {
            readXml(input, saxHanlder);
            setAttributeDrivers(saxHanlder.getAAD());
            setCriticityCriterium(saxHanlder.getCC());
            result = true;
        } catch (IOException e) {
            logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
        }
        return result;
    }

    /**
     * Serializes the project with an empty indent so that equals can compare the list contents as
     * strings.
     */
    private String listsToXML() {
        StringBuilder sb = new StringBuilder();
        try {
            toXML(sb, "");
        } catch (IOException e) {
            // a StringBuilder does not throw
        }
        return sb.toString();
    }

    @Override
    protected void toXML(Appendable out, String indent) throws IOException {
        // For one driver and one criterion the output is "<cec.project>", the driver indented by
        // two spaces, a "cec.params.criticities.compute" element holding the criterion at four
        // spaces, and then the closing tag. The flight duration and the type compute are not
        // written.
        out.append(indent).append("<").append("cec.project").append(">\n");
        String indent1 = indent + "  ";

        // ecriture attributes drivers
        for (AverageAttributeDriver averageAttributeDriver : _avgAttributeDrivers) {
            averageAttributeDriver.toXML(out, indent1, true);
        }
        // ecriture criticity
        if (!_criticityCriterium.isEmpty()) {
            String indent2 = indent1 + "  ";
            out.append(indent1).append("<").append("cec.params.criticities.compute").append(">\n");
            for (CriticityCriterion criticityCriterion : _criticityCriterium) {
                criticityCriterion.toXML(out, indent2);
            }
            out.append(indent1).append("</").append("cec.params.criticities.compute").append(">\n");
        }

        out.append(indent).append("</").append("cec.project").append(">\n");
    }

    /*****************************************************************************
     ** update utilities
     ****************************************************************************/

    @Override
    public Collection<DBRelation> getUseRelations() {
        // Each driver adds its relations tagged with this folder and "PROJECT". The HashSet merges
        // any that are equal under DBRelation's equals.
        Set<DBRelation> relations = new HashSet<>();
        for (AverageAttributeDriver averageAttributeDriver : _avgAttributeDrivers) {
            averageAttributeDriver.addRelation(getDBFolder(), "PROJECT", relations);
        }
        return relations;
    }

    public void update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
        // Delegates to each driver in list order, giving all of them the same factory and log
        // manager.
        for (AverageAttributeDriver averageAttributeDriver : _avgAttributeDrivers) {
            averageAttributeDriver.update(daoFactory, logMng);
        }
    }

}
