package com.ralrolin.cecilia.dbobj.modellaw;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.modellaw.io.DBModelLawHandlerXml;
import com.ralrolin.cecilia.dbobj.modellaw.io.DBModelLawReaderRaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * This class represents DBModel LAW
 */
public class DBModelLaw extends DBWrap {

    private static Logger _LOG = Logger.getLogger(DBModelLaw.class.getPackage().getName());

    DBFolder _dbApplication;
    DBFolder _dbAuthor;
    DBFolder _dbSubstantiation;
    Law _law;

    @Override
    protected Logger getJavaLog() {
        return _LOG;
    }

    /**
     * This constructor creates a DBModelLaw with a given DB folder as param
     *
     * @param folder DB folder
     */
    public DBModelLaw(DBFolder folder) {
        super(folder);
    }

    @Override
    public DBModelLaw getCopy() {
        // Folder references are shared with the copy; only the law is copied deeply.
        DBModelLaw dest = new DBModelLaw(_dbFolder);
        dest.copy(this);
        dest._dbApplication = this._dbApplication;
        dest._dbAuthor = this._dbAuthor;
        dest._dbSubstantiation = this._dbSubstantiation;
        if (this._law != null) {
            dest._law = this._law.getCopy();
        }
        return dest;
    }

    /**
     * This method return the DB application
     *
     * @return the DB application
     */
    public DBFolder getApplication() {
        return _dbApplication;
    }

    /**
     * This method return the DB author
     *
     * @return the DB author
     */
    public DBFolder getAuthor() {
        return _dbAuthor;
    }

    /**
     * This method return the DB substantiation
     *
     * @return the DB substantiation
     */
    public DBFolder getSubstantiation() {
        return _dbSubstantiation;
    }

    /**
     * This method set the DB application to a given DB folder as param
     *
     * @param dbFolder DB folder
     *
     * @return the DBModel LAW set with the DB application
     */
    public DBModelLaw setApplication(DBFolder dbFolder) {
        _dbApplication = dbFolder;
        return this;
    }

    /**
     * This method set the DB author to a given DB folder as param
     *
     * @param dbFolder DB folder
     *
     * @return the DBModel LAW set with the DB author
     */
    public DBModelLaw setAuthor(DBFolder dbFolder) {
        _dbAuthor = dbFolder;
        return this;
    }

    /**
     * This method set the DB substantiation to a given DB folder as param
     *
     * @param dbFolder DB folder
     *
     * @return the DBModel LAW set with the DB substantiation
     */
    public DBModelLaw setSubstantiation(DBFolder dbFolder) {
        _dbSubstantiation = dbFolder;
        return this;
    }

    /**
     * This method return the Law
     *
     * @return the law
     */
    public Law getLaw() {
        return _law;
    }

    /**
     * This method set the law to a given Law as param
     *
     * @param value Law
     *
     * @return the DBModel LAW set with the law
     */
    public DBModelLaw setLaw(Law value) {
        _law = value;
        return this;
    }

    /**
     * This method indicates whether some other object is "equal to" this one.
     *
     * @return true if the two objects represent the same values
     * @param obj the reference object with which to compare
     */
    @Override
    public boolean equals(Object obj) {
        // The superclass check runs first, so the DBModelLaw fields are compared only when the
        // inherited state matches.
        if (!super.equals(obj))
            return false;
        if (obj == this)
            return true;

        if (!(obj instanceof DBModelLaw))
            return false;

        DBModelLaw dbMLaw = (DBModelLaw) obj;

        if(getLaw() != null) {
            if(!getLaw().equals(dbMLaw.getLaw()))
                return false;
        } else {
            if(dbMLaw.getLaw() != null)
                return false;
        }

        if(getApplication() != null) {
            if(!getApplication().equals(dbMLaw.getApplication()))
                return false;
        } else {
            if(dbMLaw.getApplication() != null)
                return false;
        }

        if(getAuthor() != null) {
            if(!getAuthor().equals(dbMLaw.getAuthor()))
                return false;
        } else {
            if(dbMLaw.getAuthor() != null)
                return false;
        }

        if(getSubstantiation() != null) {
            if(!getSubstantiation().equals(dbMLaw.getSubstantiation()))
                return false;
        } else {
            if(dbMLaw.getSubstantiation() != null)
                return false;
        }


        return true;
    }

    /**
     * This method returns fields to compare between DBModelLaw
     *
     * @param factoryWrap DAO factory
     * @param forImport true if the comparison is made for an import
     *
     * @return the list of comparison
     */
    @Override
    public List<Function<DBWrap,CompareResult>> getFieldsToCompare(DAOFactory factoryWrap,
                                                             boolean forImport) {
        List<Function<DBWrap,CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);

