package com.ralrolin.cecilia.dbobj.mbsa.component.io;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttribUtility;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBNodeReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class DBComponentReaderRaw extends DBNodeReaderRaw {
	// log
	private static Logger _LOG = Logger.getLogger(DBComponentReaderRaw.class.getPackage().getName());

	protected AltaFileHeader _properties;

	// info
	String _name;// name component
	String _typeModel;// model name
	int _width;
	int _height;

	boolean _drawBorder;
	boolean _autoMovePort;
	int _portIdSeqValue;
	DBIcon _dbIcon;
	String /* DBFolderEquipment */ _defEquipment;

	// liste des ports du noeud
	protected Map<String, AltaFlow> _mapPorts;

	// liste des etats
	protected Map<String, AltaState> _mapStates;

	// liste des evenements
	protected Map<String, AltaEvent> _mapEvents;

	// liste des calques
	private Map<Integer, AlgaSheet> _mapSheets;

	List<DBIconRenderer> _lstSimuls;

	public DBComponentReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		super(dbFolder, logMng);
		_mapPorts = new LinkedHashMap<String, AltaFlow>();
		_mapStates = new LinkedHashMap<String, AltaState>();
		_mapEvents = new LinkedHashMap<String, AltaEvent>();
		_mapSheets = new TreeMap<Integer, AlgaSheet>();
		_lstSimuls = new ArrayList<DBIconRenderer>();
	}

	public String getName() {
		return _name;
	}

	public String getType() {
		return _typeModel;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public int getPortSeq() {
		return _portIdSeqValue;
	}

	public boolean getDrawBorder() {
		return _drawBorder;
	}

	public boolean getAutoMovePort() {
		return _autoMovePort;
	}

	public DBIcon getIcon() {
		return _dbIcon;
	}

	@Override
	public AltaFileHeader getProperties() {
		return _properties;
	}

	@Override
	public Collection<AltaFlow> getFlows() {
		return _mapPorts.values();
	}

	public Collection<AltaState> getStates() {
		return _mapStates.values();
	}

	public Collection<AltaEvent> getEvents() {
		return _mapEvents.values();
	}

	public Collection<AlgaSheet> getSheets() {
		return _mapSheets.values();
	}

	public Collection<DBIconRenderer> getSimuls() {
		return _lstSimuls;
	}

	@Override
	public boolean readRaw(final String data, final CECFactory cecFactory) throws IOException {
		BufferedReader inData = new BufferedReader(new StringReader(data));
		boolean bReadNodeBalise = false; // pour detecter la premiere balise "model"

		String line;
		while ((line = inData.readLine()) != null) {
			int position = line.indexOf("<");
			if (position == -1)
				continue;

			// recherche si l'enregistrement est une propriete generale
			if (line.indexOf("<header") != -1) {
				// The header loader consumes lines from the same reader, so the main loop resumes
				// after whatever it read.
				_properties = AltaFileHeader.loadFromFile(inData);
			} else if (line.indexOf("<sheet") != -1) {
				readSheet(line);
			} else if (bReadNodeBalise && line.indexOf("<law>") == 0) {
				// **** Palier de compatibilité avec <law>
				readLaw(inData, line);
			} else if (bReadNodeBalise && line.indexOf("<defEquipment") == 0) {
				// **** Palier de compatibilité avec <defEquipment>
				readContent(inData, line, "/defEquipment", cecFactory);
			} else {
				// suppression des delimiteurs XML
				line = line.substring(position + 1);

				// recherche du nom de la balise
				position = line.indexOf(" ");
				// A tag without a space, such as a closing tag, has no field name; only one
				// starting with "/model" ends the read, all others are skipped.
				if (position != -1) {
					final String field = line.substring(0, position);

					// Every tag before an accepted model line is ignored, so states, ports or
					// events written ahead of it are dropped silently.
					if (!bReadNodeBalise) {
						if (field.equals("model")) {
							// If the model line is incomplete, this stays false and the reader
							// keeps looking for another model tag.
							bReadNodeBalise = readModel(line, position);
						}
					} else {
						// lecture de l'icone du noeud
						if (field.equals("icon")) {
							readIcon(line, cecFactory);
						} else if (field.equals("simul")) {
							readSimul(line, cecFactory);
						}
						// lecture des etats
						else if (field.equals("state")) {
							readState(line, cecFactory);
						}
						// lecture des evenements de panne
						else if (field.equals("event")) {
							readEvent(line, cecFactory);
						}

						// lecture des proprietes d'un evenement
						else if (field.equals("event_properties")) {
							readEventProperties(inData, line, cecFactory);
						}

						// lecture des regles de synchronisation
						else if (field.equals("synchro")) {
							readSync(inData, line, cecFactory);
						}

						// Lecture d'une identification d'operateur
						else if (field.equals("operatorId")) {
							readOperatorId(line, cecFactory);
						}

						// lecture des connecteurs
						else if (field.equals("port")) {
							readPort(line, cecFactory);
						}
					}
				} else if (line.indexOf("/model") == 0) {
					break;
				}
			}
		}

		// si les proprietes sont nulles, il faut les creer une fois pour toutes
		if (_properties == null) {
			_properties = new AltaFileHeader();
		}

		// le nom est il correct ?
		if (_name == null) {
			return false;
		}

		// le type de noeud est il correct ?
		if (_typeModel == null) {
			return false;
		}

		// la categorie de noeud est elle correct ?
		if (_code == null) {
			return false;
		}
		return true;
	}

	/**
	 * Reaching this from readRaw fails the whole read with an IOException; subclasses that accept
	 * content must override it.
	 */
	protected void readContent(BufferedReader inData, String line, String endBalise, CECFactory cecFactory) throws IOException {
		// On ne devrait pas avoir de contenu au niveau d'un composant
		throw new IOException("Internal error : Pas de contenu au niveau d'un composant !");
	}

	/**
	 * Like readContent, any synchro tag at this level aborts the read unless a subclass overrides
	 * this.
	 */
	protected void readSync(BufferedReader inData, String line, CECFactory cecFactory) throws IOException {
		// Pas de synchro au niveau d'un composant !
		throw new IOException("Internal error : Pas de synchro au niveau d'un composant !");
	}

	/**
	 * Nothing is stored unless name, type, width and height are all present, so a rejected model
	 * line leaves the previous values untouched.
	 */
	private boolean readModel(String line, int position) {
		String name = "";
		String typeModel = "";
		int width = -1;
		int height = -1;
		boolean drawBorder = true;
		boolean autoMovePort = true;
		int portIdSeqValue = -1;

		line = line.substring(position);

		// chargement du nom du label
		position = line.indexOf("name=");
		if (position != -1) {
			name = CoreUtil.searchString(line.substring(position));
		}

		// chargement du type du noeud
		position = line.indexOf("type=");
		if (position != -1) {
			typeModel = CoreUtil.searchString(line.substring(position));
		}

		// chargement de la largeur du noeud
		position = line.indexOf("width=");
		if (position != -1) {
			width = CoreUtil.searchValue(line.substring(position));
		}

		// chargement de la hauteur du noeud
		position = line.indexOf("height=");
		if (position != -1) {
			height = CoreUtil.searchValue(line.substring(position));
		}
		
		//Cas particulier : pas de balise renseignée
		position = line.indexOf("noBorder");
		if (position != -1) {
			drawBorder = false;
		}

		//Flag AutoMoveConnector
		position = line.indexOf("autoMovePort=");
		if (position != -1)
			autoMovePort = Boolean.valueOf(CoreUtil.searchString(line.substring(position)));
			
		//Chargement de la sequence des connecteurs
		position = line.indexOf("portIdSeqValue");
		if (position != -1)  
			portIdSeqValue = CoreUtil.searchValue(line.substring(position));
		
		// on verifie si les données sont bonnes
		if ((name.equals("")) || (typeModel.equals("")) || width == -1 || height == -1) {
			return false;
		}

		// memorisation des informations
		this._name = name;
		this._typeModel = typeModel;
		this._width = width;
		this._height = height;
		this._drawBorder = drawBorder;
		this._autoMovePort = autoMovePort;
		this._portIdSeqValue = portIdSeqValue;

		return true;
	}

	/**
	 * Set by readSheet so the INFO message about unnamed sheets is logged once per reader, while
	 * the FINE trace is still written for each sheet.
	 */
	boolean _logInfoSheetWithoutName = false;// alimente par readSheet() pour eviter de generer plusieurs log
												// d'information
	protected void readSheet(String line) {
		// chargement des attributs du calque
		int number = Integer.parseInt(CoreUtil.searchString(line, "number="));
		int order = Integer.parseInt(CoreUtil.searchString(line, "order="));
		boolean selected = Boolean.valueOf(CoreUtil.searchString(line, "selected="));
		boolean visible = Boolean.valueOf(CoreUtil.searchString(line, "visible="));
		// le nom du calque (attribut optionnel)
		String name = null;
		if (line.indexOf("name=") != -1)
			name = CoreUtil.searchString(line, "name=");

		// si ya toujours pas de nom pour le calque, on utilise celui par defaut
		if (name == null) {
			if (!_logInfoSheetWithoutName) {
				_logInfoSheetWithoutName = true;
				_logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.getString("MSG_RAW_SHEET_NONAME"));
			}
			logMsg(Level.FINE, "Le calque n°" + number + " n'a pas de nom. => utilisation d'un nom par defaut");
			// "Calque"
			name = ResMsgVoc.getString("VOC_LAYER") + " " + number;
		}

		AlgaSheet sheet = new AlgaSheet(number, name, order, selected, visible);
		// Sheets are keyed by number, so a later line with the same number replaces the earlier
		// one; the TreeMap keeps them in ascending number order.
		_mapSheets.put(number, sheet);
	}

	/**
	 * Retourne la AlgaSheet dont le numero (location) est passé en parametre. <br>
	 * Si ce calque n'existe pas, on proceede a une recherche de 'secours' (on
	 * recherche le premier calque 'selected' + 'visible', sinon le premier calque) <br>
	 * S'il n'y a aucun calque on utilise une sheet par defaut <br>
	 * <br>
	 * Dans tous les cas, il y a une AlgaSheet par defaut
	 * 
	 * @param sheetLocation numero du calque recherche
	 * @return le calque trouve ou celui de secours
	 */
	protected AlgaSheet getSheet(int sheetLocation) {
		AlgaSheet sheet = _mapSheets.get(sheetLocation);

		if (sheet != null) {
			return sheet;
		} else {
			logMsg(Level.INFO, "Le calque n°" + sheetLocation + " n'a pas ete declaree au prealable\n  (utilisation d'une solution de secours)");
		}

		// si on arrive ici, c'est qu'on ne connait pas la sheet demandée
		// ** Solution de secours : on parcourt les sheet
		for (AlgaSheet current : _mapSheets.values()) {
			// Remembers the lowest-numbered sheet as the answer if no sheet is both selected and
			// visible.
			if (sheet == null) {
				sheet = current;
			}
			if (current.isSelected() && current.isVisible()) {
				return current;
			}
		}

		// il n'y a pas de sheet. On utilise une sheet par defaut
		if (sheet == null) {
			logMsg(Level.FINE, "Il n'y a pas de calque");
			sheet = new AlgaSheet(1, "Default layeur", 1, true, true);
			_mapSheets.put(1, sheet);
		}

		return sheet;
	}

	private void readState(String line, CECFactory cecFactory) {
		String name = "";
		String type = "";
		String value = "";
		long typeId = -1;

		// chargement du nom de l'etat
		int position = line.indexOf("name=");
		if (position != -1) {
			name = CoreUtil.searchString(line.substring(position));
		}

		// chargement du type de l'etat
		position = line.indexOf("type=");
		if (position != -1) {
			type = CoreUtil.searchString(line.substring(position));
		}

		// chargement de la valeur par defaut de l'etat
		position = line.indexOf("default=");
		if (position != -1) {
			value = CoreUtil.searchString(line.substring(position));
		}
		// chargement de l'id de la variable dans la base (utile pour la migration)
		position = line.indexOf("typeId=");
		if (position != -1) {
			typeId = CoreUtil.searchValue(line.substring(position));
			// si l'id historique n'est pas -1, on recupere le nouvel ID
			if (typeId != -1) {
				long oldTypeId = typeId;
				typeId = cecFactory.createUtilityDAO().convertMigrationOldIDObjectToIDFolder(oldTypeId);
				// verifions si on a trouvé l'identifinat de la nouvelle base
				if (typeId == -1) {
					_logManager.addLog(DBLogs.DBLevel.INFO, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", oldTypeId));
				}
			}
		}

		/*
		 * si le nom et le type de l'etat existent, on peut creer un AltaState
		 */
		if ((!name.isEmpty()) && ((!type.isEmpty()) || (typeId != -1))) {
			AltaType altaType = null;

			// recuperation par le nom de la variable
			if (!type.isEmpty()) {
				altaType = AltaTypeParser.getType(type);
			}
			// si on n'arrive pas on peut utiliser la migration
			if (altaType == null) {
				altaType = AltaTypeParser.getDBType(type, typeId, cecFactory);
			}
			// si on n'arrive toujours pas, il faut gerer le cas
			if (altaType == null) {
				_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_TYPE_VARIABLE", name, type));
				// An unresolved type falls back to boolean, and the default value is forced to
				// "false" so it stays consistent with that type.
				altaType = AltaTypeBool.getInstance();
				value = "false";
			}
			// A later state with the same name replaces the earlier one but keeps its first
			// insertion position in the LinkedHashMap.
			_mapStates.put(name, new AltaState(name, altaType, value));
		}
	}

	
	LawParser _lawParser = null;
	CECFactory _cecFactory = null;
	static Object _lockLawParser = new Object(); 
	
	/**
	 * The parser is rebuilt whenever a different factory is passed, so it always matches the
	 * factory of the current call.
	 */
	protected LawParser createLawParser(final CECFactory cecFactory) {
		if ((_lawParser == null) || (cecFactory != _cecFactory)) {
			// The lock is static and shared by all readers, while the cached parser and factory
			// are per instance.
			synchronized (_lockLawParser) {
				LawParser lawParser = null;
				
				if ((_lawParser == null) || (cecFactory != _cecFactory)) {
					_lawParser = null;
					_cecFactory = cecFactory;
					lawParser = new LawParserOcas51(cecFactory.getLawManager(), cecFactory);
				}
				if (_lawParser == null) {
					_lawParser = lawParser;
				}
			}
			
		}
		return _lawParser;
	}

	private void readEvent(String line, CECFactory cecFactory) {
		String name = "";
		String occurrence = "";

		// charge le nom de l'évenement
		int position = line.indexOf("name=");
		if (position != -1) {
			name = CoreUtil.searchString(line.substring(position));
		}

		// charge l'occurrence de l'évenement
		position = line.indexOf("occurrence=");
		if (position != -1) {
			occurrence = CoreUtil.searchString(line.substring(position));
		}

		// On ne peut créer l'évenement que si le nom est renseigne
		if (!name.isEmpty()) {
			AltaEvent event = new AltaEvent(name);
			// An empty occurrence leaves the event without a law; a bad one is reported and the
			// event is still stored.
			if ((occurrence != null) && (!occurrence.isEmpty())) {
				final LawParser lawParser = createLawParser(cecFactory);
				final Law law = lawParser.parseLaw(occurrence);
				if (law != null) {
					event.setOccurrence(law);
				} else {
					lawParser.traceError(_logManager, name, occurrence, _LOG, true);
				}
			}
			_mapEvents.put(name, event);
		}
	}

	protected void readEventProperties(BufferedReader inData, String line, CECFactory cecFactory) throws IOException {
		String name = "";

		Param inspected = null;
		Param inflight_tested = null;

		// charge le nom de l'évenement
		int position = line.indexOf("event_name=");
		if (position != -1) {
			name = CoreUtil.searchString(line.substring(position));
		}

		// charge la temporalité du test au sol de l'évenement
		position = line.indexOf("inspected=");
		if (position != -1) {
			final String parValue = CoreUtil.searchString(line.substring(position));
			final LawParser lawParser = createLawParser(cecFactory);
			final Param param = lawParser.parseParam(parValue);
			if (param != null) {
				param.setType(TypeParam.DELAY);
				inspected = param;
			} else {
				lawParser.traceError(_logManager, name, parValue, _LOG, false);
			}
		}

		// charge la temporalité du test en vol de l'évenement
		position = Math.max(line.indexOf("inflight-tested="), line.indexOf("inflighttested="));
		if (position != -1) {
			final String parValue = CoreUtil.searchString(line.substring(position));
			final LawParser lawParser = createLawParser(cecFactory);
			final Param param = lawParser.parseParam(parValue);
			if (param != null) {
				param.setType(TypeParam.DELAY);
				inflight_tested = param;
			} else {
				lawParser.traceError(_logManager, name, parValue, _LOG, false);
			}
		}

		// On creer l'evenement si besoin
		AltaEvent event = getOrCreateEvent(name);

		// On renseigne les parametres de l'évenement
		if (event != null) {
			event.setInspected(inspected);
			event.setInflightTested(inflight_tested);

			// On lit les eventuelles balises specifiques
			readEventProperties(inData, event, cecFactory);
		}
	}// readEventProperties

	/**
	 * Subclasses may override this to create the event instead of only looking it up.
	 */
	protected AltaEvent getOrCreateEvent(String name) {
		return _mapEvents.get(name);
	}
	
	/**
	 * Matches a slash-separated path of exactly five segments, optionally led by "/" and
	 * optionally followed by a numeric segment, such as "a/b/c/d/e" or "/a/b/c/d/e/12".
	 */
	protected static final Pattern FRB_PATH = Pattern.compile("(/)?[^/]+(/[^/]+){4}(/[0-9]+)?");

	protected DBModelLaw readDBModelLawFromPath(final String path, final CECFactory cecFactory, String name) {
		final DBFolder dbFolder = cecFactory.createFolderDAO().findFolder("LAW_MODELS", path);
		if (dbFolder == null) {
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_UNKNOWN", path, name));
		} else {
			final DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
			if (dbWrap != null) 
				return (DBModelLaw)dbWrap;
			
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_READ", dbFolder.getRefPath(), name));
		} 
		return null;
	}

	/**
	 * Attributes are rebuilt from scratch: the old ones are removed first and the collected list
	 * is set in the finally block, so a read error still leaves the ones parsed so far.
	 */
	private void readEventProperties(final BufferedReader inData, final AltaEvent event, final CECFactory cecFactory) throws IOException {
		List<DBAttrib.Value> attributes = new ArrayList<DBAttrib.Value>();

		// Supprime les attributs chargés
		event.removeAllAttributes();
		
		try {
			String line;
			// travail sur chaque element sans les balises
			while (((line = inData.readLine()) != null) && (line.indexOf("</event_properties>") == -1)) {
				// Lecture des attributs de l'évenement
				if (line.indexOf("<attribute") != -1) {
					final String description = CoreUtil.searchString(line, "value=");

					// Vérifie l'attribut
					final Attr attr = DBAttribUtility.checkEventAttribute(description);
					if (attr == null) {
						_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_FORMAT_WITH_EVT", description, event.getName()));
					} else {
						final DBFolder dbFolder = cecFactory.createFolderDAO().findFolder("ATTRIBUTES", attr.getKey().getName());
						if (dbFolder == null) {
							_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNKNOWN_WITH_EVT", attr.getKey().getName(), event.getName()));
						} else {
							final DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
							if (dbWrap == null) {
								_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_READ_WITH_EVT", attr.getKey().getName(), event.getName()));
							} else {
								final DBAttrib dbAttrib = (DBAttrib) dbWrap;
								// New DBAttributVaLue
								final DBAttrib.Value dbValue = dbAttrib.createInstance(dbAttrib.correctRAWValue(attr.getValue()));
								if (dbValue == null) {
									_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_ATTRIB_UNCOMPATIBLE_WITH_EVT", description, event.getName()));
								} else {
									attributes.add(dbValue);
								}// if
							}
						}
					}
				}// if <attribute

				// Modèle d'occurence de l'évenement
				if (line.indexOf("<law") != -1) {
					final String value = CoreUtil.searchString(line, "value=");

					// recuperation de l'id de modele externe (champ "old id")
					if (line.indexOf("eventModelId=") != -1) {
						// Stays -1 if the id is not an integer, and the folder lookup still runs
						// with that value.
						long idBTP = -1;
						try {
							int idOldObjBTP = Integer.parseInt(CoreUtil.searchString(line, "eventModelId="));
							idBTP = cecFactory.createUtilityDAO().convertMigrationOldIDObjectToIDFolder(idOldObjBTP);
							// verifions si on a trouvé l'identifinat une nouvelle base
							if (idBTP == -1) {
								_logManager.addLog(DBLogs.DBLevel.INFO, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", idOldObjBTP));
							}
						} catch (NumberFormatException ex) {
							// l'id de modele externe n'est pas un entier
							logMsg(Level.WARNING, "L'attribut 'eventModelId' n'est pas un entier");
						}

						final DBFolder dbFolder = cecFactory.createFolderDAO().findFolder(idBTP, value, "LAW_MODELS");
						if (dbFolder == null) {
							_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_UNKNOWN", value, event.getName()));
						} else {
							final DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
							if (dbWrap == null) {
								_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_RAW_EVENT_READ", dbFolder.getRefPath(), event.getName()));
							} else {
								event.setModelLaw((DBModelLaw) dbWrap);
							}
						}
					} else if ((value != null) && (!value.isEmpty())) {
						// On detecte un chemin frb
						if (FRB_PATH.matcher(value).matches()) {
							DBModelLaw dbModelLaw = readDBModelLawFromPath(value, cecFactory, event.getName());
							if (dbModelLaw != null) {
								event.setModelLaw(dbModelLaw);
							}
						} else {
							// On Cree une loi extraite de la valeur
							final LawParser lawParser = createLawParser(cecFactory);
							final Law law = lawParser.parseLaw(value);
							if (law != null) {
								event.setOccurrence(law);
							} else {
								lawParser.traceError(_logManager, event.getName(), value, _LOG, true);
							}
						}
					}
				}

				// Lecture du commentaire de l'evenement
				if (line.indexOf("<comment>") != -1) {
					String comment = readText(inData, line, "</comment>");

					// ... On nettoie les décorations et ligns vides introduites
					// par l'ecriture du champ
					if (comment.startsWith("\n") && comment.endsWith("\n") && (comment.length() >= 2)) {
						comment = comment.substring(1, comment.length() - 1);
					}

					event.setLabel(comment);
				}

			}// while
		} finally {
			event.setAttributes(attributes);
		}
	}

	private void readPort(String line, CECFactory cecFactory) {
		int id = -1;
		String name = "";
		int x = -1;
		int y = -1;
		String type = "";
		String direction = "";
		/*
		 * le null ne sera autorisé que si la direction est absente du raw
		 */
		AltaFlow.Orientation orientation = null;
		long typeId = -1;

		// chargment de l'id du connecteur
		int position = line.indexOf("id=");
		if (position != -1) {
			id = CoreUtil.searchValue(line.substring(position));
		}

		// Id non spécifié (cas des anciens flux)
		if (id == -1) {
			id = ++_portIdSeqValue;
		}

		// chargement du nom du connecteur
		position = line.indexOf("name=");
		if (position != -1) {
			name = CoreUtil.searchString(line.substring(position));
		}

		// chargement du type du connecteur
		position = line.indexOf("type=");
		if (position != -1) {
			type = CoreUtil.searchString(line.substring(position));
		}

		// chargement de l'orientation du connecteur
		position = line.indexOf("direction=");
		if (position != -1) {
			direction = CoreUtil.searchString(line.substring(position));
			// direction est une representation textuelle de l'enumeration
			// Orientation
			orientation = AltaFlow.Orientation.valueOf(direction.toUpperCase());
		}

		// chargement de la coordonne X du connecteur
		position = line.indexOf("x=");
		if (position != -1) {
			x = CoreUtil.searchValue(line.substring(position));
		}

		// chargement de la coordonne Y du connecteur
		position = line.indexOf("y=");
		if (position != -1) {
			y = CoreUtil.searchValue(line.substring(position));
		}

		// lecture de l'id externe (non utilise)
		position = line.indexOf("idExternLaetitia=");
		// Read and discarded, so the attribute is accepted without affecting the port.
		if (position != -1) {
			CoreUtil.searchString(line.substring(position));
		}
		// chargement de l'id du port dans la base (utile pour la migration)
		position = line.indexOf("typeId=");
		if (position != -1) {
			typeId = CoreUtil.searchValue(line.substring(position));
			// si l'id historique n'est pas -1, on recupere le nouvel ID
			if (typeId != -1) {
				long oldTypeId = typeId;
				typeId = cecFactory.createUtilityDAO().convertMigrationOldIDObjectToIDFolder(oldTypeId);
				// verifions si on a trouvé l'identifinat de la nouvelle base
				if (typeId == -1) {
					_logManager.addLog(DBLogs.DBLevel.INFO, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", oldTypeId));
				}
			}
		}

		/*
		 * si le nom ,les coordonnee et le type du connecteur existent, on peut creer
		 * un AltaFlow
		 */
		if ((!name.isEmpty()) && ((!type.isEmpty()) || (typeId != -1)) && (x != -1) && (y != -1)) {
			AltaType altaType = null;

			// recuperation par le nom de la variable
			if (!type.isEmpty()) {
				altaType = AltaTypeParser.getType(type);
			}
			// si on n'arrive pas on peut utiliser la migration
			if (altaType == null) {
				altaType = AltaTypeParser.getDBType(type, typeId, cecFactory);
			}
			// si on n'arrive toujours pas, il faut gerer le cas
			if (altaType == null) {
				_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_TYPE_VARIABLE", name, type));
				altaType = AltaTypeBool.getInstance();
			}
			// A port without a direction is kept but defaults to IN, with a warning.
			if (orientation == null) {
				_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_PORT_ORIENTATION", name));
				orientation = AltaFlow.Orientation.IN;
			}
			// creation de l'objet AltaFlow et ajout dans la liste

			AltaFlow flow = new AltaFlow(name, altaType);
			flow.setX(x).setY(y).setOrientation(orientation).setID(id);
			// Ports are keyed by name; a duplicate name replaces the earlier port.
			_mapPorts.put(name, flow);
		}
	}

	private DBFolder _dbRootIcons = null;

	protected DBIcon readImag(String line, CECFactory cecFactory) {
		String name = "";

		// chargement du nom de l'icone
		int position = line.indexOf("name=");
		if (position != -1) {
			name = CoreUtil.searchString(line.substring(position));
		}

		if (name.isEmpty())
			return null;

		// On peut avoir une icone valide dans le cas de la restauration du noeud en
		// scheduler ou arborescence
		final DAOFolder daoFolder = cecFactory.createFolderDAO();
		// The icon root is looked up once per reader and reused for later icons.
		if (_dbRootIcons == null) {
			_dbRootIcons = daoFolder.getRootID("IMAGE_FAMILIES");
		}
		final DBFolder dbFolder = daoFolder.findFolder(_dbRootIcons, name, true);
		if (dbFolder == null) {
			// on remonte qu'une alerte, car on a obligatoirement une icone par defaut
			// mais elle n'est pas charge
			// dans le RAW
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_ICONE_UNKNOWN", name));
		} else if (dbFolder != null) {
			DBWrap dbWrap  = cecFactory.findOrCreateWrap(dbFolder);
			if(dbWrap != null)
				return (DBIcon)dbWrap ;
			
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_ICONE_READ", dbFolder.getRefPath()));
		} 
		return null;
	}

	private void readIcon(String line, CECFactory cecFactory) {
		DBIcon dbIcon = readImag(line, cecFactory);
		if (dbIcon != null) {
			_dbIcon = dbIcon;
		}
	}

	private void readSimul(String line, CECFactory cecFactory) {
		DBIcon dbSimul = readImag(line, cecFactory);

		// A renderer is added even when the image could not be resolved, so the list keeps one
		// entry per simul tag, possibly holding null.
		_lstSimuls.add(new DBIconRenderer(dbSimul));
	}

}
