package com.ralrolin.cecilia.io.imports;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.CCmd;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.StringReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.table.TableCellRenderer;

/**
 * Realise l'import prepare dans une MapImport puis affiche les erreurs eventuelles.
 */
public class CmdImportRealise extends CCmd {

	/** LOG */
	private static Logger _LOG = Logger.getLogger( CmdImportRealise.class.getPackage().getName() );

	/** La JFrame proprietaire */
	JFrame _ctrlOwner;

	/** L'acces au DAO du DBObjModel */
	DAOObjModel _daoObjModel = null;

	/** Map du resultat de l'import */
	MapImport _mapImport = null;

	/**
	 * Constructor
	 * 
	 * @param p_appl
	 * @param p_owner
	 * @param mapImport
	 */
	public CmdImportRealise( CeciliaAppl p_appl, JFrame p_owner, MapImport mapImport ) {
		// The object model DAO is created at construction time, so the application's DAO factory
		// must already exist.
		super( p_appl, p_owner );
		_ctrlOwner = p_owner;
		_daoObjModel = getAppl().getDAOFactory().createObjModelDAO();
		_mapImport = mapImport;
	}

	@Override
	protected CeciliaAppl getAppl() {
		return (CeciliaAppl) super.getAppl();
	}

	@Override
	protected boolean prepareDo() {
		return true;
	}

	@Override
	protected void firstDo() {
		_LOG.finest( "Realise-Import | Beg" );

		boolean resultRealise = false;
		try {
			// RealizeImport
			resultRealise = _mapImport.realiseImport();
		}
		finally {
			// on deverouille les dossiers
			if ( !_mapImport.unlockLocalFolder( resultRealise ) ) {
				// A failed unlock is only logged; the rest of the command still runs.
				_LOG.warning( "Probleme lors du deverrouillage des dossiers" );
			}
		}

		// Vidage des wraps des objets
		getAppl().getDAOFactory().createObjectDAO().clearWraps();

		// Rafraichissement des dossiers
		getAppl().refreshDAOFolder( true );

		// Ouverture de la box de dialogue
		if ( _mapImport.withWarnning() ) {
			// The modal error dialog is opened later on the event thread, so this command can
			// finish first.
			EventQueue.invokeLater( new Runnable() {
				@Override
				public void run() {
					displayErrors( _mapImport.getErrors() );
				}
			} );
		}

		// si pas d'erreur et si prefs choisis on charges les prefs
		if ( !_mapImport.withError() && _mapImport.isChoiceImportPrefs() ) {
			EventQueue.invokeLater( new Runnable() {
				@Override
				public void run() {
					try {
						//lecture des prefs en base
						DBPreference pref = getAppl().getDAOFactory().createPreferenceDAO().find( getAppl().getDBUser(), "Default" );
						//chargement en memoire des prefs
						getAppl().getPlugable().loadPreferencies( new StringReader( pref.getValue() ) );
						//maj de l'affichage
						getAppl().getTopWindow().getDlgPreferencies().refreshPanels();
					}
					catch ( Exception e ) {
						// A failure here is only logged; the import itself is already done.
						_LOG.log( Level.SEVERE, "Probleme lors de la MaJ des preferences de '" + getAppl().getDBUser().getName() + "'", e );
					}
				}
			} );
		}

		_LOG.finest( "Realise-Import | End" );
	}

	/**
	 * Affiche la liste des erreurs
	 * 
	 * @param p_errors Liste des erreurs
	 */
	private void displayErrors( List<GeneralError<DBFolder>> p_errors ) {
		Window win = _ctrlOwner;
		DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError( win ) {
			@Override
			protected TableCellRenderer getSourceRenderer() {
				// The source column shows each folder's full path so the user can find the folder
				// at fault.
				return new FolderRenderer().setDisplayPath( true );
			}
		};
		dlg.setTitle( ResMsgVoc.getString( "VOC_ERROR" ) + " - " + ResMsgVoc.getString( "VOC_IMPORT" ) );
		dlg.setErrors( p_errors );
		dlg.setModal( true );
		dlg.setLocationRelativeTo( JOptionCecilia.getTopContainerOf( _ctrlOwner ) );
		dlg.setVisible( true );
	}

}
