package com.ralrolin.cecilia.dbobj.mbsa.system;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.io.DBEventsReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.simul.AltaSimStepper;
import com.ralrolin.cecilia.dbobj.mbsa.system.io.DBColorsReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.system.io.DBSystemHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.system.io.DBSystemReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.system.io.config.ConfigParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareLinkColorResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareObjWithNameResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.lib.util.io.CRCWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Système Alta.
 */
public class AltaSystem extends AltaEquipment {
	

  private static Logger _LOG = Logger.getLogger(AltaSystem.class.getPackage().getName());


  @Override
  protected Logger getJavaLog() {
  	return _LOG;
  }

	
	/**
	 * Constructeur.
	 * 
   * @param dbFolder l'objet métier Cecilia encapsulant cette instance.
	 */
	public AltaSystem(DBFolder dbFolder) {
		super(dbFolder);
		// The list is created here instead of at its declaration, and a "Default" entry is added
		// at once, so a new system never has an empty configuration list.
		_lstConfigs = new ArrayList<>();
		addConfig(new AltaConfig().setName("Default"));
	}
	

//--------------------------------------------------------------------------------------------------//
//                                        Persistance                                        //
//--------------------------------------------------------------------------------------------------//


	/**
	 * Cette méthode renvoie la famille de dossiers auquel les macro ou l'équipement peuvent être affectées.
	 * @return le type de dossier auquel peut être affectée cet élément.
	 */
	@Override
	public DBFolder.Family getFamily() {
		return DBFolder.Family.PROJECT;
	}
	
	@Override
	protected String getNature() {
		return "system.local";
	}
	
	/**
	 * renvoie l'identifieur de la relation ("OA_SYST").
	 * @return le nom de la relation BD
	 */
	@Override
	protected String getRelation() {
		return "OA_SYST";
	}

  /**
   * Création d'un système strictement identique à cette instance
   * dont le dossier Cecilia est le même.
   * La copie est réalisée sans pertes y compris pour les liens pointant dans l'Instance Copiée.
   * La copie est faite en profondeur pour la décomposition (une copie de chaque objet composant).
   * @return une instance de système sans lien avec l'objet copié.
   */
	@Override
	public AltaSystem getCopy() {
		AltaSystem dest = new AltaSystem(_dbFolder);
		dest.copy(this, new CopyUtility.Default());
    return dest;
	}
	
  protected void copy(AltaSystem src, CopyUtility util) {
    super.copy(src, util);
    List<AltaConfig> lstSrc = src.getConfigs();
    List<AltaConfig> lstCopy = new ArrayList<AltaConfig>(lstSrc.size());
    for (AltaConfig cfg : lstSrc) {
    	AltaConfig cpy = cfg.getCopy(util);
    	// Each original configuration is recorded against its copy so that references to the
    	// original elsewhere in the copied object can be redirected to the copy.
    	util.setRef(cfg, cpy);
    	lstCopy.add(cpy);
    }
    setConfigs(lstCopy);
    // The colors are copied into a new object so the two systems do not share one mutable color
    // map.
    _colors = new AltaColor(src._colors);
  }
  
	// ----------------------------------
	// Config
	// ----------------------------------
		
	List<AltaConfig> _lstConfigs;
	
	/**
	 * Renvoie la liste des configurations du système, <b>ne doit pas être vide</b>.
	 * @return la liste des configurations
	 */
	public List<AltaConfig> getConfigs() {return _lstConfigs;}

	/**
	 * Définit la liste des configurations du système.
	 * @param cfgs la liste des configurations, <b>ne doit pas être vide</b>.
	 */
	public void setConfigs(List<AltaConfig> cfgs) {_lstConfigs = cfgs;}

	/**
	 * Renvoie la configuration dont le nom est passé en paramètre.
	 * @param name le nom de la config à chercher
	 * @return la configuration ou <b>null</b> si non trouvée 
	 */
	public AltaConfig getConfig(String name) {
		for (int i = 0; i < _lstConfigs.size(); i ++) {
			AltaConfig cfg = _lstConfigs.get(i);
			if (cfg.getName().equals(name)) return cfg;
		}
		return null;
	}

