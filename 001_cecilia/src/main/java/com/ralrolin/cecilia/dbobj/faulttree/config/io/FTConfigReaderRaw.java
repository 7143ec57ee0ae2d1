package com.ralrolin.cecilia.dbobj.faulttree.config.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lecteur de configuration, formats supportes : XML et ancien format
 */
public class FTConfigReaderRaw
{
	/**
	 * Reads a DSF and CCF configuration from either XML or the older ';' text format. It fills two
	 * maps from folder to flag, kept in insertion order. A folder met twice keeps its first
	 * position but takes the last flag.
	 */
	private static Logger _LOG = Logger.getLogger(FTConfigReaderRaw.class.getPackage().getName());

	Map<DBFolder, Boolean> _dsfConfigs;
	Map<DBFolder, Boolean> _ccfConfigs;
	CECFactory _cecFactory;
	DBLogs.DBLogsManager _logMng;
	FTEquation _ftEquation;

	public FTConfigReaderRaw(CECFactory cecFactory, DBLogs.DBLogsManager logMng, FTEquation ftEquation) {
		super();
		_cecFactory = cecFactory;
		_logMng = logMng;
		_ftEquation = ftEquation;

		_dsfConfigs = new LinkedHashMap<DBFolder, Boolean>();
		_ccfConfigs = new LinkedHashMap<DBFolder, Boolean>();
	}

	public Map<DBFolder, Boolean> getDSFs(){
		return _dsfConfigs;
	}

	public Map<DBFolder, Boolean> getCCFs(){
		return _ccfConfigs;
	}

