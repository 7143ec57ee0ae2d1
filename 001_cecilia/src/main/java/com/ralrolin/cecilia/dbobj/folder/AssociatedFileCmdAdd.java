package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * Command to add associated files to the database 
 */
public class AssociatedFileCmdAdd extends DBFolderCmdWithError
{
	private static Logger _LOG = Logger.getLogger(AssociatedFileCmdAdd.class.getPackage().getName());

	/** Application Cortecs */
	protected CAppl					_application;

	/** Tree of the controller */
	protected DBFolderTreeEditable	_ctrlTree;

	/** DBFolder containing the file */
	protected DBFolder _dbFolder;
        
	/**
	 * Constructor
	 * 
	 * @param appl  Application Cortecs
	 * @param ctrlTree  Tree of the controller
	 */
	public AssociatedFileCmdAdd(CAppl appl, DBFolderTreeEditable ctrlTree)
	{
		super(appl, ctrlTree);
		_application	= appl;
		_ctrlTree		= ctrlTree;
	}

	/**
     * Specify folder on which the associated file will be added
     * @param dbFolder The folder affected
     *
     * @return itself object
     */
    public AssociatedFileCmdAdd setDBFolder(DBFolder dbFolder)
    {
        _dbFolder = dbFolder;

        return this;
    }

	// Fields of the class
	static JFileChooser	_dlgChoose		= null;
	File[]				_selectedFiles;

	/**
	 * Create a DialogBox to select files in a Directory
	 * @param appl application cortecs
	 * @return import file dialog
	 */
	private synchronized static JFileChooser getFileChooser(final CAppl appl)
	{
		// The chooser is created once and shared by every instance, so the last folder and
		// settings are kept between uses; synchronized keeps two callers from building two
		// choosers.
		if (_dlgChoose == null)
		{
			_dlgChoose = new JFileChooser() {
				@Override
				protected JDialog createDialog(Component parent) throws HeadlessException {
					// The dialog takes the application icons when it is shown, not when the
					// chooser is built.
					JDialog result = super.createDialog(parent);
					List<? extends Image> icons = appl.getIcons();
					if (icons != null) {
						result.setIconImages(icons);
					}
					return result;
				}
			};
			
			_dlgChoose.setMultiSelectionEnabled(true);
			_dlgChoose.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}

		return _dlgChoose;
	}

