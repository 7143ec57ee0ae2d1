/*
 * Migrates a database by walking the folder tree under each family's root and rewriting the stored
 * wrap of each version folder, then instantiates the equation versions of the project family and
 * inserts the global events they produce. main connects, logs the user in and opens a session,
 * then doUpdate runs one pass per family, each with its own ConvertTool. doConvert_rec feeds every
 * folder of a tree to the tool, which counts conversions, errors and fatal exceptions, and these
 * counts are summed into one error total. _lastConvert is written by the converting thread and
 * read through getInfo by the optional supervisor thread to report progress.
 */
package com.ralrolin.cecilia.migration.db51to60;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.LaunchIniReader;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.operator.OperatorDictionary;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.awt.Image;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Main to update the database: rewrites the wraps of each family and
 *         creates instances and global events from equations.
 */
public class FlowsUpdate extends CAppl implements ThreadSuperviseur.Informateur {
	private static Logger _LOG = Logger.getLogger(FlowsUpdate.class.getPackage().getName());

	/**
	 * Connection, user and password given in args.
	 */
	String[] _argsMain;
	public static final String PROP_UPDATE_SESSION_DISABLE = "cecilia.migration.db51to60.UpdateSessionDisable";

	/**
	 * Create FlowsUpdate object.
	 * 
	 * @param args
	 *            of application.
	 */
	public FlowsUpdate(final String[] args) {
		super();
		_argsMain = args;
	}

	@Override
	public String getTitle() {
		return "Migration tools";
	}

	@Override
	public ImageIcon getSplashIcon() {
		return null;
	}

	@Override
	public List<? extends Image> getIcons() {
		return null;
	}

	/**
	 * Get DAO factory interface (by name).
	 * 
	 * @return DAO factory implementation instance.
	 */
	@Override
	public CECFactory getDAOFactory() {
		return (CECFactory) _daoFactory;
	}

	@Override
	public boolean standardDatabaseConnection() {
		// With no arguments the inherited default connection is used; otherwise args[0] is the
		// JDBC URL, and the optional args[1] and args[2] supply the user and password.
		if ((_argsMain == null) || (_argsMain.length <= 0)) {
			if (!super.standardDatabaseConnection()) {
				return false;
			}
		}
		else {
			String connect = _argsMain[0];
			SQLConnection.DBType dbType = SQLConnection.findDBType(connect);
			if (dbType == null) {
				_LOG.severe("Le type de la connexion à la base de données n'a pas été trouvé: " + connect);
				return false;
			}
			Map<String, String> properties = new HashMap<>();
			properties.put("db.connect.set", connect);
			if (dbType == SQLConnection.DBType.H2) {
				// The H2 file path is what follows the 13-character "jdbc:h2:file:" prefix, so
				// "jdbc:h2:file:/data/db" gives "/data/db".
				properties.put(SQLConnection.H2_FILE, connect.substring("jdbc:h2:file:".length()));
			}
			if (_argsMain.length > 1) {
				properties.put("db.srv.user", _argsMain[1]);
			}
			if (_argsMain.length > 2) {
				properties.put("db.srv.password", _argsMain[2]);
			}
			SQLConnection sqlConnect = new SQLConnection(dbType, properties);
			if (!createConnection(sqlConnect, false)) {
				_LOG.severe("La connexion n'a pas pu être créée: " + connect);
				return false;
			}
			// _sqlConnect is set only after createConnection succeeds; on failure the method
			// returns before the factory is replaced.
			_sqlConnect = sqlConnect;
		}
		// Both connection paths end here: the new CeciliaFactory receives the previous _daoFactory
		// and replaces it, and getDAOFactory casts this field.
		_daoFactory = new CeciliaFactory(this, _daoFactory);
		return true;
	}

	/**
	 * License is always accepted for this application.
	 *
	 * @param msgLicense
	 *            (not used here).
	 * @return always true.
	 */
	@Override
	public boolean verifyLicense(final StringBuffer msgLicense) {
		return true;
	}

	/**
	 * Get the code for cecilia module.
	 *
	 * @return "MIGRATE"
	 */
	@Override
	public String getModuleName() {
		return "MIGRATE";
	}

	/** Result of a conversion: not concerned, converted, in error. */
	enum ResultConvert {NO, OK, KO}