	/**
	 * Ajoute la configuration passée en paramètre.
	 * @param cfg la config à ajouter (il ne doit pas déjà exister une config du même nom)
	 * @return <b>true</b> si la config a être ajoutée, <b>false</b> sinon (si une config de ce nom existe déjà)
	 */
	public boolean addConfig(AltaConfig cfg) {
		// Names are compared with equals, so a configuration with a null name would throw inside
		// getConfig.
		if (getConfig(cfg.getName()) != null) return false;
		_lstConfigs.add(cfg);
		return true;
	}
	
	
	// ----------------------------------
	// Couleurs
	// ----------------------------------
		
	/**
	 * Map des couleurs à associer aux types de l'équipement.
	 */
	AltaColor _colors = new AltaColor();
	
	/**
	 * Renvoie la map des couleurs..
	 * @return la liste des couleurs.
	 */
	public AltaColor getColors() {return _colors;}

	/**
	 * Définit la liste des couleurs et de leur type.
	 * @param colors la liste des couleurs et de leur type, ne peut pas être nulle.
	 */
	public void setColors(AltaColor colors) {
		if (colors == null) throw new NullPointerException();
		_colors = colors;
		}

  @Override
  protected Set<DBRelation> createRelations(String typeSrc) {
    Set<DBRelation> relations = super.createRelations(typeSrc);
 
    Iterator<AltaType> iterTypes = _colors.iteratorTypes();
    while (iterTypes.hasNext()) {
    	AltaType type = iterTypes.next();
    	// Only types backed by a database folder give an "OA_TYPE" relation; other types and
    	// folderless types are skipped.
    	if (type instanceof DBType == false) continue;
    	DBFolder dbFolderColor = ((DBType) type).getDBFolder();
    	if (dbFolderColor == null) continue;
    	relations.add(new DBRelation(_dbFolder, typeSrc , dbFolderColor, "OA_TYPE"));
    }
    
	  return relations;
  }

  // ----------------------------------
  // Code
  // ----------------------------------
  
	@Override
	public String getAltaRicaName() { return "main"; }

  @Override
  protected void writeAltaRicaExtern(Appendable out) throws IOException
  {
    // Boolean.getBoolean reads a JVM system property and is false unless the property is set to
    // "true".
    boolean generate51 = Boolean.getBoolean("cecilia.event.WriteAttributeCecilia51"); //$NON-NLS-1$

    StringBuilder outEvents = new StringBuilder();
    for (AltaEvent event : _lstSynchro) {
      event.writeAltaRicaExtern(outEvents);
    }
  
    for (AltaEvent event : _lstEvent)
    {
    	event.writeAltaRicaExtern(outEvents);
    	
      // An event with no model law gets an empty RalrolinSpecialBTP attribute.
      if (event.getModelLaw() == null) {
        outEvents
          .append("  attribute RalrolinSpecialBTP( <event ") //$NON-NLS-1$
          .append(event.getName())
          .append("> ) = \"\";\n");                    //$NON-NLS-1$
      }

      // The empty LawModifier attribute is written only when the event is neither inspected nor
      // in-flight tested, and the 5.1 attribute mode is off.
      if (event.getInspected() == null
          && event.getInflightTested() == null
          && generate51 == false) {
        outEvents
          .append("  attribute RalrolinSpecialLawModifier( <event ") //$NON-NLS-1$
          .append(event.getName())
          .append("> ) = \"\";\n");                    //$NON-NLS-1$
      }
    }
  
    // The "extern" keyword is only written when at least one event produced text, so an empty
    // block is never emitted.
    if (outEvents.length() > 0) {
      out
        .append(" extern\n")                           //$NON-NLS-1$
        .append(outEvents.toString());
    }
  }

  /**
   * SimpleDateFormat is not thread-safe; this shared static instance assumes export runs on a
   * single thread at a time.
   */
  private static final SimpleDateFormat _EXPORT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//$NON-NLS-1$

  /**
   * La simulation courante utilise ce stepper
   **/
  protected AltaSimStepper _stepper;

  /**
   * Config Courante
   **/
  AltaConfig _currentConfig;

