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
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLevel;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLogsManager;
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
 * Descripteurs de la base de donn\u00e9es pour les projets. On trouve les dur\u00e9es de vol
 * moyennes et les drivers d'usure pour les attributs des structures du projet.
 */
public class DBProject extends DBWrap {

  /** Logger */
  private static Logger _LOG = Logger.getLogger(DBProject.class.getPackage().getName());

  @Override
  protected Logger getJavaLog() {
    return _LOG;
  }

  /** Dur\u00e9e de vol moyenne associ\u00e9e au projet. */
  double _avgFlightDuration = Double.NaN;

  /** Type de calcul par d\u00e9faut */
  TypeProbability _defaultTypeCompute = TypeProbability.BDD;

  /** 'Driver' de calcul des usures moyennes pour les attributs comportementaux du projet. */
  List<AverageAttributeDriver> _avgAttributeDrivers;

  /** Liste des criticit\u00e9s de ce projet */
  List<CriticityCriterion> _criticityCriterium = new ArrayList<CriticityCriterion>();

  /** Propri\u00e9t\u00e9 de dur\u00e9e de vol moyenne */
  public static final String OBJPROP_FLIGHT_DURATION = "project.flightduration.averagevalue";

  /** Propri\u00e9t\u00e9 de type de calcul par d\u00e9faut */
  public static final String OBJPROP_TYPE_PROBABILITY = "project.latentprobability.defaultvalue";

  /**
   * Constructeur
   */
  public DBProject(DBFolder folder) {
    super(folder);
    _avgAttributeDrivers = new ArrayList<AverageAttributeDriver>();
  }

  @Override
  public DBProject getCopy() {
    // The copy keeps the same folder as this project; only the wrapped data is duplicated through
    // copy.
    DBProject dest = new DBProject(_dbFolder);
    dest.copy(this);
    return dest;
  }

  /**
   * Copy
   */
  @Override
  protected void copy(DBLogsWrap dbWrap) {
    super.copy(dbWrap);
    // A source that is not a DBProject only gets the base copy; project fields keep their current
    // values.
    if (dbWrap instanceof DBProject) {
      DBProject src = (DBProject) dbWrap;

      setTypeCompute(src.getTypeCompute());
      setFlightDuration(src.getFlightDuration());

      // Fresh lists with copied elements, so editing the copy's drivers or criticities never
      // touches the source lists.
      _avgAttributeDrivers = new ArrayList<AverageAttributeDriver>();
      for (AverageAttributeDriver aad : src.getAttributeDrivers()) {
        _avgAttributeDrivers.add(aad.getCopy());
      }

      _criticityCriterium = new ArrayList<CriticityCriterion>();
      for (CriticityCriterion cc : src.getCriticityCriterium()) {
        _criticityCriterium.add(cc.getCopy());
      }
    }
  }