	/** Conversion applied to each folder of a family, with counters. */
	abstract class ConvertTool {
		/** Number of convert. */
		protected int _nbrConvert;
		/** Number of Error. */
		protected int _nbrError;
		/** Number of fatal. */
		protected int _nbrFatal;

		/**
		 * Convert a folder and update the counters.
		 *
		 * @param dbFolder
		 *            to convert.
		 */
		public void convert(DBFolder dbFolder) {
			// NO returns before any counter changes, while OK and KO both reach _nbrConvert++, so
			// _nbrConvert counts attempts including errors. A Throwable counts only as fatal. For
			// example, the results OK, KO, NO and one exception give _nbrConvert 2, _nbrError 1
			// and _nbrFatal 1.
			try {
				switch (doConvert(dbFolder)) {
				case OK:
					break;
				case KO:
					_nbrError++;
					break;
				case NO:
				default:
					return;
				}
				_nbrConvert++;
			} catch (Throwable th) {
				_LOG.log(Level.SEVERE, "Exception non gere lors du dossier : " + dbFolder.getRefPath(), th);
				_nbrFatal++;
			}
		}

		/**
		 *
		 * @param dbFolder
		 *            to convert.
		 * @return result of the conversion.
		 */
		protected abstract ResultConvert doConvert(DBFolder dbFolder);
	}

	/** Read and rewrite the wrap of each version. */
	class ConvertWrap extends ConvertTool {
		/** Family of wraps. */
		DBFolder.Family _dbFamily;

		ConvertWrap(final DBFolder.Family dbFamily) {
			super();
			_dbFamily = dbFamily;
		}

		protected boolean isToBeConverted(final DBFolder dbFolder) {
			// Only version folders are rewritten; the folders and namespaces above them return NO,
			// but doConvert_rec still visits their children.
			return dbFolder.isVersion();
		}

		@Override
		protected ResultConvert doConvert(final DBFolder dbFolder) {
			if (!isToBeConverted(dbFolder)) {
				return ResultConvert.NO;
			}
			_LOG.finer("Convert:" + dbFolder.getRefPath());
			// Set before the read so that the supervisor names this folder even while the read or
			// write is still running.
			_lastConvert = dbFolder;
			DBWrap dbWrap = getDAOFactory().findOrCreateWrap(dbFolder);
			if (dbWrap == null) {
				_LOG.severe("Erreur lors de la lecture de '" + dbFolder.getRefPath() + "'");
				return ResultConvert.KO;
			}
			if (!doTransformBeforeWrite(dbWrap)) {
				return ResultConvert.KO;
			}
			// On ecrit
			ResultConvert result = ResultConvert.KO;
			// A frozen object is unfrozen for the write and frozen again in the finally block, so
			// it ends up frozen whether the write returns false or throws.
			boolean freeze =  dbFolder.isFreeze();
			if (freeze) {
				getDAOFactory().createObjectDAO().setFreeze(dbFolder.getObject(), false);
			}
			try {
				if (!dbWrap.writeToDAO(getDAOFactory(), null)) {
					_LOG.severe("Erreur lors de l'ecriture de '" + dbFolder.getRefPath() + "'");
				}
				else {
					result = ResultConvert.OK;
				}
			} catch (Exception e) {
				_LOG.log(Level.SEVERE, "Exception lors de l'ecriture de '" + dbFolder.getRefPath() + "'", e);
			} finally {
				if (freeze) {
					getDAOFactory().createObjectDAO().setFreeze(dbFolder.getObject(), true);
				}
			}
			return result;
		}

		/**
		 * Hook run before writing; a false return makes doConvert answer KO without writing
		 * anything.
		 */
		protected boolean doTransformBeforeWrite(final DBWrap dbWrap) {
			return true;
		}
	}

	/** Rewrite ALTA nodes, updating their used operators first. */
	class ConvertNode extends ConvertWrap {
		ConvertNode(final DBFolder.Family dbFamily) {
			super(dbFamily);
		}

