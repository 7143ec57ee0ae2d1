/*
 * A save-as folder command. In one DAO transaction it copies the source version folder, plus its
 * parent model folder when two prepared folders are given, into prepared destination folders. It
 * then creates them, locks the new version object, points the open frame at the new folder and
 * saves it. On success the open-folder registry moves from the old folder to the new one and the
 * tree selects the new folder. On failure the transaction is aborted, the frame's folder and
 * editable state are restored and an error dialog is shown. doPaste and createObject build the
 * copies.
 */
package com.ralrolin.cecilia.dbobj.wrap.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CCmdFolder;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;


public class DBWrapCmdSaveAs
	extends CCmdFolder
	{
	private static Logger _LOG = Logger.getLogger(DBWrapCmdSaveAs.class.getPackage().getName());

	DBInternalFrame _frame;
	/**
	 * Destination folders: a length of 2 means index 0 is the model copy and index 1 the version
	 * copy, otherwise only index 0 is used, as the version.
	 */
	DBFolder[] _dbPrepare;
	DBFolder _srcVersionFolder;
	CECFactory _daoFactory;
	DAOFolder _daoFolder;


	public DBWrapCmdSaveAs(CeciliaAppl appl, DBInternalFrame frame, DBFolder[] dbPrepare, DBFolder srcVersionFolder)
		{
		super(appl, frame, srcVersionFolder);
		_frame = frame;
		_dbPrepare = dbPrepare;
		_srcVersionFolder = srcVersionFolder;
		_daoFactory = appl.getDAOFactory();
		}


	/**
	 * Used only as the title of the error dialog that firstDo shows.
	 */
	protected String getTitle()
		{
		return ResMsgVoc.getString("VOC_ERROR") + " - " + ResMsgVoc.getString("VOC_SAVE_AS");
		}

	@Override
	protected CeciliaAppl getAppl()
		{
		return (CeciliaAppl) super.getAppl();
		}

	@Override
	protected boolean prepareDo()
		{
		// No checks run before firstDo.
		return true;
		}
	
	@Override
	protected void firstDo()
		{
		try	{
			_daoFactory.beginTransaction(true);
			boolean bWithError = false;
			DBFolder dbCreate = null;
			try
				{
				_LOG.finest("CmdSaveAs-Phase2A: Begin Copy");
				// Two prepared folders copy the source's parent into [0] and the source into [1],
				// while one copies the source alone into [0].
				boolean withModel = (_dbPrepare.length == 2);
				if (withModel)
					{
					doPaste(_srcVersionFolder.getParent(), _dbPrepare[0]);
					doPaste(_srcVersionFolder, _dbPrepare[1]);
					}
				else
					{
					doPaste(_srcVersionFolder, _dbPrepare[0]);
					}
				// Only _dbPrepare[0] is created. With a model the new version is taken as the
				// first child of the created folder, and the children are loaded first if they
				// were not returned.
				DBFolder folderToCreate = _dbPrepare[0];
				dbCreate = _daoFactory.createFolderDAO().create(folderToCreate);
				if (dbCreate == null)
					{
					bWithError = true;
					}
				else
					{
					if (dbCreate.getChildren() == null && withModel)
						_daoFactory.createFolderDAO().findChildren(dbCreate);
					DBFolder dbVersionCreate = withModel ? dbCreate.getChildren().get(0) : dbCreate;
					// A failed lock on the new version object flags an error, so the transaction
					// is aborted.
					if (!_daoFactory.createObjectDAO().lock(dbVersionCreate.getObject(), getAppl().getDBSession()))
						{
						bWithError = true;
						}
					else
						{
						// The old folder and editable state are captured before the frame is
						// pointed at the copy, so the finally block can restore both on any
						// failure.
						DBFolder oldFolder = _frame.getDBWrap().getDBFolder();
						boolean oldEditable = !_frame.isReadOnly();
						
						_frame.getDBWrap().setFolder(dbVersionCreate);
						_frame.setEditable(true);
						try
						{
							// For a frozen source, the first INFO log created within 60000 ms of
							// the source's modify date with a message starting "Freeze" or "Fige"
							// is lowered to FINEST. For example, a log 45000 ms away matches,
							// while one 61000 ms away does not.
							if (_srcVersionFolder.isFreeze())
								{
								DBLogs.Log freezeLog = null;
								for (DBLogs.Log log : _frame.getDBWrap().getLogs().getLogs(DBLogs.DBLevel.INFO))
									{
									if (Math.abs(_srcVersionFolder.getDateModify().getTime() - log.getCreate().getTime()) <= 60000
											&& (log.getMessage().startsWith("Freeze") || log.getMessage().startsWith("Fige")))
										{
										freezeLog = log;
										break;
										}
									}
									if(freezeLog!=null)
										{
										_frame.getDBWrap().getLogs().changeLog(freezeLog, DBLogs.DBLevel.FINEST);
										Thread.sleep(100);
									    }
								}
							// The save-as log entry naming the source path is added before save is
							// called.
							_frame.getDBWrap().getLogs().addLog(new Date(),getAppl().getDBUser().getLogin(), DBLogs.DBLevel.FINEST, 
											com.ralrolin.cecilia.core.cecilia.ResMsgCore.msgFormat("MSG_LOG_SAVEAS", _srcVersionFolder.getRefPath()));
							if (!_frame.save())
								{
								bWithError = true;
								}
							else
								{
								// After a successful save, the frame is detached from the old
								// folder's OpenFolder, and that entry is removed and replaced by
								// one for the new version that holds the frame.
								OpenFolder oldOpenFolder = getAppl().getOpenFolders().getOpenFolder(oldFolder);
								oldOpenFolder.removeFrame(_frame);
								oldOpenFolder.setMasterFrame(null);
								getAppl().getOpenFolders().removeOpenFolder(oldFolder);
								getAppl().getOpenFolders().addOpenFolder(new OpenFolder(dbVersionCreate).setAccess(_frame));
								// The old object is unlocked only when this session holds the
								// lock. Its "WORKING" relations are replaced with an empty list
								// whenever it is locked, whatever session holds the lock.
								if (oldFolder.getObject().isLocked())
									{
									DBSession dbSession = oldFolder.getObject().getLockedSession();
									if (dbSession != null && dbSession.equals(getAppl().getDBSession()))
										{
										getAppl().getDAOFactory().createObjectDAO().unlock(oldFolder.getObject(), getAppl().getDBSession());																		}
									getAppl().getDAOFactory().createRelationDAO().updateRelations(oldFolder, "WORKING", Collections.EMPTY_LIST);
									}
								}
							}
						catch (Throwable th)
							{
							// The error flag is set before rethrowing so the finally block
							// restores the frame and the outer catch aborts the transaction.
							bWithError = true;
							throw th;
							}
						finally
							{
							if (bWithError)
								{
								_frame.getDBWrap().setFolder(oldFolder);
								_frame.setEditable(oldEditable);
								}
							}
						}
					}
				// The transaction is aborted whenever any step set the error flag and committed
				// otherwise.
				if (bWithError)
					{
					_daoFactory.abortTransaction();
					}
				else
					{
					_daoFactory.endTransaction();
					}
				_LOG.finest("CmdSaveAs-Phase2A: End Copy");
				}
			catch (Throwable th)
				{
				_LOG.log(Level.INFO, "CmdSaveAs-Phase2A (Throwable)", th);
				_daoFactory.abortTransaction();
				bWithError = true;
				}
			if (bWithError)
				{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_frame), ResMsgObj.msgFormat("MSG_FOL_ERR_CREATE"), getTitle(), JOptionPane.ERROR_MESSAGE);
				}
			else
				{
				// On success the new folder is marked for update and the folder data refreshed.
				// Tree selection is queued with invokeLater, so it runs on the event thread after
				// this handler returns.
				dbCreate.setMustBeUpdated(true);
				getAppl().refreshDAOFolder(true);
				SwingUtilities.invokeLater(new DBFolderSelectUtility(getAppl().getTopWindow().getFolders().getTree(dbCreate.getFamily()), dbCreate));
				}
			}
		catch (Exception e)
			{
			// Failures outside the inner try, such as from beginTransaction, are only logged, and
			// no dialog is shown.
			_LOG.log(Level.SEVERE, "Realise-SaveAs | Processus de transition", e);
			}
			
		}
	

	/**
	 * Copies the description, flags, object and outgoing relations, and stamps both dates with the
	 * current time. Each relation is rebuilt with dstFolder as its source, keeping the source
	 * type, destination and destination type. An empty relation collection leaves dstFolder's
	 * relations untouched.
	 */
	private void doPaste(DBFolder srcFolder, DBFolder dstFolder)
		{
		dstFolder.setDescription(srcFolder.getDescription());
		dstFolder.setDateCreate(new Date());
		dstFolder.setDateModify(new Date());
		dstFolder.setFlags(srcFolder.getFlags());
		DBObject srcObject = srcFolder.getObject();
		if (srcObject != null)
			{
			createObject(srcFolder, dstFolder, srcObject, true);
			}
		Collection<DBRelation> srcRelations = _daoFactory.createRelationDAO().getDestinationRelations(srcFolder);
		if (srcRelations.size() > 0)
			{
			List<DBRelation> dstRelations = new ArrayList<DBRelation>(srcRelations.size());
			for (Iterator<DBRelation> iterator = srcRelations.iterator(); iterator.hasNext();)
				{
				DBRelation srcRelation = iterator.next();
				DBRelation dstRelation = new DBRelation(dstFolder, srcRelation.getTypeSource(), srcRelation.getDestination(), srcRelation.getTypeDestination());
				dstRelations.add(dstRelation);
				}
			dstFolder.setRelations(dstRelations);
			}
		}

	/**
	 * Builds a fresh object with bin flag 2 cleared and every property and model ID set to -1.
	 * object.creator is set to the current login and object.release to "0", each added if absent.
	 * With withoutID false, XML and ZML models are skipped and true is returned. doPaste always
	 * passes true, so every model is copied with its stored stream and the result is false.
	 */
	private boolean createObject(DBFolder srcFolder, DBFolder dstFolder, DBObject srcObject, boolean withoutID)
		{
		boolean result = false;
		DBObject dstObject = new DBObject(); 
		dstObject.setFlags(srcObject.getFlags());
		dstObject.unsetBinFlag(2); 
		for (DBObjProperty srcObjProp : srcObject.getProperties())
			{
			DBObjProperty dstObjProp = new DBObjProperty(srcObjProp);
			dstObjProp.setID(-1L);
			dstObject.addProperty(dstObjProp);
			}
		DBObjProperty dbProperty = dstObject.getProperty("object.creator");
		if (dbProperty != null)
			{
			dbProperty.setValue(getAppl().getDBUser().getLogin());
			}
		else
			{
			dbProperty = new DBObjProperty().setName("object.creator").setType(String.class.getSimpleName()).setValue(getAppl().getDBUser().getLogin());
			dstObject.addProperty(dbProperty);
			}
		DBObjProperty dbProperty1 = dstObject.getProperty("object.release");
		if (dbProperty1 != null)
			{
			dbProperty1.setValue("0");
			}
		else
			{
			dbProperty1 = new DBObjProperty().setName("object.release").setType(Long.class.getSimpleName()).setValue("0");
			dstObject.addProperty(dbProperty1);
			}
		for (DBObjModel srcObjMod : srcObject.getModels())
			{
			String dbFormat = srcObjMod.getFormat();
			if (!withoutID && (dbFormat.equals("XML") || dbFormat.equals("ZML")))
				{
				result = true;
				}
			else
				{
				DBObjModel dstObjMod = new DBObjModel(srcObjMod);
				dstObjMod.setID(-1L);
				dstObjMod.setStreamToSave(_daoFactory.createObjModelDAO().getBinaryStream(srcObjMod));
				dstObject.addModel(dstObjMod);
				}
			}
		dstFolder.setObject(dstObject);
		return result;
		}
	
	}
