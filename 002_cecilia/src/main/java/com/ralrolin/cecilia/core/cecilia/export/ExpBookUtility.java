package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * ExpBookUtility group the function to export, service and other utility of export function
 */
public class ExpBookUtility {
	private static Logger _LOG = Logger.getLogger(ExpBookUtility.class.getPackage().getName());

	private ExpBookUtility() {
	};

	/**
	 * One chooser is shared. Its directory comes from the plugable only when it is first created,
	 * while the file filter is reset on every call.
	 */
	static JFileChooser _dlgChoose = null;
	/**
	 * Get si standard JFileChooser to export. The function manage one common JFileChooser if the action
	 * does not provide any parameters.
	 * 
	 * @param type
	 *            the type of dialog (use for configuration of the JFileChooser)
	 * @return the JFileChooser (not opened)
	 * @see JChooserFileUtility#configureCurrentDirectory(JFileChooser, Plugable)
	 */
	
	protected static JFileChooser getDlgChooser(JChooserFileUtility.Type type, Plugable plugable) {
		
		if (_dlgChoose == null) {
			_dlgChoose = new JFileChooser();
			JChooserFileUtility.configureCurrentDirectory(_dlgChoose, plugable);
		}
		JChooserFileUtility.configureFileFilter(_dlgChoose, type);
		return _dlgChoose;
	}


	/**
	 * the class to store the key of saving for Plugable. The key is composed with the parameter of
	 * action. The type must be not null. The equals and hashcode are logically defined.
	 */
	static class KeyChoose {
		JChooserFileUtility.Type _type;
		DBFolder _dbFolder;
		String _optional;
		String _defaultFilename;

		KeyChoose(JChooserFileUtility.Type type, DBFolder dbFolder, String opt, String defaultFilename) {
			_type = type;
			_dbFolder = dbFolder;
			_optional = opt;
			_defaultFilename = defaultFilename;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			if (obj instanceof KeyChoose) {
				KeyChoose other = (KeyChoose) obj;
				if (_type.equals(other._type) == false) {
					return false;
				}
				if (_optional == null) {
					if (other._optional != null) {
						return false;
					}
				} else if (_optional.equals(other._optional) == false) {
					return false;
				}
				if (_dbFolder == null) {
					if (other._dbFolder != null) {
						return false;
					}
					if (_defaultFilename.equals(other._defaultFilename) == false) {
						return false;
					}
				} else if (_dbFolder.equals(other._dbFolder) == false) {
					return false;
				}
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Uses the same fields as equals, so equal keys hash alike.
			int hash = _type.hashCode();
			if (_dbFolder != null)
				hash += hash * 3 + _dbFolder.hashCode();
			else if (_defaultFilename != null) {
				hash += hash * 3 + _defaultFilename.hashCode();
			}
			if (_optional != null)
				hash += hash * 7 + _optional.hashCode();
			return hash;
		}

		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder();
			buffer.append(_type);
			if (_optional != null) {
				buffer.append("?").append(_optional);
			}
			if (_dbFolder != null) {
				buffer.append(":").append(_dbFolder.getRefPath());
			}
			if (_defaultFilename != null) {
				buffer.append(">").append(_defaultFilename);
			}
			return buffer.toString();
		}
	}

	/**
	 * Remembers the last chosen file name per key for the rest of the session.
	 */
	private static Map<KeyChoose, String> _mapFile = new HashMap<KeyChoose, String>();

	/**
	 * select the file to save. This function display the dialog choose with default path and file.
	 * Manage the overwrite and manage the good directory for Plugable. Default file can be modified by
	 * the use is the saving is non volatile.
	 * 
	 * @param type
	 *            the type of exportation
	 * @param plugable
	 *            the plugable requesting
	 * @param owner
	 *            the graphic component for position the dialog.
	 * @param dbFolder
	 *            the folder that contains exported element. use for non volatile
	 * @param defaultFilename
	 *            the default value if the non volatile memory is empty.
	 * @return the file to be overwrite, or null if the action is cancelled.
	 */
	public static File selectFile(
			JChooserFileUtility.Type type,
			Plugable plugable, Component owner,
			DBFolder dbFolder, String defaultFilename) {
		return selectFile(type, plugable, owner, dbFolder, null, defaultFilename);
	}