		@Override
		protected boolean doTransformBeforeWrite(final DBWrap dbWrap) {
			// Any wrap that is not an AltaNode is reported as KO, and nothing is written for it.
			if (!(dbWrap instanceof AltaNode)) {
				_LOG.log(Level.SEVERE, "Erreur interne lors de la transformation de '" + dbWrap.getDBFolder().getRefPath() + "'");
				return false;
			}
			AltaNode node = (AltaNode)dbWrap;
			OperatorDictionary opDic = getDAOFactory().getOperatorDictionary();
			// Les operateurs utilise par le tree :
			Set<String> names = opDic.findOperators(node.getCode());
			// names starts as the set of operators found in the node's code. The loop walks the
			// existing references backwards, so a removal never shifts an index still to be
			// visited. A reference whose name is in names is kept, and that name is taken out of
			// the set; any other reference is dropped. For example, code using {A, B} and
			// references [A, C] leaves [A] and names {B}.
			List<AltaOperatorRef> operatorsInNode = node.getUsedOperator();
			if (operatorsInNode.size() != 0) {
				for (int i = operatorsInNode.size() - 1; i >= 0; i--) {
					AltaOperatorRef operatorId = operatorsInNode.get(i);
					if (!names.remove(operatorId.getName())) {
						operatorsInNode.remove(operatorId);
					}
				}
			}
			if (names.size() != 0) {
				for (String name : names) {
					// Each name left over gets a new reference. Its target is the last child of
					// the first folder found with that name, when that folder is a model.
					// Otherwise the target stays null and a warning is logged, but the reference
					// is still added.
					Set<DBFolder> folders = opDic.getOperatorsWithName(name);
					DBFolder select = null;
					if (folders.size() >= 1) {
						DBFolder model = folders.iterator().next();
						if (model.isModel()) {
							List<DBFolder> children = model.getChildren();
							if (children == null) {
								// Children that are not loaded on the folder are fetched through
								// the folder DAO.
								children = getDAOFactory().createFolderDAO().findChildren(model);
							}
							select = children.get(children.size() - 1);
						}
					}
					if (select == null) {
						_LOG.log(Level.WARNING, "Utilisation d'un operateur inconnu '" + name + "' au sein de '" + dbWrap.getDBFolder().getRefPath() + "'");
					}
					AltaOperatorRef operatorId = new AltaOperatorRef(name, select);
					operatorsInNode.add(operatorId);
				}
			}
			return true;
		}
	}

	/** Last convert Dbfolder (for informateur). */
	DBFolder _lastConvert = null;

	@Override
	public String getInfo() {
		// The field is read once into a local, so the null check and the message use the same
		// value while the converting thread keeps changing it.
		DBFolder lastConvert = _lastConvert;
		if (lastConvert == null) {
			return "No start convertion !";
		}
		return "Last DBFolder convertion: " + lastConvert.getRefPath();
	}

	private void doConvert_rec(final DBFolder dbFolder, final ConvertTool tool) {
		// Depth-first pre-order: the tool sees each folder before its children, and the children
		// of a version folder are never visited.
		tool.convert(dbFolder);
		// Sur les folders/namespace
		if (!dbFolder.isVersion()) {
			List<DBFolder> children = dbFolder.getChildren();
			if (children == null) {
				children = getDAOFactory().createFolderDAO().findChildren(dbFolder);
			}
			for (DBFolder dbChild : children) {
				doConvert_rec(dbChild, tool);
			}
		}
	}

	/**
	 * Convert the whole tree of a family.
	 *
	 * @return number of errors and fatal errors.
	 */
	private int doUpdate(final DBFolder.Family family, final String title, final ConvertTool tool) {
		// Returns the tool's errors plus the fatal count. A missing root counts as one fatal, and
		// so does an exception escaping the walk.
		int nbrError = 0;
		int nbrFatal = 0;
		// Recherche kes rootsID
		DBFolder dbRoot = getDAOFactory().createFolderDAO().getRootID(family.getRootName());
		if (dbRoot == null) {
			_LOG.severe("Pas de folder root pour " + family);
			nbrFatal++;
		}
		else {
			_LOG.info("Debut de la mise a jour " + title);
			try {
				doConvert_rec(dbRoot, tool);
				nbrError = tool._nbrError;
				nbrFatal += tool._nbrFatal;
			} catch (Throwable th) {
				_LOG.log(Level.SEVERE, "Exception non gere lors de la convertion de la famille: " + title, th);
				nbrFatal++;
			}
			_LOG.info("Mise a jour " + title + " : " + tool._nbrConvert);
		}
		if (nbrError > 0) {
			_LOG.severe("Mise a jour " + title + " en erreur : " + nbrError);
		}
		if (nbrFatal > 0) {
			_LOG.severe("Mise a jour " + title + " en erreur fatal : " + nbrFatal);
		}
		return nbrError + nbrFatal;
	}

