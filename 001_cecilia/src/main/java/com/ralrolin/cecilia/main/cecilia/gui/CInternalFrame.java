package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.CaptureAction;
import com.ralrolin.cecilia.db.DBFolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Description d'un objet fen&ecirc;tre interne. Dans une zone de travail, une
 * fen&ecirc;tre interne est toujours associ&eacute;e &agrave; un bouton ic&ocirc;ne
 * qui permet d'activer cette fen&ecirc;tre.
 * Si le click sur l'ic&ocirc;ne est fait avec le bouton droit, un popupMenu offre
 * un ensemble de traitements possibles (restaurer, r&eacute;duire, agrandir, fermer).
 */
public class CInternalFrame  extends JInternalFrame {
	/**
	 * Returns null at this level; frames bound to a folder can override it.
	 */
	public DBFolder getDBFolder() {
		return null;
	}
	/**
	 * One logger per package, used for the FINEST event traces and the severe messages below.
	 */
	private static Logger _LOG = Logger.getLogger(CInternalFrame.class.getPackage().getName());

	// les composants de la barre des noms de fen&ecirc;tres ouvertes
	private JPopupMenu		_popupMenu		= new JPopupMenu();
	/**
	 * Popup items for the icon button; the restore item starts disabled because a new frame is
	 * neither iconified nor maximized.
	 */
	private JMenuItem		_itemRestaurer	= new JMenuItem(ResMsgVoc.getString("VOC_RESORE"));
	private JMenuItem		_itemMinimum	= new JMenuItem(ResMsgVoc.getString("VOC_REDUCE"));
	private JMenuItem		_itemMaximum	= new JMenuItem(ResMsgVoc.getString("VOC_ENLARGE"));
	// Set while the closing hook runs, so that it runs once per close.
	private boolean			_isClosing		= false;
	/**
	 * Its action calls close(), so the closing hook can still keep the frame open.
	 */
	public JMenuItem		_itemFermer		= new JMenuItem(ResMsgVoc.getString("VOC_CLOSE"));

	
	boolean					_bActived = false;
	
	/**
	 * Stays null until showView; until then setVisible skips all icon-box handling.
	 */
	protected CDesktopPane	_desktop;
	protected IconeButton				_iconeButton;
	protected JButton				_ctrlClose;

	/**
	 * Left-aligned icon-box button whose preferred width is never below 100 pixels: text needing
	 * 60 gives 100, text needing 140 keeps 140; the height is left as computed.
	 */
	protected class IconeButton  extends JButton{
		public IconeButton(String buttonText) {
			super(buttonText);
			setHorizontalAlignment( SwingConstants.LEFT );
			setMargin(new Insets(2, 1, 2, 3));
		}
		
		@Override
		public Dimension getPreferredSize() {
			final Dimension superPref = super.getPreferredSize();
			return new Dimension(Math.max(100, superPref.width), superPref.height);
		}
	}

	/**
	 * The button shows iconeLabel while the frame title serves as its tooltip; init must run first
	 * because it creates _iconeButton.
	 */
	public CInternalFrame(ImageIcon icone, String iconeLabel, String title) {
		super(title);
		init(iconeLabel);
		_iconeButton.setIcon(icone);
		_iconeButton.setText(iconeLabel);
		_iconeButton.setToolTipText(title);
	}
	public CInternalFrame(ImageIcon icone, String title) {
		super(title);
		init(title);
		_iconeButton.setIcon(icone);
		_iconeButton.setText(title);
		_iconeButton.setToolTipText(title);
	}
	public CInternalFrame(String title) {
		super(title);
		init(title);
		_iconeButton.setText(title);
		_iconeButton.setToolTipText(title);
	}

	/**
	 * <p>
	 * Test de l'appartenance &agrave; la fen&ecirc;tre du point dont les coordonn&eacute;es
	 * sont en param&eacute;tre.
	 * </p>
	 */
	public boolean isAtLocation( int x, int y) {
		// Both edges are inclusive and the point is in the parent's coordinates: a frame at
		// (10,20) of size 100x50 accepts x 10 to 110 and y 20 to 70.
		if (	x >= getLocation().x && x <= (getLocation().x + getSize().width) &&
				y >= getLocation().y && y <= (getLocation().y + getSize().height)){
			return true;
		}
		return false;
	}

