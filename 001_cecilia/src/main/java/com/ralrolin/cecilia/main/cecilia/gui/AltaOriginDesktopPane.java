/*
 * A JDesktopPane that paints its background with a colour or an image, tiled or stretched, and
 * offers an Alt+Space window switcher. makeDesktop builds a borderless preview window.
 * showPreviewWindow(true) fills it with one FrameIcon per visible or iconified internal frame and
 * moves focus to the name field, whose key listener cycles _currentIndex. Releasing Alt brings the
 * chosen frame to the front and hides the window. setSelectedFrame reports each selection change
 * to registered listeners, adding the frame's DBFolder when the frame is a CInternalFrame, and
 * changePreferencies reapplies colour and image once per refresh code. makeDesktop must run before
 * any preview method, because _previewWindow stays null until then.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.lib.util.collection.IdentityHashSet;
import com.ralrolin.cecilia.main.cecilia.ResIcoCecilia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultDesktopManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;

public class AltaOriginDesktopPane extends JDesktopPane
	implements Preferencies.PreferenciesListener {

    // Logger
    private static Logger _LOG = Logger.getLogger(AltaOriginDesktopPane.class.getPackage().getName());

    /**
     * Image drawn behind the frames; when null, paint draws the plain background colour through
     * paintComponent.
     */
    private Image _logo = null;
    /**
     * Resource key or file name of the current image; removeImage resets it to an empty string.
     */
    private String _imageFileName = ""; 
    /**
     * True tiles the image at its natural size; false stretches one copy over the whole pane.
     */
    private boolean _isPattern = false;


    /** Liste des icônes des fenétres */
    private Vector _listFrameIcon = new Vector();
    
    /** Index de la fenétre actuelle */
    private int _currentIndex = 0;
    
    /** Panel contenant les icônes des fenétres */
    private JPanel _listFramePanel = new JPanel();
    
    /** Nom de la fenétre sélectionnée */
    private JTextField _selectedFrameName = new JTextField("            ");

    /** Panel principal de la fenétre d'aperçu */
    private JPanel _mainWindowPanel = new JPanel();

    /** Fenétre d'aperçu */
    private JWindow _previewWindow; 
    
    /**
     * Draws a frame's icon with a 4-pixel margin, and a two-pixel dark blue outline when selected;
     * the icon must be non-null, since both sizing and painting dereference it.
     */
    private class FrameIcon extends JComponent {

        private Icon _icon;
        private JInternalFrame _frame;
        private boolean _selected = false;

        /**
         * Create an internal frame icon with the icon of the specified frame
         */
        public FrameIcon(JInternalFrame frame) {
            _frame = frame;
            _icon = frame.getFrameIcon();
        }

        public JInternalFrame getFrame() {
            return _frame;
        }

        public void setSelected(boolean selected) {
            _selected = selected;
        }

        /**
         * The margin adds 8 to each side: a 16x16 icon gives a 24x24 component.
         */
        public Dimension getPreferredSize() { 
            return new Dimension(_icon.getIconWidth() + 8, _icon.getIconHeight() + 8);
        }

        public void paint(Graphics g) {
            _icon.paintIcon(this, g, 4, 4);
            if (_selected) {
                g.setColor(new Color(0, 0, 128));
                // Two nested rectangles form a 2-pixel border inside the bounds: for 24x24 they
                // are 23x23 at 0,0 and 21x21 at 1,1.
                g.drawRect(0, 0, getPreferredSize().width - 1, getPreferredSize().height - 1);
                g.drawRect(1, 1, getPreferredSize().width - 3, getPreferredSize().height - 3);
            }
        }
        
    }
 
    /**
    * Construit un desktop pane avec background pattern
    *
    * @param   isPattern     indique si l'image est répétée en motif
    */
    public AltaOriginDesktopPane(boolean isPattern) {
        super();
        setDesktopManager(new DefaultDesktopManager());
        _isPattern = isPattern;
        // The key is also stored in _imageFileName, so getImageFileName reports the default image.
        _logo = ResIcoCecilia.getInstance().getImage("BACKGROUND_CREPI", -1, -1);
        _imageFileName = "BACKGROUND_CREPI";
        // The Swing "outline" drag mode moves only an outline of a frame while it is dragged, not
        // its live contents.
        putClientProperty("JDesktopPane.dragMode", "outline");
    }

    
    /**
    * Construit un desktop pane avec background color
    *
    * @param   color     couleur de la backgroud
    */
    public AltaOriginDesktopPane(Color color) {
        super();
        setDesktopManager(new DefaultDesktopManager());
        // _logo stays null here, so paint always falls back to paintComponent and shows this
        // colour.
        setBackground(color);
        putClientProperty("JDesktopPane.dragMode", "outline");
    }

    
    /**
     * Construit une fenétre d'aperçu qui contient la liste de toutes les fenétres
     * internes ouvertes, parcourue avec ALT+SPACE.
     */
    public void makeDesktop(JFrame parent) { 

        // Eléments
        _previewWindow = new JWindow(parent);
        
        // The icon grid takes row 0 and all extra space; the name field takes row 1 and stretches
        // only horizontally.
        _previewWindow.getContentPane().setLayout(new GridBagLayout());
        _previewWindow.getContentPane().add(_mainWindowPanel, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        _mainWindowPanel.setLayout(new GridBagLayout());
        _mainWindowPanel.setBorder(BorderFactory.createEtchedBorder());
        _mainWindowPanel.add(_listFramePanel, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
        _mainWindowPanel.add(_selectedFrameName, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,5,5,5),0,0));
        _listFramePanel.setLayout(new GridBagLayout());

        _listFramePanel.setOpaque(false);
        _selectedFrameName.setOpaque(false);
        _selectedFrameName.setEditable(false);
        // The window is centred from its initial 400x100 size: on a 1920x1080 screen it sits at
        // 760,490.
        _previewWindow.setSize(400,100);
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        _previewWindow.setLocation( (screenSize.width-400)/2, (screenSize.height-100)/2);
        
        // The name field holds focus while the preview is shown, so this listener gets every key.
        // Each Alt+Space moves the outline to the next icon and wraps around: with 3 icons, index
        // 2 goes back to 0.
        KeyListener altSpaceListener = new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_SPACE && e.isAltDown()) {
					((FrameIcon)_listFrameIcon.elementAt(_currentIndex)).setSelected(false);
					_currentIndex++;
					if(_currentIndex >= _listFrameIcon.size()) _currentIndex = 0;
					((FrameIcon)_listFrameIcon.elementAt(_currentIndex)).setSelected(true);
					_selectedFrameName.setText(((FrameIcon)_listFrameIcon.elementAt(_currentIndex)).getFrame().getTitle());
					_listFramePanel.repaint();
				}
			}

			// Releasing Space while Alt is still held returns early. Once Alt is released, the
			// frame at _currentIndex is activated and the window hidden; popLastSelectedFrame runs
			// first, while the icon list is still filled.
			public void keyReleased(KeyEvent e) {
				if(e.isAltDown()) return;
				AltaOriginDesktopPane.this.popLastSelectedFrame();
				AltaOriginDesktopPane.this.showPreviewWindow(false);
			}

			public void keyTyped(KeyEvent e) {}
        };
        _selectedFrameName.addKeyListener(altSpaceListener);
        // While the preview is visible, focus is pulled back to the field so the Alt+Space keys
        // keep reaching altSpaceListener.
        _selectedFrameName.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
				if(AltaOriginDesktopPane.this.previewWindowIsVisible()) {
					AltaOriginDesktopPane.this._selectedFrameName.requestFocus();
				}
			}
        });
    }

    /**
     * Donne le focus au nom de la fenétre sélectionnée
     */
    public void scrollView() {
    	_selectedFrameName.requestFocus();
    }
    
    
    /**
     * Actualise la fenétre selectée et la remet au premier plan
     */
    public void popLastSelectedFrame() {
    	// With an empty icon list, elementAt throws and the catch makes the whole call do nothing.
    	try {
        	JInternalFrame frame = ((FrameIcon)_listFrameIcon.elementAt(_currentIndex)).getFrame();
        	// An iconified frame is restored before toFront and selection; a vetoed change is
        	// ignored and the remaining steps still run.
        	if(frame.isIcon()) {
        		try {
					frame.setIcon(false);
				} catch (PropertyVetoException e1) {}
        	}
			frame.toFront();
			try {
				frame.setSelected(true);
			} catch (PropertyVetoException e) {} 

    	} catch(ArrayIndexOutOfBoundsException e) {}
    }


    /**
     * Indique si la fenétre affiche ou non la liste des fenétres internes
     */
    public boolean previewWindowIsVisible() {
    	// Requires makeDesktop to have been called first.
    	return _previewWindow.isVisible();
    }
    
    
    /**
     * Affiche ou non la fenétre affichant la liste des fenétres internes ouvertes
     */
    public void showPreviewWindow(boolean visible) {
    	boolean first = true;
    	if(visible) {
    		// The request to show is reset and becomes true only if a frame qualifies, so with no
    		// visible or iconified frames the window is hidden instead.
    		visible = false;

    		_listFramePanel.removeAll();
    		_currentIndex = 0;
    		
    		if(_listFrameIcon.size() != 0) {
    			_listFrameIcon.removeAllElements();
    		}

    		JInternalFrame[] frames = this.getAllFrames();

    		int x=0,y=0;
    		if(frames.length != 0) {
	    		for(int i=0; i<frames.length; i++) {
	    			JInternalFrame frame = frames[i];
	    			// Hidden frames are skipped unless they are iconified.
	    			if(frame.isVisible() || frame.isIcon()) {
	    				FrameIcon frameIcon = new FrameIcon(frame);
	    				_listFramePanel.add(frameIcon, new GridBagConstraints(x++,y,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(2,2,2,2),0,0));
	    				// Eight icons per row: the ninth frame lands at column 0, row 1.
	    				if(x>=8) { x = 0; y++; }
	    				_listFrameIcon.addElement(frameIcon);
	    				// Only the first listed frame starts selected, matching _currentIndex 0.
	    				if(first) {
	    					frameIcon.setSelected(true);
	    					_selectedFrameName.setText(frame.getTitle());
	    					first = false;
	    				}
	    				visible = true;
	    			}
	    		}
    		}
    		
    		// pack sizes the height to the icon rows, then the width is forced back to 400.
    		_previewWindow.pack();
    		_previewWindow.setSize(400, _previewWindow.getSize().height);
    	}
    	_previewWindow.setVisible(visible);
    	if(visible) {
    		_selectedFrameName.requestFocus();
    	}
    }
    
    /**
    * Charge une image logo
    *
    * @param   imageFileName     clé de la ressource image (BACKGROUND_...)
    * @param   isPattern         indique si l'image est répétée en motif
    */
    public void setImage(String imageFileName, boolean isPattern) {
        _isPattern = isPattern;
        // Only keys starting with BACKGROUND_ are accepted; any other key, or one that resolves to
        // no icon, clears the image, so the background colour shows.
        if(imageFileName.startsWith("BACKGROUND_")) {
            ImageIcon icon = ResIcoCecilia.getImageIcon(imageFileName);
            if(icon != null) {
                _logo = icon.getImage();
                _imageFileName = imageFileName;
            } else {
                removeImage();
            }
        } else {
            removeImage();
        }
    }

    
    /**
    * Charge une image logo
    *
    * @param   imageFile         fichier image
    * @param   isPattern         indique si l'image est répétée en motif
    */
    public void setImage(File imageFile, boolean isPattern) {
        _isPattern = isPattern;
        // ImageIcon waits for the Toolkit image to load; the stored name is the bare file name,
        // not its path.
        _logo = (new ImageIcon(Toolkit.getDefaultToolkit().createImage(imageFile.getPath()))).getImage();
        _imageFileName = imageFile.getName(); 
    }


    public boolean isPattern() {
        return _isPattern;
    }
 

    public Image getImage() {
        return _logo;
    }


    public String getImageFileName() {
        return _imageFileName;
    }


    public void removeImage() {
        _logo = null;
        _imageFileName = "";
    }


    public void setColor(Color color) {
        setBackground(color);
    }


    public void setColor(int r, int g, int b) {
        setBackground(new Color(r, g, b));
    }

    
    /**
     * Frames are closed from the last in getAllFrames to the first, each through its own default
     * close action.
     */
    public void closeAllFrame() {
        JInternalFrame[] allFrames = this.getAllFrames();
        if(allFrames!=null) {        
            for(int i=allFrames.length-1;i>=0;i--) {
                allFrames[i].doDefaultCloseAction();
            }
        }
    }

    
    /**
     * paint is fully replaced: it draws the background, either the image or paintComponent, then
     * the children, and no border is painted.
     */
    public void paint(Graphics g) {
        
        int x = 0, y = 0;

        if(_logo != null)   {
            if(_isPattern) {
                 // Tiling example: a 64x64 image on a 200x130 pane is drawn at x 0, 64, 128, 192
                 // and y 0, 64, 128, giving 12 tiles, the edge ones clipped.
                 if(_logo.getWidth(this)>0 && _logo.getHeight(this)>0) {
                     while(y < getSize().height) {
                         x = 0;
                         while(x < getSize().width) {
                             g.drawImage(_logo, 
                                        x,
                                        y,
                                        _logo.getWidth(this),
                                        _logo.getHeight(this),
                                        getBackground(),
                                        this);
                                        x += _logo.getWidth(this);                 
                                    }
                                    y+=_logo.getHeight(this);
                                }
                            } else {          
                                // While the image size is unknown, the image is dropped and the
                                // colour painted; later paints keep the colour until an image is
                                // set again.
                                _logo = null;
                                paintComponent(g);
                            }
                        } else {
                            // Non-pattern mode scales the image to the pane's current size.
                            g.drawImage(_logo, 
                                    0,
                                    0,
                                    getSize().width,
                                    getSize().height,
                                    getBackground(),
                                    this);
                        }

		} else {
			paintComponent(g);
                }
		paintChildren(g);
	}

	/**
	 * Classe pour definit l'evement lors d'un changement de fenétre selected
	 *
	 */
	public static class ChangeSelectedFrameEvent {
		/**
		 * Null when the frame is not a CInternalFrame, has no folder, or when the selection is
		 * cleared.
		 */
		DBFolder _folder;
		JInternalFrame _frame;
		public ChangeSelectedFrameEvent(JInternalFrame frame, DBFolder folder) {
			_frame = frame;
			_folder = folder;
		}
		
		public DBFolder getFolder() { return _folder; }
		public JInternalFrame getFrame() { return _frame; }
	}

	
	/**
	 * Interface pour etre notifié d'un changement de fenétre selected
	 *
	 */
	public interface ChangeSelectedFrameListener {
		/**
		 * Appelé lorsqu'une fenétre est activée
		 * @param event l'evenement permettant d'identifier la fenetre enfant selected
		 */
		public void selectChanged(ChangeSelectedFrameEvent event);
	}

	/**
	 * Listeners are kept in order of addition; add skips a listener already present according to
	 * equals.
	 */
	ArrayList<ChangeSelectedFrameListener> _listeners = new ArrayList<ChangeSelectedFrameListener>();
	
	public void addChangeSelectedFrameListener(ChangeSelectedFrameListener listener) {
		if(!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeChangeSelectedFrameListener(ChangeSelectedFrameListener listener) {
		_listeners.remove(listener);
		
	}

	/**
	 * The size is reread on each pass, so a listener added during dispatch also receives this
	 * event.
	 */
	protected void fireChanged(ChangeSelectedFrameEvent event) {
		int i = 0;
		while(i < _listeners.size()) {
			_listeners.get(i).selectChanged(event);
			i++;
		}
	}

	/**
	 * Frames already logged, compared by identity so each instance is logged at most once; entries
	 * are never removed in this class.
	 */
	IdentityHashSet<JInternalFrame> _forgetLogFrames = new IdentityHashSet<JInternalFrame>();
	
	public void setSelectedFrame(JInternalFrame f  )  {
		JInternalFrame previousFrame = getSelectedFrame();
		// Reselecting the current frame neither calls the superclass nor fires an event.
		if (previousFrame == f)
			return;
		
		super.setSelectedFrame(f);
		if (f == null) {
			// Clearing the selection fires an event whose frame and folder are both null.
			fireChanged(new ChangeSelectedFrameEvent(f, null));
		} else {
			DBFolder dbFolder = null;
			if (!( f instanceof CInternalFrame)) {
				if (!_forgetLogFrames.contains(f)) {
					// Frames that are not CInternalFrame are logged at info level, frames with no
					// folder at finer level.
					_LOG.info("Fenetre interne qui n'etend pas CInternalFrame ? : " + f.getClass().getName() + " - " + f.getTitle());
					_forgetLogFrames.add(f);
				}
			} else {
				CInternalFrame cf = (CInternalFrame) f;
				dbFolder = cf.getDBFolder();
				if ((dbFolder == null) && !_forgetLogFrames.contains(f))
				{
					_LOG.finer("Fenetre interne qui n'est pas rattachee a un objet metier : " + f.getClass().getName() + " - " + f.getTitle());
					_forgetLogFrames.add(f);
				}
			}
				
			fireChanged(new ChangeSelectedFrameEvent(f, dbFolder));
		}
		
	}

	/**
	 * Refresh code last applied; starting at -1, the first call with any other code applies.
	 */
	long _prefsCode = -1;
	public void changePreferencies(Preferencies prefs) {
		if (_prefsCode == prefs.getRefresh())
			return;
		
		_prefsCode = prefs.getRefresh();
		PluginWithOptions opts = prefs.getOptions(DesktopPreferencies.PREF_KEY);
		if (opts != null && opts instanceof DesktopPreferencies) {
			DesktopPreferencies dPref = (DesktopPreferencies) opts;
			// The colour is set before the image; if the key is not a BACKGROUND_ key, setImage
			// clears the image and only the colour shows.
			setColor(dPref.getColorBackground());
			setImage(dPref.getKeyPattern(), dPref.isPattern());
			this.repaint();
		}
		
	}

	
}