	private int doUpdate(final DBFolder.Family family, final ConvertTool tool) {
		return doUpdate(family, family.toString().toLowerCase(), tool);
	}

	private int doUpdate() {
		int nbrError = 0;
		// Simple Wrap
		nbrError += doUpdate(DBFolder.Family.ATTRIBUTE, new ConvertWrap(DBFolder.Family.ATTRIBUTE));
		nbrError += doUpdate(DBFolder.Family.PARAMETER, new ConvertWrap(DBFolder.Family.PARAMETER));
		nbrError += doUpdate(DBFolder.Family.BTP_MODEL, new ConvertWrap(DBFolder.Family.BTP_MODEL));
		nbrError += doUpdate(DBFolder.Family.CCF_MODEL, new ConvertWrap(DBFolder.Family.CCF_MODEL));
		nbrError += doUpdate(DBFolder.Family.FMEA_MODEL, new ConvertWrap(DBFolder.Family.FMEA_MODEL));
		nbrError += doUpdate(DBFolder.Family.IMAG, new ConvertWrap(DBFolder.Family.IMAG));
		nbrError += doUpdate(DBFolder.Family.TYPE, new ConvertWrap(DBFolder.Family.TYPE));
		// ALTA Node
		nbrError += doUpdate(DBFolder.Family.OPERATOR, new ConvertNode(DBFolder.Family.OPERATOR));
		nbrError += doUpdate(DBFolder.Family.COMPONENT, new ConvertNode(DBFolder.Family.COMPONENT));
		nbrError += doUpdate(DBFolder.Family.EQUIPMENT, new ConvertNode(DBFolder.Family.EQUIPMENT));
		// ADN Project...
		final ConvertWrap projectConvertModel = new ConvertNode(DBFolder.Family.PROJECT);
		// These three project tools are never walked directly; the dispatcher tool below calls
		// their doConvert itself. Only the dispatcher's counters feed the total, and theirs stay
		// at zero.
		final ConvertWrap projectConvertTree = new ConvertWrap(DBFolder.Family.PROJECT);
		final ConvertWrap projectConvertProject = new ConvertWrap(DBFolder.Family.PROJECT) {
			@Override
			protected boolean isToBeConverted(final DBFolder dbFolder) {
				// Accepts every folder, so the version check of the inherited doConvert does not
				// filter what the dispatcher sends here.
				return true;
			}

			@Override
			protected ResultConvert doConvert(final DBFolder dbFolder) {
				// A project folder without an object gets a new DBObject and a DBProject written
				// for it. A folder that already has one goes through the inherited version-only
				// rewrite.
				if (dbFolder.getObject() == null) {
					// A Creation du DBOBject
					DBObject dbObject = new DBObject();
					DBProject dbProject = new DBProject(dbFolder);
					dbFolder.setObject(dbObject);
					// On ecrit
					ResultConvert result = ResultConvert.KO;
					try {
						if (!dbProject.writeToDAO(getDAOFactory(), null)) {
							_LOG.severe("Erreur lors de l'ecriture de '" + dbFolder.getRefPath() + "'");
						}
						else {
							result = ResultConvert.OK;
						}
					} catch (Exception e) {
						_LOG.log(Level.SEVERE, "Exception lors de l'ecriture de '" + dbFolder.getRefPath() + "'", e);
					}
					return result;
				}
				return super.doConvert(dbFolder);
			}
		};
		nbrError += doUpdate(DBFolder.Family.PROJECT, new ConvertTool() {
			@Override
			protected ResultConvert doConvert(final DBFolder dbFolder) {
				// On update le system aussi
				if (dbFolder.isFolder() && dbFolder.getParent().isSystem()) {
					// A folder whose parent is a system folder is handled as a project, before the
					// version check.
					return projectConvertProject.doConvert(dbFolder);
				}
				if (!dbFolder.isVersion()) {
					return ResultConvert.NO;
				}
				// Other versions are dispatched on the family flag: 1 gets the node conversion
				// with operator references, 2 to 5 get a plain wrap rewrite, and any other flag is
				// NO.
				switch(dbFolder.getFamilyFlag()) {
				case 1 :
					return projectConvertModel.doConvert(dbFolder);
				case 2:
				case 3:
				case 4:
				case 5:
					return projectConvertTree.doConvert(dbFolder);
				default:
					return ResultConvert.NO;
				}
			}
		});
		// Equation vers DBGlobEvent (les Fantomes)
			nbrError += doUpdate(DBFolder.Family.PROJECT, "project/tree (instantiate)", new ConvertTool() {
				@Override
				protected ResultConvert doConvert(final DBFolder dbFolder) {
				if (!dbFolder.isVersion()) {
					return ResultConvert.NO;
				}
				if (dbFolder.getFamilyFlag() == 2) {
					_LOG.finer("Instantiate:" + dbFolder.getRefPath());
					_lastConvert = dbFolder;
					DBWrap dbWrap = getDAOFactory().findOrCreateWrap(dbFolder);
					if (dbWrap == null) {
						// A failed read returns NO, so this folder counts neither as converted nor
						// as an error.
						_LOG.info("Erreur lors de la lecture de '" + dbFolder.getRefPath() + "'");
							return ResultConvert.NO;
					}
					FTEquation ftEqu = (FTEquation)dbWrap;
					if (!ftEqu.instanciate(false, getDBUser())) {
						// When instantiation fails, every log returned for level INFO is written
						// at its own Java level before KO is returned.
						for (DBLogs.Log dbLog : ftEqu.getInstanciateLogs().getLogs(DBLogs.DBLevel.INFO)) {
							_LOG.log(dbLog.getLevel().getJavaLevel(), "Instantiate_Error " + dbLog.getMessage());
						}
							return ResultConvert.KO;
					}
					// Global events are created from the instantiated equation and inserted for
					// this folder; a failed insert is KO.
					Collection<DBGlobEvent> dbEGLI = ftEqu.createGlobalEvents(dbFolder);
					if (!getDAOFactory().createGlobEventDAO().insertAll(dbFolder, dbEGLI)) {
						_LOG.log(Level.WARNING, ResMsgObj.msgFormat("EGL_MSG_GENERATE_INSERT_ERR", new Object[] {dbFolder.getRefPath()}));
							return ResultConvert.KO;
					}
						return ResultConvert.OK;
				}
					return ResultConvert.NO;
			}
		});
		return nbrError;
	}