  public void writeNode(
		  CRCWriter crcOut,
		  AltaConfig config)
				  throws IOException
				  {
	  crcOut.append(getHeader(false));

	  if (config != null) {
		  crcOut.append(config.getCode());
	  }

	  crcOut.append(" assert\n").append(getCode()).append("\n");

	  writeAltaRicaExtern(crcOut);

	  // Update is switched off around the project, version, configuration and date properties,
	  // apparently so that these per-export values are left out of the CRC; it must be switched
	  // back on before "edon".
	  crcOut.setUpdate(false);

	  // This opens a second extern block, separate from the one writeAltaRicaExtern may already
	  // have written.
	  crcOut.append(" extern\n");

	  // Annonce du nom du projet
	  if (getDBFolder().getParent() != null) {
		  crcOut.append("  nodeproperty projectName = \"");
		  crcOut.append(getDBFolder().getParent().getName());
		  crcOut.append("\";\n");
	  }

	  // Annonce de la version
	  if (getDBFolder() != null) {
		  crcOut.append("  nodeproperty projectVersion = \"");
		  crcOut.append(getDBFolder().getName());
		  crcOut.append("\";\n");
	  }

	  // Annonce de la configuration
	  if (config != null) {
		  crcOut.append("  nodeproperty projectConfig = \"");
		  crcOut.append(config.getName());
		  crcOut.append("\";\n");
	  }

	  // Annonce de la date d'export
	  crcOut.append("  nodeproperty currentDate = \"");
	  crcOut.append(_EXPORT_DATE_FORMAT.format(new Date()));
	  crcOut.append("\";\n");

	  crcOut.setUpdate(true);
	  crcOut.append("edon\n");
				  }


  
  @Override
  protected void doGenerateCode(File file, GenerateAltaricaCode generator) {
  	generator.generateSystem(this, file);
  }
  

  // ----------------------------------
	// Xml
	// ----------------------------------
	
  /** Ecriture du XML dans le flux donné . */
  @Override
  public void toXML(Appendable out, String indent) throws IOException {
  
    String indent1 = indent + "  ";                  //$NON-NLS-1$
    out.append(indent).append("<").append("cec.mbsa").append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
		toXML_Content(out, indent);
    
    
    for (int i = 0; i < _lstEvent.size(); i ++) {
      _lstEvent.get(i).toXMLEvent(out, indent1);
    }
    
    
    for (AltaConfig config : getConfigs()) {
      config.toXML(out, indent1);
    }
  
    _colors.toXML(out, indent1);
    
    
    
    toXML_Footer(out, "cec.mbsa", indent); //$NON-NLS-1$
  }
  
  // ----------------------------------
  // IO Base de données
  // ----------------------------------

  @Override
	protected boolean writeModelToDAO(DBObjModel oldModel) {
	  DBObjModel newModel = writeModel(oldModel);
	  if (newModel == null) return false;

	  // An OCAS save is split across several models ("system.local", "system.law",
	  // "system.states*"). All of them are dropped and replaced by the single new model, so stale
	  // law or configuration models are not read back later.
	  if ("OCAS".equals(oldModel.getFormat())) { //$NON-NLS-1$
  	  // Cas particulier d'une sauvegarde avec un format OCAS
  	  // il faut supprimer tous les anciens DBObjModel utilisés
  	  // par l'export pour lui substituer celui qui vient d'être généré
      ArrayList<DBObjModel> models = new ArrayList<>(_dbFolder.getObject().getModels());
      // The loop walks backwards so that remove(i) does not shift the indices still to be visited.
      for (int i = models.size() - 1; i >= 0; i --) {
     	  DBObjModel current = models.get(i);
     	  if ("OCAS".equals(current.getFormat())) { //$NON-NLS-1$
     		  String nature = current.getNature();
     		  if (nature.equals("system.local")) { //$NON-NLS-1$
     			  models.remove(i);
     		  } else if (nature.equals("system.law")) { //$NON-NLS-1$
     			  models.remove(i);
     		  } else if (nature.startsWith("system.states")) { //$NON-NLS-1$
     			  models.remove(i);
     		  }
     	  }
      }
      models.add(newModel);
		  _dbFolder.getObject().setModels(models);
		  
	  } else {
		  _dbFolder.getObject().addModel(newModel);
	  }
	  return true;
	}

