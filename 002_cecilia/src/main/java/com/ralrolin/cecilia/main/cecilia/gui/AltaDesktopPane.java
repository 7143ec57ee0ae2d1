/*
 * Desktop pane that paints a tiled or stretched background image, or plain colour, and tells
 * listeners when the selected internal frame changes. It applies desktop preferences only when
 * their refresh code changes. The nested manager saves each CInternalFrame's bounds at close time,
 * keyed by class and by title, and restores them on the next open. Every open, close, iconify and
 * deiconify goes back through updateActions, which passes the count of reorganizable frames to the
 * parent pane. Cascade and mosaic layouts place the same reorganizable frames.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.lib.util.collection.IdentityHashSet;
import com.ralrolin.cecilia.main.cecilia.ResIcoCecilia;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultDesktopManager;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AltaDesktopPane extends JDesktopPane implements Preferencies.PreferenciesListener {
	
	//-----------------------------------------------------------
	// Logger
	//-----------------------------------------------------------
	private static Logger _LOG = Logger.getLogger(AltaDesktopPane.class.getPackage().getName());
	
	//-----------------------------------------------------------
	// Constantes & variables 
	//-----------------------------------------------------------
	private ImageIcon _logo = null;
	/**
	 * True tiles the image at its natural size; false stretches it over the whole pane.
	 */
	private boolean _isPattern = false;
	
	/**
	 * Receives the reorganizable frame count from updateActions.
	 */
	private final CDesktopPane _parent  ;
	
	//-----------------------------------------------------------
	// Constructeur
	//-----------------------------------------------------------
	public AltaDesktopPane(CDesktopPane pane, boolean isPattern) {		
		_parent = pane;
		// Must be set before the resize listener can fire, because that listener and
		// getDesktopManager both expect an AltaDesktopManager.
		setDesktopManager(new AltaDesktopManager(this));
		_isPattern = isPattern;	
		// Only this constructor installs the background image; the colour constructor leaves
		// _parent null, so updateActions has no parent to notify there.
		_logo = new ImageIcon(ResIcoCecilia.getInstance().getImage("BACKGROUND_CREPI",-1,-1));
		putClientProperty("JDesktopPane.dragMode", "outline");

		// quand l'utilisateur reduit la taille de l'application, les fenetres peuvent se retrouver out of desktop.
		// Cette methode reactualise les positions des fenetres internes si besoin est
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Pulls back frames whose origin fell outside the pane after it shrank.
				getDesktopManager().updateFramesPosition();
			}
		});
	}
	
	
	@Override
	public AltaDesktopManager getDesktopManager() {
		// The cast holds because both constructors install an AltaDesktopManager; installing
		// another manager later would make this throw ClassCastException.
		return (AltaDesktopManager) super.getDesktopManager();
	}

	
	//-----------------------------------------------------------
	// Constructeurs
	//-----------------------------------------------------------
	public AltaDesktopPane(Color color) {
		_parent  = null;
		setDesktopManager(new AltaDesktopManager(this));
		// Couleur de fond
		setBackground(color);
		putClientProperty("JDesktopPane.dragMode", "outline");
	}
	
	//-----------------------------------------------------------
	// Methodes de manipulation du decor du desktop 
	//-----------------------------------------------------------
	public void setImage(String imageFileName, boolean isPattern) {
		_isPattern  = isPattern;
		// Only keys starting with "BACKGROUND_" are looked up among the bundled images. Any other
		// key, or a key with no image, clears the image so paint falls back to the colour.
		if (imageFileName.startsWith("BACKGROUND_")){
			Image img = ResIcoCecilia.getInstance().getImage(imageFileName,-1,-1);
			if (img != null)
				_logo = new ImageIcon(img);			
			else 
				removeImage();
		}else 
			removeImage();
	}

	public void setImage(File imageFile, boolean isPattern) {
		_isPattern  = isPattern;
		_logo = new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageFile.getPath()));
	}
	
	public void removeImage() {
		_logo = null;
	}
	
	public void setColor(Color color) {
		setBackground(color);
	}
	
	public void setColor(int r, int g, int b) {
		setBackground(new Color(r,g,b));
	}
	
	public void closeAllFrame() {
		// Walks from the last entry to the first. getAllFrames returns a fresh array, so frames
		// removed by their close action do not shift the loop.
		JInternalFrame[] allFrames = getAllFrames();
		if (allFrames == null)
			return;
		for (int i = allFrames.length - 1; i >= 0; i--)
			allFrames[i].doDefaultCloseAction();
	}

	@Override
	public void paint(Graphics g) {
		
		// With an image, paintComponent is skipped; the background colour only shows through the
		// image's transparent pixels. Example of tiling: a 100x50 tile on a 250x120 pane is drawn
		// at x 0, 100, 200 and y 0, 50, 100, nine draws, with the last column and row clipped.
		if (_logo != null) {
			if (_isPattern) {
				int w = _logo.getIconWidth(); 
				int h = _logo.getIconHeight();
				for (int y=0; h > 0 && y<getSize().height; y+=h){
		        	for (int x=0; w > 0 && x<getSize().width; x+=w){
		        		// Tiles from the origin; an image without a positive width or height is
		        		// not tiled.
		        		g.drawImage(_logo.getImage(), x, y, w, h, getBackground(), this);
		        	}
		        }
	        }else {
	        	// Stretched to the pane's size, so the aspect ratio is not kept.
	        	g.drawImage(_logo.getImage(), 0, 0, getSize().width, getSize().height, getBackground(), this );
	        }
		}else {		
			paintComponent(g);
		}
		// Children are painted last so internal frames stay above the background.
		paintChildren(g);
	}
	
	/**
	 * Both fields are null when the selection is cleared. The folder alone is null for frames that
	 * are not CInternalFrame or that have no folder.
	 */
	public static class ChangeSelectedFrameEvent {
		DBFolder _folder;
		JInternalFrame _frame;
		public ChangeSelectedFrameEvent ( JInternalFrame frame, DBFolder folder ) {
			_frame		= frame;
			_folder 	= folder;
		}
		public DBFolder getFolder() {
			return _folder;
		}
		public JInternalFrame getFrame() {
			return _frame;
		}
	}
	
	public interface ChangeSelectedFrameListener {
		public void selectChanged(ChangeSelectedFrameEvent event);
	}
	
	/**
	 * Ecouteurs de changement de fenetre selectionnee
	 */
	ArrayList<ChangeSelectedFrameListener> _listeners = new ArrayList<ChangeSelectedFrameListener>();
	/**
	 * Ajout d'un ecouteur
	 */
	public void addChangeSelectedFrameListener ( ChangeSelectedFrameListener listener ) {
		// A listener is added only once; listeners are called in the order they were added.
		if ( !_listeners.contains(listener) )
			_listeners.add(listener);
	}

	/**
	 * Suppression d'un ecouteur
	 */
	public void removeChangeSelectedFrameListener ( ChangeSelectedFrameListener listener ) {
		_listeners.remove(listener);
	}

	protected void fireChanged( ChangeSelectedFrameEvent event ) {
		// The size is re-read on each pass, so a listener added during dispatch is also called in
		// that same dispatch.
		for (int i=0;i<_listeners.size();i++)
			_listeners.get(i).selectChanged(event);
	}			
	
	/**
	 * Identity set, so each odd frame is logged once; nothing in this class removes entries.
	 */
	IdentityHashSet<JInternalFrame> _forgetLogFrames = new IdentityHashSet<JInternalFrame>();
	@Override
	public void setSelectedFrame(JInternalFrame f) {
		JInternalFrame previousFrame = getSelectedFrame();
		// Reselecting the current frame fires no event.
		if ( previousFrame == f )
			return;
		super.setSelectedFrame(f);
		if ( f == null )
			fireChanged(new ChangeSelectedFrameEvent(f, null));
		else {
			DBFolder dbFolder = null;
			CInternalFrame cf;
			if ( !(f instanceof CInternalFrame) ) {
				if ( !_forgetLogFrames.contains(f) ) {
					_LOG.info("Fenetre interne qui n'etend pas CInternalFrame ? : "+f.getClass().getName()+" - "+f.getTitle());
					_forgetLogFrames.add(f);
				}
			}
			else {
				cf = (CInternalFrame)f;
				dbFolder = cf.getDBFolder();
				if ( dbFolder == null ) {
					if ( !_forgetLogFrames.contains(f) ) {
						_LOG.finer("Fenetre interne qui n'est pas rattachee a un objet metier : "+f.getClass().getName()+" - "+f.getTitle());
						_forgetLogFrames.add(f);
					}
				}
			}
			// Fired for every non-null change of selection, even when the folder is null.
			fireChanged(new ChangeSelectedFrameEvent(f, dbFolder));
		}
	}

	/**
	 * -1 lets the first call apply; later calls that carry the same refresh code are skipped.
	 */
	long _prefsCode = -1;
	
	@Override
	public void changePreferencies(Preferencies prefs) {
		if(_prefsCode==prefs.getRefresh())
			return;
		_prefsCode = prefs.getRefresh();
		PluginWithOptions opts = prefs.getOptions(DesktopPreferencies.PREF_KEY);
		// The instanceof test already rejects null.
		if ( opts != null && ( opts instanceof DesktopPreferencies) ) {
			DesktopPreferencies dPref = (DesktopPreferencies)opts;
			setColor(dPref.getColorBackground());
			// Colour is set before the image; if the key yields no image, the colour is what
			// shows.
			setImage(dPref.getKeyPattern(), dPref.isPattern() );
			this.repaint();
		}
	}
	
	/**
	 * @return la liste des fenetres sur le bureau qui seraient reorganisees (si une fenetre
	 * est ajoutee a ce bureau, cette methode retournera une liste plus longue de 1 element)
	 */
	public List<JInternalFrame> getReorganizableFrames() {
		List<JInternalFrame> visibleFrames = new ArrayList<JInternalFrame>();
		for (JInternalFrame frame: getAllFrames()) {
			// A frame counts when it is visible, not iconified, and either a plain JInternalFrame
			// or a CInternalFrame that opts in.
			if (frame.isVisible() && !frame.isIcon() && (!(frame instanceof CInternalFrame) || ((CInternalFrame) frame).withReorganizedFrame())) 
				visibleFrames.add(frame);
		}
		return visibleFrames;
	}
	
	public void updateActions () {
		int sizeWindows = getReorganizableFrames().size();		
		if (_parent != null)
			_parent.updateActions(sizeWindows);
	}	
	//-----------------------------------------------------------
	// Gestionnaire de positionnement des fenetres
	//-----------------------------------------------------------
	public static class AltaDesktopManager extends DefaultDesktopManager {
		// desktop associe au desktop manager
		private AltaDesktopPane _pane;
		// map qui enregistre la derniere localisation de l'objet
		private Map<Class,Location> _mapClassFramesToCoord;
		
		// map qui enregistre la derniere localisation d'un objet en le distinguant par son titre
		private Map<Class,Map<String,Location>> _mapClassToMapTitleToLocation;
		
		/**
		 * Diagonal step used by findAvailableLocation to move off an occupied origin.
		 */
		private static final int DEC_X = 20;
		private static final int DEC_Y = 20;
		private static final int DEFAULT_X_CASCADE = 20;
		private static final int DEFAULT_Y_CASCADE = 20;

		public AltaDesktopManager (AltaDesktopPane pane) {
			super();
			_pane = pane;
			_mapClassFramesToCoord = new LinkedHashMap<Class,Location>();
			_mapClassToMapTitleToLocation = new LinkedHashMap<Class,Map<String,Location>>();
		}
		
		@Override
		public void openFrame(JInternalFrame f) {
			// Lookup order: first the saved location for this class and title, then the class's
			// last closed location (resized to the current frame if KEEP_SIZE_AT_FIRST), then the
			// centre of the desktop.
			super.openFrame(f);
			if ( f instanceof CInternalFrame ) {
				CInternalFrame.MemorizedLocation type = ((CInternalFrame)f).withMemorizedLocation();
				if ( type != CInternalFrame.MemorizedLocation.NEVER ) {
					boolean keepPreviousSize = (type == CInternalFrame.MemorizedLocation.KEEP_SIZE_AT_FIRST);
					Class clazz = f.getClass();
					// Plugin frames are keyed by their plug panel's class, so different plugins
					// keep separate locations.
					if(f instanceof CPlugPanel) {
						CPlugPanel plugcp = (CPlugPanel)f;
						clazz = plugcp.getPlugPanel().getClass();
					}
					
					Location previousLocation = null;
					Map<String,Location> mapTitleToFrame = _mapClassToMapTitleToLocation.get(clazz);
					// The first open of a class only creates its empty title map, so the title
					// lookup is skipped.
					if ( mapTitleToFrame == null )
						_mapClassToMapTitleToLocation.put(clazz,  new LinkedHashMap<String,Location>());
					else
						previousLocation = mapTitleToFrame.get(f.getTitle());
					if ( previousLocation == null ) {
						previousLocation = _mapClassFramesToCoord.get(clazz);
						if ( previousLocation != null && keepPreviousSize )
							previousLocation.setLocation(new Rectangle(previousLocation.getX(), previousLocation.getY(), f.getWidth(), f.getHeight()));
					}
					if ( previousLocation == null ) {
						Point initLoc = initLocation(f);
						previousLocation = new Location().setMaximize(false).setLocation(new Rectangle( initLoc.x, initLoc.y, f.getWidth(), f.getHeight()));
					}
					// A frame saved as maximised reopens maximised without moving.
					if(previousLocation.isMaximize()) {
						chgFrameDisplay(f, true);
					} else {
						// Example: saved (20,20) with other frames at (20,20) and (40,40) gives
						// (60,60).
						Point newLocation = findAvailableLocation(f, new Point(previousLocation.getX(), previousLocation.getY()));
						f.setLocation(newLocation.x, newLocation.y);
						f.setSize(previousLocation.getWidth(), previousLocation.getHeight());
					}
				}
			}
			// Deferred until the current event finishes, so the count sees the opened frame's
			// final state.
			SwingUtilities.invokeLater(new Runnable () { public void run() { _pane.updateActions(); } });
		}


		/**
		 * La fenetre est fermee. Ce manager enregistre sa position dans une map pour la reutiliser
		 * lors de l'ouverture d'une autre fenetre plus tard.
		 */
		@Override
		public void closeFrame(JInternalFrame f){

			// Bounds and the maximised flag are saved before super.closeFrame removes the frame;
			// the class map keeps only the last closed frame of that class.
			if(f instanceof CInternalFrame && ((CInternalFrame)f).withMemorizedLocation()!=CInternalFrame.MemorizedLocation.NEVER){
				Class clazz = f.getClass();
				if(f instanceof CPlugPanel) {
					CPlugPanel plugcp = (CPlugPanel)f;
					clazz = plugcp.getPlugPanel().getClass();
				}
				Location loc = new Location();
				boolean isMaximize = f.isMaximum();
				loc.setMaximize(isMaximize);
				loc.setLocation(new Rectangle(f.getX(), f.getY(), f.getWidth(), f.getHeight()));
				_mapClassFramesToCoord.put(clazz, loc);
				if ( _mapClassToMapTitleToLocation.get(clazz) == null )
					_mapClassToMapTitleToLocation.put(clazz, new LinkedHashMap<String,Location>());
				_mapClassToMapTitleToLocation.get(clazz).put(f.getTitle(), loc);
				super.closeFrame(f);
			} else {
				super.closeFrame(f);
			}
			SwingUtilities.invokeLater(new Runnable () { public void run() { _pane.updateActions(); } });
		}

		@Override
		public void iconifyFrame(JInternalFrame f) {
			super.iconifyFrame(f);
			// Iconifying changes the reorganizable count, so the parent is updated at once.
			_pane.updateActions();
		}

		@Override
		public void deiconifyFrame(JInternalFrame f) {
			super.deiconifyFrame(f);
			_pane.updateActions();
		}

		protected void updateFramesPosition(){
			for(JInternalFrame frame: _pane.getAllFrames()){
				// Example: on an 800-wide pane, a frame at x 900 moves to x 770. The vertical case
				// keeps a 40-pixel strip instead of 30.
				if(frame.getX() > _pane.getSize().getWidth()) frame.setLocation(_pane.getWidth() - 30, (int)frame.getLocation().getY());
				if(frame.getY() > _pane.getSize().getHeight()) frame.setLocation((int)frame.getLocation().getX(), _pane.getHeight() - 40);
			}
		}

		/**
		 * Cette methode retourne la premiere location du bureau qui soit libre, c'est a dire :
		 * Aucune fenetre ne soit placee a cet endroit précis.
		 * Pour cela, on explore tout d'abord l'emplacement anciennement memorise. Si une fenetre est situee a cet endroit
		 * on incremente la location d'un pas (en x ET en y) puis on recommence jusqu'a trouver une position libre (i.e. sans autre fenetre).
		 */
		private Point findAvailableLocation(JInternalFrame frame, Point oldLoc){
			int currentX = oldLoc.x;
			int currentY = oldLoc.y;

			// Only an exact shared origin counts as occupied, and each step moves 20 right and 20
			// down. A finite set of frames therefore blocks only finitely many points and the loop
			// ends.
			while(true){
				boolean locOK = true;
				for(JInternalFrame otherFrame: _pane.getAllFrames()){
					if(otherFrame != frame && otherFrame.isVisible()){
						if((int)otherFrame.getLocation().getX() == currentX && (int)otherFrame.getLocation().getY() == currentY) {
							locOK = false;
							break;
						}
					}
				}
				if ( locOK ) {
					return new Point(currentX, currentY);
				}
				// emplacement occupe : on decale d'un pas
				currentX += DEC_X;
				currentY += DEC_Y;
			}
		}

		/**
		 * REMARQUE : on ne redimensionne pas la fenetre pour qu'elle soit toujours entierement
		 * affichee. Il serait certainement souhaitable de le faire ...
		 */
		public void reorganizeWindowsCascade(){
			List<JInternalFrame> frames = _pane.getReorganizableFrames();
			
			// on place d'abord nos fenetres au point origine du bureau.
			for(JInternalFrame frame: frames) {
				// All frames go to (0,0) first so their old positions cannot block the cascade,
				// which starts at (20,20). Frames then land at (20,20), (40,40) and so on, each
				// sized to two thirds of the pane.
				frame.setLocation(new Point(0,0));
			}
				
			for(JInternalFrame frame: frames) {
				// Un-maximised first so the bounds set next apply to a normal frame.
				chgFrameDisplay(frame, false);
				frame.setLocation(findAvailableLocation(frame, new Point(DEFAULT_X_CASCADE, DEFAULT_Y_CASCADE)));
				frame.setSize(2*_pane.getWidth()/3, 2*_pane.getHeight()/3);				
			}
		}

		/**
		 * Affiche les fenetres en mosaique. Seules les 4 premieres fenetres sont placees.
		 * S'il y a moins de 2 ou plus de 6 fenetres, on ne reorganise rien.
		 */
		public void reorganizeWindowsMosaic(){
			List<JInternalFrame> frames = _pane.getReorganizableFrames();
			// The allowed range is 2 to 6. Example with 3 frames on an 800x600 pane: frame 0 at
			// (0,0) is 400x300, frame 1 at (400,0) is 400x600, frame 2 at (0,300) is 400x300.
			if ( frames.size() < 2 ) {
				JOptionPane.showMessageDialog(null, ResMsgCecilia.getString("ERR_MOSAIC_NOT_ENOUGH_ELEMENTS"), ResMsgCecilia.getString("MENU_MOSAIC"), (JOptionPane.ERROR_MESSAGE ));
				return;
			}
			if ( frames.size() > 6 ) {
				JOptionPane.showMessageDialog(null, ResMsgCecilia.getString("ERR_MOSAIC_TOO_MANY_ELEMENTS"), ResMsgCecilia.getString("MENU_MOSAIC"), (JOptionPane.ERROR_MESSAGE ));
				return;
			}

			int width = _pane.getWidth();
			int height = _pane.getHeight();
			int midPaneWidth = width/2;
			int midPaneHeight = height/2;

			int size = frames.size();
			Point[] points = new Point[size];
			points[0] = new Point(0,0);
			points[1] = new Point(midPaneWidth, 0);
			if ( size > 2 ) {
				points[2] = new Point(0, midPaneHeight);
				if ( size > 3 )
					points[3] = new Point(midPaneWidth, midPaneHeight);
			}
			
			Point[] sizes = new Point[size];
			// The top frames take the full height when nothing sits below them: frame 0 when there
			// are only 2 frames, frame 1 when there are at most 3.
			sizes[0] = new Point(midPaneWidth,(size > 2 ? midPaneHeight : height));
			sizes[1] = new Point(midPaneWidth, (size > 3 ? midPaneHeight : height));
			if ( size > 2 ) {
				sizes[2] = new Point(midPaneWidth, midPaneHeight);
				if ( size > 3 )
					sizes[3] = new Point(midPaneWidth, midPaneHeight);
			}
			for(int i = 0; i < points.length; i++){
				chgFrameDisplay(frames.get(i), false);
				// Frames 5 and 6 have no point or size, so they are only un-maximised and keep
				// their bounds.
				if((points[i] != null) && (sizes[i] != null)) {
					frames.get(i).setLocation(points[i]);
					frames.get(i).setSize(sizes[i].x, sizes[i].y);
				}
			}
		}

		/**
		 * On a veto the error is logged and the frame keeps its previous state.
		 */
		private void chgFrameDisplay(JInternalFrame frame, boolean maximise){
			try {
				frame.setMaximum(maximise);
			} catch (PropertyVetoException e) {
				_LOG.log(Level.SEVERE, e.getMessage());
				e.printStackTrace();
			}
		}

		/** 
		 * Centre la fenetre sur le Bureau
		 */
		public Point initLocation(java.awt.Component comp) {
			Dimension internalFrameSize = comp.getSize();
			Dimension desktopSize = _pane.getSize();

			int x;
			if(internalFrameSize.width >= desktopSize.width) {
				x = 0;
			}else {
				// Example: a 400x300 frame on a 1000x700 desktop gets (300,200); a frame as wide
				// as the desktop or wider gets x 0.
				x = (desktopSize.width - internalFrameSize.width) / 2;
			}

			int y;
			if(internalFrameSize.height >= desktopSize.height){
				y = 0;
			}else {
				y = (desktopSize.height - internalFrameSize.height) / 2;
			}

			return new Point(x, y);			
		}
		
		
		
		
		/**
		 * A saved bounds entry for the manager's maps. Every Location built in this class is given
		 * a rectangle before its getters are used.
		 */
		private static class Location {
			private boolean _isMaximize;
			private Rectangle _location;
			
			public Location setMaximize(boolean isMaximize) {
				_isMaximize = isMaximize;
				return this;
			}
			
			public boolean isMaximize() {
				return _isMaximize;
			}
			
			public int getX() {
				return (int)_location.getX();
			}
			
			public int getY() {
				return (int)_location.getY();
			}
			
			public int getWidth() {
				return (int)_location.getWidth();
			}
			
			public int getHeight() {
				return (int)_location.getHeight();
			}
			
			public Location setLocation(Rectangle location) {
				_location = location;
				return this;
			}
			
			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder();
				sb.append("Coord : ").append(_location).append('\n');
				sb.append("Is ").append((_isMaximize ? "" : "not")).append(" maximized");
				return sb.toString();
			}
		}
		
	}
}
