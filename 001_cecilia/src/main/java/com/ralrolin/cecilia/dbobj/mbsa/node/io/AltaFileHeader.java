/*
 * Holds the header fields of a stored model file as plain strings and turns them into database
 * metadata. loadFromFile fills a new instance by scanning lines up to a </header> marker.
 * convertToDBFolder then parses the dates, resolves owners to database users by lowercase login,
 * and writes dates, creator, modifier and description onto a DBFolder, logging what it cannot
 * convert. Two lazily built static caches are shared by all instances: the date parsers and the
 * set of logins whose failed lookups are not logged.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.io;

import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class AltaFileHeader {

    /**
     * Every field starts empty except the version "1", so a header without a given tag keeps these
     * values after loadFromFile.
     */
    private String _creationDate = "";
    private String _creationOwner = "";
    private String _modificationDate = "";
    private String _modificationOwner = "";
    private String _comment = "";
    private String _version = "1";
    private String _externalField = "";
    private String _idExternLaetitia = "";
    
    public void setVersion(String version) {
        _version = version;
    }

    public String getVersion(){
        return _version;
    }

    public void setCreationDate(String date) {
        _creationDate = date;
    }

    public void setCreationOwner(String owner) {
        _creationOwner = owner;
    }

    public void setModificationDate(String date) {
        _modificationDate = date;
    }

    public void setModificationOwner(String owner) {
        _modificationOwner = owner;
    }

    public void setComment(String comment) {
        _comment = comment;
    }
    
    public void setIdExternLaetitia(String id) {
        _idExternLaetitia = id;
    }

    public String getCreationDate() {
        return _creationDate;
    }

    public String getCreationOwner() {
        return _creationOwner;
    }

    public String getModificationDate() {
        return _modificationDate;
    }

    public String getModificationOwner() {
        return _modificationOwner;
    }

    public String getComment() {
        return _comment;
    }

    public String getIdExternLaetitia() {
        return _idExternLaetitia;
    }

    public String getExternalField() {
        return _externalField;
    }
    
    public void setExternalField(String field) {
        _externalField = field;
    }

    /**
     * Field-by-field copy; since the fields are immutable strings, changing the copy through its
     * setters never affects the original.
     */
    public AltaFileHeader getCopy() {
        AltaFileHeader copy = new AltaFileHeader();

        // Initialisation
        copy.setCreationDate(_creationDate);
        copy.setCreationOwner(_creationOwner);
        copy.setModificationDate(_modificationDate);
        copy.setModificationOwner(_modificationOwner);
        copy.setComment(_comment);
        copy.setVersion(_version);
        copy.setExternalField(_externalField);
        copy.setIdExternLaetitia(_idExternLaetitia);
        return copy;
    }

    /**
     * Reads until a line containing </header> or the end of input, leaving the reader just after
     * that line. Every tag test runs on each line, with no else, so one line can set several
     * fields; single-line fields take their text from CoreUtil.searchString after value=.
     */
    static public AltaFileHeader loadFromFile(BufferedReader inData) throws IOException {        
        AltaFileHeader fileHeader = new AltaFileHeader();

        // Lecture de l'intro
        try {
            
            // Lecture jusqu'a la fin du header
            String line;
            while ((line = inData.readLine()) != null) {
                // Attributs
                if (line.indexOf("<creationDate")!=-1) {
                    fileHeader.setCreationDate(CoreUtil.searchString(line, "value="));
                }
                if (line.indexOf("<creationOwner")!=-1) {
                    fileHeader.setCreationOwner(CoreUtil.searchString(line, "value="));
                }
                if (line.indexOf("<modificationDate")!=-1) {
                    fileHeader.setModificationDate(CoreUtil.searchString(line, "value="));
                }
                if (line.indexOf("<modificationOwner")!=-1) {
                    fileHeader.setModificationOwner(CoreUtil.searchString(line, "value="));
                }
                if (line.indexOf("<version")!=-1) {
                    fileHeader.setVersion(CoreUtil.searchString(line, "value="));
                }

                // Comment
                if (line.indexOf("<comment>") != -1) {
                    // Lecture du commentaire
                    String comment = "";
                    while ((line = inData.readLine()) != null) {
                        if (line.indexOf("</comment>") != -1) {
                            // The comment is stored only when its closing tag is found; if input
                            // ends inside the block it stays unset.
                            fileHeader.setComment(comment);
                            break;
                        }

                        // Lines are joined with "\n" only once text exists, so leading empty lines
                        // are dropped: lines "", "a", "", "b" give "a\n\nb".
                        if (!comment.equals("")) {
                            comment = comment.concat("\n");
                        }
                        comment = comment.concat(line);
                    }
                    // Without this break the outer loop would call indexOf on a null line.
                    if (line == null)
                        break;
                }

                // External
                if (line.indexOf("<external>") != -1) {
                    // Lecture du champ externe
                    String externalField = "";
                    while ((line = inData.readLine()) != null) {
                        if (line.indexOf("</external>") != -1) {
                            fileHeader.setExternalField(externalField);
                            break;
                        }

                        if (!externalField.equals("")) {
                            externalField = externalField.concat("\n");
                        }
                        externalField = externalField.concat(line);
                    }
                    if (line == null)
                        break;
                }
                if (line.indexOf("<idExternLaetitia")!=-1) {
                    fileHeader.setIdExternLaetitia(CoreUtil.searchString(line, "value="));
                }

                if (line.indexOf("</header>")!=-1)
                    break;
            }
        } catch (IOException ex) {
            // Rethrown unchanged, so a read failure discards the partly filled header.
            throw ex;
        }

        return fileHeader;
    }

    // DATES
    /**
     * La date standard en US
     */
    static DateFormat _DATE_FORMAT = null;
    static DateFormat _DATE_FORMAT_FR = null;

    /**
     * Creation du parser de date
     */
    static synchronized DateFormat createDateProperties() {
        // Builds both parsers once under the class lock: a month-first pattern with AM/PM and a
        // day-first 24-hour pattern, both on Paris time. Only the first is returned; parseDate
        // reaches the second through its static field.
        if (_DATE_FORMAT == null) {
            _DATE_FORMAT = new SimpleDateFormat("M/d/yy h:mm a");
            _DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            _DATE_FORMAT_FR = new SimpleDateFormat("dd/MM/yy HH:mm");
            _DATE_FORMAT_FR.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        }
        return _DATE_FORMAT;
    }
    
    /**
     * Parse la date, null si erreur de format
     * @param strDate
     * @return la date lue, ou null
     */
    private Date parseDate(String strDate) {
        // si le format est nul, le creer
        if (_DATE_FORMAT == null)
            _DATE_FORMAT = createDateProperties();

        // Tries the month-first pattern, then the day-first one. Example: "14/03/07 14:30" fails
        // the first because no AM/PM marker follows, then parses as 14 March 2007 14:30 Paris
        // time; a string neither accepts gives null.
        try {
            return _DATE_FORMAT.parse(strDate);
        } catch (ParseException en) {
            try {
                return _DATE_FORMAT_FR.parse(strDate);
            } catch (ParseException e) {
                // erreur de format, rien a faire
            }
        }
        return null;
    }

    /**
     * L'ensemble d'exception utilisateurs, ie ceux qui sont connus comme
     * ne pouvant pas etre importes
     * (ce qui supprime les logs d'information indesirables)
     */
    static Set<String> _USERS_EXCEPTION = null;

    /**
     * Propriete systeme pour la gestion de la migration
     * (utilisateurs separes par ';')
     */
    public final static String PROP_MIGRATION_USERS_OLD = "cecilia.migration.db51to60.HideLogOldUsers";
    /**
     * Built once from the system property and cached, also when the property is absent (empty
     * set), so later changes to the property have no effect. Entries are split on ';', trimmed,
     * lowercased and empty ones skipped: "X; ;y " gives {"x","y"}, matching the lowercased owners
     * checked in convertToDBFolder.
     */
    static synchronized Set<String> createUsersException() {
        if (_USERS_EXCEPTION==null) {
            _USERS_EXCEPTION = new HashSet<String>();

            String props = System.getProperty(PROP_MIGRATION_USERS_OLD);
            if (props==null)
                return _USERS_EXCEPTION;

            StringTokenizer st = new StringTokenizer(props,";");
            while (st.hasMoreTokens()) {
                String user = st.nextToken().trim();
                if (!user.isEmpty())
                    _USERS_EXCEPTION.add(user.toLowerCase());
            }
        }
        return _USERS_EXCEPTION;
    }

    /**
	 * Conversion de donnees
	 * 
	 * @param dbFolder le folder a initialiser avec les donnees
	 * @param daoFactory la fabrique de DAO pour la recherche des utilisateurs
	 * @param logMng le gestionnaire de logs a initialise
	 */
	public void convertToDBFolder(DBFolder dbFolder, DAOFactory daoFactory, DBLogs.DBLogsManager logMng) {
		
		// Only dbFolder is checked here; daoFactory is needed whenever an owner is set, and logMng
		// whenever something is logged.
		if (dbFolder==null) throw new NullPointerException();

        // les dates et utilisateurs
        Date createDate = null;
        // An empty date is not an error; an unparsable one is logged at INFO and leaves createDate
        // null.
        if (!getCreationDate().isEmpty()) {
            createDate = parseDate(getCreationDate());
            // si date non transformable, le signaler
            if (createDate==null)
                logMng.addLog(DBLogs.DBLevel.INFO,
                        ResMsgOcas.msgFormat("MSG_RAW_HEADER_DATE_CREATE",getCreationDate()));
        }

        // l'utilisateur, a chercher dans la base de donnees
        String createOwner = getCreationOwner().toLowerCase();
        // An unknown login is logged unless it is in the exception set; an empty owner becomes
        // null, so no creator property is written.
        DBUser createUser = null;
        if (!createOwner.isEmpty()) {
            createUser =daoFactory.createUserDAO().findByLogin(createOwner);
            if (createUser==null && !createUsersException().contains(createOwner))
                logMng.addLog(DBLogs.DBLevel.INFO,
                        ResMsgOcas.msgFormat("MSG_RAW_HEADER_USER_CREATE", getCreationOwner()));
        } else
            createOwner = null;

        Date modifyDate = null;
        if (!getModificationDate().isEmpty()) {
            modifyDate = parseDate(getModificationDate());
            if (modifyDate==null)
                logMng.addLog(DBLogs.DBLevel.INFO,
                        ResMsgOcas.msgFormat("MSG_RAW_HEADER_DATE_MODIFY",getModificationDate()));
        }

        DBUser modifyUser = null;
        if (!getModificationOwner().isEmpty()) {
            String modifOwner = getModificationOwner().toLowerCase();
            modifyUser = daoFactory.createUserDAO().findByLogin(modifOwner);
            if (modifyUser==null && !createUsersException().contains(modifOwner))
                logMng.addLog(DBLogs.DBLevel.INFO,
                        ResMsgOcas.msgFormat("MSG_RAW_HEADER_USER_MODIFY", getModificationOwner()));
        }

        // a defaut, reprendre la date et l'utilisateur de creation
        if (modifyDate==null && createDate!=null)
            modifyDate = createDate;
        // Like the date above, a missing or unknown modifier falls back to the creation user, so a
        // header with only creation data still fills both dates and the modifier.
        if (modifyUser==null && createUser!=null)
            modifyUser = createUser;

        if (createDate!=null)
            dbFolder.setDateCreate(createDate);

        // The creator is stored as the lowercased login string in object.creator, even when no
        // database user matched; an existing property is overwritten, and nothing is written when
        // the folder has no object.
        if (createOwner!=null) {
            DBObject dbObj = dbFolder.getObject();
            if (dbObj!=null) {
                DBObjProperty prop = dbObj.getProperty("object.creator");
                if (prop==null) {
                    prop = new DBObjProperty().setName("object.creator")
                        .setType("String").setValue(createOwner);
                    dbObj.addProperty(prop);
                } else {
                    prop.setType("String").setValue(createOwner);
                }
            }
        }

        if (modifyDate!=null)
            dbFolder.setDateModify(modifyDate);
        if (modifyUser!=null)
            dbFolder.setUserModify(modifyUser);

        // le commentaire
        if (!getComment().isEmpty()) {
            String comment = getComment();

			// An over-long description raises a warning, the full text is logged at INFO so it is
			// kept, and the folder receives only its first 1023 characters.
			if (!DBFactory.verifyDescription(comment)) {
				logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.getString("MSG_RAW_HEADER_TOO_LONG_DESCRIPTION"));
				logMng.addLog(DBLogs.DBLevel.INFO, comment);
				comment = comment.substring(0, 1023);
			}

				dbFolder.setDescription(comment);
        }
	}


}