	/** Period for superviser. */
	public static final String PROP_SUPERVISOR_PERIOD = "cecilia.migration.db51to60.SupervisorPeriod";
	/**
	 * Point d'entree on launch untility.
	 *
	 * @param args
	 *            of execution.
	 */
	public static void main(final String[] args) {
		StringBuffer logBuffer = new StringBuffer();
		LaunchIniReader.initLaunchIni("Db51to60", logBuffer);
		FlowsUpdate _application = new FlowsUpdate(args);
		_application.init(logBuffer);
		if (_application.standardDatabaseConnection() && _application.standardUserLogin(true, true) && _application.openSession()) {
			// L'informateur
			int periodSupervisor = Integer.getInteger(PROP_SUPERVISOR_PERIOD, -1);
			if (periodSupervisor > 0) {
				// Supervises the current main thread, which runs the whole conversion.
				ThreadSuperviseur supervisor = new ThreadSuperviseur(Thread.currentThread(), _application, periodSupervisor, _LOG);
				supervisor.start();
			}
			// Les logs cache en memoire
			_application.getDAOFactory().createFolderDAO().setCacheLogs(true);
			// Mise a jour des familles et des global events
			long timer = System.currentTimeMillis();
			// Wall-clock time covers only the conversion passes.
			int nbrError = _application.doUpdate();
			if (nbrError > 0) {
				System.err.println("Error number: " + nbrError + " (see log for more informations)");
			}
			timer = System.currentTimeMillis() - timer;
			// Integer division truncates to whole seconds, so 2500 ms prints 2 sec.
			System.out.println("  [Time:" + timer / 1000 + " sec.]");
		}
		// close runs in every case; the && chain above stops at the first of connection, login or
		// session that fails.
		_application.close();
	}

	/**
	 * Get the prefrencies.
	 * 
	 * @return the prefrencies.
	 */
	@Override
	public Preferencies getPreferencies() {
		return null;
	}
}