        // Compare law
        list.add(new Function<DBWrap,CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                // Both laws must be non-null here; a null law on either side throws instead of
                // being reported as a difference.
                String law1 = getLaw().toString();
                String law2 = ((DBModelLaw) wrap).getLaw().toString();
                return new CompareResultString(ResMsgVoc.getString("VOC_LAW"), law1, law2);
            }
        });

        // Compare application
        list.add(new Function<DBWrap,CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                // Reference paths are compared instead of folder objects, so null folders are
                // handled by getRefPath.
                DBFolder folder1 = getApplication();
                DBFolder folder2 = ((DBModelLaw) wrap).getApplication();
                return CompareUtils.getRefPathCompare(ResMsgVoc.getString("VOC_APPLICATION"), folder1, folder2);
            }
        });

        // Compare author
        list.add(new Function<DBWrap,CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                DBFolder folder1 = getAuthor();
                DBFolder folder2 = ((DBModelLaw) wrap).getAuthor();
                return CompareUtils.getRefPathCompare(ResMsgVoc.getString("VOC_AUTHOR"), folder1, folder2);
            }
        });

        // Compare substantiation
        list.add(new Function<DBWrap,CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                DBFolder folder1 = getSubstantiation();
                DBFolder folder2 = ((DBModelLaw) wrap).getSubstantiation();
                return CompareUtils.getRefPathCompare(ResMsgVoc.getString("VOC_SUBSTANTIATION"), folder1, folder2);
            }
        });

        return list;
    }

    @Override
    public DBFolder.Family getFamily() {
        return DBFolder.Family.BTP_MODEL;
    }

    /**
     * This method return the nature of DBModelLaw
     *
     * @return nature of DBModelLaw
     */
    @Override
    protected String getNature() {
        // This nature string is also used in the unsupported-format error message.
        return "frb.def";
    }

    /**
     * This method return a string which contains the abstract of DBModelLaw
     *
     * @return string which contains the abstract of DBModelLaw
     */
    public String getAbstract() {
        StringBuilder sb = new StringBuilder();
        sb.append(getRefPath()).append("\n\n");
        // The law is required here; a model with no law throws instead of producing an abstract.
        sb.append(ResMsgVoc.getString("VOC_LAW")).append(": ")
                .append(_law.toString()).append("\n");
        if (_dbAuthor != null)
            sb.append(ResMsgVoc.getString("VOC_AUTHOR")).append(": ")
                    .append(_dbAuthor.getName()).append("\n");
        if (_dbApplication != null)
            sb.append(ResMsgVoc.getString("VOC_APPLICATION")).append(": ")
                    .append(_dbApplication.getName()).append("\n");
        if (_dbSubstantiation != null)
            sb.append(ResMsgVoc.getString("VOC_SUBSTANTIATION")).append(": ")
                    .append(_dbSubstantiation.getName()).append("\n");
        String description = _dbFolder.getDescription();
        if ((description != null) && !description.isEmpty()) {
            sb.append("\n");
            sb.append(_dbFolder.getDescription());
        }
        return sb.toString();
    }

    /**
     * This method reads the given db object model
     *
     * @param model DB object model
     * @param cecFactory CEC factory
     * @param logMng DB of logs manager
     *
     * @return true if db object model is read successful
     */
    @Override
    protected boolean readFromDBObjModel(final DBObjModel model,
                                         CECFactory cecFactory,
                                         DBLogs.DBLogsManager logMng) {
        // RAWTOHEX and RAW go to the raw reader; XML and ZML share the XML reader, and any other
        // format is logged as an error and rejected.
        String format = model.getFormat();
        // RAWTOHEX
        if ("RAWTOHEX".equals(format)) {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
            if (istream == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR,
                        ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }
            String istr = DAOObjModel.convertWithFromRAWTOHEX(istream);
            if (istr == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR,
                        ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                return false;
            }
            return readRaw(istr, cecFactory, logMng);
        }
        // RAW
        if ("RAW".equals(format)) {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
            if (istream == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR,
                        ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }
            byte[] ibyte = DAOObjModel.convertAsByte(istream);
            if (ibyte == null) {
                logMng.addLog(DBLogs.DBLevel.ERROR,
                        ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                return false;
            }
            // The bytes are decoded with the platform default charset.
            return readRaw(new String(ibyte), cecFactory, logMng);
        }
        // XML or ZML
        if (!"ZML".equals(format)) {
            if (!"XML".equals(format)) {
                logMng.addLog(DBLogs.DBLevel.ERROR,
                        ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT",
                                getNature(), format));
                return false;
            }
        }
        // read xml like XML or ZML
        InputStream istream = getBinaryStream(model, cecFactory, logMng);
        if (istream == null) {
            return false;
        }
        // ZML is XML compressed with zlib, so the stream is wrapped in an inflater before parsing.
        if ("ZML".equals(format)) {
            istream = new InflaterInputStream(istream, new Inflater());
        }
        return readXml(istream, cecFactory, logMng);
    }

    /**
     * This method reads the data in raw format
     *
     * @param data data to be read
     * @param cecFactory CEC factory
     * @param logMng DB of logs manager
     *
     * @return true if the reading is successful
     */
    private boolean readRaw(String data, CECFactory cecFactory,
                            DBLogs.DBLogsManager logMng) {
        DBModelLawReaderRaw reader = new DBModelLawReaderRaw(_dbFolder, logMng);
        // The fields are replaced only on success, so a failed raw read leaves the previous values
        // in place.
        boolean result = reader.readRaw(data, cecFactory);
        if (result) {
            _dbApplication = reader.getApplication();
            _dbAuthor = reader.getAuthor();
            _dbSubstantiation = reader.getSubstantiation();
            _law = reader.getLaw();
        }
        return result;
    }

    /**
     * This method reads the data in xml format
     *
     * @param input data to be read
     * @param cecFactory CEC factory
     * @param logMng DB of logs manager
     *
     * @return true if the reading is successful
     */
    private boolean readXml(InputStream input, CECFactory cecFactory,
                            DBLogs.DBLogsManager logMng) {
        boolean result = false;
        // sax handler
        DBModelLawHandlerXml saxHanlder = new DBModelLawHandlerXml(logMng, null,
                cecFactory);
        try {
            // The fields are taken from the handler only when parsing does not throw; an
            // IOException leaves them unchanged.
            readXml(input, saxHanlder);
            _dbApplication = saxHanlder.getApplication();
            _dbAuthor =saxHanlder.getAuthor();
            _dbSubstantiation = saxHanlder.getSubstantiation();
            _law = saxHanlder.getLaw();
            result = true;
        } catch (IOException e) {
            logMng.addLog(DBLogs.DBLevel.ERROR,
                    ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
        }
        return result;
    }

    /**
     * This method append to the given "Appendable" the DBModelLaw in XML format
     *
     * @param out appendable
     * @param indent indentation
     *
     * @throws IOException if append fails
     */
    @Override
    protected void toXML(Appendable out, String indent) throws IOException {
        // The root element is written as "cec.event", which is the element the XML reader expects
        // for this object.
        out.append(indent).append("<").append("cec.event").append(">\n");
        // application
        if (_dbApplication != null) {
            out.append(indent).append("  ");
            DBObjectXmlUtility.writeDBFolder(out, _dbApplication, "application");
        }
        // author
        if (_dbAuthor != null) {
            out.append(indent).append("  ");
            DBObjectXmlUtility.writeDBFolder(out, _dbAuthor, "author");
        }
        // subtantiation
        if (_dbSubstantiation != null) {
            out.append(indent).append("  ");
            // The element name "subtantiation" is written as it stands; readers depend on this
            // exact spelling.
            DBObjectXmlUtility.writeDBFolder(out, _dbSubstantiation,
                    "subtantiation");
        }
        // law
        if (_law != null) {
            // The law writes its own lines with the deeper indent, unlike the folders, which are
            // prefixed here.
            _law.toXML("law", out, indent + "  ", true);
        }
        out.append(indent).append("</").append("cec.event").append(">\n");
    }

    /**
     * This method returns a collection of DB relation used by the DBModelLaw
     *
     * @return collection of DB relation
     */
    @Override
    public Collection<DBRelation> getUseRelations() {
        // A set is used so that duplicate relations added by the law are merged with the folder
        // relations.
        Set<DBRelation> relations = new HashSet<>();
        if (_dbApplication != null) {
            relations.add(new DBRelation(_dbFolder, "LAW_MODEL", _dbApplication, "FRB_APPL"));
        }
        if (_dbAuthor != null) {
            relations.add(new DBRelation(_dbFolder, "LAW_MODEL", _dbAuthor, "FRB_AUTHOR"));
        }
        if (_dbSubstantiation != null) {
            relations.add(new DBRelation(_dbFolder, "LAW_MODEL", _dbSubstantiation, "FRB_SUBST"));
        }
        // The law adds its relations only when it is set, like the three folders above.
        if (_law != null) {
            _law.addRelation(getDBFolder(), "LAW_MODEL", relations);
        }
        return relations;
    }
}