	@Override
	protected DBNodeHandlerXml createHandlerXml(
	    CECFactory cecFactory,
	    DBLogs.DBLogsManager logMng) {
	  return new DBSystemHandlerXml(logMng, null, cecFactory);
	}
	  
  @Override
  protected void copyFromHandlerXml(DBNodeHandlerXml saxHandler, DBLogs.DBLogsManager logMng) {
	  DBSystemHandlerXml xmlHandler = (DBSystemHandlerXml) saxHandler;
	  super.copyFromHandlerXml(saxHandler, logMng);
  
    // The handler's list is copied so later changes to the system do not reach back into the
    // handler.
    setConfigs(new ArrayList<AltaConfig>(xmlHandler.getConfigs()));
    for (int i = 0; i < _lstConfigs.size(); i ++) {
      AltaConfig config = _lstConfigs.get(i);
      // Each loaded configuration is checked against this system before use.
      config.verify(null, this);
    }
  
    // A system must always keep at least one configuration, so an XML file with none gets a
    // "Default" one and a warning.
    if (_lstConfigs.isEmpty()) {
      logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.getString("MSG_XML_CONFIG_NONE")); //$NON-NLS-1$
      AltaConfig config = new AltaConfig();
      config.setName("Default");
      addConfig(config);
    }
    
