package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.db.DBFolder;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;

/**
 * GESTION D'UNE LISTE D'OBJETS METIER OUVERTS
 */
public class OpenFolderList
{
	/** 
	 * Logger
	 */
	private static Logger _LOG = Logger.getLogger( OpenFolderList.class.getPackage().getName() );
	
	/**
	 * Table des objets metier ouverts
	 */
	Map<DBFolder,OpenFolder>	_mapOpenFolders;
	
	/**
	 * Objet metier ayant la focus
	 */
	OpenFolder						_selectedFolder;

	/**
	 * Enumere les differentes actions sur les objets ouvert
	 */
	public enum OpenFoldersAction
	{
		INSERT,  // Insertion d'un objet metier
		REMOVE,	 // Suppression d'un objet metier (peut etre premature si des frames de cet objet sont encore visibles)
		REFRESH, // Rafaichissement d'un objet metier (apres modification) 
		SELECT	 // Changement de selection d'un objet metier
	}

	/**
	 * Evenement orient objet pour representer une action sur les objet ouverts
	 */
	public static class OpenFoldersEvent
	{
		/**
		 * Objet metier concerne (null s'il n'y en a aucun)
		 */
		OpenFolder	_folder;
		/**
		 * Type d'action ayant provoque cet evenement
		 */
		OpenFoldersAction	_action;
		/**
		 * Objet a l'origine de cet evenement
		 */
		Object		_source;
		
		/**
		 * Constructeur
		 * @param oFolder : objet metier concerne (null s'il n'y en a aucun)
		 * @param action  : type d'action ayant provoque cet evenement
		 */
		public OpenFoldersEvent( OpenFolder oFolder , OpenFoldersAction action )
		{
			_folder = oFolder;
			_action = action;
		}
		
		/**
		 * Positionne l'objet source de cet evenement
		 * @param source : objet a l'origine de cet evenement
		 * @return this
		 */
		public OpenFoldersEvent setSource( Object source )
		{
			_source=source;
			return this;
		}
		
		/**
		 * Retourne l'objet a l'origine de cet evenement
		 * @return l'objet a l'origine de cet evenement
		 */
		public Object getSource() { return _source; }
		
		/**
		 * Retourne l'objet metier concerne (null s'il n'y en a aucun)
		 * @return l'objet metier concerne
		 */
		public OpenFolder getFolder()
		{
			return _folder;
		}
		
		/**
		 * Retourne le type d'action ayant provoque cet evenement
		 * @return le type d'action ayant provoque cet evenement
		 */
		public OpenFoldersAction getAction()
		{
			return _action;
		}
	}
	
	/**
	 * Constructeur standard
	 */
	public OpenFolderList()
	{
		// A LinkedHashMap keeps folders in the order they were opened, and getOpenFolders returns
		// its live view of the values in that order.
		_mapOpenFolders = new LinkedHashMap<DBFolder,OpenFolder>();
		_selectedFolder = null;
	}

	/**
	 * Retourne la liste des objets ouverts
	 * @return la liste des objets ouverts
	 */
	public Collection<OpenFolder> getOpenFolders()
	{
		return _mapOpenFolders.values();
	}
	
	/**
	 * Positionne l'objet metier selectionnee	
	 * @param oFolder : l'objet a selectionner
	 * @param bChangeMasterFrame : si true selectionne la master frame de l'objet selectionnee
	 */
	public void setSelectedFolder( OpenFolder oFolder , boolean bChangeMasterFrame )
	{
		// Pas de changement
		if( _selectedFolder == oFolder )
			return;
		
		// Selection de l'objet
		_selectedFolder = oFolder;
		
		// Pas d'objet selectionne : fin
		if( _selectedFolder == null )
			return;
		
		// Pas de changement de master frame : fin
		if( !bChangeMasterFrame ) return;
				
		// Selection de la master frame
		JInternalFrame iframe = _selectedFolder.getMasterFrame();
		if( iframe == null )
			return;
		
		try
		{
			// A frame can refuse selection through a veto; that is logged at INFO level and the
			// folder stays selected anyway.
			iframe.setSelected(true);
		}
		catch( PropertyVetoException e )
		{
			_LOG.log( Level.INFO , "Impossible de selectionner la master frame de l'objet metier : "+oFolder.getDBFolder().getRefPath() , e );
		}
	}

	/**
	 * Retourne l'objet metier selectionnee
	 * @return l'objet metier selectionnee
	 */
	public OpenFolder getSelectedFolder()
	{
		return _selectedFolder;
	}

