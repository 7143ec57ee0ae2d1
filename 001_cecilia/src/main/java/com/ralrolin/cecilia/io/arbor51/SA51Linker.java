package com.ralrolin.cecilia.io.arbor51;

import static com.ralrolin.cecilia.io.arbor51.ResMsgSA51.msgFormat;
import static com.ralrolin.cecilia.io.arbor51.SA51Utils._LOG;
import static com.ralrolin.cecilia.io.arbor51.SA51Utils.checkValue;
import static com.ralrolin.cecilia.io.arbor51.SA51Utils.createProperty;
import static com.ralrolin.cecilia.io.arbor51.SA51Utils.linkDBFolder;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.config.FTConfig;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.io.arbor51.SA51Handler.IdentifiantObject;
import com.ralrolin.cecilia.io.arbor51.SA51Handler.TypeObject;
import com.ralrolin.cecilia.io.imports.ParserTypeProject.TypeOfImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Classe LINKER.
 */
public class SA51Linker implements SA51Constant {

	/** Factory. */
	private final CECFactory _cecFactoryLinker;

	/** Java date. */
	private final Date _currentDateLinker;

	/** Login. */
	private final String _loginLinker;

	/** File imported. */
	private final String _filePath;

	/** Root of importation. */
	private DBFolder _root;

	/** Des Identifiants des évènements. */
	private final List<IdentifiantObject> _listEvents;

	/** Des Identifiants des folders/bloc de transfert. */
	private final List<IdentifiantObject> _listObjects;

	/** Liste des modèles dont le sous-arbre est un DSF. */
	private final List<IdentifiantObject> _listDSFEquation;

	/** Liste de tous les folders créés pour les arbres manquants. */
	private final List<DBFolder> _listCreatedFolder;

	/** Next id for created folders (-1 if not updated). */
	private long _increment;

	public SA51Linker(String filePath, CECFactory cecFactory, Date currentDate,
			String login) {
		_cecFactoryLinker = cecFactory;
		_listEvents = new ArrayList<>();
		_listObjects = new ArrayList<>();
		_listDSFEquation = new ArrayList<>();
		_listCreatedFolder = new ArrayList<>();
		_currentDateLinker = currentDate;
		_loginLinker = login;
		_filePath = filePath;
	}

	/**
	 * Setter.
	 * 
	 * @param root
	 *            root of import
	 */
	public void setRoot(final DBFolder root) {
		_root = root;
	}

	/**
	 * Setter.
	 * 
	 * @param increment
	 *            next id for created folders
	 */
	public void setIncrement(final long increment) {
		_increment = increment;
	}

	/**
	 * Add an element to the list.
	 * 
	 * @param idObj
	 *            identifier
	 */
	public final void addNewLinkToDo(final IdentifiantObject idObj) {
		_listEvents.add(idObj);
	}

	/**
	 * Add an element to the list.
	 * 
	 * @param name
	 *            name
	 * @param type
	 *            type of object
	 * @param folder
	 *            db folder
	 */
	public final void addNewObject(final String name,
			final TypeObject type, final DBFolder folder) {
		final IdentifiantObject idObj = new IdentifiantObject(type, name, folder);
		_listObjects.add(idObj);
	}

	/**
	 * Add an element to the list.
	 * 
	 * @param name
	 *            name
	 * @param type
	 *            type of object
	 * @param ftVar
	 *            variable of tree
	 */
	public final void addNewObject(final String name,
			final TypeObject type, final FTVariable ftVar) {
		final IdentifiantObject idObj = new IdentifiantObject(type, name, ftVar);
		_listObjects.add(idObj);
	}

	/**
	 * Add an element to the list.
	 * 
	 * @param idObj
	 *            identifiant of an object
	 */
	public final void addSubtreeDSF(final IdentifiantObject idObj) {
		_listDSFEquation.add(idObj);
	}

