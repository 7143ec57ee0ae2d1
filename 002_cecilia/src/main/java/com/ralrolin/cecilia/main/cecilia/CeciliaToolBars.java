package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.dbobj.mbsa.simul.SimulationActionStartWithChoice;
import com.ralrolin.cecilia.main.cecilia.actions.DeclareActions;

import java.awt.Container;
import java.awt.Insets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/** 
 * Definition des != barres d'outils
 */
public class CeciliaToolBars
{
	/** 
	 * Logger
	 */
	private static Logger _LOG = Logger.getLogger( CeciliaToolBars.class.getPackage().getName() );
	
	DeclareActions _actions;
	/**
	 * Contenant pour les barres
	 */
	Container _container;
	/**
	 * Association nom de barre -> Definition de la barre
	 */
	Map<String,JToolBar> _toolbars;
	/**
	 * Association nom de composant -> Definition du composant
	 */
	Map<String,JComponent> _components;
	/**
	 * True si mode lecture
	 */
	boolean	_bReader;
	
	
	/** 
	 * Constructeur
	 * @param actions : informations sur les actions
	 * @param reader : True si on veut des barres d'outils sans icone d'edition
	 */
	public CeciliaToolBars( DeclareActions actions , boolean reader )
	{
		// The actions table is only read when the bars are built, so it must already hold every
		// key used below; a key it lacks just logs a warning and leaves its button out.
		_actions    = actions;
		_toolbars = new LinkedHashMap<String, JToolBar>();
		_components = new LinkedHashMap<String, JComponent>();
		_bReader    = reader;
	}
	
	/**
	 * Retourne les differentes barres d'outils
	 * @return la reference a l'association 
	 */
	public Collection<String> getToolbarsKey()
	{
		// This is the live key view of the map, so it follows later changes; it keeps the order in
		// which the bars were added.
		return _toolbars.keySet();
	}
	
	/**
	 * Retourne une barre a partir de son nom
	 * @param key : nom de la barre associee
	 * @return la barre ou null si la barre n'existe pas
	 */
	public JToolBar getToolBar( String key )
	{
		return _toolbars.get( key );
	}
	
	/**
	 * Retourne un composant a partir de son nom
	 * @param key : nom du composant associe
	 * @return le composant ou null si le composant n'existe pas
	 */
	public JComponent getComponent( String key )
	{
		return _components.get( key );
	}

	/**
	 * Ajoute le bouton associe a l'action dans la barre d'outils
	 * @param bar : barre d'outils associee
	 * @param keyAction : la clef de l'action
	 * @param noChangeMarge : si true ne change pas la marge
	 * @return le bouton cree ou null si l'action est inconnue
	 */
	private AbstractButton addItem( JToolBar bar , String keyAction , boolean noChangeMarge )
	{
		CeciliaAction action = _actions.getAction( keyAction );
		if( action == null )
		{
			_LOG.warning("Action inconnue pour la creation d'un bouton : " + keyAction );
			return null;
		}
		// noChangeMarge is true only for the simulation buttons, which keep the default margin;
		// every other button gets a one-pixel margin.
		AbstractButton item = action.createButton( CeciliaAction.BorderStyle.NORMAL );
		if( !noChangeMarge )
			item.setMargin( new Insets(1, 1, 1, 1) );
		bar.add( item );
		return item;
	}

	/** 
	 * Ajout une barre d'outils
	 * @param bar : barre a ajouter
	 * @param name : non de la bare associe
	 */
	private void addToolBar( JToolBar bar , String name )
	{
		_container.add( bar );
		putBar( name , bar );
	}
	
	/**
	 * Met en place une barre d'outils
	 * @param name : non de la bar auassocie
	 * @param item : objet a ajouter
	 */
	private void putBar( String name , JToolBar item )
	{
		// A reused bar name replaces the earlier bar in the map, but that earlier bar stays in the
		// container, so only the warning shows the clash.
		if( _toolbars.put(name, item) != null )
			_LOG.warning("Nom d'une barre d'outil deja affecte : "+name);
	}
	
	/**
	 * Creation de l'ensemble des barres d'outils
	 * @param container : contenant des barres d'outils
	 */
	public void createBar( Container container )
	{
		// The container is held only while createBar runs; addToolBar uses it, and the finally
		// block clears it even when a builder throws, so calling addToolBar outside createBar
		// fails on a null container.
		_container = container;
		try
		{
			addToolBar( createBarFile()   , "Standard toolbar"  );
			addToolBar( createBarEdit()   , "Edition toolbar"  );
			addToolBar( createBarZoom()   , "Navigate toolbar" );
			addToolBar( createBarSimul()  , "Simulation toolbar" );

			// Reader mode leaves out the three editing bars, so getToolBar returns null for their
			// names and getToolbarsKey lists only four bars.
			if( !_bReader )
			{
				addToolBar( createBarDesign() , "Design toolbar" );
				addToolBar( createBarAlign()  , "Alignment toolbar" );
				addToolBar( createBarLink()   , "Link toolbar" );
			}
		}
		finally
		{
			_container = null;
		}
	}

