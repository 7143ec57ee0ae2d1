/*
 * Base class for objects stored in a folder's DBObject as a compressed XML model, with logs
 * inherited from DBLogsWrap. readFromDAO reads the logs, then the model of the subclass's nature
 * through readFromDBObjModel. It then records each dependency folder's update time. writeToDAO
 * rebuilds the model from the subclass's toXML and adds it to the object, and writes through the
 * parent. On success it refreshes _timeUpdate. changeDependTimeUpdt compares the recorded times
 * with current ones. The class also builds conflict comparisons from a list of field comparators
 * and computes a CRC32 checksum of a stored model.
 */
package com.ralrolin.cecilia.dbobj.wrap;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.GenerateDepFolders;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLevel;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs.DBLogsManager;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparable;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public abstract class DBWrap extends DBLogsWrap implements DBComparable<DBWrap> {

	private static Logger _LOG = Logger.getLogger(DBWrap.class.getPackage().getName());
	/**
	 * Changed only through setModified; nothing in this class resets it after a write.
	 */
	protected boolean _bModified;
	/**
	 * Update time of the DBObject when this wrap was built or last written successfully; 0 when
	 * built without a folder or without an object.
	 */
	protected long _timeUpdate;

	/**
	 * Dependency folder to its object's update time when recorded; null until prepared, and also
	 * when generation fails or finds no dependencies.
	 */
	protected Map<DBFolder, Long> _dependFolders;

	@Override
	protected Logger getJavaLog() {
		return _LOG;
	}

	public DBWrap(DBFolder folder) {
		super(folder);
		if (folder == null) {
			_timeUpdate = 0;
		} else {
			if (folder.getObject() == null) {
				_timeUpdate = 0;
			} else {
				_timeUpdate = folder.getObject().getTimeUpdate();
			}
		}
	}
	
	public abstract DBWrap getCopy();
	@Override
	protected void copy(DBLogsWrap src) {
		// Copies the update time and a new map of dependency times, so later puts on one wrap's
		// map leave the other alone; folder keys are shared. A source without a map leaves this
		// wrap's map as it was.
		super.copy(src);
		// Sources that aren't DBWrap get only the parent's copy.
		if (!(src instanceof DBWrap)) {
			return;
		}
		DBWrap dbWrap = (DBWrap) src;
		_timeUpdate = dbWrap._timeUpdate;
		if (dbWrap._dependFolders != null) {
			_dependFolders = new LinkedHashMap<DBFolder, Long>(dbWrap._dependFolders);
		}
	}

	/**
	 * Returns -1 when no folder is attached.
	 */
	public long getRefID() {
		if (_dbFolder == null) {
			return -1;
		}
		return _dbFolder.getID();
	}

	/**
	 * Returns an empty string when no folder is attached.
	 */
	public String getRefPath() {
		if (_dbFolder == null) {
			return "";
		}
		return _dbFolder.getRefPath();
	}

	public boolean isModified() {
		return _bModified;
	}

	public void setModified(boolean value) {
		_bModified = value;
	}

	public long getTimeUpdate() {
		return _timeUpdate;
	}

	@Override
	public short getFamilyFlag() {
		return -1;
	}

	// ==========================================================================
	// ========================== DBObjModel Management ========================
	// ==========================================================================
	protected abstract String getNature();

	// -- Read --------------------------------------------------------------
	protected DBObjModel getDefaultObjModel(DAOFactory cecFactory) {
		// Any factory that isn't a CECFactory gives null after a SEVERE log. Otherwise the
		// object's model of this wrap's nature is returned, or null with a FINE log; the folder
		// must have a DBObject.
		if (!(cecFactory instanceof CECFactory)) {
			logMsg("Le DAOFactory n'est pas un CECFactory", Level.SEVERE);
			return null;
		}
		DBObjModel model = _dbFolder.getObject().getModel(getNature());
		if (model == null) {
			logMsg("Le DBFolder/DBObject n'a pas de modele ayant la bonne nature '" + getNature() + "'", Level.FINE);
		}
		return model;
	}

	protected InputStream getBinaryStream(DBObjModel model, DAOFactory cecFactory, DBLogsManager logMng) {
		// A null stream is recorded as an ERROR in the given manager and still returned, so
		// callers must test for null.
		InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
		if (istream == null) {
			logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
		}
		return istream;
	}

	/**
	 * Each failure, from the factory type, the logs, the model or the parsing, returns false
	 * before the dependency snapshot is taken. On success, dependency times are recorded without
	 * passing explicit relations.
	 */
	@Override
	public boolean readFromDAO(DAOFactory cecFactory) {
		if (!(cecFactory instanceof CECFactory)) {
			_LOG.severe("Le DAOFactory n'est pas un CECFactory");
			return false;
		}
		DBLogsManager logMng = createReadLogsManager(cecFactory.getUserLogin());
		// readLogs comes from DBLogsWrap; its failure is reported as a structural error.
		if (!readLogs(cecFactory)) {
			logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
			return false;
		}
		DBObjModel model = getDefaultObjModel(cecFactory);
		if (model == null) {
			logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
			return false;
		}
		if (!readFromDBObjModel(model, (CECFactory) cecFactory, logMng)) {
			return false;
		}
		prepareDependTimeUpdt(cecFactory, null);
		return true;
	}

	protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogsManager logMng) {
		// Base version parses nothing: it logs the unrecognised format at INFO and returns
		// logMsg's result.
		String format = model.getFormat();
		return logMsg("Le format du modele est inconnu : '" + format + "'", Level.INFO);
	}

	@Override
	public abstract Collection<DBRelation> getUseRelations();

	// -- Write --------------------------------------------------------------
	protected boolean writeModelToDAO(DBObjModel oldModel) {
		// Returns false and leaves the object untouched when serialisation or compression fails;
		// otherwise the rebuilt model is added to the object.
		DBObjModel newModel = writeModel(oldModel);
		if (newModel == null) {
			return false;
		}
		_dbFolder.getObject().addModel(newModel);
		return true;
	}

	@Override
	public boolean writeToDAO(DAOFactory cecFactory, DBUser dbModifyUser) {
		DBObjModel oldModel = _dbFolder.getObject().getModel(getNature());
		if (!writeModelToDAO(oldModel)) {
			return false;
		}

		boolean result = false;
		try {
			result = super.writeToDAO(cecFactory, dbModifyUser);
			if (result) {
				_timeUpdate = getDBFolder().getObject().getTimeUpdate();
				if (_LOG.isLoggable(Level.FINER)) {
					_LOG.finer("Call writeToDAO(...): " + getRefPath() + " at " + _timeUpdate);
				}
			}
			return result;
		} finally {
		}
	}

	protected abstract void toXML(Appendable iwriter, String univ) throws IOException;

	protected DBObjModel writeModel(DBObjModel model) {
		// Writes the XML header and toXML into memory, encodes it as UTF-8 and compresses it; an
		// IOException or a null compression result gives null. A null model becomes a new one of
		// this nature, and an existing one is updated in place. The stored size is the compressed
		// length: 10 000 XML bytes compressed to 1 200 gives size 1 200.
		StringWriter iwriter = new StringWriter();
		try {
			DBObjectXmlUtility.appendXMLHeader(iwriter);
			toXML(iwriter, "");
		} catch (IOException e) {
			_LOG.log(Level.SEVERE, "Soucis lors de la sauvegarde de '" + getNature() + "' ...", e);
			return null;
		}
		byte[] ibyte = DAOObjModel
				.convertToCompressedByte(new ByteArrayInputStream(iwriter.toString().getBytes(StandardCharsets.UTF_8)));
		if (ibyte == null) {
			_LOG.warning("Probleme lors de la compression du flux.");
			return null;
		}
		if (model == null) {
			model = new DBObjModel();
			model.setNature(getNature());
		}
		// Every model produced here gets format "ZML" and encoding "UTF-8", whatever it held
		// before.
		model.setFormat("ZML");
		model.setEncoding("UTF-8");
		model.setSize(ibyte.length);
		model.setStreamToSave(new ByteArrayInputStream(ibyte));
		return model;
	}

	/**
	 * Writes the ObjModel of this wrap.
	 * 
	 * @param updateIfExist reuse the ObjModel of the same nature already held by the DBObject
	 * @return the current ObjModel created/changed
	 */
	public final DBObjModel writeDBObjModel(boolean updateIfExist) {
		// Unlike writeModelToDAO, the model isn't attached to the object. With updateIfExist false
		// a new model is always built; with true the folder must have a DBObject.
		DBObjModel oldModel = null;
		if (updateIfExist) {
			oldModel = _dbFolder.getObject().getModel(getNature());
		}
		return writeModel(oldModel);
	}

	public void configureModels(DBObject dbObj) {
		// Adds a freshly built model without reusing any existing one. A logs model is added only
		// when _dbLogs.withLogs(FINEST) holds. The folder's relations are then replaced with
		// getUseRelations().
		dbObj.addModel(writeModel(null));
		if (_dbLogs.withLogs(DBLevel.FINEST)) {
			dbObj.addModel(writeDBObjLogs(false));
		}

		// Explicitly relations withs other folders
		dbObj.getFolder().setRelations(getUseRelations());
	}

	// ==========================================================================
	// ========================== Time update Depend ===========================
	// ==========================================================================
	private Map<DBFolder, Long> createDependTimeUpdt(DAOFactory daoFactory, Collection<DBRelation> dbRelations) {
		// The folder itself is removed from the generated set, and folders without a DBObject are
		// skipped. Each remaining folder maps to its object's current update time. Returns null on
		// generation failure (errors logged at FINE) or an empty set. Returns an empty map when no
		// dependency has an object.
		DBFolder dbFolder = getDBFolder();
		// Compute the dependencies
		GenerateDepFolders generate = new GenerateDepFolders(daoFactory);
		if (generate.prepare(dbFolder, dbFolder, dbRelations)) {
			Set<DBFolder> dependencies = generate.getDepends(false);
			dependencies.remove(dbFolder);

			if (!dependencies.isEmpty()) {
				Map<DBFolder, Long> dependFolders = new LinkedHashMap<DBFolder, Long>();
				for (DBFolder dbDep : dependencies) {
					if (dbDep.getObject() == null) {
						continue;
					}

					long timeUpdate = dbDep.getObject().getTimeUpdate();
					dependFolders.put(dbDep, timeUpdate);
				}
				return dependFolders;
			}
		} else {
			_LOG.warning("Generate dependencies folder (for Time update) with error.");
			for (GeneralError<DBFolder> err : generate.getErrors()) {
				_LOG.fine(err.toString());
			}
		}
		return null;
	}

	/**
	 * Prepare dependencies (folders) for verify time update of components.
	 * 
	 * @param daoFactory
	 */
	public void prepareDependTimeUpdt(DAOFactory daoFactory, Collection<DBRelation> dbRelations) {
		// Replaces the snapshot outright, discarding every previously recorded time.
		_dependFolders = createDependTimeUpdt(daoFactory, dbRelations);
	}

	/**
	 * <p>
	 * Recompute dependencies (folders) for verify time update of components. Folders already known keep their
	 * previous time update.
	 * </p>
	 * <p>
	 * The new relations are save.
	 * <p>
	 * 
	 * @param daoFactory
	 */
	public void updateDependTimeUpdt(DAOFactory daoFactory, Collection<DBRelation> dbRelations) {
		// Already known folders keep their old time. Example: old {A:100, B:200} and a new
		// computation {B:250, C:300} give {B:200, C:300}, so B's change since the last read still
		// counts and A is dropped. A null computation discards the old map. Relations are saved
		// under "WORKING" in every case.
		if (_dependFolders == null) {
			_dependFolders = createDependTimeUpdt(daoFactory, dbRelations);
		} else {
			Map<DBFolder, Long> oldDepends = _dependFolders;
			_dependFolders = createDependTimeUpdt(daoFactory, dbRelations);
			if (_dependFolders != null) {
				for (Entry<DBFolder, Long> oldEntry : oldDepends.entrySet()) {
					if (_dependFolders.containsKey(oldEntry.getKey())) {
						_dependFolders.put(oldEntry.getKey(), oldEntry.getValue());
					}
				}
			}
		}
		daoFactory.createRelationDAO().updateRelations(getDBFolder(), "WORKING", dbRelations);
	}

	public boolean changeDependTimeUpdt() {
		// True as soon as one dependency's object has an update time later than the one recorded:
		// recorded 100 and now 150 gives true. A null or empty snapshot gives false. Every key
		// must still have a DBObject, since getObject() is dereferenced.
		if (_dependFolders == null) {
			return false;
		}
		if (_dependFolders.isEmpty()) {
			return false;
		}
		for (Entry<DBFolder, Long> depTime : _dependFolders.entrySet()) {
			if (depTime.getKey().getObject().getTimeUpdate() > depTime.getValue()) {
				if (getJavaLog().isLoggable(Level.FINER)) {
					getJavaLog().finer("changeDependTimeUpdt(): " + depTime.getKey().getRefPath() + " ["
							+ depTime.getKey().getObject().getTimeUpdate() + " > " + depTime.getValue() + "]");
				}
				return true;
			}
		}
		return false;
	}

	// ==========================================================================
	// ========================== Static methods ===============================
	// ==========================================================================
	public static DBWrap createOrFind(CECFactory cecFactory, DBFolder dbFolder, DBLogsManager logMng,
			Class desiredClass) {
		// Returns null with a WARNING log when the factory yields nothing or the wrap isn't an
		// instance of desiredClass; otherwise returns the wrap as found.
		DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
		if (dbWrap == null) {
			logMng.addLog(DBLogs.DBLevel.WARNING, "L'objet métier () n'est pas lisible:" + dbFolder.getRefPath());
			return null;
		} else if (!desiredClass.isInstance(dbWrap)) {
			logMng.addLog(DBLogs.DBLevel.WARNING, "L'objet métier n'est pas du bon type ():" + dbFolder.getRefPath());
			return null;
		}
		return dbWrap;
	}

	// ==========================================================================
	// ======================== Conflict comparaison ===========================
	// ==========================================================================
	/**
	 * Change Folder to new one, in the case of Duplication for example. Link between Object and this Wrap must be done
	 * after.
	 * 
	 * @param dbFolder
	 */
	public void setFolder(DBFolder dbFolder) {
		// Only the folder field changes; _timeUpdate and _dependFolders still hold values taken
		// from the previous folder.
		_dbFolder = dbFolder;
	}

	public List<Function<DBWrap, CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, boolean forImport) {
		// Base list holds one comparator. It compares this wrap's folder description with the
		// argument's, and both folders must be non-null.
		List<Function<DBWrap, CompareResult>> list = new ArrayList<Function<DBWrap, CompareResult>>();
		list.add(new Function<DBWrap, CompareResult>() {
			@Override
			public CompareResult apply(DBWrap wrap) {
				String desc1 = getDBFolder().getDescription();
				String desc2 = wrap.getDBFolder().getDescription();
				return new CompareResultString(ResMsgVoc.getString("VOC_DESCRIPTION"), desc1, desc2);
			}
		});
		return list;
	}

	@Override
	public DBComparaisons getCompareConflict(DAOFactory factoryWrap, DBWrap wrap, boolean forImport) {
		// Returns null when there is nothing to compare against. Otherwise each comparator's
		// result is added in list order.
		if (wrap == null) {
			return null;
		}
		DBComparaisons compare = new DBComparaisons();

		List<Function<DBWrap, CompareResult>> list = getFieldsToCompare(factoryWrap, forImport);
		for (Function<DBWrap, CompareResult> func : list) {
			compare.addConflict(func.apply(wrap));
		}
		return compare;
	}

	// ==========================================================================
	// ============================ File Check Sum =============================
	// ==========================================================================
	public final long getCheckSumFile(DAOFactory factory, DBLogsManager mng, String inputFileStr) {
		// Checksum of the object's model whose nature is inputFileStr. A missing stream logs a
		// warning and adds an ERROR, then returns 0, the same value an I/O failure returns.
		DBObject obj = getDBFolder().getObject();
		DBObjModel model = obj.getModel(inputFileStr);

		InputStream stream = getBinaryStream(model, factory, mng);
		if (stream == null) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("No stream for model '");
			buffer.append(inputFileStr);
			buffer.append("' (Current Folder: ");
			buffer.append(getDBFolder().getRefPath());
			buffer.append(") (Current Factory: ");
			buffer.append(factory.getClass().getName());
			buffer.append(")");
			_LOG.warning(buffer.toString());
			mng.addLog(DBLevel.ERROR, buffer.toString());
			return 0l;
		}
		return getCheckSumFile(mng, stream);
	}

	protected final long getCheckSumFile(DBLogsManager mng, InputStream stream) {
		// Buffers the whole stream in memory, then runs CRC32 over every byte; the result is an
		// unsigned 32-bit value held in a long, from 0 to 4 294 967 295.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			FileUtility.copyStream(stream, output);
		} catch (IOException error) {
			mng.addLog(DBLevel.ERROR, error.getMessage());
			return 0l;
		}
		Checksum crc32 = new CRC32();
		byte[] defBytes = output.toByteArray();
		crc32.update(defBytes, 0, defBytes.length);
		return crc32.getValue();
	}
}