	/**
	 * Finds a registered object by type and name (BTP names are suffixed by "/1").
	 * 
	 * @param type
	 *            type of object
	 * @param objName
	 *            name of object
	 * @return the identifier found, or null
	 */
	private final IdentifiantObject getObj(final TypeObject type, final String objName) {
		for (final IdentifiantObject idObj : _listObjects) {
			switch (type) {
			case BTP:
				// BTP identifiers are registered with the version suffix "/1", so the plain event
				// name is matched with that suffix.
				if (idObj.getType() == type 
						&& idObj.getName().equals(objName + "/1")) {
					return idObj;
				}
				break;
			default:
				if (idObj.getType() == type 
						&& idObj.getName().equals(objName)) {
					return idObj;
				}
				break;
			}
		}
		return null;
	}

	/**
	 * The linker work on types of objects that don't be in conflict with other
	 * objects.
	 * 
	 * @param types
	 * @throws SAXException
	 */
	public final void linkElements(final TypeObject... types) throws SAXException {
		// At least one type is needed; only events of these types are linked in this pass, so
		// passes can run in order between types that depend on each other.
		assert types.length != 0;
		final List<TypeObject> listAllowedTypes = Arrays.asList(types);
		final Map<FTEquationAbstract, DBLogs> setEquToRefresh = new LinkedHashMap<>();
		_LOG.finest("Starting Linking");

		for (final IdentifiantObject idObj : _listEvents) {
			final TypeObject typeObj = idObj.getType();
			if (!listAllowedTypes.contains(typeObj)) {
				continue;
			}

			final String objName = idObj.getName();
			final IdentifiantObject idObjWanted = getObj(typeObj, objName);
			// A missing SUBTREE target is not an error: the SUBTREE case below builds or finds its
			// folders. For every other type, the tree is queued only to receive an error log, and
			// the event is left unlinked.
			if (idObjWanted == null 
					&& typeObj != TypeObject.SUBTREE) {
				final StringBuilder sb = new StringBuilder();
				sb.append(this.getClass().getName()).append(": ").append(msgFormat("MSG_ERR_FOLDER_UNKNOW", objName, typeObj));
				_LOG.severe(sb.toString());
				//put on log
				final FTEquationAbstract failedTree = idObj.getTree();
				final DBLogs logs = new DBLogs();
				logs.addLog(_currentDateLinker, _loginLinker, DBLogs.DBLevel.ERROR, msgFormat("MSG_ERR_FOLDER_UNKNOW", objName, typeObj));
				// Putting the logs here first means a later successful link on the same tree
				// merges into these logs and does not replace them.
				setEquToRefresh.put(failedTree, logs);
				continue;
			}
			
			final DBLogs logs = new DBLogs();
			switch (typeObj) {
			case BTP:
				final FTEvent event = idObj.getEvent();
				final DBFolder folder = idObjWanted.getFolder();
				if (folder == null) {
					//la Btp aurait du être importée
					throw new SAXException(msgFormat("MSG_ERR_BTP_INEXISTANT", objName));
				}
				final DBModelLaw dbLaw = (DBModelLaw) _cecFactoryLinker.createObjectDAO().getWrap(folder.getObject());
				event.setModelLaw(dbLaw);
				break;
			case ATTRIBUTE:
				final FTEvent eventAttr = idObj.getEvent();
				final DBFolder folderAttr = idObjWanted.getFolder();
				final String value = idObj.getValue();
				assert value != null;

				final List<DBAttrib.Value> values = new ArrayList<>(
						eventAttr.getAttributes());
				final DBAttrib dbAttr = (DBAttrib) _cecFactoryLinker
						.createObjectDAO().getWrap(folderAttr.getObject());
				if (dbAttr == null) {
					//NPE à gérer car l'attribut aurait du être importé
					throw new SAXException(msgFormat("MSG_ERR_ATTR_INEXISTANT", value));
				}
				final String attrValue = checkValue(value, dbAttr.getType());
				final DBAttrib.Value instance = dbAttr.createInstance(attrValue);
				if (instance == null) {
					//NPE à gérer car la valeur aurait du être importés
					throw new SAXException(msgFormat("MSG_ERR_VAL_ATTR_INEXISTANT", value));
				}
				values.add(instance);
				eventAttr.setAttributes(values);
				break;
			case CCF:
				final FTEvent eventCCF = idObj.getEvent();
				DBFolder folderCCF = idObjWanted.getFolder();
				// A CCF can be registered by its model folder and not its version folder; in that
				// case the link uses the child named "1".
				if (!folderCCF.isVersion()) {
					folderCCF = folderCCF.findChild("1");
				}
				if (folderCCF == null) {
					throw new SAXException(msgFormat("MSG_ERR_CCF_INEXISTANT", objName));
				}
				final CCF ccf = (CCF) _cecFactoryLinker.createObjectDAO().getWrap(folderCCF.getObject());
				// The event gets a copy of the CCF, so later edits on the event do not reach the
				// stored CCF.
				eventCCF.setCCF(ccf.getCopy());
				break;
			case DSF:
				final FTEquation equation = (FTEquation) idObj.getTree();
				final FTConfig conf = idObj.getConfig();
				// The config is taken out while it is changed and added back at the end; on the
				// unlinked path it is not added back, so the equation loses that config.
				equation.getConfigs().remove(conf);

				final FTVariable ftVar = (FTVariable) idObjWanted.getVariable();
				//gestion du cas où la variable n'a pas été importée
				if (ftVar == null) {
					final DBFolder folD = idObjWanted.getFolder();
					final FTConfig.DSFConfigItem item = new FTConfig.DSFConfigItem(folD);
					//par défaut il sera visible
					item.setVisible(true);
					conf.addDSFItem(item);
				} else {
					final FTLink link = ftVar.getLink();
					// A variable that has no link, or has a link that is not a DSF, has no DSF to
					// point to, so the current variable's event is changed to UNLINK with a
					// warning.
					if (link == null || !link.isDSF()) {
						final FTVariable curVar = (FTVariable) idObj.getVariable();
						//il n'existe pas un DSF pour cet évènement (UL, MUT, ...)
						logs.addLog(_currentDateLinker,
								_loginLinker,
								DBLogs.DBLevel.WARNING,
								msgFormat("MSG_ERR_SUBTREE_INEXISTANT", objName, curVar.getName()));
						//il faudra mettre l'event en UL
						final FTEvent event2 = new FTEvent();
						event2.setStyle(FTEvent.Style.UNLINK);
						curVar.setEvent(event2);
						//la configuration n'est pas remise
						break;
					} else {
						//gestion du cas nominal où du DSF existe pour tous les évènements
						final FTEquationAbstract ftEqu = link.getSubTree();
						assert ftEqu != null;
						final FTConfig.DSFConfigItem item = new FTConfig.DSFConfigItem(ftEqu.getDBFolder());
						//par défaut il sera visible
						item.setVisible(true);
						conf.addDSFItem(item);
					}
				}
				equation.getConfigs().add(conf);
				break;
			case SUBTREE:
				final FTVariable curVar = (FTVariable) idObj.getVariable();
	
				DBFolder folder2 = _cecFactoryLinker.createFolderDAO().getRootID("PROJECTS");
				// The first character of objName is dropped before splitting, so "/P/S/T/V" gives
				// [P, S, T, V]: project, system, tree and version folders under the PROJECTS root.
				final String[] strFolders = objName.substring(1, objName.length()).split("/");
				for (final String folderName : strFolders) {
					// Walking stops at the first missing segment, and folder2 stays null, which
					// sends the work to the lookup among imported objects and then to the creation
					// of the missing folders.
					folder2 = folder2.findChild(folderName);
					if (folder2 == null) {
						break;
					}
				}
				if (folder2 == null) {
					TypeOfImport type = null;
					if (_root == null) {
						//on considère que l'import est de type PROJECT
						type = TypeOfImport.PROJECT;
					} else if (_root.getParent().getName().equals("PROJECTS")) {
						type = TypeOfImport.SYSTEM;
					} else {
						type = TypeOfImport.TREE;
					}
					assert type != null;

					//hors import de type projet, on cherche parmi les objets importés
					//un folder de même version et de même arbre
					if (type != TypeOfImport.PROJECT) {
						// Only non-PROJECT imports reach here, and they index the path parts 1 to
						// 3, so objName must hold at least four segments after the leading
						// character or this throws ArrayIndexOutOfBoundsException.
						final String treeID = strFolders[2];
						final String versID = strFolders[3];
						for (final IdentifiantObject obj : _listObjects) {
							final DBFolder objFolder = obj.getFolder();
							if (objFolder != null && objFolder.getName().equals(versID)
									&& objFolder.getParent().getName().equals(treeID)) {
								//on a trouvé l'objet qui correspond à l'arbre
								//pour un import de systeme, on ajoute s'il le faut une vérification sur le systeme
								if (type == TypeOfImport.SYSTEM) {
									final String systemID = strFolders[1];
									// For a SYSTEM import, a folder that matches on tree and
									// version but sits under another system is skipped, and the
									// search goes on.
									if (!objFolder.getParent().getParent().getName().equals(systemID)) {
										continue;
									}
								}
								folder2 = obj.getFolder();

								logs.addLog(_currentDateLinker, 
										_loginLinker, 
										DBLogs.DBLevel.INFO, 
										msgFormat("MSG_WARNING_ARRANGED_LINK", folder2.getRefPath(), idObj.getVariable()));
								break;
							}
						}
					}
				}

				if (folder2 == null || folder2.getObject() == null) {
					//l'objet n'existe pas (car l'arbre n'a pas été exporté au préalable)
					final FTEvent eventSubTree = new FTEvent();
					curVar.setEvent(eventSubTree);

					//il faut créer les folders manquants
					DBFolder parentFolder = _cecFactoryLinker.createFolderDAO().getRootID("PROJECTS");
					DBFolder tmp = null;
					for (final String folderName : strFolders) {
						tmp = parentFolder.findChild(folderName);
						if (tmp == null) {
							//on a pas trouvé le folder
							if (_increment == -1) {
								_LOG.severe("Increment not updated (-1)");
								return;
							}
							// Every folder created takes the current id and moves the counter on
							// by one, so ids stay unique within this linker.
							tmp = new DBFolder(_increment++);
							// The segment's role is found by comparing its name with each path
							// part in turn, so a name repeated at two levels gets the flags of the
							// first part it equals.
							if (strFolders[0].equals(folderName)) {
								tmp.setFlags(DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 8, (short) 0));
								
								final DBProject project = new DBProject(tmp);
								final DBObject object = new DBObject(tmp.getID());
								object.setFolder(tmp);
								tmp.setObject(object);
								
								final DBObjModel dbObjModel = project.writeDBObjModel(false);
								object.addModel(new DBObjModelBytes(dbObjModel));

								_cecFactoryLinker.createObjectDAO().putWrap(object, project);
							} else if (strFolders[1].equals(folderName)) {
								//dossier systeme
								tmp.setFlags(DBFolder.createFlagsFolder(DBFolder.Family.PROJECT, (short) 0, (short) 0));
							} else if (strFolders[2].equals(folderName)) {
								// Tree and version folders take a flag value that depends on
								// isDSF, so DSF subtrees and fault trees get different folder
								// flags.
								tmp.setFlags(DBFolder.createFlagsModel(DBFolder.Family.PROJECT, idObj.isDSF() ? (short) 3 : (short) 2, (short) 0));
							} else if (strFolders[3].equals(folderName)) {
								tmp.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, idObj.isDSF() ? (short) 3 : (short) 2, (short) 0));
							}
							tmp.setName(folderName);
							linkDBFolder(parentFolder, tmp);
						}
						//indispensable
						if (tmp.getDateCreate() == null) {
							tmp.setDateCreate(_currentDateLinker);
						}
						if (tmp.getDateModify() == null) {
							tmp.setDateModify(_currentDateLinker);
						}
						//attention parentFolder est modifié à chaque itération
						parentFolder = tmp;
					}
					
					generateDefaultTree(idObj.getTree(), objName, tmp, idObj.getEventName(), idObj.isDSF());

					//arbre défaut généré, le folder pointe dessus
					folder2 = tmp;
				}