	public void setButtonIcon(Icon image) {
		// Guards calls made before init has created the button.
		if (_iconeButton != null) {
			_iconeButton.setIcon(image);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Frames not yet placed by showView only get the standard behaviour.
		if (_desktop != null) {
			if (visible) {
				selectThisFrame();
				_desktop.getIconesBox().addComponent(_iconeButton);
			} else {
				// Clears the desktop's selection so that a hidden frame is not left as the
				// selected one.
				if (_desktop.getDesktop().getSelectedFrame()==CInternalFrame.this) {
					_desktop.getDesktop().setSelectedFrame(null);
				}
				if (_iconeButton != null) {
					_desktop.getIconesBox().delComponent(_iconeButton);
				}
			}
			if (visible) {
				moveToFront();
			} else {
				moveToBack();
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Called once by each constructor: wires the frame and mouse listeners, makes the frame
	 * resizable, iconifiable, closable and maximizable, builds the popup, creates the icon button
	 * and binds the capture shortcut.
	 */
	private void init(final String buttonString) {
		addInternalFrameListener( new InternalFrameAdapter() {
			@Override
			public void internalFrameOpened(InternalFrameEvent e) {
				if (_LOG.isLoggable(Level.FINEST)) {
					_LOG.finest(createTrace("internalFrameOpened     ",e));
				}
				toDoWhenBeOpened();
				// The subclass hook runs before the desktop manager is told the frame is open.
				getDesktopPane().getDesktopManager().openFrame(CInternalFrame.this);
			}

			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
				if (_LOG.isLoggable(Level.FINEST)) {
					_LOG.finest(createTrace("internalFrameActived    ",e));
				}
				activated();
			}

			@Override
			public void internalFrameClosing  (InternalFrameEvent e) {
				if (_LOG.isLoggable(Level.FINEST)) {
					_LOG.finest(createTrace("internalFrameClosing    ",e));
				}
				// Ignores a closing event that arrives while the hook is already running, here or
				// in close().
				if (_isClosing) { return; };
				_isClosing = true;
				try {
					// JInternalFrame fires this event before it applies the default close
					// operation, so setting it here decides the outcome: true hides the frame,
					// false keeps it open.
					if (toDoWhenClosing()) {
						setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
						if (getDesktopPane() != null) {
							getDesktopPane().getDesktopManager().closeFrame(CInternalFrame.this);
						}
					} else {
						setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
					}
				} finally {
					// Reset in finally so that an exception in the hook does not block every later
					// close.
					_isClosing = false;
				}
			}
			@Override
			public void internalFrameClosed   (InternalFrameEvent e) {
				if (_LOG.isLoggable(Level.FINEST)) {
					_LOG.finest(createTrace("internalFrameClosed     ",e));
				}
				toDoWhenBeClosed();
			}
			@Override
			public void internalFrameDeactivated   (InternalFrameEvent e) {
				if (_LOG.isLoggable(Level.FINEST)) {
					_LOG.finest(createTrace("internalFrameDeactivated",e));
				}
				deactivated();
			}
			@Override
			public void internalFrameIconified     (InternalFrameEvent e) {
				if (_LOG.isLoggable(Level.FINEST)) {
					_LOG.finest(createTrace("internalFrameIconified  ",e));
				}
				// An iconified frame can be restored but not reduced again; enlarging depends on
				// maximizability.
				_itemRestaurer.setEnabled(true);
				_itemMinimum.setEnabled(false);
				_itemMaximum.setEnabled(isMaximizable());
				// The icon-box button stands in for the iconified frame, so the desktop's own icon
				// is hidden.
				iconifyView();
			}
			// Builds, for example, "internalFrameClosing    (MyFrame:'Title')"; the padded event
			// names line up in the log.
			private String createTrace(String msg, InternalFrameEvent e) {
				final JInternalFrame iframe = e.getInternalFrame();
				final StringBuilder buffer = new StringBuilder(256);
				buffer.append(msg).append("(").append(iframe.getClass().getSimpleName()).append(":").append("'").append(iframe.getTitle()).append("'");
				return buffer.append(")").toString();
			}

		});
		// Runs the drag hook for each drag event on the frame.
		addMouseMotionListener( new MouseAdapter()  {
			public void mouseDragged(MouseEvent e) {
				toDoWhenFrameDragged();
			}
		});

		setResizable(true);
		setIconifiable(true);
		setClosable(true);
		setMaximizable(true);

		_popupMenu.add(_itemRestaurer);
		_itemRestaurer.setEnabled(false);
		_popupMenu.add(_itemMinimum);
		_popupMenu.add(_itemMaximum);
		_popupMenu.addSeparator();
		_popupMenu.add(_itemFermer);
		
		_iconeButton = new IconeButton(buttonString);
		
		_iconeButton.setFocusPainted(false);
		
		_iconeButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pressIconButton();
			}
		});
		
		_iconeButton.addMouseListener( new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e){
				treatMouseEvent(e);
			}
			@Override
			public void mouseReleased(MouseEvent e){
				treatMouseEvent(e);
			}

			public void treatMouseEvent(MouseEvent e){
				// Checked on both press and release because the popup trigger comes on different
				// events depending on the platform.
				if (e.isPopupTrigger()) {
					Point	screenPoint	= e.getPoint();
					SwingUtilities.convertPointToScreen(screenPoint,_iconeButton);

					Dimension	screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					Point		point = e.getPoint();

					// The menu is shown first so that it has a real size for the edge checks
					// below.
					_popupMenu.show(_iconeButton, point.x, point.y);

					// Keeps the menu on screen: on a 1920x1080 screen, a 150x200 menu at
					// (1850,1000) moves left to x 1700 and up to y 880, that is 1080 minus 200.
					if ((screenPoint.x+_popupMenu.getSize().width)>screenSize.width) {
						screenPoint.setLocation( screenPoint.x - _popupMenu.getSize().width, screenPoint.y);
					}
					if ((screenPoint.y+_popupMenu.getSize().height)>screenSize.height) {
						screenPoint.setLocation(screenPoint.x ,
							screenPoint.y - ((_popupMenu.getSize().height-screenSize.height)+screenPoint.y));
					}

					_popupMenu.setLocation(screenPoint.x, screenPoint.y);
				}
			}
		});

		_itemRestaurer.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doRestoreAction();
			}
		});

		_itemMinimum.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					setIcon(true);
					_desktop.getDesktop().setSelectedFrame(null);
				} catch (PropertyVetoException e1) {}
				_itemRestaurer.setEnabled(true);
				_itemMinimum.setEnabled(false);
				_itemMaximum.setEnabled(isMaximizable());
			}
		});

		_itemMaximum.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// An iconified frame is restored before being maximized.
					if (isIcon()) {
						setIcon(false);
					}
					selectThisFrame();
					setMaximum(true);
				} catch (PropertyVetoException e1) {}
				_itemRestaurer.setEnabled(true);
				_itemMinimum.setEnabled(true);
				_itemMaximum.setEnabled(false);
			}
		});
		_itemFermer.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Ctrl+Shift+Alt+F12 triggers the capture action whenever the frame's window has focus;
		// close() removes this binding.
		getActionMap().put("SCREEN_CAPTURE",new CaptureAction(this));
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke("ctrl shift alt F12"), "SCREEN_CAPTURE");
	}

	/**
	 * Undoes one step per call: leaving the iconified state, which also selects the frame, takes
	 * precedence over leaving the maximized state.
	 */
	protected void doRestoreAction() {
		try {
			if (isIcon()) {
				setIcon(false);
				selectThisFrame();
			} else if (isMaximum()) {
				setMaximum(false);
			}
		} catch (PropertyVetoException e) {}
		_itemRestaurer.setEnabled(false);
		_itemMinimum.setEnabled(true);
		_itemMaximum.setEnabled(!isMaximum());
	}

	/**
	 * Runs the closing hook and stops if it returns false; otherwise it closes the frame, drops
	 * the capture key, clears the desktop selection and removes the icon button. This needs
	 * _desktop, so showView must have run.
	 */
	private void close() {
		if (_isClosing) {
			return;
		}
		_isClosing = true;
		try {
			if (!toDoWhenClosing()) {
				return;
			}
			moveToBack();
			setClosed(true);
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove( KeyStroke.getKeyStroke("ctrl shift alt F12"));
			if (_desktop.getDesktop().getSelectedFrame()==this) {
				_desktop.getDesktop().setSelectedFrame(null);
			}
			_desktop.getIconesBox().delComponent(_iconeButton);
		} catch (PropertyVetoException e) {
		} finally {
			_isClosing = false;
		}
	}

	/**
	 * The restore item is enabled only while maximized; the drag hook is also called so subclasses
	 * can react to the size change.
	 */
	@Override
	public void setMaximum(boolean etat)  throws PropertyVetoException {
		super.setMaximum(etat);
		_itemRestaurer.setEnabled(etat);
		_itemMinimum.setEnabled(true);
		_itemMaximum.setEnabled(isMaximizable() && !etat);
		toDoWhenFrameDragged();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		toDoWhenReshaped();
	}
	@Override
	public void setBounds(Rectangle r) {
		super.setBounds(r);
		toDoWhenReshaped();
	}

	protected void  toDoWhenReshaped() {}
	/**
	 * <p>
	 * Selectionne la frame lorsque l'utilisateur clique sur l'icône associée. Si la
	 * fenêtre est iconifiée, elle est d'abord restaurée.
	 * </p>
	 */
	private void pressIconButton() {
		// After leaving the iconified state, restoring stays possible only if the frame is still
		// maximized.
		if (isIcon()) {
			try {
				setIcon(false);
			} catch (PropertyVetoException e) {}
			selectThisFrame();
			_itemRestaurer.setEnabled(isMaximum());
			_itemMinimum.setEnabled(true);
			_itemMaximum.setEnabled(isMaximizable() && !isMaximum());
		} else if (!isSelected()) {
			selectThisFrame();
		}
	}

	/**
	 * A vetoed selection is ignored and the frame simply stays unselected.
	 */
	private void selectThisFrame() {
		try {
			setSelected(true);
		} catch (PropertyVetoException e1) {}
	}

	private void iconifyView() {
		getDesktopIcon().setVisible(false);
	}

	/**
	 * Shrinks the frame to fit the desktop: 800x600 in a 1024x500 desktop becomes 800x500. It then
	 * reopens the frame, removes it from any earlier parent, adds it to the default layer and
	 * calls setVisible(true), which selects it and adds its icon button.
	 */
	public void showView(CDesktopPane desktop) {
		int width;
		int height;
		if (_desktop != null) {
		}
		_desktop = desktop;
		width	= Math.min( getSize().width,  _desktop.getDesktop().getSize().width);
		height	= Math.min( getSize().height, _desktop.getDesktop().getSize().height);
		setSize(width, height);
		try {
			setClosed(false);
		} catch (PropertyVetoException e) {}
		if (getParent() != null) {
			getParent().remove(this);
		}
		_desktop.getDesktop().add(this, JLayeredPane.DEFAULT_LAYER);
		setVisible(true);
		toFront();
	}

	/**
	 * Closing veto hook: returning false keeps the frame open, whether the close comes from the
	 * menu, the close button or the title bar.
	 */
	public boolean toDoWhenClosing() {
		return true;
	}

	public void toDoWhenFrameDragged() {}

	/**
	 *  Cette methode est appelee lorsque la frame devient la frame active.
	 **/
	public void activated() {
		// The gray highlight is reapplied on every activation, but the hook runs only on a change
		// of state.
		_iconeButton.setBackground(Color.gray);
		if (!_bActived) {
			_bActived=true;
			toDoWhenActivated();
		}
	}
    /**
     *  Cette methode est invoquee lorsque la frame devient la frame active.
     **/
	protected void toDoWhenActivated() {}
	/**
	 *  Cette methode est appelee lorsque la frame n'est plus la frame active.
	 **/
    public void deactivated() {
    	// Puts the button back to the icon box's panel background; this needs _desktop.
    	_iconeButton.setBackground(_desktop.getIconesBox().getPanelContainer().getBackground());
    	if (_bActived) {
    		_bActived=false;
    		toDoWhenDeActivated();
    	}
	}
    /**
     *  Cette methode est invoquee lorsque la frame cesse d'etre la frame active.
     **/
	protected void toDoWhenDeActivated() {}
	/**
	 *  Cette methode est invoquee lorsque la frame devient visible
	 **/
	public void toDoWhenBeOpened() {}
	/**
	 *  Cette methode est invoquee lorsque la frame n'est plus visible.
	 **/
	public void toDoWhenBeClosed() {}

	public void cut() {
		_LOG.severe("La methode 'cut' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
	}

	public void copy() {
		_LOG.severe("La methode 'copy' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
	}

	public void paste() {
		_LOG.severe("La methode 'paste' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
	}

	public void selectAll() {
		_LOG.severe("La methode 'selectAll' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
	}

	public boolean isModified() {
		return false;
	}

	protected boolean save() {
		_LOG.severe("La methode 'save' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
		return false;
	}

	protected void saveAs() {
		_LOG.severe("La methode 'saveAs' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
	}

	public boolean print() {
		_LOG.severe("La methode 'print' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
		return false;
	}
	/** Pre-visualisation du document.
	*/
	public boolean preview() {
		_LOG.severe("La methode 'preview' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
		return false;
	}

	public Object export(String format) {
		_LOG.severe("La methode 'export' n'est pas implementee pour cette fenetre : " + this.getClass().getName());
		if (format.equalsIgnoreCase("DOCBOOK")) {

		} else if (format.equalsIgnoreCase("XML")) {

		}
		return null;
	}

	public boolean isEditable() {
		return true;
	}

	@Override
	public void setTitle(String title) {
		// Overwrites the button text too, even when the constructor gave a separate icon label.
		_iconeButton.setToolTipText( new String(title));
		_iconeButton.setText( title);
		super.setTitle(title);
	}
	
	protected void setIconText( String txt) {
		_iconeButton.setText(txt);
	}
	
	protected void setIconToolTip( String txt) {
		_iconeButton.setToolTipText(txt);
	}
	
	/**
	 * The button calls doDefaultCloseAction, so the closing hook and the close operation chosen by
	 * the listener still apply. _ctrlClose, and so getCloseButton, stays null until this is
	 * called.
	 */
	protected Component createClosePanel() {
		_ctrlClose = new JButton(ResMsgVoc.getString("VOC_CLOSE"));
		_ctrlClose.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					doDefaultCloseAction();
				}
			}
		);
		_ctrlClose.setDefaultCapable(true);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setOpaque(false);
		buttonPanel.add(_ctrlClose);
		return buttonPanel;
	}
	
	public JButton getCloseButton() {
		return _ctrlClose;
	}
	
	/**
	 * Wraps the component in an etched titled border with 5 pixels of inner padding on each side.
	 */
	protected Component createTitlePanel(Component center, final String title) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder( BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title),
			BorderFactory.createEmptyBorder(5, 5, 5, 5))
		);
		panel.add( center, BorderLayout.CENTER );
		return panel;
	}

	/** Memorisation de la position / taille de la fenetre par le bureau. */
	public enum MemorizedLocation {
		/** Jamais memorisee */
		NEVER,
		/** Toujours memorisee (position et taille) */
		ALWAYS,
		/** Memorisee, la taille n'etant reprise qu'a la premiere ouverture */
		KEEP_SIZE_AT_FIRST
	}

	/**
	 * By default the desktop keeps both position and size.
	 */
	public MemorizedLocation withMemorizedLocation() {
		return MemorizedLocation.ALWAYS;
	}

	/**
	 * Indique si le contenu de la fenetre doit etre reorganise. Par defaut TRUE.
	 */
	public boolean	withReorganizedFrame() {
		return true;
	}

}
