/*
 * Imports image files into a folder as icon objects. prepareDo lets the user pick files and counts
 * those whose names clash with existing children, ignoring case. If there are clashes, it asks
 * once how to handle them. firstDo then creates a new model for each non-clashing file, and for
 * each clashing file it either skips it, updates the last version, or adds a new version. Problems
 * are collected in _errors rather than thrown. The caller reads them afterwards through
 * withWarnning and getErrors.
 */
package com.ralrolin.cecilia.dbobj.general.icon.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderSelectUtility;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DBIconCmdInsert extends DBFolderCmdProperty {

	public DBIconCmdInsert(CAppl appl, DBFolderTreeEditable ctrlTree) {
		super(appl, ctrlTree, false);
	}

	/**
	 * One chooser is shared by every instance, so it keeps its last directory between imports.
	 */
	static JFileChooser _iconFileChooser = null;

	/** Return file chooser for icon */
	protected static synchronized JFileChooser getIconFileChooser() {
		// Created lazily under the class lock, so concurrent first calls build only one chooser.
		if (_iconFileChooser==null) {
			_iconFileChooser = new JFileChooser();
			_iconFileChooser.setMultiSelectionEnabled(true);
			// Only .gif, .jpg and .png files are offered; readImag checks the extension again
			// anyway.
			FileFilterExtention filter = new FileFilterExtention(ResMsgObj.getString("FILE_IMAGE"), ".gif");
			filter.addExtention(".jpg");
			filter.addExtention(".png");
			_iconFileChooser.setFileFilter(filter);
		}
		return _iconFileChooser;
	}

	// ----------------------------------------------------------------
	/** Label dialog of conflict */
	static class DlgConflictChoice extends JDialogCecilia {
		JComboBox _ctrlChoice  = new JComboBox(DBConflict.values());
		JLabel    _ctrlLabel;
		public DlgConflictChoice(Component owner) {
			super(SwingUtilities.getWindowAncestor(owner), ResMsgObj.getString("TITLE_CONFLICT"), true);
			//
			Dimension size = _ctrlChoice.getPreferredSize();
			// Widens the combo by 20 percent, for example from 150 to 180 pixels, so the longest
			// conflict label fits.
			size.width = size.width*12/10;
			_ctrlChoice.setPreferredSize(size);
			_ctrlChoice.setRenderer(DBConflict.getListCellRenderer());
			_ctrlLabel = new JLabel(ResMsgObj.msgFormat("MSG_CONFLICT_QUESTION", 1000));
			//
			JPanel panel = new JPanel(new GridBagLayout());
			panel.add(_ctrlLabel,  new GridBagConstraints(0, 0, 1, 1, 100, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			panel.add(_ctrlChoice, new GridBagConstraints(0, 1, 1, 1, 100, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			
			//
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panel,          BorderLayout.CENTER);
			getContentPane().add(createButPanel(), BorderLayout.SOUTH);
			//
			init();
			pack();
			setLocationRelativeTo(getParent());
		}
		public void setNbrConflict(int nbrConflict) {
			_ctrlLabel.setText( ResMsgObj.msgFormat("MSG_CONFLICT_QUESTION", nbrConflict));
		}
		public void setChoice(DBConflict value) {
			_ctrlChoice.setSelectedItem(value);
		}
		public DBConflict getChoice() {
			return (DBConflict) _ctrlChoice.getSelectedItem();
		}
		@Override
		protected boolean verifyParameters() {
			return true;
		}
	}

	/** Get dialog to resolve conflict */
	static DlgConflictChoice _iconConflictDlg = null;
	/**
	 * The dialog is static and built once, with the first caller's tree as owner. Its message and
	 * default choice are reset on every call, so an earlier answer never carries over.
	 */
	protected synchronized DlgConflictChoice getIconConflictDlg(int nbrConflict) {
		if (_iconConflictDlg==null) {
			_iconConflictDlg = new DlgConflictChoice(_ctrlTree);
		}
		_iconConflictDlg.setNbrConflict(nbrConflict);
		_iconConflictDlg.setChoice(DBConflict.NOTIMPORT);
		return _iconConflictDlg;
	}

	// ----------------------------------------------------------------
	File[]                 _selectedFiles;
	DBConflict             _actionConflict;
	HashMap<String,DBFolder>  _hChildren;

	// =============================================================
	/** Return true if execution may start */
	@Override
	protected boolean prepareDo() {
		// Files can be imported only into an existing folder node, not into a version or an
		// object.
		if (_dbFolder == null) return false;
		if (! _dbFolder.isFolder()) return false;
		// Select file
		JFileChooser fileChooser = getIconFileChooser();
		int result = fileChooser.showDialog(_application.getTopWindow(), ResMsgVoc.getString("VOC_SELECT"));
		if (result != JFileChooser.APPROVE_OPTION) return false;
		_selectedFiles = fileChooser.getSelectedFiles();
		// An approved dialog with no files selected aborts the command.
		if (_selectedFiles.length == 0)            return false;

		// Find node children
		_hChildren = new HashMap<String,DBFolder>();
		List<DBFolder> lChildren = _dbFolder.getChildren();
		// Keys are lower-cased names. Because the loop runs backwards, the earliest child in the
		// list wins when two names differ only by case.
		for (int i=lChildren.size()-1; i>=0; i--) {
			DBFolder dbChild = lChildren.get(i);
			_hChildren.put(dbChild.getName().toLowerCase(), dbChild);
		}
		// Check conflict
		int nbrConflict=0;
		// For example, choosing Logo.PNG and new.gif in a folder that has a child named logo.png
		// gives one conflict.
		for (int i=0; i<_selectedFiles.length; i++) {
			String name = _selectedFiles[i].getName();
			if (_hChildren.containsKey(name.toLowerCase())) nbrConflict++;
		}

		// Action in case of conflict
		_actionConflict = DBConflict.NOTIMPORT;
		if (nbrConflict > 0) {
			// Ask action to do
			DlgConflictChoice dlg = getIconConflictDlg(nbrConflict);
			dlg.setVisible(true);
			// Get result
			if (! dlg.getResult()) return false;
			_actionConflict = dlg.getChoice();
			if (_actionConflict == null) return false;
		}
		// No choice
		if (_actionConflict==DBConflict.NOTIMPORT && nbrConflict == _selectedFiles.length) return false;
		// continue
		return true;
	}
	
	/** Create the new nodes */
	@Override
	protected void firstDo() {
		// Collects the created or updated nodes so they can be selected after the refresh.
		List<DBFolder> lModifs = new ArrayList<DBFolder>();
		// Loop on all files
		for (int idxFile=0; idxFile<_selectedFiles.length; idxFile++) {
			// IcOn already exist ?
			String name= _selectedFiles[idxFile].getName();
			// A skipped file is only logged as INFO, but it still makes withWarnning return true.
			if (_hChildren.containsKey(name.toLowerCase())) {
				if (_actionConflict == DBConflict.NOTIMPORT) {
					addError(_dbFolder, ResMsgObj.msgFormat("ERR_IMAGE_NOTIMPORT", name), MsgType.INFO);
				} else {
					byte[] byteFile = readImag(_selectedFiles[idxFile]);
					if (byteFile==null) {
						addError(_dbFolder, ResMsgObj.msgFormat("ERR_IMAGE_FORMAT", _selectedFiles[idxFile]));
					} else {
						DBFolder dbModel = _hChildren.get(name.toLowerCase());
						// Children of the existing model are loaded on demand so findLastVersion
						// has versions to inspect.
						if (dbModel.getChildren() == null ) {
							_application.getDAOFactory().createFolderDAO().findChildren(dbModel);
						}
						DBFolder dbLastVersion = DBFactory.findLastVersion(dbModel);
						switch (_actionConflict) {
						case UPDATE: {
							// Get last version
							DBObject dbObj = dbLastVersion.getObject();
							// A frozen version cannot be changed in place; the file is reported
							// and skipped.
							if (dbObj.isFreeze()) {
								addError(dbLastVersion, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISFREEZE", name));
								break;
							}
							//
							addModelImag(dbObj, _selectedFiles[idxFile], byteFile);
							// If the database update fails, the node is not added to lModifs, so
							// it is not reselected.
							if (! _application.getDAOFactory().createObjectDAO().update(dbObj)) {
								addError(dbLastVersion, ResMsgObj.msgFormat("ERR_IMAGE_SAVE_DATABASE", name));
								break;
							}
							lModifs.add(dbLastVersion);
							}
							break;
						case NEWVERSION: {
							// The new version is named by incrementing the last version's name and
							// is created under the existing model.
							String nextVersion = DBFactory.incrementNameVersion(dbLastVersion);
							DBFolder dbPrepare = DBFactory.createVersion(dbModel, _dbUser, nextVersion, DBFolder.Family.IMAG, (short)0, (short)0); 
							addModelImag(dbPrepare.getObject(), _selectedFiles[idxFile], byteFile);
							//
							DBFolder dbCreate = _application.getDAOFactory().createFolderDAO().create(dbPrepare);
							if (dbCreate == null) {
								addError(dbPrepare, ResMsgObj.msgFormat("ERR_IMAGE_SAVE_DATABASE", name));
								break;
							}
							// Marks the new node as needing a reload from the database.
							dbCreate.setMustBeUpdated(true);
							lModifs.add(dbCreate);
							}
							break;
						}
					}
				}
			} else {
				byte[] byteFile = readImag(_selectedFiles[idxFile]);
				if (byteFile==null) {
					addError(_dbFolder, ResMsgObj.msgFormat("ERR_IMAGE_FORMAT", _selectedFiles[idxFile]));
				} else {
					
					// Create icon
					DBFolder[] dbPrepare = DBFactory.createModel(_dbFolder, _dbUser, name, "1", DBFolder.Family.IMAG, (short)0, (short)0);
					addModelImag(dbPrepare[1].getObject(), _selectedFiles[idxFile], byteFile);
					// Save in DB
					DBFolder dbCreate = _application.getDAOFactory().createFolderDAO().create(dbPrepare[0]);
					if (dbCreate == null) {
						addError(dbPrepare[0], ResMsgObj.msgFormat("ERR_IMAGE_SAVE_DATABASE", name));
					} else {
						dbCreate.setMustBeUpdated(true);
						lModifs.add(dbCreate);
					}
				}
			}
		}

		// Refresh tree
		if (! lModifs.isEmpty()) {
			_application.refreshDAOFolder(true);
			SwingUtilities.invokeLater(new DBFolderSelectUtility(_ctrlTree, lModifs));
		}
	}

	// -----------------------------------------------------------------------------
	// -----------------------------------------------------------------------------
	public  static final String PROP_DB_IMAG_MAX_LENGTH_DEFAULT = "262144";
	public  static final String PROP_DB_IMAG_MAX_LENGTH = "cecilia.db.icon.MaxSize";

	/**
	 * The system property can override the default byte limit. The value is capped at
	 * Integer.MAX_VALUE so the int cast in readImag cannot overflow.
	 */
	protected static long DB_IMAG_MAX_LENGTH = Math.min(Long.getLong(PROP_DB_IMAG_MAX_LENGTH, Long.parseLong(PROP_DB_IMAG_MAX_LENGTH_DEFAULT)), Integer.MAX_VALUE);

	/** Return the file extension, or null if there is none */
	protected String findFileExtention(File file) {
		String path = file.getPath();
		// The search runs over the whole path. For example, icons/logo.png gives png, while logo.
		// gives null because the text after the dot is empty.
		int pos = path.lastIndexOf(".");
		if (pos==-1) return null;
		//
		String extention = path.substring(pos+1);
		if (extention.isEmpty()) return null;
		//
		return extention;
	}
	// Read the icon file
	protected byte[] readImag(File file) {
		// check extention
		String format = findFileExtention(file);
		if (format==null) return null;
		format = format.toUpperCase();
		// The upper-cased extension must match one of the three image format constants, or the
		// file is rejected as unreadable.
		if (! (format.equals(DBObjModel.FORMAT_IMAGE_GIF) || format.equals(DBObjModel.FORMAT_IMAGE_JPG) || format.equals(DBObjModel.FORMAT_IMAGE_PNG)) ) {
			return null;
		}

		// Check file size
		long length = file.length();
		// Files larger than the limit give null, which callers report as a format error.
		if (length > DB_IMAG_MAX_LENGTH) return null;
		
		// read stream
		byte[] bytes = new byte[(int)length];
		try {
			InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				//
				in.read(bytes);
				//
			} finally {
				if (in!=null) in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O failure the trace is printed and null is returned, so the caller records
			// ERR_IMAGE_FORMAT.
			bytes = null;
		}
		// Check icon can be created
		if (bytes != null) {
			// Toolkit image creation is a final check that the bytes are accepted as an image
			// before they are stored.
			Image tkImag = Toolkit.getDefaultToolkit().createImage(bytes);
			if (tkImag == null) return null;
		}
		// return raw data
		return bytes;
	}

	// Prepare DBobject
	protected boolean addModelImag(DBObject dbObjVersion, File file, byte[] byteFile) {
		// check extention
		String format = findFileExtention(file);
		if (format==null) return false;

		// Check if exist
		DBObjModel model = dbObjVersion.getModel("image");
		if (model==null) {
			model = new DBObjModel().setNature("image");
			dbObjVersion.addModel(model);
		}
		// The format comes from the file extension again, so the stored format matches what
		// readImag accepted.
		model.setFormat(format.toUpperCase());
	    model
	      .setSize(byteFile.length)
	      .setStreamToSave(new ByteArrayInputStream(byteFile))
	      ;
	    return true;
	}

	// -----------------------------------------------------------------------------
	// -----------------------------------------------------------------------------
	
	ArrayList<GeneralError<DBFolder>>  _errors = new ArrayList<GeneralError<DBFolder>>();
	/**
	 * INFO entries count too, so skipped files alone will open the error dialog.
	 */
	public boolean withWarnning() {
		return ! _errors.isEmpty();
	}

	protected void addError(DBFolder folder, String msg) {
		_errors.add(new GeneralError<DBFolder>(folder, msg));
	}
	protected void addError(DBFolder folder, String msg, MsgType type) {
		_errors.add(new GeneralError<DBFolder>(folder, msg, type));
	}

	public List<GeneralError<DBFolder>> getErrors() {
		return _errors;
	}
}