	@Override
	protected boolean prepareDo()
	{
        DBFolder dbFolder = _dbFolder;

		// the object can be updated only in version
		if (!dbFolder.isVersion()) {
			return false;
		}

		// if the folder is empty, action impossible
		if (dbFolder.getObject() == null) {
			return false;
		}
                
		// the object can be modified only if not edited
		if(dbFolder.isEdited())
		{
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISEDITED", ResMsgVoc.getString("VOC_THE_MODEL")));
		}
		
		// the object can be modified only if not locked
		else if(dbFolder.isLocked())
		{
			DBSession dbSession = dbFolder.getObject().getLockedSession();
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", ResMsgVoc.getString("VOC_THE_MODEL"), dbSession!=null?dbSession.getUser().getLogin():"???", dbSession!=null && !dbSession.isActive()?" ~":"" ) );
		}
		
		// the object can be modified only if not frozen
		else if(dbFolder.isFreeze())
		{
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISFREEZE", ResMsgVoc.getString("VOC_THE_MODEL")));
		}

		// the object can be modified but not in read only
		else if(dbFolder.isReadOnly())
		{
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ACCESS_WRITE", ResMsgVoc.getString("VOC_THE_MODEL")));
		}

		// display the errors if one or more has occurred
		if(withWarnning())
		{
			displayErrors(getErrors());
			return false;
		}

		// select files to import
		JFileChooser dlgChoose = getFileChooser(getAppl());
		if (dlgChoose.showOpenDialog(getSource()) != JFileChooser.APPROVE_OPTION)
		{
			// cancelled !
			return false;
		}
		_selectedFiles = dlgChoose.getSelectedFiles();

		// test the name of the files
		DBObject		dbObject = dbFolder.getObject();
		// Every selected file is checked before any is stored, so one bad or duplicate name
		// cancels the whole selection.
		for (File file : _selectedFiles)
		{
			// we name each associated name in order to identify.
			String	fileName = "associated.file" + "." + file.getName();

			// The file has a bad name
			if (DBFactory.verifyName(fileName) != 0)
			{
				addError(dbFolder, MsgType.WARNING, ResMsgObj.msgFormat("MSG_FILE_ASSOCIATED_ERROR_NAME", fileName));
			}
			// If the file already exist, display a error.
			else if (dbObject.getModel(fileName) != null)
			{
				addError(dbFolder, MsgType.WARNING, ResMsgObj.msgFormat("MSG_FILE_ASSOCIATED_FILE_EXIST", file.getName()));
			}
		}
	
		if (withWarnning())
		{
			displayErrors(getErrors());
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void firstDo()
	{
		// we get the factory of DAO
		DAOObject daoObject = getAppl().getDAOFactory().createObjectDAO();
		// we get the ObjBase
		DBObject dbObject = _dbFolder.getObject();

		// Try to update, if there is not frozen.
		if (daoObject.isFreeze(dbObject))
		{
			addError(_dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISFREEZE", ResMsgVoc.getString("VOC_THE_MODEL")));
		}
		// lock the object for Pessimistic Lock
		else if (daoObject.lock(dbObject, getAppl().getDBSession()))
		{
			try
			{
				// we integrate the files
				if (insertFiles(dbObject, _selectedFiles) > 0)
				{
					// we update the BD
					boolean			ok = getAppl().getDAOFactory().createFolderDAO().update(_dbFolder);

					// refresh the folder
					if (ok)
					{
						_dbFolder.setMustBeUpdated(true);
						getAppl().refreshDAOFolder();
					}
				}
			}
			finally
			{
				if (daoObject.unlock(dbObject, getAppl().getDBSession()) == false)
				{
					addError(_dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_UNLOCK", ResMsgVoc.getString("VOC_THE_MODEL")));
				}
			}
		}
		else
		{
			addError(_dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_LOCK", ResMsgVoc.getString("VOC_THE_MODEL")));	
		}
	
		// we display the errors if need be
		if (withWarnning())
		{
			displayErrors(getErrors());
		}
	}
	
	/**
	 * @param dbObject bd object
	 * @param selectedFiles  associated files to the object must be inserted
	 * @return the number of files added
	 */
	private int insertFiles(DBObject dbObject, File[] selectedFiles)
	{
		int		nbrInsert = 0;	// number of files added
		
		for (File file : selectedFiles)
		{
			// we name each associated name in order to identify.
			String	fileName = "associated.file" + "." + file.getName();
			
			// test if the file already exists or not
			DBObjModel dbObjModel = dbObject.getModel(fileName);
			// The name is checked again because the model may have changed since the selection; a
			// duplicate is skipped with a warning and the other files still go on.
			if (dbObjModel != null)
			{
				// The file exist, we skip this file
				addError(_dbFolder, MsgType.WARNING, ResMsgObj.msgFormat("MSG_FILE_ASSOCIATED_FILE_EXIST", file.getName()));
				continue;
			}
			
			// we recover the data files
			FileInputStream		inputStream = null;
			try
			{
				inputStream = new FileInputStream(file);
				
				// we instantiate the variables
				dbObjModel = new DBObjModel();
				dbObjModel.setFormat("ZIP");
				dbObjModel.setNature(fileName);
	
				// we compress the data in memory
				ByteArrayOutputStream	oStream = new ByteArrayOutputStream((int) (file.length() / 3));	// initial capacity of a third of the file size

				DeflaterOutputStream compressOutputStream = new java.util.zip.DeflaterOutputStream(oStream, new Deflater(Deflater.BEST_COMPRESSION));

				// prepare the stream and compress simultaneously
				FileUtility.copyStream(inputStream, compressOutputStream);

				// we close the stream
				compressOutputStream.close();

				// we build the inputstream
				byte[]	buffer = oStream.toByteArray();

				// we indicate the size and the inputstream
				dbObjModel.setSize(buffer.length);
				dbObjModel.setStreamToSave(new ByteArrayInputStream(buffer));

				// we add the file to the object
				dbObject.addModel(dbObjModel);

				// we increase the number of files
				nbrInsert++;
			}
			catch (Exception e)
			{
				addError(_dbFolder, MsgType.WARNING, ResMsgObj.msgFormat("MSG_FILE_ASSOCIATED_EXCEPTION", file.getName()));
				_LOG.log(Level.FINE,
				         "Problème lors de l'ajout pour le dossier '" + _dbFolder.getRefPath() + "' du fichier associé : " + file.getAbsolutePath(),
				         e);
			}
			finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						_LOG.fine("IOException lors de la fermeture du fichier associé:" + file.getName());
					}
				}
			}
		}
		
		// Files that failed or were skipped are not counted, so zero means nothing was added.
		return nbrInsert;
	}

	@Override
	protected String getTitle()
	{
		return ResMsgCore.getString("MENU_ADD_FILE");
	}
}