    AltaColor colors = xmlHandler.getColors();
    // Colors missing from the XML leave the current colors in place instead of setting null, which
    // setColors would reject.
    if (colors != null) { // Je ne sais pas pourquoi la couleur peut être null .. Bug ?
    	setColors(colors);
    }
  }

  @Override
  public boolean readFromDAO(DAOFactory cecFactory) {
    
  	// The readers below cast the factory to CECFactory, so any other factory type is refused up
  	// front.
  	if (cecFactory instanceof CECFactory == false) {
  		_LOG.severe("Le DAOFactory n'est pas un CECFactory");
  		return false;
  	}
  	
  	DBLogs.DBLogsManager logMng = createReadLogsManager(cecFactory.getUserLogin());
  	if (readLogs(cecFactory) == false) {
  		logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL")); //$NON-NLS-1$
  		return false;
  	}
  	
  	DBObjModel model = getDefaultObjModel(cecFactory);
    if (model == null) {
    	logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL")); //$NON-NLS-1$
      return false;

    } else if ("OCAS".equals(model.getFormat()) == false) { //$NON-NLS-1$
    	if (readFromDBObjModel(model, (CECFactory) cecFactory, logMng) == false)	return false;
    	
    } else {
    	if (readFromDBObjModel(model, (CECFactory) cecFactory, logMng) == false)	return false;

    	DBObjModel lawmodel = _dbFolder.getObject().getModel("system.law"); //$NON-NLS-1$
    	if (lawmodel != null) {
    		new ReaderLawOcas().read(lawmodel, cecFactory, logMng);
    	}

    	_lstConfigs = new ArrayList<AltaConfig>();
    	for (DBObjModel current : _dbFolder.getObject().getModels()) {
			if (current.getNature().startsWith("system.states")) { //$NON-NLS-1$
				new ReaderConfigOcas().read(current, cecFactory, logMng);
			}
		}
    	if (_lstConfigs.isEmpty()) {
        logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.getString("MSG_XML_CONFIG_NONE")); //$NON-NLS-1$
        AltaConfig config = new AltaConfig();
        config.setName("Default");
        addConfig(config);
      }
    	// The stored models arrive in no particular order, so configurations are sorted by name to
    	// give a stable order; names are never null here, since they come from the nature suffix
    	// or "Default".
    	Collections.sort(_lstConfigs, new Comparator<AltaConfig>() {
    		@Override
    		public int compare(AltaConfig o1, AltaConfig o2) {
    			return o1.getName().compareTo(o2.getName());
    		}});

    	DBObjModel colormodel = _dbFolder.getObject().getModel("system.colors"); //$NON-NLS-1$
    	if (colormodel != null) {
    		new ReaderColorOcas().read(colormodel, cecFactory, logMng);
    	}
    }
    
	  prepareDependTimeUpdt(cecFactory, null);
    return true;
  }

  
  private abstract class ReaderModelOcas {
  	
    public boolean read(DBObjModel model, DAOFactory cecFactory, DBLogs.DBLogsManager logMng) {

    	String format = model.getFormat();
      if ("OCAS".equals(format)) { //$NON-NLS-1$

      	if (verify(model, cecFactory, logMng) == false) return false;
        
				InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
				if (istream == null) {
		    	logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ")); //$NON-NLS-1$
		      return false;
				}
				
				byte[] ibyte = DAOObjModel.convertFromCompressedByte(istream);
				if (ibyte == null) {
		    	logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT")); //$NON-NLS-1$
		      return false;
				}

      	// If an IOException is thrown, it is logged and read returns false.
      	boolean result = false;
				try {
					String buffer = null;
					String encoding = model.getEncoding();
					// An encoding tag other than ISO-8859-1 or UTF-8, or no tag at all, falls back
					// to the platform default charset.
					if (encoding != null && encoding.isEmpty() == false) {
						if (encoding.equals("ISO-8859-1")) { //$NON-NLS-1$
							buffer = new String(ibyte, DBObjModel.getOcasCharset());
						} else if (encoding.equals("UTF-8")) { //$NON-NLS-1$
							buffer = new String(ibyte, StandardCharsets.UTF_8);							
						}
					}
					if (buffer == null) {
						buffer = new String(ibyte);
					}
					result = read(buffer, (CECFactory)cecFactory, logMng);
					
				} catch (IOException e) {
	        _LOG.log(Level.WARNING, _dbFolder.getPathUntilSystem(new StringBuilder("Format de donnees incompatible").append(" : ")).toString(), e);  //$NON-NLS-1$ //$NON-NLS-2$
				}
				return result;

      } else {
	    	logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format)); //$NON-NLS-1$
	      return false;
      }
    }
    
    /**
     * The default check accepts every model; subclasses override it to reject a model before its
     * stream is opened.
     */
    protected boolean verify(DBObjModel model, DAOFactory cecFactory, DBLogs.DBLogsManager logMng) {
    	return true;
    }
    
  	protected abstract boolean read(String buffer, CECFactory cecFactory, DBLogs.DBLogsManager logMng) throws IOException;
  }

  private class ReaderLawOcas extends ReaderModelOcas {
  	@Override
  	protected boolean read(String buffer, CECFactory cecFactory, DBLogs.DBLogsManager logMng) throws IOException {

      DBEventsReaderRaw readerRaw = new DBEventsReaderRaw(_dbFolder, logMng);
      if (readerRaw.readRaw(buffer, cecFactory)) {
      	// Events are replaced only after a successful raw read, so a failed read keeps the
      	// previous events.
      	_lstEvent.clear();
      	_lstEvent.addAll(readerRaw.getEvents());
    		return true;
    	}
    	return false;
  	}
  }

  private class ReaderConfigOcas extends ReaderModelOcas {
  	
  	String _name = null;
  	
  	@Override
  	protected boolean verify(DBObjModel model, DAOFactory cecFactory, DBLogs.DBLogsManager logMng) {
  		// The configuration name is the nature minus the "system.states" prefix. For example
  		// "system.states.Flight" gives "Flight"; a bare "system.states." keeps "." as its name
  		// because the dot is only stripped when something follows it.
  		_name = model.getNature().substring("system.states".length()); //$NON-NLS-1$
			if (_name.startsWith(".") && _name.length() > 1) _name = _name.substring(1); //$NON-NLS-1$
			// A duplicate name is reported and skipped, so the first model read with that name
			// wins and addConfig is never called with a clash.
			if (getConfig(_name) != null) {
	    	logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_CONFIG_ALREADY", _name));
	    	return false;
			}
  		return super.verify(model, cecFactory, logMng);
  	}
  	
  	@Override
		protected boolean read(String buffer, CECFactory cecFactory, DBLogs.DBLogsManager logMng)	throws IOException {
			// An empty stored model still stands for a configuration: it is created with no states
			// rather than being sent to the parser.
			if (buffer.isEmpty()) {
				AltaConfig config = new AltaConfig();
				config.setName(_name);
				addConfig(config);
			  return true;
			}
  		
    	ConfigParser parser = new ConfigParser(new StringReader(buffer));
    	parser.run();
    	
      Map<String, String> result = parser.getConfig();
      // A parse failure adds no configuration and returns false; the detailed parser error only
      // goes to the fine-grained Java log.
      if (result == null) {
        logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_CONFIG_ERROR", _name));
        StringBuilder sb = new StringBuilder(512);
        sb.append("Erreur à la lecture de la configuration '").append(_name).append("'");  //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(" pour le dossier '").append(_dbFolder.getRefPath()).append("':\n");   //$NON-NLS-1$ //$NON-NLS-2$   			
        sb.append(parser.getError());
        _LOG.finer(sb.toString());
	    } else {
				AltaConfig config = new AltaConfig();
				config.setStates(result);
				config.setName(_name);
				addConfig(config);
	    }
      
      return result != null;
		}
  }

  private class ReaderColorOcas extends ReaderModelOcas {
		@Override
		protected boolean read(String buffer, CECFactory cecFactory,	DBLogs.DBLogsManager logMng) throws IOException {
      DBColorsReaderRaw readerRaw = new DBColorsReaderRaw(_dbFolder, logMng);
      if (readerRaw.readRaw(buffer, cecFactory)) {
      	// Colors are updated in place in the existing AltaColor object rather than replaced with a
      	// new one.
      	_colors.setColors(readerRaw.getColors());
    		return true;
    	}
  		return false;
		}
  }
  
	@Override
	protected DBNodeReaderRaw createReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		return new DBSystemReaderRaw(dbFolder, logMng);
	}

	  public AltaSystem setStepper(AltaSimStepper stepper) {
	    _stepper = stepper;
	    return this;
	  }
	  
	  public AltaSimStepper getStepper()
	  { return _stepper; }
	  

	  /**
	   * Reference the configuration to use for simulation.
	   *
	   */
	  public void setCurrentConfig(AltaConfig config)
	  {
	    if (config == null) {
	      _currentConfig = null;
	    } else {
	      // A detached copy is kept so that changes to the stored configuration during simulation
	      // do not affect it, and the reverse.
	      _currentConfig = config.getCopy(new CopyUtility.Default());  // copie déconnectée de la conf d'origine
	    }
	  }

	  public AltaConfig getInitialConfiguration()
	  { return _currentConfig; }

  // ----------------------------------
	// MAJ
	// ----------------------------------

	@Override
	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
		boolean result = super.update(daoFactory, logMng);
	
		// propagation vers les config
		for (AltaConfig obj : _lstConfigs) {
			// Every configuration is still updated after one fails; the failure only sets the
			// overall result to false.
			if (obj.update(daoFactory, logMng, this) == false) {
				result = false;
			}
		}
	
		// propagation vers les couleurs
		if (_colors.update(daoFactory, logMng) == false) {
			result = false;
		}
	
		return result;
	}

	@Override
	public DBComparaisons getCompareConflict(DAOFactory factoryWrap, DBWrap wrap, boolean forImport) {
		DBComparaisons comparaisons = super.getCompareConflict(factoryWrap, wrap, forImport);
	
		//configs
		CompareUtils.addConflictInDBWrap(comparaisons, this, wrap, ResMsgVoc.getString("VOC_CONFIGURATIONS"), obj -> ((AltaConfig) obj).getName(), obj -> ((AltaSystem) obj).getConfigs(), CompareObjWithNameResult.class);
	
		//couleurs
		Set<AltaType> types = new HashSet<>();
		AltaSystem altaSystem = (AltaSystem)wrap;
		types.addAll(getColors().getTypes());
		// The compared set of types is this system's types plus the other system's types that have
		// no equivalent here, so each type is compared only once.
		for(AltaType type2 : altaSystem.getColors().getTypes())
		{
			boolean withEquivalent = false;
			for(AltaType type1 : getColors().getTypes())
			{
				if(type1.equivalents((type2)))
				{
					withEquivalent = true;
					break;
				}
			}
			if(!withEquivalent)
				types.add(type2);
		}
		
		for(AltaType type : types)
		{
			comparaisons.addConflict(new CompareLinkColorResult(this, (AltaSystem)wrap, type));
		}
	
		return comparaisons;
	}
}