				final DBObject obj = folder2.getObject();
				assert obj != null;
				
				//c'est l'objet complet qu'on télécharge ici
				final FTEquationAbstract ftEqua = (FTEquationAbstract) _cecFactoryLinker
						.createObjectDAO().getWrap(obj);
				
				final FTLink link = new FTLink();
				final String genericValue = idObj.getGeneric();
				if (genericValue != null && !genericValue.isEmpty()) {
					link.setGeneric(genericValue);
				}					
				curVar.setLink(link.setSubTree(ftEqua));
				break;
			default :
				break;
			}
			
			// Logs are merged per tree, so one tree linked by many events is rewritten only once
			// in the loop below; merging keeps only logs at FINE level or above.
			final DBLogs oldLogs = setEquToRefresh.get(idObj.getTree());
			if (oldLogs == null) {
				setEquToRefresh.put(idObj.getTree(), logs);
			} else {
				for (final DBLogs.Log log : logs.getLogs(DBLogs.DBLevel.FINE)) {
					oldLogs.addLog(log);
				}
			}
		}
		
		for(final Map.Entry<FTEquationAbstract, DBLogs> entry : setEquToRefresh.entrySet()) {
			final FTEquationAbstract equation = entry.getKey();
			assert equation != null;
			final DBObjModel objModel = equation.writeDBObjModel(false);
			final DBObject obj = equation.getDBFolder().getObject();
			
			//clean modèle arbre (on ne touche qu'à un seul modèle)
			DBObjModel modelToClear = null;
			// Only the model for this kind of equation is replaced ("tree.def" or "dsf.def");
			// other models of the object are kept.
			if (equation instanceof FTEquation) {
				modelToClear = obj.getModel("tree.def");
			} else if (equation instanceof DSFEquation) {
				modelToClear = obj.getModel("dsf.def");
			}
			if (modelToClear != null) {
				obj.delModel(modelToClear);
			}
			
			obj.addModel(new DBObjModelBytes(objModel));
			
			for (final DBLogs.Log log : entry.getValue().getLogs(DBLogs.DBLevel.FINE)) {
				equation.getLogs().addLog(log);
			}			
			
			final DBObjModel objLogs = equation.writeDBObjLogs(false);
			//clean modèle logs (on ne touche qu'à un seul modèle)
			modelToClear = obj.getModel("logs");
			// The old "logs" model is taken out before the fresh logs are added, so only one logs
			// model stays on the object.
			obj.delModel(modelToClear);
			obj.addModel(new DBObjModelBytes(objLogs));
			_cecFactoryLinker.createObjectDAO().putWrap(obj, equation);
		}
		
		_LOG.finest("End Linking");
	}
	
	public final void generateEmptyLinksDSF() {
		for (final IdentifiantObject idObj : _listDSFEquation) {
			// A DSF target folder with no object gets a default tree; a folder that already has an
			// object is left alone unless this linker created it.
			if (idObj.getFolder().getObject() == null) {
				//le folder n'a pas d'objet : on génère un arbre par défaut
				generateDefaultTree(idObj.getTree(), idObj.getName(), idObj.getFolder(), idObj.getEventName(), idObj.isDSF());
			} else {
				//peut être juste un objet non fait (mais dont l'import serait arrivé avant l'objet demandé)
				//peut être un folder qui n'a jamais existé depuis le début (son import n'a pas eu lieu)
				final DBFolder folder = idObj.getFolder();
				// Only folders that generateDefaultTree created in this import are logged here as
				// missing, and the parent tree is refreshed so it keeps the message.
				if (_listCreatedFolder.contains(folder)) {
					// The system property fixes the log date, so test output does not change
					// between runs.
					final Date date = Boolean.getBoolean("cecilia.junit.arbor51") ? new Date(1472594500000l) : _currentDateLinker;
					final String msg;
					if (idObj.isDSF()) {
						msg = msgFormat("MSG_ERR_DSF_INEXISTANT", idObj.getName(), idObj.getEventName());
					} else {
						msg = msgFormat("MSG_ERR_SUBTREE_INEXISTANT", idObj.getName(), idObj.getEventName());
					}
					_LOG.info(this.getClass().getName() + ": " + msg);
					idObj.getTree().getLogs().addLog(date, _loginLinker, DBLogs.DBLevel.INFO, msg);
					//Il faudra rafraichir: voir generateDefaultTree()
					refreshModel(idObj.getTree(), idObj.getTree().getDBFolder());
				}
			}
		}
	}
	
	/**
	 * Creates a default tree in the given folder and logs the missing link on the parent tree.
	 * 
	 * @param eqParent
	 * @param originalPath
	 * @param folder
	 * @param eventName
	 * @param isDSF
	 */
	private final void generateDefaultTree(final FTEquationAbstract eqParent,
			final String originalPath, final DBFolder folder, final String eventName,
			final boolean isDSF) {
		final Date date = Boolean.getBoolean("cecilia.junit.arbor51") ? new Date(1472594500000l) : _currentDateLinker;
		//le folder n'a jamais existé
		FTEquationAbstract equation = null;
		if (isDSF) {
			equation = new DSFEquation(folder);
		} else {
			equation = new FTEquation(folder);
		}

		//pour un arbre FT, il faut poser un évènement dans le Top-Event
		if (equation instanceof FTEquation) {
			final FTVariable rootVar = new FTVariable();
			rootVar.setEvent(new FTEvent().setVariable(rootVar));
			// The root variable is named after the parent folder, which is the tree folder when
			// the given folder is the version folder.
			rootVar.setName(folder.getParent().getName()); //on prend le nom du folder parent comme nom de variable
			rootVar.setRoot(true);
	
			final DBLogs.DBLogsManager logMng = 
					new DBLogs.DefaultManager(_loginLinker, equation.getLogs());
			((FTEquation) equation).setVariables(Collections.singleton(rootVar), logMng, false);
		}
		
		//on pose un log générique à l'arbre
		equation.getLogs().addLog(date,
				_loginLinker,
				DBLogs.DBLevel.INIT,
				ResMsgObj.getString("MSG_ERR_OBJ_NOT_INITIALIZED")).setPrivate(true);
		
		//on pose un log indiquant l'origine de l'arbre
		equation.getLogs().addLog(date,
				_loginLinker,
				DBLogs.DBLevel.FINE,
				msgFormat("MSG_LOG_CREATION_FROM_IMPORT", _filePath));
		
		final String msg;
		if (isDSF) {
			msg = msgFormat("MSG_ERR_DSF_INEXISTANT", originalPath, eventName);
		} else {
			msg = msgFormat("MSG_ERR_SUBTREE_INEXISTANT", originalPath, eventName);
		}
		_LOG.info(this.getClass().getName() + ": " + msg);
		eqParent.getLogs().addLog(date, _loginLinker, DBLogs.DBLevel.INFO, msg);

		// The folder is recorded so generateEmptyLinksDSF can later tell folders made here from
		// folders that were imported.
		_listCreatedFolder.add(folder);
		refreshModel(equation, folder);
	}
	
	/**
	 * @param wrap - modèle
	 * @param folder - folder associé
	 */
	private final void refreshModel(final DBWrap wrap, final DBFolder folder) {
		// A fresh DBObject replaces any object the folder already had, so earlier models on that
		// folder are dropped.
		final DBObject obj = new DBObject(folder.getID()).setFolder(folder);
		folder.setObject(obj);
		
		//propriété de release tirée du nom du folder
		createProperty(obj, folder.getName().split("\\.")[1], "object.release");
		
		final DBObjModel model = wrap.writeDBObjModel(false);
		obj.addModel(new DBObjModelBytes(model));
		
		final DBObjModel logs = wrap.writeDBObjLogs(false);
		obj.addModel(new DBObjModelBytes(logs));
		// The folder's relations are set from the wrap's use relations, so links held by the model
		// show in the folder tree.
		folder.setRelations(wrap.getUseRelations());

		_cecFactoryLinker.createObjectDAO().putWrap(folder.getObject(), wrap);
	}

}
