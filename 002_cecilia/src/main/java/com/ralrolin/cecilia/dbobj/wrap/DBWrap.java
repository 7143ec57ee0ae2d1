/*
 * Wraps the business object stored in a DBFolder and moves it between the database and memory.
 * readFromDAO checks the factory, reads the logs, takes the model whose nature matches getNature()
 * and hands it to readFromDBObjModel, then snapshots the update times of the folders this one
 * depends on. writeToDAO serializes the object through toXML into a compressed UTF-8 model,
 * attaches it to the folder's object, saves through the parent class and records the new update
 * time. The dependency snapshot lets changeDependTimeUpdt tell whether a dependency was saved
 * since, and the class also offers field-by-field conflict comparison and CRC32 checksums of
 * stored models.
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

public abstract class DBWrap extends DBLogsWrap implements DBComparable<DBWrap>
{
	private static Logger	_LOG	= Logger.getLogger(DBWrap.class.getPackage().getName());
	@Override
	protected Logger getJavaLog()
	{
		return _LOG;
	}
	protected boolean			_bModified;
	/**
	 * Update time of the folder's object as last read or written; 0 when the wrap was built
	 * without a folder or without an object.
	 */
	protected long				_timeUpdate;
	
	// Dependent folders with the update time known when they were collected
	protected Map<DBFolder, Long> _dependFolders;
	
	public DBWrap(DBFolder folder)
	{
		super(folder);
		if(folder == null)
			_timeUpdate = 0;
		else if (folder.getObject() == null)
			_timeUpdate = 0;
		else
			_timeUpdate = folder.getObject().getTimeUpdate();
	}
	
	public abstract DBWrap getCopy();
	
	@Override
	protected void copy(DBLogsWrap src)
	{
		// Copies the update time and gives the copy its own dependency map, so later changes to
		// one wrap's map do not show in the other; when the source has no map the target keeps its
		// current one, and _bModified is not copied here.
		super.copy(src);
		if (src instanceof DBWrap dbWrap)
		{
			_timeUpdate = dbWrap._timeUpdate;
			if (dbWrap._dependFolders != null)
			{
				_dependFolders = new LinkedHashMap<>(dbWrap._dependFolders);
			}
		}
	}
	
	public long getRefID()
	{
		// Returns -1 when no folder is attached, for example on a wrap built with a null folder.
		if(_dbFolder == null)
		{
			return -1;
		}
		return _dbFolder.getID();
	}
	
	public String getRefPath()
	{
		if(_dbFolder == null)
		{
			return "";
		}
		return _dbFolder.getRefPath();
	}
	
	public boolean isModified()
	{
		return _bModified;
	}
	
	public void setModified(boolean value)
	{
		_bModified = value;
	}
	
	public long getTimeUpdate()
	{
		return _timeUpdate;
	}
	
	@Override
	public short getFamilyFlag()
	{
		return -1;
	}
	
	protected abstract String getNature();
	
	/**
	 * Returns null in two cases: the factory is not a CECFactory, which is logged as SEVERE, or
	 * the folder's object has no model of this wrap's nature, which is logged only at FINE.
	 */
	protected DBObjModel getDefaultObjModel(DAOFactory cecFactory)
	{
		if (!(cecFactory instanceof CECFactory))
		{
			logMsg("Le DAOFactory n'est pas un CECFactory", Level.SEVERE);
			return null;
		}
		DBObjModel model = _dbFolder.getObject().getModel(getNature());
		if(model == null)
		{
			logMsg("Le DBFolder/DBObject n'a pas de modele ayant la bonne nature '" + getNature() + "'", Level.FINE);
		}
		return model;
	}
	
	protected InputStream getBinaryStream(DBObjModel model,DAOFactory cecFactory, DBLogsManager logMng)
	{
		// A null stream from the DAO is recorded as an ERROR in the given logs manager and passed
		// on as null; getCheckSumFile tests for it.
		InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
		if (istream == null)
		{
			logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
			return istream;
		}
		return istream;
	}
	
	@Override
	public boolean readFromDAO(DAOFactory cecFactory)
	{
		// Each failing step stops the read and returns false; the two structural failures also add
		// an ERROR to the read logs manager.
		if (!(cecFactory instanceof CECFactory))
		{
			_LOG.severe("Le DAOFactory n'est pas un CECFactory");
			return false;
		}
		DBLogsManager logMng = createReadLogsManager(cecFactory.getUserLogin());
		
		if (!readLogs(cecFactory))
		{
			logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
			return false;
		}
		
		DBObjModel model = getDefaultObjModel(cecFactory);
		if (model == null)
		{
			logMng.addLog(DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_STRUCTURAL"));
			return false;
		}
		
		if (!readFromDBObjModel(model, (CECFactory) cecFactory,logMng))
			return false;
		
		// The dependency snapshot is taken only after a successful read, with null relations, so
		// changeDependTimeUpdt compares against the times current at read time.
		prepareDependTimeUpdt(cecFactory, null);
		return true;
	}
	
	protected boolean readFromDBObjModel(DBObjModel model,CECFactory cecFactory, DBLogsManager logMng)
	{
		// Fallback used when no override handles the model's format: it only logs the format at
		// INFO and returns logMsg's result.
		String format = model.getFormat();
		return logMsg("Le format du modele est inconnu : '" + format + "'",Level.INFO);
	}
	
	@Override
	public abstract Collection<DBRelation> getUseRelations();


	
	protected boolean writeModelToDAO(DBObjModel oldModel)
	{
		// When oldModel is non-null writeModel refills that same instance, so addModel may receive
		// a model already attached to the object.
		DBObjModel newModel = writeModel(oldModel);
		if (newModel == null)
			return false;
		_dbFolder.getObject().addModel(newModel);
		return true;
	}
	
	@Override
	public boolean writeToDAO(DAOFactory cecFactory,DBUser dbModifyUser)
	{
		// The current model of this nature is looked up so writeModel can refill it instead of
		// creating a new one; if serializing or compressing fails nothing is saved.
		DBObjModel oldModel = _dbFolder.getObject().getModel(getNature());
		if (!writeModelToDAO(oldModel))
		{
			return false;
		}
		
		boolean result = false;
		try
		{
			result = super.writeToDAO(cecFactory,dbModifyUser);
			
			if (result == true)
			{
				// The update time is re-read after the save so later checks compare against the
				// time this write produced, not the one from the last read.
				_timeUpdate = getDBFolder().getObject().getTimeUpdate();
				if (_LOG.isLoggable(Level.FINER))
					_LOG.finer("Call writeToDAO(...): " + getRefPath() + " at " + _timeUpdate);
			}
			return result;
		}
		finally
		{
		}
	}


	protected abstract void toXML(Appendable writer, String indent) throws IOException;


	protected DBObjModel writeModel(DBObjModel model)
	{
		StringWriter iwriter = new StringWriter(); 
		try
		{
			// The XML header comes first, then the object body with no indentation; the text is
			// encoded as UTF-8 before compression, matching the encoding set on the model below.
			DBObjectXmlUtility.appendXMLHeader(iwriter);
			toXML(iwriter,"");
		}
		catch (IOException e)
		{
			_LOG.log(Level.SEVERE,"Soucis lors de la sauvegarde de '"+ getNature() + "' ...", e);
			return null;
		}
		byte[] ibyte = DAOObjModel.convertToCompressedByte(new ByteArrayInputStream(iwriter.toString().getBytes(StandardCharsets.UTF_8)));
		if(ibyte == null)
		{
			_LOG.warning("Probleme lors de la compression du flux.");
			return null;
		}
		// With no existing model a new one is created and tagged with this wrap's nature; an
		// existing model keeps its nature and only gets a new format, encoding, size and stream.
		if (model == null)
		{
			model = new DBObjModel();
			model.setNature(getNature());
		}
		
		model.setFormat("ZML");
		model.setEncoding("UTF-8");
		// The size is the compressed byte count, not the length of the XML text.
		model.setSize(ibyte.length);
		model.setStreamToSave(new ByteArrayInputStream(ibyte));
		return model;
	}
	public final DBObjModel writeDBObjModel(boolean updateIfExist)
	{
		DBObjModel oldModel = null;
		// Nothing is added to the folder's object here; with updateIfExist true the existing model
		// is refilled in place, with false a separate model is built.
		if(updateIfExist)
			oldModel =_dbFolder.getObject().getModel(getNature());
        return writeModel(oldModel);
	}
	
	public void configureModels(DBObject dbObj)
	{
		// Fills a new DBObject with the serialized model, adds the logs model only when FINEST
		// logging is enabled, then sets the folder relations from getUseRelations.
		dbObj.addModel(writeModel(null));
		if(getLogs().withLogs(DBLevel.FINEST))
			dbObj.addModel(writeDBObjLogs(false));
		dbObj.getFolder().setRelations(getUseRelations());
	}
	
	private Map<DBFolder, Long> createDependTimeUpdt(DAOFactory daoFactory, Collection<DBRelation> dbRelations)
	{
		// Returns null when dependency generation fails or when the only dependency is this
		// folder; otherwise a map in the order of getDepends that skips folders without an object,
		// which can leave it empty.
		DBFolder dbFolder = getDBFolder();
		
		GenerateDepFolders generate = new GenerateDepFolders(daoFactory);
		if(generate.prepare(dbFolder, dbFolder, dbRelations))
		{
			Set<DBFolder> dependencies = generate.getDepends(false);
			// The folder's own entry is dropped so only other folders are tracked.
			dependencies.remove(dbFolder);
			if(!dependencies.isEmpty())
			{
				Map<DBFolder, Long> dependFolders = new LinkedHashMap<>();; 
				for(DBFolder dbDep : dependencies)
				{
					if(dbDep.getObject() == null)
						continue;
					
					long timeUpdate = dbDep.getObject().getTimeUpdate();
					dependFolders.put(dbDep, timeUpdate);
				}
				return dependFolders;
			}
		}
		else
		{
			_LOG.warning("Generate dependencies folder (for Time update) with error.");
			for(GeneralError<DBFolder> err : generate.getErrors())
				_LOG.fine(err.toString());
		}
		return null;
	}
	
	public void prepareDependTimeUpdt(DAOFactory daoFactory,  Collection<DBRelation> dbRelations)
	{
		// Replaces the snapshot outright, so times captured earlier are lost; updateDependTimeUpdt
		// keeps them instead.
		_dependFolders = createDependTimeUpdt(daoFactory, dbRelations);
	}
	
	public void updateDependTimeUpdt(DAOFactory daoFactory,  Collection<DBRelation> dbRelations)
	{
		if (_dependFolders == null)
			_dependFolders = createDependTimeUpdt(daoFactory, dbRelations);
		else
		{
			// Keeping old times means a change seen before this call still counts: if A was
			// captured at 100 and is now at 120, A stays at 100 and changeDependTimeUpdt still
			// returns true, while a newly added dependency gets its current time; if the rebuild
			// returns null the old snapshot is dropped.
			Map<DBFolder, Long> oldDepends = _dependFolders;
			_dependFolders = createDependTimeUpdt(daoFactory, dbRelations);
			if (_dependFolders != null)
			{
				// Keep the previously known update times of dependencies still present
				for (Entry<DBFolder, Long> oldEntry : oldDepends.entrySet())
				{
					if (_dependFolders.containsKey(oldEntry.getKey()))
					{
						_dependFolders.put(oldEntry.getKey(), oldEntry.getValue());
					}
				}
			}
		}
		// The relations are written with the "WORKING" value even when the dependency rebuild
		// failed.
		daoFactory.createRelationDAO().updateRelations(getDBFolder(), "WORKING", dbRelations);
	}
	public boolean changeDependTimeUpdt()
	{
		// No snapshot, or an empty one, means nothing to watch, so the answer is false.
		if(_dependFolders==null)
			return false;
		if(_dependFolders.isEmpty())
			return false;
		
		for(Entry<DBFolder, Long> depTime : _dependFolders.entrySet())
		{
			// Strictly greater: captured 100 and now 100 counts as unchanged, now 101 returns true
			// and stops at that first folder; entries were only collected for folders that had an
			// object.
			if(depTime.getKey().getObject().getTimeUpdate() > depTime.getValue())
			{
				if(getJavaLog().isLoggable(Level.FINER))
					getJavaLog().finer("changeDependTimeUpdt(): "+
						depTime.getKey().getRefPath() + " [" + 
						depTime.getKey().getObject().getTimeUpdate() + " > "+ depTime.getValue() +"]");
				return true;
			}
		}
		return false;
	}
	
	public static DBWrap createOrFind(CECFactory cecFactory,DBFolder dbFolder,DBLogs.DBLogsManager logMng,Class desiredClass)
	{
		// Returns null after adding a WARNING to logMng when the factory yields no wrap or when
		// the wrap is not an instance of desiredClass, so a non-null result can be cast to
		// desiredClass.
		DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
		if(dbWrap == null)
		{
			logMng.addLog(DBLevel.WARNING, "L'objet métier () n'est pas lisible:"+dbFolder.getRefPath());
			return null;
		}
		if(desiredClass.isInstance(dbWrap) == false)
		{
			logMng.addLog(DBLevel.WARNING, "L'objet métier n'est pas du bon type ():"+dbFolder.getRefPath());
			return null;
		}
		return dbWrap;
	}
	
	
	public void setFolder(DBFolder dbFolder)
	{
		_dbFolder = dbFolder;
	}
	public List<Function<DBWrap,CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, boolean forImport)
	{
		// The base list holds one entry, comparing this wrap's folder description as the first
		// value with the other wrap's as the second.
		List<Function<DBWrap,CompareResult>> list = new ArrayList<>();
		list.add(new Function<DBWrap,CompareResult>() {
			@Override
			public CompareResult apply(DBWrap wrap)
			{
				String desc1 = DBWrap.this.getDBFolder().getDescription();
				String desc2 = wrap.getDBFolder().getDescription();
				return new CompareResultString(ResMsgVoc.getString("VOC_DESCRIPTION"), desc1, desc2);
			}
		});
		return list ;	
	}
	@Override
	public DBComparaisons getCompareConflict(DAOFactory factoryWrap,DBWrap wrap, boolean forImport)
	{
		// Null when there is nothing to compare with; otherwise one conflict entry per function
		// from getFieldsToCompare, in list order.
		if(wrap == null)
			return null;
		DBComparaisons compare = new DBComparaisons();
		List<Function<DBWrap,CompareResult>> list = getFieldsToCompare(factoryWrap, forImport) ;
		for(Function<DBWrap,CompareResult> func : list)
		{
			compare.addConflict(func.apply(wrap));
		}
		return compare;
	}	
	public final long getCheckSumFile(DAOFactory factory,DBLogsManager mng,String inputFileStr)
	{
		// The model is looked up by inputFileStr as its nature; when no stream is available the
		// message goes both to the Java log and as an ERROR to mng, and 0 is returned.
		DBObject obj = getDBFolder().getObject();
		DBObjModel model = obj.getModel(inputFileStr);
        InputStream stream = getBinaryStream(model,factory,mng);
        if(stream==null)
        {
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
            return 0;
        }
        return getCheckSumFile(mng,stream);
	}
	protected final long getCheckSumFile(DBLogsManager mng,InputStream stream)
	{
		// The whole stream is buffered in memory before hashing; the result is a CRC32 between 0
		// and 2^32-1, and 0 is also returned when copying fails.
		ByteArrayOutputStream output = new ByteArrayOutputStream(); 
		try
		{
			FileUtility.copyStream(stream, output);
		}
		catch (IOException error)
		{
			mng.addLog(DBLevel.ERROR, error.getMessage());
			return 0;
		}
		Checksum crc32 = new CRC32();
		byte[] defBytes = output.toByteArray();
		crc32.update(defBytes, 0, defBytes.length);
		return crc32.getValue();
	}
}
