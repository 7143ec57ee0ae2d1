package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.action.CCmdFolder;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNodeFile;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Command to edit associated files from the database 
 */
public class AssociatedFileCmdEdit extends CCmdFolder
{
	private static Logger _LOG = Logger.getLogger(AssociatedFileCmdEdit.class.getPackage().getName());

	/** Application Cortecs */
	protected CAppl						_application;

	/** Tree describing the associated file */
	protected DBFolderTreeNodeFile	_ctrlTree;

	/**
	 * Constructor
	 * 
	 * @param appl  Application Cortecs
	 * @param c		Component
	 * @param ctrlTree  Tree of the controller
	 */
	public AssociatedFileCmdEdit(CAppl appl, Component c, DBFolderTreeNodeFile ctrlTree)
	{
		super(appl, c, ctrlTree.getDBFolder());

		_application	= appl;
		_ctrlTree		= ctrlTree;
	}

	/**
	 * @return Always true
	 */
	@Override
	protected boolean prepareDo()
	{
		// we always authorised to edit an associated file
		return true;
	}

	/**
	 * we display the file
	 */
	@Override
	protected void firstDo()
	{
		// A null result means the file could not be written to the temporary directory.
		final File	file = _ctrlTree.getFile(_application.getDAOFactory(), _application.getTmpDirectory());
		if (file == null)
		{
			// the file is not readable, a error message will be display.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run()
				{
					JOptionPane.showMessageDialog(getSource(), ResMsgObj.getString("MSG_FILE_ASSOCIATED_DONT_READ"));
				}
			});
			return;
		}
		
		// If the associated file is on a frozen folder, make this file read only
		if (_ctrlTree.getDBFolder().isFreeze())
		{
			try
			{
				// In first we change if read only for everybody
				if (! file.setWritable(false, false))
				{
					_LOG.finest("Freeze folder - Impossible de mettre le fichier associé en lecture seul pour tous");

					// we change the read only for the current user
					if (! file.setWritable(false, true))
					{
						_LOG.finest("Freeze folder - Impossible de mettre le fichier associé en lecture seul pour l'utilisateur courant");
					}
				}
			}
			// Unknown error, we continue
			catch (Exception e)
			{
				_LOG.finest("Freeze folder - Exception au moement de mettre le fichier associé en lecture");
			}
		}

		// try to display file
		boolean	open = false;
		// Opening needs the desktop OPEN action; where it is not supported, open stays false and
		// the user gets the "cannot open" message.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
		{
			try
			{
				Desktop.getDesktop().open(file);
				open = true;
			}
			catch (IOException ex)
			{
				_LOG.log(Level.INFO, "Impossible d'ouvrir le flux '" + _ctrlTree.getName() + "' du dossier " + _ctrlTree.getSource().getRefPath(), ex);
			}
		}
		
		if (open == false)
		{
			// the file could not be opened, a error message will be display.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run()
				{
					JOptionPane.showMessageDialog(getSource(), ResMsgObj.getString("MSG_FILE_ASSOCIATED_DONT_OPEN"));
				}
			});
		}
	}
}