  /**
   * Base equality is checked first, so two projects can differ here even when all project fields
   * match.
   */
  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof DBProject)) {
      return false;
    }

    final DBProject dbProj = (DBProject) obj;

    // Comparaison des dur\u00e9es de vol
    if (Double.isNaN(getFlightDuration())) {
      if (!Double.isNaN(dbProj.getFlightDuration())) {
        return false;
      }
    } else {
      if (getFlightDuration() != dbProj.getFlightDuration()) {
        return false;
      }
    }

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

  /**
   * @return Retourne la r\u00e9f\u00e9rence de la famille technique des donn\u00e9es projet.
   */
  @Override
  public DBFolder.Family getFamily() {
    return DBFolder.Family.PROJECT;
  }

  /**
   * @return Retourne la r\u00e9f\u00e9rence de la nature technique des donn\u00e9es projet (d\u00e9finitions).
   */
  @Override
  protected String getNature() {
    return "project.def";
  }

  /**
   * @return Dur\u00e9e de vol moyenne associ\u00e9e au projet.
   */
  public double getFlightDuration() {
    return _avgFlightDuration;
  }

  /**
   * @return Type de calcul par d\u00e9faut.
   */
  public TypeProbability getTypeCompute() {
    return _defaultTypeCompute;
  }

  /**
   * @return 'Driver' de calcul des usures moyennes pour les attributs comportementaux du projet.
   */
  public List<AverageAttributeDriver> getAttributeDrivers() {
    return _avgAttributeDrivers;
  }

  /**
   * @return la liste des criticit\u00e9s de ce projet
   */
  public List<CriticityCriterion> getCriticityCriterium() {
    return _criticityCriterium;
  }

  /**
   * Modifie la dur\u00e9e de vol moyenne associ\u00e9e au projet.
   * 
   * @param g
   *          Dur\u00e9e de vol moyenne associ\u00e9e au projet.
   */
  public DBProject setFlightDuration(double g) {
    _avgFlightDuration = g;
    return this;
  }

  /**
   * Modifie le type de calcul par d\u00e9faut.
   * 
   * @param g
   *          Type de calcul par d\u00e9faut.
   */
  public DBProject setTypeCompute(TypeProbability g) {
    _defaultTypeCompute = g;
    return this;
  }

  /**
   * Modifie la liste des 'Driver' de calcul des usures moyennes pour les attributs comportementaux du
   * projet.
   * 
   * @param g
   *          Liste des 'Driver' de calcul des usures moyennes pour les attributs comportementaux du
   *          projet.
   */
  public DBProject setAttributeDrivers(Collection<AverageAttributeDriver> g) {
    // The given collection is copied, so later changes to the caller's collection do not reach
    // this project; a null argument throws.
    _avgAttributeDrivers = new ArrayList<AverageAttributeDriver>(g);
    return this;
  }

  /**
   * Modifie la liste des criticit\u00e9s de ce projet
   * 
   * @param g
   *          liste des criticit\u00e9s de ce projet
   */
  public DBProject setCriticityCriterium(Collection<CriticityCriterion> g) {
    // Copied the same way as the drivers; the getters still return the live internal lists.
    _criticityCriterium = new ArrayList<CriticityCriterion>(g);
    return this;
  }

  /**
   * @return Retourne vrai si les donn\u00e9es contenues dans le dossier projet sont correctes : l'existence
   *         de fichiers "legacies" est test\u00e9e.
   */
  @Override
  protected boolean verifyFolder() {
    if (!verifyLegacyFolder())
      return false;

    return true;
  }

  /**
   * @return les donn\u00e9es de d\u00e9finitions associ\u00e9es au projet (nature : {@link #getNature()}), ou null
   *         si la fabrique n'est pas une {@link CECFactory}.
   */
  @Override
  protected DBObjModel getDefaultObjModel(DAOFactory cecFactory) {
    // Only a CECFactory is accepted; any other factory logs a severe message and yields no model.
    if (!(cecFactory instanceof CECFactory)) {
      logMsg("Le DAOFactory n'est pas un CECFactory", Level.SEVERE);
      return null;
    }

    return _dbFolder.getObject().getModel(getNature());
  }

  @Override
  public boolean readFromDAO(DAOFactory cecFactory) {
    // The cast to CECFactory further down depends on this check.
    if (!(cecFactory instanceof CECFactory)) {
      _LOG.severe("Le DAOFactory n'est pas un CECFactory");
      return false;
    }

    DBLogsManager logMng = createReadLogsManager(cecFactory.getUserLogin());

    // 1. Lecture des Logs
    if (!readLogs(cecFactory)) {
      logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
      return false;
    }

    // 2. Lecture des donn\u00e9es
    // 2.a. Mod\u00e8le de d\u00e9finitions par d\u00e9faut
    DBObjModel model = getDefaultObjModel(cecFactory);
    // The definitions model holds drivers and criticities together, so the separate models are
    // read only when it is missing.
    if (model != null) {
      if (!readFromDBObjModel(model, (CECFactory) cecFactory, logMng)) {
        return false;
      }
    }
    // 2.b. Sinon, drivers d'attributs puis criticit\u00e9s
    else {
      // Drivers are read before criticities; a failure on either stops the read and returns false.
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

    // Mise \u00e0 jour des propri\u00e9t\u00e9s li\u00e9es a la gestion des d\u00e9pendances
    prepareDependTimeUpdt(cecFactory, null);

    return true;
  }

  /**
   * Lecture \u00e0 partir d'un ObjModel
   * 
   * @param model
   *          ObjModel
   * @param cecFactory
   * @param logMng
   * @return Faux en cas d'erreur ou d'interruption
   */
  @Override
  protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogsManager logMng) {
    String nature = model.getNature();
    if ("project.attribute.drive.average.approach".equals(nature)) {
      // The drivers model is read as binary without a format check, unlike the other natures.
      InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
      if (istream == null) {
        logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
        return false;
      }
      AverageAttributeHandlerRaw handler = new AverageAttributeHandlerRaw(cecFactory, logMng);
      try {
        Collection<AverageAttributeDriver> drivers = handler.loadFromXML(istream,
            AverageAttributeHandlerRaw.IOType.DB);
        setAttributeDrivers(drivers);
        return true;
      } catch (Exception e) {
        return false;
      }
    } else if ("criticity.def".equals(nature)) {
      String format = model.getFormat();
      if ("RAWTOHEX".equals(format)) {
        InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
        if (istream == null) {
          logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
          return false;
        }
        // RAWTOHEX content is converted to text before parsing; a null result means the conversion
        // failed.
        String istr = DAOObjModel.convertWithFromRAWTOHEX(istream);
        if (istr == null) {
          logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
          return false;
        }
        return readCriticityRaw(istr, cecFactory, logMng);
      } else if ("RAW".equals(format)) {
        InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
        if (istream == null) {
          logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
          return false;
        }
        byte[] ibyte = DAOObjModel.convertAsByte(istream);
        if (ibyte == null) {
          logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
          return false;
        }
        // Bytes are decoded with the platform default charset.
        return readCriticityRaw(new String(ibyte), cecFactory, logMng);
      } else {
        // An unknown criticity format is logged and falls through to the final false.
        logMng.addLog(DBLogs.DBLevel.ERROR,
            ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", nature, format));
      }
    } else {
      String format = model.getFormat();
      if ("ZML".equals(format) || "XML".equals(format)) {
        InputStream istream = getBinaryStream(model, cecFactory, logMng);
        if (istream == null)
          return false;

        // ZML is the deflate-compressed form of XML and is inflated on the fly before parsing.
        if ("ZML".equals(format)) {
          istream = new InflaterInputStream(istream, new Inflater());
        }

        return readXml(istream, cecFactory, logMng);
      } else {
        logMng.addLog(DBLogs.DBLevel.ERROR,
            ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
      }
    }

    // Reached only after an unsupported format was logged.
    return false;
  }

  /**
   * Lecture des criticit\u00e9s en mode RAW
   * 
   * @param istr
   *          donn\u00e9es textuelles en mode RAW
   * @param cecFactory
   * @param logMng
   * @return toujours vrai ; une erreur de lecture est signal\u00e9e par un avertissement
   */
  private boolean readCriticityRaw(String istr, CECFactory cecFactory, DBLogsManager logMng) {
    CriticityCriteriumsReaderRaw raw = new CriticityCriteriumsReaderRaw();
    List<CriticityCriterion> cclist = raw.read(istr);
    // A criticity parse failure is only a warning: the read still succeeds and the previous list
    // is kept.
    if (cclist == null) {
      logMng.addLog(DBLevel.WARNING, "Erreur lors de la lecture des criticit\u00e9s du projet:\n" + istr);
    } else {
      setCriticityCriterium(cclist);
    }
    return true;
  }

  /** Lecture \u00e0 partir d'un XML */
  private boolean readXml(InputStream input, CECFactory cecFactory, DBLogsManager logMng) {
    boolean result = false;
    DBProjectHandlerXml saxHanlder = new DBProjectHandlerXml(logMng, null, cecFactory);
    try {
      readXml(input, saxHanlder);
      // Drivers and criticities are replaced only after the whole XML was parsed; an IOException
      // leaves both unchanged.
      setAttributeDrivers(saxHanlder.getAAD());
      setCriticityCriterium(saxHanlder.getCC());
      result = true;
    } catch (IOException e) {
      logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
    }
    return result;
  }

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
    // Drivers are written directly under cec.project; criticities go in a wrapper element that is
    // left out when the list is empty.
    out.append(indent).append("<").append("cec.project").append(">\n");
    String indent1 = indent + "  ";
    String indent2;

    for (AverageAttributeDriver averageAttributeDriver : _avgAttributeDrivers) {
      averageAttributeDriver.toXML(out, indent1, true);
    }

    if (!_criticityCriterium.isEmpty()) {
      indent2 = indent1 + "  ";

      out.append(indent1).append("<").append("cec.params.criticities.compute").append(">\n");
      for (CriticityCriterion criticityCriterion : _criticityCriterium) {
        criticityCriterion.toXML(out, indent2);
      }
      out.append(indent1).append("</").append("cec.params.criticities.compute").append(">\n");
    }

    out.append(indent).append("</").append("cec.project").append(">\n");
  }

  @Override
  public Collection<DBRelation> getUseRelations() {
    // A set, so a relation added by several drivers appears only once.
    Set<DBRelation> relations = new HashSet<DBRelation>();
    for (AverageAttributeDriver averageAttributeDriver : _avgAttributeDrivers) {
      averageAttributeDriver.addRelation(getDBFolder(), "PROJECT", relations);
    }
    return relations;
  }

  /**
   * Each driver refreshes itself against the factory; problems go to the given log manager.
   */
  public void update(CECFactory daoFactory, DBLogsManager logMng) {
    for (AverageAttributeDriver averageAttributeDriver : _avgAttributeDrivers) {
      averageAttributeDriver.update(daoFactory, logMng);
    }
  }

}
