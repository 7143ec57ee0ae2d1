/*
 * Imports an XML file into an in-memory DAOImportXmlFactory and customizes the inherited import
 * workflow. readFile parses the file through ImportUtility, createDAOTools swaps in dependency
 * checking, and createDlgImport adds a preferences check box to the tree dialog. The check box
 * writes the user's choice into the MapImport, and it is forced off and disabled when the map
 * reports no importable preferences.
 */
package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.cecilia.dbgui.DAOTools;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.xml.DAOImportXmlFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsSimpleDlg;
import com.ralrolin.cecilia.io.imports.gui.DlgImportTree;
import com.ralrolin.cecilia.io.xml6.ImportUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CmdImportPrepareXML6 extends AbstractCmdImportPrepare {
	/** Logger */
	private static Logger _LOG = Logger.getLogger( CmdImportPrepareXML6.class.getPackage().getName() );

	/**
	 * Constructeur standard
	 * 
	 * @param appl
	 * @param owner
	 */
	public CmdImportPrepareXML6( CeciliaAppl appl, JFrame owner ) {
		super( appl, owner );
	}

	@Override
	protected String getTitle() {
		return ResMsgCecilia.getString( "MENU_IMPORT_XML6" );
	}

	/**
	 * Returns null, so nothing is imported, when reading fails or when the logs hold any entry for
	 * the WARNING level; in the latter case the logs are shown in a dialog first.
	 */
	@Override
	protected DAOFactory readFile( File file ) {
		DAOImportXmlFactory daoFactory = new DAOImportXmlFactory();
		ImportUtility importUtility = new ImportUtility( daoFactory );
		try {
			importUtility.readXml( new FileInputStream( file ), false );
		}
		catch ( IOException e ) {
			JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( _ctrlOwner ), e.getMessage() );
			_LOG.log( Level.FINER, "Exception lors de la lecture du fichier d'import XML", e );
			return null;
		}

		List<DBLogs.Log> logs = importUtility.getLogs().getLogs( DBLogs.DBLevel.WARNING );
		if ( !logs.isEmpty() ) {
			DBLogsSimpleDlg dlg = new DBLogsSimpleDlg( getAppl().getTopWindow() );
			dlg.setDBLogs( importUtility.getLogs() );
			dlg.setVisible( true );
			return null;
		}

		return daoFactory;
	}

	@Override
	protected DAOTools createDAOTools( DAOFactory daoFactory ) {
		// Adds the folder dependency checks of DAOToolsWithDependencies to the verification of the
		// imported data.
		return new DAOToolsWithDependencies( daoFactory );
	}

	@Override
	protected JDialogCecilia createDlgImport( Window owner, MapImport mapImport ) {
		// The dialog is parented to _ctrlOwner, not to the owner argument.
		DlbImportTreeWithPrefs dlg = new DlbImportTreeWithPrefs( _ctrlOwner, mapImport );
		if ( !mapImport.withImportPrefs() ) {
			dlg._chkBoxPrefs.setSelected( false );
			dlg._chkBoxPrefs.setEnabled( false );
		}
		return dlg;
	}

	/**
	 * Import tree dialog with a check box for the preferences
	 */
	static class DlbImportTreeWithPrefs extends DlgImportTree {
		/**
		 * Check Box for preferences
		 */
		JCheckBox _chkBoxPrefs;

		/**
		 * Constructeur standard
		 * 
		 * @param owner
		 * @param mapImport
		 */
		public DlbImportTreeWithPrefs( Window owner, MapImport mapImport ) {
			super( owner, mapImport );
		}

		@Override
		protected Component createFooter() {
			_chkBoxPrefs = new JCheckBox( ResMsgObj.getString( "LBL_IMPORT_LOCAL_PREFERENCES" ) );
			_chkBoxPrefs.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					// Each click copies the current selection into the MapImport, so the map's
					// choice follows the box at every change.
					_mapImport.setChoiceImportPrefs( _chkBoxPrefs.isSelected() );
				}
			} );
			// Empty border of 5 pixels on top, 10 left and right, none at the bottom.
			_chkBoxPrefs.setBorder( BorderFactory.createEmptyBorder( 5, 10, 0, 10 ) );
			return _chkBoxPrefs;
		}
	}

}
