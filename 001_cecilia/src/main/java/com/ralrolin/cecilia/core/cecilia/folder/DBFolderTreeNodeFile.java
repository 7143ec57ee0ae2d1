/*
 * Leaf tree node for one associated-file model of a version folder, created by the parent's
 * createNodeFiles. It derives a display name from the model's nature and picks an icon from that
 * name's extension. It reports itself as a locked system leaf whose read-only and freeze state
 * come from its parent. getFile writes the file's content to a temporary directory on first
 * request, inflating the stored binary stream, and reuses that copy afterwards.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.InflaterInputStream;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

public class DBFolderTreeNodeFile extends DBFolderTreeNode {

	private static Logger _LOG = Logger.getLogger(DBFolderTreeNodeFile.class.getPackage().getName());
	
	/**
	 * Icon per file family; OTH reuses the text icon for unknown extensions.
	 */
	private enum TypeFile {
		DOC(ResIcoCore.getImageIcon("FOLDER_FILE_DOC")),
		JPG(ResIcoCore.getImageIcon("FOLDER_FILE_JPG")),
		PDF(ResIcoCore.getImageIcon("FOLDER_FILE_PDF")),
		TXT(ResIcoCore.getImageIcon("FOLDER_FILE_TXT")),
		XLS(ResIcoCore.getImageIcon("FOLDER_FILE_XLS")),
		PPT(ResIcoCore.getImageIcon("FOLDER_FILE_PPT")),
		OTH(ResIcoCore.getImageIcon("FOLDER_FILE_TXT"));

		Icon _icon;
		TypeFile(Icon icon) { _icon = icon; }

		public Icon getIcon() { return _icon; }
	}
	
	/**
	 * Maps a lower-case extension to its icon family; the constructor lower-cases the extension
	 * before lookup, so "PDF" matches "pdf".
	 */
	private static Map<String, TypeFile> MAP_ICON = createTypeMap();
	
	private static Map<String, TypeFile> createTypeMap() {
		
		Map<String, TypeFile> result = new HashMap<String, TypeFile>();

		result.put("doc", TypeFile.DOC);
		result.put("docx", TypeFile.DOC);
		result.put("rtf", TypeFile.DOC);
		result.put("odt", TypeFile.DOC);

		result.put("jpg", TypeFile.JPG);
		result.put("gif", TypeFile.JPG);
		result.put("png", TypeFile.JPG);

		result.put("pdf", TypeFile.PDF);

		result.put("txt", TypeFile.TXT);
		result.put("log", TypeFile.TXT);
		result.put("properties", TypeFile.TXT);

		result.put("xls", TypeFile.XLS);
		result.put("xlsx", TypeFile.XLS);
		result.put("ods", TypeFile.XLS);

		result.put("ppt", TypeFile.PPT);
		result.put("pptx", TypeFile.PPT);
		return result;
	}

	DBObjModel _dbObjModel;
	String _strName;
	TypeFile _type;

	/**
	 * Prefix including the trailing dot, so "associated.file.report.pdf" yields the name
	 * "report.pdf".
	 */
	private static final String NATURE = "associated.file.";
	private static final int NATURE_LENGTH = NATURE.length();
	
	public DBFolderTreeNodeFile(DBFolderTreeModelInterface model, DBFolder dbFolder, DBObjModel dbObjModel) {

		super(model, dbFolder);
		_dbObjModel = dbObjModel;

		_strName = _dbObjModel.getNature();
		// A nature that is exactly this prefix, or the bare "associated.file" the parent also
		// accepts, keeps its full text behind a '#' marker, e.g. "#associated.file".
		if (_strName.startsWith(NATURE) && (_strName.length() > NATURE_LENGTH)) {
			_strName = _strName.substring(NATURE_LENGTH);
		}
		else {
			_strName = "#" + _strName;
		}

		String ext = "";
		int pos = _strName.lastIndexOf('.');
		// pos > 0 ignores a leading dot and the upper bound ignores a trailing one. "report.pdf"
		// gives "pdf", while ".profile" and "report." give no extension. "#associated.file" gives
		// "file", which maps to OTH.
		if ((pos > 0) && (pos < (_strName.length() - 1))) {
			ext = _strName.substring(pos + 1);
		}

		_type = MAP_ICON.get(ext.toLowerCase());
		if (_type == null) _type = TypeFile.OTH;
	}

	@Override
	public String getName() { return _strName; }
	@Override
	public boolean isSystem() { return true; }
	@Override
	public boolean isLocked() { return true; }
	/**
	 * Requires _nodeParent to have been set, as createNodeFiles does; the field is read directly,
	 * not through getParent.
	 */
	@Override
	public boolean isReadOnly() { return _nodeParent.isReadOnly();}
	@Override
	public boolean isFreeze() { return _nodeParent.isFreeze();}

	@Override
	public boolean isLeaf() { return true; }
	@Override
	public TreeNode getChildAt(int childIndex) { return null; }
	@Override
	public int getChildCount() { return 0; }
	@Override
	public int getIndex(TreeNode node) { return -1; }
	@Override
	public boolean getAllowsChildren() { return false; }
	@Override
	public Enumeration children() { return Collections.emptyEnumeration(); }

	public Icon getIcon() { return _type.getIcon(); }

	/**
	 * The temp file name is the folder ID, a dot, then the display name: ID 42 with "report.pdf"
	 * gives "42.report.pdf", keeping same-named files of different versions apart.
	 */
	public File getFile(File tmpDirectory) {
		
		StringBuilder sb = new StringBuilder(_strName.length() + 16);
		sb.append(getSource().getID()).append(".").append(_strName);
		
		return new File(tmpDirectory, sb.toString());
	}

	public File getFile(DAOFactory daoFactory, File tmpDirectory) {
		
		File tmpFile = getFile(tmpDirectory);
		// An existing file is reused without checking its content, so the copy is made at most
		// once while that file exists.
		if (tmpFile.exists())
			return tmpFile;

		if (daoFactory != null) {
			InputStream istream = daoFactory.createObjModelDAO().getBinaryStream(_dbObjModel);
			if (istream != null) {
				// The stored content is inflated while copying.
				istream = new InflaterInputStream(istream);
				FileOutputStream oStream = null;
				try {
					oStream = new FileOutputStream(tmpFile);
					FileUtility.copyStream(istream, oStream);
				}
				catch (IOException e) {
					_LOG.log(Level.INFO, "Erreur lors de la copie vers le fichier: " + tmpFile, e);
					// On a copy error null is returned and the partly written file is removed,
					// so a later call copies it again.
					if (oStream != null) {
						try {
							oStream.close();
						}
						catch (IOException e2) {
							_LOG.finer("Peut pas fermer le fichier: " + tmpFile);
						}
					}
					tmpFile.delete();
					return null;
				}
				finally {
					if (oStream != null) {
						try {
							oStream.close();
						}
						catch (IOException e) {
							_LOG.finer("Peut pas fermer le fichier: " + tmpFile);
						}
					}
				}
				
				// A successful copy is deleted when the JVM exits; if no file exists after
				// copying, null is returned.
				if (tmpFile.exists()) {
					tmpFile.deleteOnExit();
				}
				else {
					tmpFile = null;
				}
			}
			else {
				// No stream from the DAO yields null, as does a null factory below.
				tmpFile = null;
			}
		}
		else {
			tmpFile = null;
		}
		return tmpFile;
	}

	public DBObjModel getObjModel() { return _dbObjModel; }	
}