	/**
	 * Creation de la barre d'outils standard
	 */
	protected JToolBar createBarFile()
	{
		JToolBar bar = new JToolBar( ResMsgCecilia.getString("OPT_TOOLBAR_STANDARD") );
		
		addItem( bar, "CLOSE", false 	);
		
		if( !_bReader )
			addItem( bar, "SAVE", false     );
		
		addItem( bar, "PRINT", false 	);
		
		return bar;
	}

	/**
	 * Creation de la barre d'outils d'edition
	 */
	protected JToolBar createBarEdit ()
	{
		JToolBar bar = new JToolBar( ResMsgCecilia.getString("OPT_TOOLBAR_EDITION") );
		
		if( !_bReader )
			addItem( bar, "CUT", false 	);
		
		addItem( bar, "COPY", false	);
		if( !_bReader )
			addItem( bar, "PASTE", false 	);
		
		addItem( bar, "SEARCH", false 	);
		
		if( !_bReader )
		{
			addItem( bar, "UNDO", false 	);
			addItem( bar, "REDO", false 	);
		}
		
		return bar;
	}

	/**
	 * Creation de la barre d'outils de navigation
	 */
	protected JToolBar createBarZoom ()
	{
		
		JToolBar bar = new JToolBar( ResMsgCecilia.getString("OPT_TOOLBAR_NAVIGATE") );
		addItem( bar, "ZOOM_DEC", false 	);
		addItem( bar, "ZOOM_INC", false 	);
		
		JComponent ctrlZoom = createCtrlZoom();
		
		bar.add( ctrlZoom );
		// The zoom combo is stored under "ZOOM_EDITOR" so other code can reach it through
		// getComponent; without this entry that lookup returns null.
		_components.put("ZOOM_EDITOR" , ctrlZoom );
		
		addItem( bar, "OCAS_UP", false 	);
		addItem( bar, "OCAS_DOWN", false 	);
		addItem( bar, "OCAS_DOWN_OTHER", false 	);
						
		return bar;
	}

	/** 
	 * Composant de controle du zoom
	 */
	protected JComponent createCtrlZoom()
	{
		JComboBox	_zoomCombo;
	
		/* --------------------------------------------------------------
		 * Saisie de zoom   
		 */
		_zoomCombo  = new JComboBox();
		_zoomCombo.setToolTipText( ResMsgCecilia.getString("VIEW_ZOOM_DEFINE"));

		_zoomCombo.addItem("20%");
		_zoomCombo.addItem("30%");
		_zoomCombo.addItem("40%");
		_zoomCombo.addItem("50%");
		_zoomCombo.addItem("60%");
		_zoomCombo.addItem("70%");
		_zoomCombo.addItem("80%");
		_zoomCombo.addItem("90%");
		_zoomCombo.addItem("100%");
		_zoomCombo.addItem("125%");
		_zoomCombo.addItem("150%");
		_zoomCombo.addItem("175%");
		_zoomCombo.addItem("200%");
		_zoomCombo.addItem("225%");
		_zoomCombo.addItem("250%");
		_zoomCombo.addItem("300%");
		_zoomCombo.addItem("350%");
		_zoomCombo.addItem("400%");
		// Selecting "" shows no zoom value at first; because the box is editable a user can also
		// type values not in the list.
		_zoomCombo.setSelectedItem("");
		
		_zoomCombo.setEditable( true );
		// The combo starts disabled and must be enabled elsewhere before it can be used.
		_zoomCombo.setEnabled( false );
		
		return _zoomCombo;
	}

