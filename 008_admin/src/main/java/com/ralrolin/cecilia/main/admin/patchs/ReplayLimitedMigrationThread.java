/*
 * Replays a limited migration over the folders the user selected: each pending version folder is
 * read through a wrapper factory whose wraps report an older nature, then written back under its
 * current nature. firstDo drives the run. ReplayFactory intercepts findOrCreateWrap for folders
 * still pending and forwards the other factory calls to the application's factory, apart from an
 * empty initConnection. ReplayLogsManager copies read-time log messages into _errorMsgs, which
 * also collects read, write and unknown-operator errors. _errorMsgs is created before any
 * conversion and shown in a dialog after the tree is refreshed.
 */
package com.ralrolin.cecilia.main.admin.patchs;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.error.GeneralDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOGlobEvent;
import com.ralrolin.cecilia.db.dao.DAOGroup;
import com.ralrolin.cecilia.db.dao.DAOLicense;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.db.dao.DAOPreference;
import com.ralrolin.cecilia.db.dao.DAOProperty;
import com.ralrolin.cecilia.db.dao.DAORelation;
import com.ralrolin.cecilia.db.dao.DAOSession;
import com.ralrolin.cecilia.db.dao.DAOUser;
import com.ralrolin.cecilia.db.dao.DAOUtility;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.operator.OperatorDictionary;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.awt.Component;
import java.awt.Window;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class ReplayLimitedMigrationThread extends CThread {
	private static Logger _LOG = Logger
			.getLogger(ReplayLimitedMigrationThread.class.getPackage()
					.getName());

	/**
	 * Each wrap built in doFindOrCreateWrap returns one of these from getNature while _change is
	 * true, so reading sees these values instead of the current natures.
	 */
	static final String OLD_TYPE_ENUMERATED = "type.enumerated.51";
	static final String OLD_TYPE_STRUCTURED = "type.structured.51";
	static final String OLD_OPERATOR = "operator.51";
	static final String OLD_COMPONENT = "component.51";
	static final String OLD_EQUIPMENT = "equipment.51";
	static final String OLD_SYSTEM_LOCAL = "system.local.51";
	static final String OLD_TREE_DEF = "tree.def.51";
	/** The natures that the replay reads */
	static final List<String> OLD_NATURES = Arrays.asList(OLD_TYPE_ENUMERATED, OLD_TYPE_STRUCTURED, OLD_OPERATOR,
			OLD_COMPONENT, OLD_EQUIPMENT, OLD_SYSTEM_LOCAL, OLD_TREE_DEF);

	CAppl _appl;
	/**
	 * firstDo copies this list into a set before converting, so the list itself is never emptied
	 * by the replay.
	 */
	List<DBFolder> _selFolders;

	public ReplayLimitedMigrationThread(CAppl appl, Component c,
			List<DBFolder> selFolders) {
		super(c);
		_appl = appl;
		_selFolders = selFolders;
	}

	/**
	 * Serves both as the error dialog title and as the FINE message that addPatchLog adds to each
	 * replayed wrap; null or empty disables both uses.
	 */
	String _strTitle = null;
	/**
	 * Created in firstDo just before the loop and filled by the inner classes; it stays null when
	 * firstDo returns early on an empty selection.
	 */
	List<GeneralError<DBFolder>> _errorMsgs;

	public String getTitle() {
		return _strTitle;
	}

	/**
	 * Returns this so the title can be set in the same expression that builds the thread.
	 */
	public ReplayLimitedMigrationThread setTitle(String title) {
		_strTitle = title;
		return this;
	}

	protected void firstDo() {
		// Returning here skips the refresh and the dialog as well, so an empty selection changes
		// nothing.
		if (_selFolders.isEmpty())
			return;

		// The HashSet copy is what ReplayFactory removes folders from as it converts them; a
		// folder listed twice collapses to one entry and is replayed at most once.
		ReplayFactory replayFactory = new ReplayFactory(
				(CECFactory) _appl.getDAOFactory(), new HashSet<DBFolder>(
						_selFolders));

		try {
			// The finally clause switches log caching off again even when a conversion throws.
			replayFactory.createFolderDAO().setCacheLogs(true);

			_errorMsgs = new ArrayList<GeneralError<DBFolder>>();
			// Non-version folders are skipped here but stay in the pending set, so they can still
			// be replayed if another folder's read asks this factory for them. A folder already
			// replayed by such a nested request is no longer pending, and this call just gets the
			// delegate's wrap.
			for (DBFolder dbFolder : _selFolders) {
				if (!dbFolder.isVersion())
					continue;
				replayFactory.findOrCreateWrap(dbFolder);
			}
		} finally {
			replayFactory.createFolderDAO().setCacheLogs(false);
		}

		// Ask to reload tree of root, because DBFolder have change
		_appl.refreshDAOFolder();

		if (!_errorMsgs.isEmpty()) {
			Window win = JOptionCecilia.getWindowOf(getSource());
			// The raw cast lets the DBFolder dialog be held as a GeneralDlgDisplayError<DBFolder>
			// so setErrors accepts the typed list.
			GeneralDlgDisplayError<DBFolder> dlg = (GeneralDlgDisplayError) new DBFolderDlgDisplayError(
					win);

			String title = getTitle();
			if (title != null && !title.isEmpty())
				dlg.setTitle(title);

			dlg.setErrors(_errorMsgs);
			dlg.setLocationRelativeTo(win);
			dlg.setVisible(true);
		}
	}

	/**
	 * Factory passed to every replayed wrap's readFromDAO and writeToDAO, so any wrap lookup made
	 * while reading goes through findOrCreateWrap below and can replay another pending folder
	 * first.
	 */
	private class ReplayFactory implements CECFactory {
		// DBFolders still to convert
		Set<DBFolder> _toConvert;
		CECFactory _daoDelegate;
		/**
		 * Shared by all the anonymous wraps: true while a read runs so getNature returns the old
		 * nature, false once the read succeeds so the write uses the current one.
		 */
		boolean _change = true;

		public ReplayFactory(CECFactory delegate, Set<DBFolder> toConvert) {
			_daoDelegate = delegate;
			_toConvert = toConvert;
		}

		/**
		 * The folder is removed from the pending set before it is converted, so a request for the
		 * same folder made during its own read goes to the delegate instead of recursing. A null
		 * result from the replay also falls back to the delegate.
		 */
		public DBWrap findOrCreateWrap(DBFolder dbFolder) {
			// la verification doit etre faire car il peut arvenir que l'on
			// declenche un lecture d'autre DBFolder
			if (_toConvert.contains(dbFolder)) {
				_toConvert.remove(dbFolder);

				DBWrap dbWrap = doFindOrCreateWrap(dbFolder);

				// Si le DBWrap n'est pas null alors je retourne sinon je
				// laisse le _daoDelegate me le retourner
				if (dbWrap != null)
					return dbWrap;

				// This only reaches the log, not _errorMsgs: it covers families without a wrap,
				// folders without an object and failed reads, the last already recorded by
				// readFromDAO.
				_LOG.warning("ReplayFactory don't read this DBFolder: "
						+ dbFolder.getRefPath());
			}
			return _daoDelegate.findOrCreateWrap(dbFolder);
		}

		private DBWrap doFindOrCreateWrap(DBFolder dbFolder) {
			_LOG.finer("ApplyPatch:" + dbFolder.getRefPath());

			// Maj de son objet
			DAOObject daoObject = createObjectDAO();
			// Returning null sends the caller to the delegate's wrap, with no rewrite.
			if (dbFolder.getObject() == null) {
				// Cela ne sert a rien de continuer plus
				return null;
			}

			daoObject.putWrap(dbFolder.getObject(), null /*
														 * pas besoin de PDUB
														 */);

			DBWrap dbWrap = null;
			// ATTRIBUTE, PARAMETER, BTP_MODEL, CCF_MODEL, FMEA_MODEL and IMAG leave dbWrap null,
			// so these folders get the delegate's wrap and are not rewritten.
			switch (dbFolder.getFamily()) {
			case ATTRIBUTE:
				// Ici pas besoin de faire quoi que ce soit
				break;

			case PARAMETER:
				// Ici pas besoin de faire quoi que ce soit
				break;

			case BTP_MODEL:
				// Ici pas besoin de faire quoi que ce soit
				break;

			case CCF_MODEL:
				// Ici pas besoin de faire quoi que ce soit
				break;

			case FMEA_MODEL:
				// Ici pas besoin de faire quoi que ce soit
				break;

			case IMAG:
				// Ici pas besoin de faire quoi que ce soit
				break;

			case TYPE:
				// Family flag 1 selects an enumerated type; any other flag value builds a
				// structured record.
				if (dbFolder.getFamilyFlag() == 1) {
					dbWrap = new DBEnum(dbFolder) {
						// Each anonymous wrap in this switch follows the same pattern: its read
						// log manager is wrapped in a ReplayLogsManager, readLogs is replaced by
						// addPatchLog, and getNature depends on _change.
						protected DBLogs.DBLogsManager createReadLogsManager(
								String pdubObjectId) {
							return new ReplayLogsManager(getDBFolder(), super
									.createReadLogsManager(pdubObjectId));
						}

						public boolean readLogs(DAOFactory cecFactory) {
							return addPatchLog(this);
						}

						@Override
						protected String getNature() {
							if (_change)
								return OLD_TYPE_ENUMERATED;
							else
								return super.getNature();
						}
					};

					break;
				}

				dbWrap = new DBRecord(dbFolder) {
					protected DBLogs.DBLogsManager createReadLogsManager(
							String pdubObjectId) {
						return new ReplayLogsManager(getDBFolder(), super
								.createReadLogsManager(pdubObjectId));
					}

					public boolean readLogs(DAOFactory cecFactory) {
						return addPatchLog(this);
					}

					@Override
					protected String getNature() {
						if (_change)
							return OLD_TYPE_STRUCTURED;
						else
							return super.getNature();
					}
				};
				break;

			case OPERATOR:
				dbWrap = new AltaOperator(dbFolder) {
					protected DBLogs.DBLogsManager createReadLogsManager(
							String pdubObjectId) {
						return new ReplayLogsManager(getDBFolder(), super
								.createReadLogsManager(pdubObjectId));
					}

					public boolean readLogs(DAOFactory cecFactory) {
						return addPatchLog(this);
					}

					@Override
					protected String getNature() {
						if (_change)
							return OLD_OPERATOR;
						else
							return super.getNature();
					}
				};
				break;

			case COMPONENT:
				dbWrap = new AltaComponent(dbFolder) {
					protected DBLogs.DBLogsManager createReadLogsManager(
							String pdubObjectId) {
						return new ReplayLogsManager(getDBFolder(), super
								.createReadLogsManager(pdubObjectId));
					}

					public boolean readLogs(DAOFactory cecFactory) {
						return addPatchLog(this);
					}

					@Override
					protected String getNature() {
						if (_change)
							return OLD_COMPONENT;
						else
							return super.getNature();
					}
				};

				break;

			case EQUIPMENT:
				dbWrap = new AltaEquipment(dbFolder) {
					protected DBLogs.DBLogsManager createReadLogsManager(
							String pdubObjectId) {
						return new ReplayLogsManager(getDBFolder(), super
								.createReadLogsManager(pdubObjectId));
					}

					public boolean readLogs(DAOFactory cecFactory) {
						return addPatchLog(this);
					}

					@Override
					protected String getNature() {
						if (_change)
							return OLD_EQUIPMENT;
						else
							return super.getNature();
					}
				};

				break;

			case PROJECT:
				// A null object has already returned above, so a project that is a folder always
				// breaks out here with dbWrap null and without the severe log.
				if (dbFolder.isFolder()) {
					if (dbFolder.getObject() != null) {
						break;
					}
				}

				// Flag 1 builds an AltaSystem, 2 an FTEquation, 3 a DSFEquation; 4, 5 and any
				// other value leave dbWrap null.
				switch (dbFolder.getFamilyFlag()) {
				case 1:
					dbWrap = new AltaSystem(dbFolder) {
						protected DBLogs.DBLogsManager createReadLogsManager(
								String pdubObjectId) {
							return new ReplayLogsManager(getDBFolder(), super
									.createReadLogsManager(pdubObjectId));
						}

						public boolean readLogs(DAOFactory cecFactory) {
							return addPatchLog(this);
						}

						@Override
						protected String getNature() {
							if (_change)
								return OLD_SYSTEM_LOCAL;
							else
								return super.getNature();
						}
					};
					break;

				case 2:
					dbWrap = new FTEquation(dbFolder) {
						protected DBLogs.DBLogsManager createReadLogsManager(
								String pdubObjectId) {
							return new ReplayLogsManager(getDBFolder(), super
									.createReadLogsManager(pdubObjectId));
						}

						public boolean readLogs(DAOFactory cecFactory) {
							return addPatchLog(this);
						}

						@Override
						protected String getNature() {
							if (_change)
								return OLD_TREE_DEF;
							else
								return super.getNature();
						}
					};
					break;

				case 3:
					dbWrap = new DSFEquation(dbFolder) {
						protected DBLogs.DBLogsManager createReadLogsManager(
								String pdubObjectId) {
							return new ReplayLogsManager(getDBFolder(), super
									.createReadLogsManager(pdubObjectId));
						}

						public boolean readLogs(DAOFactory cecFactory) {
							return addPatchLog(this);
						}

						@Override
						protected String getNature() {
							if (_change)
								return "tree.def";
							else
								return super.getNature();
						}
					};
					break;

				case 4:
					// Ici pas besoin de faire quoi que ce soit
					break;
				case 5:
					// Ici pas besoin de faire quoi que ce soit
					break;
				}
				// With no wrap, control falls through into default, so flags 4, 5 and unknown
				// flags are logged as severe.
				if (dbWrap != null)
					break;
				// Si je ne trouve pas je fais comme si se n'etait pas un project
			default:
				_LOG.severe("There are no declared wrap for DBFolder: "
						+ dbFolder.getRefPath());
				break;
			}

			// Setting _change before the read is required because a nested replay may have cleared
			// it. A failed read leaves it true and returns null, so the caller falls back to the
			// delegate.
			if (dbWrap != null) {
				_change = true;
				if (readFromDAO(dbWrap)) {
					_change = false;
					transformBeforeWrite(dbWrap);
					writeToDAO(dbWrap);
					return dbWrap;
				}
			}

			return null;
		}

		/**
		 * An exception is treated like a false return: logged at INFO with its stack trace, then
		 * recorded in _errorMsgs as a read error.
		 */
		private boolean readFromDAO(DBWrap dbWrap) {
			boolean successRead = false;
			try {
				successRead = dbWrap.readFromDAO(this);
			} catch (Exception ex) {
				_LOG.log(Level.INFO,
						"Exception non gere lors de la lecture d'un DBFolder",
						ex);
			}

			if (!successRead) {
				_errorMsgs.add(new GeneralError<DBFolder>(dbWrap.getDBFolder(),
						"Error during read data from DAO"));
				_LOG.severe("Error during read data from DAO for DBFolder: "
						+ dbWrap.getRefPath());
			}
			return successRead;
		}

		private void transformBeforeWrite(DBWrap dbWrap) {
			// Only nodes carry operator references; other wraps are written unchanged.
			if (!(dbWrap instanceof AltaNode))
				return;

			AltaNode node = (AltaNode) dbWrap;
			OperatorDictionary opDic = getOperatorDictionary();
			// Operator names found in the node's code; after the next loop, only names with no
			// existing reference remain.
			Set<String> names = opDic.findOperators(node.getCode());
			List<AltaOperatorRef> operatorsInNode = node.getUsedOperator();

			if (operatorsInNode.size() != 0) {
				// Walks backwards so that removing an entry does not shift the ones not yet
				// visited. Example: code uses {A, B} and refs are [A, C]: C is dropped, A is kept
				// and B is left in names to be added below.
				for (int i = operatorsInNode.size() - 1; i >= 0; i--) {
					AltaOperatorRef operatorId = operatorsInNode.get(i);
					if (!names.remove(operatorId.getName())) {
						operatorsInNode.remove(operatorId);
					}
				}
			}

			if (names.size() != 0) {
				for (String name : names) {
					Set<DBFolder> folders = opDic.getOperatorsWithName(name);

					DBFolder select = null;
					if (folders.size() >= 1) {
						// Takes the first folder returned by the set's iterator and only uses it
						// when it is a model.
						DBFolder model = folders.iterator().next();
						if (model.isModel()) {
							// Children not yet loaded are fetched from the folder DAO; the last
							// child is taken as the most recently created version.
							List<DBFolder> children = model.getChildren();
							if (children == null) {
								children = createFolderDAO().findChildren(model);
							}

							// Utilisation de la derniere version creees
							if (!children.isEmpty())
								select = children.get(children.size() - 1);
						}
					}

					// An unresolved name is reported as INFO, yet a reference with a null folder
					// is still added for it.
					if (select == null) {
						_errorMsgs.add(new GeneralError<DBFolder>(dbWrap
								.getDBFolder(),
								"Utilisation d'un operateur inconnu '" + name
										+ "'", MsgType.INFO));
						_LOG.log(Level.WARNING,
								"Utilisation d'un operateur inconnu '" + name
										+ "' au sein de '"
										+ dbWrap.getDBFolder().getRefPath()
										+ "'");
					}

					AltaOperatorRef operatorId = new AltaOperatorRef(name,
							select);
					operatorsInNode.add(operatorId);
				}
			}
		}

		private void writeToDAO(DBWrap dbWrap) {
			DBFolder dbFolder = dbWrap.getDBFolder();
			// A frozen object is unfrozen for the write and frozen again in finally, whatever the
			// outcome.
			boolean freeze = dbFolder.isFreeze();
			if (freeze) {
				createObjectDAO().setFreeze(dbFolder.getObject(), false);
			}

			try {
				if (!dbWrap.writeToDAO(this, null)) {
					_errorMsgs.add(new GeneralError<DBFolder>(dbFolder,
							"Erreur lors de l'ecriture dans la base de donnee"));
					_LOG.severe("Erreur lors de l'ecriture de '"
							+ dbFolder.getRefPath() + "'");
				}
			} catch (Exception e) {
				_errorMsgs.add(new GeneralError<DBFolder>(dbFolder,
						"Exception lors de l'ecriture dans la base de donnee"));
				_LOG.log(Level.SEVERE, "Exception lors de l'ecriture de '"
						+ dbFolder.getRefPath() + "'", e);
				// The finally block still runs after this return, so the freeze is restored.
				return;
			} finally {
				if (freeze) {
					createObjectDAO().setFreeze(dbFolder.getObject(), true);
				}
			}
		}

		@Override
		public String getUserLogin() {
			return _daoDelegate.getUserLogin();
		}

		/**
		 * Left empty, so calling it on this wrapper opens nothing.
		 */
		public void initConnection() {
		}

		@Override
		public DAOGroup createGroupDAO() {
			return _daoDelegate.createGroupDAO();
		}

		@Override
		public DAOUser createUserDAO() {
			return _daoDelegate.createUserDAO();
		}

		@Override
		public DAOSession createSessionDAO() {
			return _daoDelegate.createSessionDAO();
		}

		@Override
		public DAOPreference createPreferenceDAO() {
			return _daoDelegate.createPreferenceDAO();
		}

		@Override
		public DAOLicense createLicenseDAO() {
			return _daoDelegate.createLicenseDAO();
		}

		@Override
		public DAOProperty createPropertyDAO() {
			return _daoDelegate.createPropertyDAO();
		}

		@Override
		public DAOFolder createFolderDAO() {
			return _daoDelegate.createFolderDAO();
		}

		@Override
		public DAOObject createObjectDAO() {
			return _daoDelegate.createObjectDAO();
		}

		@Override
		public DAOObjModel createObjModelDAO() {
			return _daoDelegate.createObjModelDAO();
		}

		@Override
		public DAORelation createRelationDAO() {
			return _daoDelegate.createRelationDAO();
		}

		@Override
		public DAOGlobEvent createGlobEventDAO() {
			return _daoDelegate.createGlobEventDAO();
		}

		@Override
		public DAOUtility createUtilityDAO() {
			return _daoDelegate.createUtilityDAO();
		}

		@Override
		public DateFormat createDateFormat() {
			return _daoDelegate.createDateFormat();
		}

		@Override
		public void beginTransaction(boolean cumulatif) throws Exception {
			_daoDelegate.beginTransaction(cumulatif);
		}

		@Override
		public void endTransaction() throws Exception {
			_daoDelegate.endTransaction();
		}

		@Override
		public void abortTransaction() throws Exception {
			_daoDelegate.abortTransaction();
		}

		@Override
		public boolean withExceptionDuringTransaction() {
			return _daoDelegate.withExceptionDuringTransaction();
		}

		@Override
		public boolean ignoreFreezeState() {
			return _daoDelegate.ignoreFreezeState();
		}

		@Override
		public void setIgnoreFreezeState(boolean value) {
			_daoDelegate.setIgnoreFreezeState(value);
		}

		@Override
		public void logStats() {
			_daoDelegate.logStats();
		}

		@Override
		public CLawManager getLawManager() {
			return _daoDelegate.getLawManager();
		}

		public OperatorDictionary getOperatorDictionary() {
			return _daoDelegate.getOperatorDictionary();
		}
	}

	/**
	 * Wraps the read log manager of a replayed wrap, reporting each log against that folder in
	 * _errorMsgs and passing it on unchanged.
	 */
	private class ReplayLogsManager implements DBLogs.DBLogsManager {
		DBFolder _dbFolder;
		DBLogs.DBLogsManager _delegator;

		ReplayLogsManager(DBFolder dbFolder, DBLogs.DBLogsManager delegator) {
			_dbFolder = dbFolder;
			_delegator = delegator;
		}

		public void addLog(DBLogs.Log log) {
			MsgType msgType = convertLogLevel(log.getLevel());
			if (msgType != null) {
				_errorMsgs.add(new GeneralError<DBFolder>(_dbFolder, log
						.getMessage(), msgType));
			}
			// The log is forwarded whether or not it was recorded for the dialog.
			_delegator.addLog(log);
		}

		public void addLog(DBLogs.DBLevel dbLvl, String msg, boolean bPrivate) {
			MsgType msgType = convertLogLevel(dbLvl);
			if (msgType != null) {
				_errorMsgs.add(new GeneralError<DBFolder>(_dbFolder, msg,
						msgType));
			}
			_delegator.addLog(dbLvl, msg, bPrivate);
		}

		public boolean withLogs(DBLogs.DBLevel limit) {
			return _delegator.withLogs(limit);
		}

		/**
		 * ERROR and WARNING keep their level, FINE and INFO both become INFO, and any other level
		 * returns null, so that log is forwarded without being shown in the dialog.
		 */
		private MsgType convertLogLevel(DBLogs.DBLevel dbLevel) {
			switch (dbLevel) {
			case ERROR:
				return MsgType.ERROR;
			case WARNING:
				return MsgType.WARNING;
			case FINE:
				return MsgType.INFO;
			case INFO:
				return MsgType.INFO;
			default:
				return null;
			}
		}

	}

	/**
	 * Replaces readLogs for replayed wraps: instead of reading stored logs, it adds the thread
	 * title as a FINE entry to the wrap's logs.
	 */
	private boolean addPatchLog(DBWrap dbWrap) {
		String msg = getTitle();
		if (msg != null && !msg.isEmpty()) {
			// A plain DefaultManager is used here, not a ReplayLogsManager, so this message never
			// reaches _errorMsgs.
			DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(_appl.getDBUser()
					.getLogin(), dbWrap.getLogs());

			logMng.addLog(DBLogs.DBLevel.FINE, msg);
		}

		// Returns true whether or not a title was set, so the log step never fails the replay.
		return true;
	}

};