	/**
	 * Insert une objet metier dans la liste des objets ouverts
	 * Prevenu les listeners
	 * @param oFolder : l'objet a inserer
	 */
	public void addOpenFolder( OpenFolder oFolder )
	{
		DBFolder dbFolder = oFolder.getDBFolder();

		// Ajout dans la table des objets ouverts
		_mapOpenFolders.put( dbFolder, oFolder );
		
		// Met a jour l'etat 'ouvert' de l'objet metier
		dbFolder.setEdited( true );
		
		// Notifie les differents listeners
		fireChanged( new OpenFoldersEvent( oFolder , OpenFoldersAction.INSERT ));
	}
	
	/**
	 * Supprime une objet metier a partir de sa reference
	 * Ferme les differents frames de cet objet
	 * Prevenu les listeners
	 * @param dbFolder : reference de l'objet a supprimer
	 */
	public void removeOpenFolder( DBFolder dbFolder )
	{
		// Met a jour l'etat 'ouvert' de l'objet metier
		dbFolder.setEdited( false );

		// Supprime l'objet de la liste
		OpenFolder oFolder = _mapOpenFolders.remove( dbFolder );
		if( oFolder != null )
		{
			// Notifie les listerners
			fireChanged( new OpenFoldersEvent( oFolder , OpenFoldersAction.REMOVE ));
			
			// cloture des frames si necessaire
			for( JInternalFrame frame : oFolder.getFrames() )
			{
				if( !frame.isClosed() )
				{
					// A vetoed close is logged and the loop carries on, so that frame can stay
					// open after the folder has left the map.
					try { frame.setClosed( true ); }
					catch (PropertyVetoException execp)
					{
						_LOG.log( Level.WARNING , "JInternalFrame not be closed for DBFolder: "+dbFolder.getRefPath()+" - "+frame.getTitle() , execp );
					}
				}
			} 
		}

		// When the last folder goes, a SELECT event with a null folder tells listeners nothing is
		// selected; listeners must accept a null folder here.
		if( _mapOpenFolders.isEmpty())
			fireChanged( new OpenFoldersEvent( null , OpenFoldersAction.SELECT ));
	}
	
	/**
	 * Selectionne un objet.
	 * Ne fait rien si l'objet n'est pas ouvert
	 * Prevenu les listeners
	 * @param dbFolder : reference de l'objet a selectionner
	 * @param source : objet a l'origine de l'action
	 */
	public void selectOpenFolder( DBFolder dbFolder , Object source )
	{
		OpenFolder oFolder = getOpenFolder( dbFolder );
		if( oFolder != null )
			fireChanged( new OpenFoldersEvent( oFolder , OpenFoldersAction.SELECT ).setSource( source ));
	}
	
	/**
	 * Rafaichi un objet. Ne fait rien si l'objet n'est pas ouvert. Prevenu tout les listeners
	 * @param dbFolder : reference de l'objet a rafaichir
	 * @param source : objet a l'origine de l'action
	 */
	public void refreshOpenFolder( DBFolder dbFolder , Object source )
	{
		OpenFolder oFolder = getOpenFolder( dbFolder );
		if( oFolder != null )
			fireChanged( new OpenFoldersEvent( oFolder , OpenFoldersAction.REFRESH ).setSource( source ));
	}
	
	ArrayList<OpenFoldersListener> _listeners = new ArrayList<OpenFoldersListener>();
	
	/**
	 * Enregistre un listener. Ne fait rien s'il est deja insere
	 * @param listener : le listener a ajouter
	 */
	public void addOpenFoldersListener( OpenFoldersListener listener )
	{
		// contains relies on equals, so a listener equal to one already registered is not added
		// twice.
		if( !_listeners.contains( listener ))
			_listeners.add( listener );
	}
	
	/**
	 * Supprime un listener
	 * @param listener : le listener a supprimer
	 */
	public void removeOpenFoldersListener( OpenFoldersListener listener )
	{
		_listeners.remove( listener );
	}
	
	/**
	 * Prevenir les listeners d'un changement de la liste des objets ouverts.
	 * @param event : evenement a transmettre
	 */
	protected void fireChanged( OpenFoldersEvent event )
	{
		// The loop reads size() on every pass, so a listener added while an event is being sent
		// also receives that event; removing one during the loop can skip the next listener.
		for( int i=0;i<_listeners.size();i++)
		{
			_listeners.get(i).listChanged( event );
		}
	}
	
	/**
	 * Interface d'ecoute des changement de la liste des objets ouvert
	 */
	public interface OpenFoldersListener
	{
		/**
		 * Liste des objet ouverts a change
		 * @param event : evenement ayant provoque ce changement
		 */
		void listChanged( OpenFoldersEvent event );
	}

	/**
	 * Retourne un objets ouvert
	 * @param dbFolder : reference de l'objet a retourner
	 * @return 	null si l'objet n'est pas ouvert.
	 * 			L'objet metier sinon
	 */
	public OpenFolder getOpenFolder( DBFolder dbFolder )
	{
		return _mapOpenFolders.get( dbFolder );
	}

}