	/**
	 * Creation de la barre d'outils de simulation
	 */
	protected JToolBar createBarSimul ()
	{
		JToolBar bar = new JToolBar( ResMsgCecilia.getString("OPT_TOOLBAR_SIMUL") );
		
		// Bouton associe au choix du phenomene de depart
		AbstractButton butAssociated = addItem( bar, "SIMUL_GO_START", true 	);

		// The cast assumes the action stored under SIMUL_GO_CHOICE is a
		// SimulationActionStartWithChoice; any other type throws ClassCastException here.
		CeciliaAction action = _actions.getAction( "SIMUL_GO_CHOICE");
		if( action == null )
		{
			_LOG.warning("Action inconnue pour la creation d'un bouton : SIMUL_GO_CHOICE");
		}
		else
		{
			AbstractButton item = action.createButton( CeciliaAction.BorderStyle.NORMAL );
			((SimulationActionStartWithChoice)action).setAssociatedButton(butAssociated);
			bar.add( item );
		}
		
		addItem( bar, "SIMUL_GO_INIT" , true 	);
		addItem( bar, "SIMUL_GO_BACK" , true 	);
		addItem( bar, "SIMUL_GO_FORW" , true 	);
		addItem( bar, "SIMUL_GO_NEXT" , true 	);
		addItem( bar, "SIMUL_GO_STOP" , true 	);
		addItem( bar, "SIMUL_GO_SAVE" , true 	);
		addItem( bar, "SIMUL_GO_EVENT", true 	);
		addItem( bar, "SIMUL_GO_STATE", true 	);
		
		// Acces en debug
		if( Boolean.getBoolean( "cecilia.core.debug" ))
			addItem( bar, "SIMUL_GO_INFO" , true 	);

		addItem( bar, "SIMUL_GO_DEBUG", true 	);
		
		return bar;
	}

	/**
	 * Creation de la barre d'outils de forme
	 */
	protected JToolBar createBarDesign ()
	{
			JToolBar bar = new JToolBar( ResMsgCecilia.getString("OPT_TOOLBAR_FORM") );
	
			addItem( bar, "OCAS_VIEW_LOCK_LOCK"   , false 	);
			addItem( bar, "OCAS_VIEW_LOCK_UNLOCK" , false 	);
			
			bar.add( new JToolBar.Separator() );
			
			addItem( bar, "OCAS_VIEW_MIRROR_VERTICAL"   , false 	);
			addItem( bar, "OCAS_VIEW_MIRROR_HORIZONTAL" , false 	);
			addItem( bar, "OCAS_VIEW_MIRROR_ROTATE"     , false 	);
			
			bar.add( new JToolBar.Separator() );
			
			addItem( bar, "OCAS_VIEW_ORDER_FIRST", false 	);
			addItem( bar, "OCAS_VIEW_ORDER_LAST" , false 	);
			
			return bar;
	}

	/**
	 * Creation de la barre d'outils d'alignement
	 */
	protected JToolBar createBarAlign ()
	{
		JToolBar bar = new JToolBar( ResMsgCecilia.getString("OPT_TOOLBAR_ALIGN") );

		addItem( bar, "OCAS_VIEW_ALIGN_LEFT"     ,  false );
		addItem( bar, "OCAS_VIEW_ALIGN_VERTICAL" ,  false );
		addItem( bar, "OCAS_VIEW_ALIGN_RIGHT"    ,  false );
		
		bar.add( new JToolBar.Separator() );
		
		addItem( bar, "OCAS_VIEW_ALIGN_CENTER"   ,  false );

		bar.add( new JToolBar.Separator() );

		addItem( bar, "OCAS_VIEW_ALIGN_TOP"        ,  false );
		addItem( bar, "OCAS_VIEW_ALIGN_HORIZONTAL" ,  false );
		addItem( bar, "OCAS_VIEW_ALIGN_BOTTOM"     ,  false );

		bar.add( new JToolBar.Separator() );

		addItem( bar, "OCAS_VIEW_DISTRIB_HORIZONTALLY",  false );
		addItem( bar, "OCAS_VIEW_DISTRIB_VERTICALLY"    ,  false );

		return bar;
	}

	/**
	 * Creation de la barre d'outils des liens 
	 */
	protected JToolBar createBarLink ()
	{
		JToolBar bar = new JToolBar( ResMsgCecilia.getString("OPT_TOOLBAR_LINK") );

		addItem( bar, "OCAS_VIEW_LINK_DIRECT", false );

		addItem( bar, "OCAS_VIEW_LINK_HORIZONTAL"  , false );
		addItem( bar, "OCAS_VIEW_LINK_VERTICAL"    , false );

		addItem( bar, "OCAS_VIEW_LINK_BOTTOM_RIGHT", false );
		addItem( bar, "OCAS_VIEW_LINK_BOTTOM_LEFT" , false );
		addItem( bar, "OCAS_VIEW_LINK_TOP_RIGHT"   , false );
		addItem( bar, "OCAS_VIEW_LINK_TOP_LEFT"    , false );

		bar.add( new JToolBar.Separator() );

		addItem( bar, "OCAS_VIEW_LINK_ARROW_DEL", false );
		addItem( bar, "OCAS_VIEW_LINK_ARROW_ADD", false );

		bar.add( new JToolBar.Separator() );

		addItem( bar, "OCAS_VIEW_LINK_BODY_FILL", false );
		addItem( bar, "OCAS_VIEW_LINK_BODY_PIPE", false );
		
		return bar;
	}

}