	/**
	 * select the file to save. This function differ from standard selectFile by the optional parameter
	 * available that manage the non volatile property. This is usefull if the same plugable manage
	 * different save function.
	 */

	public static File selectFile(
			JChooserFileUtility.Type type,
			Plugable plugable, Component owner,
			DBFolder dbFolder, String optKey,
			String defaultFilename) {
		Component parent = JOptionCecilia.getTopContainerOf(owner);
		KeyChoose key = new KeyChoose(type, dbFolder, optKey, defaultFilename);
		JFileChooser dlg = getDlgChooser(type, plugable);
		String filename = _mapFile.get(key);
		// With no remembered name, defaultFilename must be non-null. The type extension is
		// appended unless already present, ignoring case. For example, "report" becomes
		// "report.xml".
		if (filename == null) {
			filename = defaultFilename;
			if (!filename.toUpperCase().endsWith(type.getExtension().toUpperCase())) {
				filename += type.getExtension();
			}
		}
		dlg.setSelectedFile(new File(dlg.getCurrentDirectory(), filename));
		if (dlg.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = FileFilterExtention.addDefaultExtention(dlg);
		// A null result from addDefaultExtention counts as a cancel.
		if (file == null) return null;
		
		if (plugable != null) {
			// Stores the chosen directory as the plugable's path option.
			plugable.setOption("plugable.option.path", file.getParentFile().getAbsolutePath());
		}
		// The name is remembered even if the user then declines to overwrite.
		_mapFile.put(key, file.getName());
		if (file.exists() == false) {
			return file; // ok
		}
		int confirmResult = JOptionPane.showConfirmDialog(parent,
				ResMsgCore.msgFormat("FILE_MSG_EXIST_FRM", file),
				JOptionCecilia.getTopTitleOf(owner),
				JOptionPane.YES_NO_OPTION);
		if (confirmResult == JOptionPane.YES_OPTION) {
			return file;
		}
		return null;

	}


	/**
	 * Returns null for any key other than the two known ones.
	 */
	public static JChooserFileUtility.Type convertModelKey(String key)
	{
		JChooserFileUtility.Type type=null;
		if (key.equals("docbook.file")) {
			type = JChooserFileUtility.Type.DOCBOOK;
		} else if (key.equals("word.file")) {
			type = JChooserFileUtility.Type.WORD;
		}
		return type;
	}

	
	/**
	 * realise the export of book.
	 * 
	 * @param book
	 *            the book to export
	 * @param file
	 *            the file
	 * @param owner
	 *            component where the error message is shown. if null, no message is shown.
	 * @return true if the export id well done.
	 */
	public static boolean realiseExport(final ExpBook book, final File file, final Component owner) {
		try {
			DBKOutput xmlWriter = new DBKOutput(file);
			// A null output file means nothing was written, so control falls through to the error
			// message.
			if (xmlWriter.getXmlOutputFile() != null) {
				book.writeDocbook(xmlWriter);
				return true;
			}
		} catch (Exception e) {
			_LOG.log(Level.INFO, "Exception lors de l'export Docbook du fichier '" + file.getAbsolutePath()
					+ "'", e);
		}

		if (owner != null) {
			// The message is queued on the event thread, so this method may be called from any
			// thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(owner),
							ResMsgCore.msgFormat("FILE_ERROR_DURING_EXPORT", file.getAbsolutePath()),
							JOptionCecilia.getTopTitleOf(owner), JOptionPane.ERROR_MESSAGE);
				}
			});
		}
		return false;

	}
}