	/**
	 * Recupere les informations de configuration d'un flux de donnee. Les formats de donnees acceptes sont :
	 * - ancien format : ligne de texte, chaque twoken etant separe par un caractere ';'
	 * - format XML
	 * @param input
	 * @return indiquer si la lecture s'est bien passee : true si aucun probleme n'est survenu, false sinon
	 */
	public boolean read(final InputStream input){
		try {
			// The format is detected by peeking at the first 64 bytes and then resetting to the
			// start. The 1024 mark limit covers that peek.
			InputStream inputStream = new BufferedInputStream(input, 1024);
			inputStream.mark(1024);
			byte[] begin = new byte[64];
			// A single read may return fewer than 64 bytes. The unused bytes stay zero, and a file
			// under 5 bytes never matches "<?xml".
			inputStream.read(begin);
			inputStream.reset();
			// The bytes are decoded with the platform charset. Only a file that begins exactly
			// with "<?xml" is treated as XML, so a leading BOM or whitespace sends it down the
			// old-format path.
			if( (new String(begin)).startsWith("<?xml")){
				loadXML(inputStream);
			} else {
				BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ));
				loadOldFormat( reader);
			}

		} catch (IOException e) {
			_LOG.log(Level.SEVERE, "Probleme lors de la lecture du flux de donnee", e);
			return false;
			
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				// K.O : le flux est quand meme charge
				_LOG.log(Level.INFO, "Probleme de fermeture d'un flux de configuration", e);
			}
		}

		// Returns true even when individual items were rejected. Those rejections only go to
		// _logMng and the logger; false means only an IOException.
		return true;
	}

	/**
	 * Chargement ancien format de configuration (notes)
	 *  ligne de texte sans parametre : lit le nom de la DSF et l'index de la version separes par un caractere ';' (ex; IP654;2)
	 * 
	 * Chaque ligne represente une configuration de DSF
	 *  1. nom de la configuration
	 *  2. flag indiquant si on ne doit desactiver que le rappel ("1"), ou l'utilisation totale d'une bibliotheque de DSF
	 * @param reader
	 * @throws IOException
	 */
	private void loadOldFormat( BufferedReader reader) throws IOException {
		try {
			String line;
			while( (line = reader.readLine()) != null) {
				// A line without ';' (for example an empty trailing line) carries no DSF and is
				// skipped.
				int index = line.indexOf(";");
				if( index == -1 ) continue;
				// Lecture du nom de la DSF dans la bibliotheque
				String itemName =line.substring(0, index);
				// Le premier chiffre indique si l'on active le rappel uniquement
				boolean configFRB = (line.substring(index+1)).startsWith("0");
				putDSFName(itemName, configFRB);
			}
		} finally {
			reader.close();
		}
	}

	// Elements XML
	protected static final String XML_ELT_COMPUTE_CONFIG = "compute-config";
	protected static final String XML_ELT_DSF_CONFIG = "dsf-config";
	protected static final String XML_ELT_DSF_ITEM = "dsf";
	protected static final String XML_ELT_CCF_CONFIG = "ccf-config";
	protected static final String XML_ELT_CCF_ITEM = "ccf";

	// Attributs XML
	protected static final String XML_ATT_ID = "id";
	protected static final String XML_ATT_NAME = "name";
	protected static final String XML_ATT_TYPE = "type";

	/**
	 * Chargement de la configuration courante
   *  1. dsf :
   *    - attributs : name (nom de la DSF)
   *    - elements : -
   *    - caracteres : type (valeur 0 : l'arbre est totalement initialise par la DSF, sinon l'on definit uniquement une valeur de rappel).
   *    
	 * @param inputStream flux a lire
	 * @throws IOException
	 */
	private void loadXML(InputStream inputStream) throws IOException {
		// Local handler that only reacts to "dsf" and "ccf" elements wherever they occur. All
		// other elements are skipped silently.
		class ConfigHandler extends DefaultHandler {

			Locator _locator;

			public Locator getLocator() { return _locator; }

			public void setDocumentLocator(Locator locator) {
				_locator = locator;
				super.setDocumentLocator(locator);
			}

			private String getValAttribute(Attributes attrs, String name, String entity) throws SAXException{
				int idx = attrs.getIndex(name);
				if( idx == -1) throw new SAXException("No attribute '"+name+"' for element '"+entity+"' !");
				return attrs.getValue(idx);
			}

			public void startElement(
					String namespaceURI,
					String sName,
					String qName,
					Attributes attrs)
			throws SAXException
			{
				if( attrs == null ) return; // Pas le bon element

				String eltName = "".equals(sName) ? qName : sName;  // For namespaceAware

				// Remplissage des caracteristiques de simulation
				if( eltName.equals(XML_ELT_DSF_ITEM)){
					// A missing id stays "-1", so putDSF parses it as negative, logs a FINEST
					// message and falls back to a lookup by name.
					String id = "-1";  // Valeur par defaut
					int idx = attrs.getIndex(XML_ATT_ID);
					if( idx != -1 )
						id = attrs.getValue(idx);
					// A missing name or type throws SAXException, which stops the whole parse.
					// Items already stored stay in the maps.
					String name = getValAttribute(attrs, XML_ATT_NAME, eltName);
					String type = getValAttribute(attrs, XML_ATT_TYPE, eltName);

					putDSF(id, name, type.equals("0") );

				} else if( eltName.equals(XML_ELT_CCF_ITEM)){
					String id = getValAttribute(attrs, XML_ATT_ID, eltName);
					String type = getValAttribute(attrs, XML_ATT_TYPE, eltName);

					putCCF(id, type.equals("1") );
				}
			}
		}
		ConfigHandler handler = null;
		try
		{
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// Pas de resolution d'entites externes
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			handler = new ConfigHandler();
			SAXParser parseur = fabrique.newSAXParser();
			parseur.parse(inputStream, handler);

		} catch(IOException e) {
			_LOG.log(Level.FINE, "IOException during ComputeConfigIO.loadXML", e );
			throw e;

		} catch(Exception e) {
			// Every non-IO failure becomes an IOException carrying the parser position when one is
			// known. read then reports it as a failure.
			StringBuffer sb = new StringBuffer();
			sb.append("SAX Parser Exception\n");
			if( handler != null ) {
				Locator loc = handler.getLocator();
				if( loc != null ) {
					sb.append(     "in [line = ");
					sb.append(loc.getLineNumber());
					sb.append("] [col = ");
					sb.append(loc.getColumnNumber());
					sb.append("]\n");
				}
			}
			sb.append(e.getMessage());
			throw new IOException( sb.toString(), e );
		}
	}
	
	public void putDSF(final String refID, final String refPath, final boolean configFRB)
	{
		// An id that is empty, not numeric or negative keeps -1. The folder is then looked up by
		// refPath alone.
		long id = -1;  // valeur par defaut
		if( !refID.isEmpty() ) {
			try {
				id = Long.parseLong(refID);
			} catch (NumberFormatException e) {}
			
			if( id < 0) {
				_logMng.addLog(DBLogs.DBLevel.FINEST, ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", XML_ELT_DSF_ITEM, XML_ATT_ID, refID));

			} else {
				// Migration de l'ID du rappel d'DSF
				long idFolder = _cecFactory.createUtilityDAO().convertMigrationOldIDObjectToIDFolder(id);
				if( idFolder == -1L ) {
					// Chargement d'une version de CECILIA ne savant pas migrer
					_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", id));
				} else  // migration du XML
					id = idFolder;
			}
		}

		if( !putDSF(id, refPath, configFRB) ){
			_LOG.info("Unknown Config/DSFitem (id="+refID+", name="+refPath+", frb="+configFRB+")");			
		}
	}


	/**
	 * Matches "name (major.minor)", for example "IP654 (1.2)", which becomes the database ref path
	 * "IP654;1.2".
	 */
	private static final Pattern _PATTERN_REF_PATH = Pattern.compile("(.*) \\(([0-9]+\\.[0-9]+)\\)");

	/**
	 * Maj Migration
	 * Recherche le dossier de la DSF a partir de l'ancien reference de la DSF, ou de la variable a partir de l'equation d'arbre de defaillances
	 * puis affectation des infos supplementaires (effectivement utilises par CECILIA)
	 * utilises dans l'arbre.
	 *
	 * @param id Identifiant du dossier de la DSF du projet (-1 si inconnu)
	 * @param refPath Le reference de la DSF, ou le nom de la variable dans l'equation d'arbre
	 * @param configFRB True s'il s'agit d'un rappel de DSF, false s'il s'agit de la totalite de l'arbre
	 * @return true si la DSF a ete trouvee et enregistree
	 */
	private boolean putDSF(long id, final String refPath, final boolean configFRB)
	{
		// A refPath without a version suffix is taken as a variable name in the fault-tree
		// equation rather than a library path.
		Matcher matcher = _PATTERN_REF_PATH.matcher(refPath);
		if( matcher.matches() ) {	//TODO il faut définir comment on souhaite gérer les ID et Ref

			String dbRefPath = (new StringBuilder(refPath.length())).append(matcher.group(1)).append(";").append(matcher.group(2)).toString();
			DBFolder dbFolder = _cecFactory.createFolderDAO().findFolder (id, dbRefPath, DBFolder.Family.PROJECT.getRootName() );
			if( dbFolder == null ){
				_logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER", refPath));

			} else if( dbFolder.getFamily() != DBFolder.Family.PROJECT ){
				_logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbFolder.getRefPath(), DBFolder.Family.PROJECT));

			} else if( dbFolder.getFamilyFlag() != DBFolder.FFLAG_PROJECT_DSF ){
				_logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY_FLAG", dbFolder.getRefPath(), "DSF"));
			} else {
				// Verification de la presence d'un objet Wrap associe au dossier
				DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
				if( dbWrap == null ){
					_logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgObj.msgFormat("MSG_XML_MODEL_EVENT_READ", dbFolder.getRefPath()));
				} else {
					_dsfConfigs.put(dbFolder, configFRB);
					return true;
				}
			}
		} else {
			// Recherche de la variable par son nom
			FTVariableAbstract var = _ftEquation.getVariable(refPath);
			if( var == null ){  // La variable n'existe plus
				_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_VAR_UNKNOWN", refPath));

			} else if( var.getLink() == null || !var.getLink().isDSF() ){
				_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgArbor.msgFormat("MSG_ERR_VAR_IS_NOT_DSF", refPath));
			} else {
				// Assumes that a variable linked to a DSF always has a subtree. A removed subtree
				// would throw NullPointerException here.
				_dsfConfigs.put(var.getLink().getSubTree().getDBFolder(), configFRB);
				return true;
			}
		}
		return false;
	}

	/**
	 * Recherche le dossier de la DSF par son nom de reference dans la base de donnees.
	 * Cette methode propose une gestion degradee en recherchant la DSF par son nom,
	 * ce qui ne fonctionne qu'a condition que le nom des DSF soit unique dans la bibliotheque du projet.
	 *
	 * @param refPath Le nom de la DSF.
	 * @param configFRB True s'il s'agit d'un rappel de DSF, false s'il s'agit de la totalite de l'arbre
	 */
	public void putDSFName(final String refPath, final boolean configFRB){
		// The legacy format carries no id, so only the name, as a variable or a versioned path,
		// can identify the DSF.
		if( !putDSF(-1l, refPath, configFRB)){
			_LOG.warning("Unknown old Config/DSFitem (name="+refPath+", frb="+configFRB+")");
		}
	}

	/**
	 * Migration
	 * Recherche le dossier du groupe CCF a partir de l'identifiant du groupe CCF
	 * 
	 * @param refID Identifiant CCF a default de l'ancien identifiant qui doit etre migre vers le nouvel identifiant de dossier du groupe de CCF du projet
	 * @param configCCF True si le groupe CCF est selectionne, false s'il s'agit d'un groupe CCF non scrute
	 */
	public void putCCF(final String refID, final boolean configCCF) {
		// An empty refID leaves -1 going to find. A bad or unmigratable id returns early, without
		// the ERROR logged for a missing folder.
		long id = -1;
		if( !refID.isEmpty() ) {
			try {
				id = Long.parseLong(refID);
			} catch (NumberFormatException e) {}
			if( id < 0 ) {
				_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", XML_ELT_CCF_ITEM, XML_ATT_ID, refID));
				return; // KO : sortie directe
			}
			// Migration de l'ancien reference du groupe
			long idCCF = _cecFactory.createUtilityDAO().convertMigrationIDCCFToIDFolder(id);
			if( idCCF == -1L ) { // KO : sortie directe
				_logMng.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", id));
				return;
			} else {
				id = idCCF;
			}
		}
		// Unlike putDSF, CCF items are looked up by id only, so a correct folder id is required.
		DBFolder dbFolder = _cecFactory.createFolderDAO().find(id);
		if( dbFolder == null ) {
			_logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER", refID));
		} else if( dbFolder.getFamily() != DBFolder.Family.CCF_MODEL) {
			_logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbFolder.getRefPath(), DBFolder.Family.CCF_MODEL));
		} else {
			// Verification de la presence d'un objet Wrap associe au dossier
			DBWrap dbWrap = _cecFactory.findOrCreateWrap(dbFolder);
			if( dbWrap == null ){
				_logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgObj.msgFormat("MSG_XML_MODEL_EVENT_READ", dbFolder.getRefPath()));
			} else {
				_ccfConfigs.put(dbFolder, configCCF);
			}
		}
	}
}
