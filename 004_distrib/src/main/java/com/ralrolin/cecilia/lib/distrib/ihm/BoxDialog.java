/*
 * Provides the shared base for the application's dialogs: each constructor records the parent
 * window and the nearest enclosing JFrame, creates an empty BorderLayout root panel, registers the
 * dialog as its own window listener and binds the Escape key. Subclasses override create() to fill
 * _root and call addButtons, and they override copyToCtrl to push their data into the widgets.
 * doModal runs create() once if needed, then copyToCtrl, then blocks in a modal setVisible(true).
 * OK or Cancel hides the dialog through actionPerformed, and doModal then returns the _response
 * flag, which only OK sets to true.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Classe de base pour toutes les boites de dialogues de l'IHM.
 * 
 */
public class BoxDialog extends JDialog implements ActionListener,
	WindowListener {

    /**
     * Action-map key bound to the Escape keystroke in initShortCuts; what runs on Escape depends
     * on the action stored under this key.
     */
    private static String ESCAPE = "Distrib.Escape";

    /**
     * Closest JFrame owning this dialog, found directly or by walking up from a dialog parent.
     */
    protected JFrame _parentFrame;

    /**
     * Window used by centerBox; null for the no-argument constructor, in which case centerBox does
     * nothing.
     */
    protected Window _parentWin;

    protected JPanel _root;

    protected JButton _buttonOK, _buttonCANCEL;

    /**
     * Result of the last doModal; reset to false at each call and set to true only by the OK
     * command.
     */
    protected boolean _response;

    public BoxDialog() {
	// The cast selects the JDialog(Frame) constructor, giving a dialog with no owner; create() is
	// deferred until doModal.
	super((Frame) null);
	myInit(null, false);
	initShortCuts();
    }

    public BoxDialog(JFrame parent) {
	this(parent, true);
    }

    /**
     * With create true, create() runs here, inside the constructor, before any subclass field
     * initializers have executed.
     */
    public BoxDialog(JFrame parent, boolean create) {
	super(parent);
	myInit(parent, create);
	initShortCuts();
    }

    public BoxDialog(JDialog parent) {
	this(parent, true);
    }

    public BoxDialog(JDialog parent, boolean create) {
	super(parent);
	myInit(parent, create);
	initShortCuts();
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has focus.
     */
    protected void initShortCuts() {
	// Rajout des raccourcis clavier pour la fenêtre
	getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
		KeyStroke.getKeyStroke("ESCAPE"), ESCAPE);
    }

    private void myInit(Window parent, boolean create) {
	_parentWin = parent;
	// A JDialog parent is not a JFrame, so its owning frame is found by searching up the component
	// hierarchy.
	if (parent instanceof JFrame) {
	    _parentFrame = (JFrame) parent;
	} else {
	    _parentFrame = (JFrame) SwingUtilities.getAncestorOfClass(
		    JFrame.class, parent);
	}
	_root = new JPanel(new BorderLayout());
	// Pour le controle par la croix
	addWindowListener(this);
	// Overridden create() implementations run here, so they must rely only on state that the
	// BoxDialog constructor has already set.
	if (create) {
	    create();
	}
    }
    public void windowOpened(WindowEvent e) {
    }
    public void windowClosing(WindowEvent e) {
    }
    /**
     * Closing the window goes through the Cancel path so subclasses see the same event as a Cancel
     * click; _response stays false either way.
     */
    public void windowClosed(WindowEvent e) {
	// Simulation de l'appui sur le bouton cancel
	if (_buttonCANCEL != null) {
	    _buttonCANCEL.doClick();
	} else {
	    setVisible(false);
	}
    }
    public void windowIconified(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
    public void windowActivated(WindowEvent e) {
    }
    public void windowDeactivated(WindowEvent e) {
    }
   

    /**
     * Guard that makes create() run its body once; doModal checks it to avoid building the content
     * twice.
     */
    protected boolean _isCreate = false;

    /*
     * Création de la boite de dialogue - À redéfinir dans les classes-dérivées
     */
    protected boolean create() {
	// Subclasses call super.create() first and stop when it returns false, so a second call adds
	// no duplicate widgets.
	if (_isCreate) {
	    return false;
	}
	_isCreate = true;
	return true;
    }

    public boolean doModal() {
	// Cleared first so that closing or cancelling returns false.
	_response = false;
	// Démarrage de la boite
	if (!_isCreate) {
	    create();
	}
	// *** Stocke les données dans les contrôles ***//
	copyToCtrl();
	// *** Modal ***//
	setModal(true);
	// Being modal, this call blocks until actionPerformed or windowClosed hides the dialog, and
	// only then is _response read.
	setVisible(true);
	return _response;
    }

    public void copyToCtrl() {
    }

    /**
     * Centrage de la boite de dialogue par rapport à la fenêtre de l'application.
     */
    protected boolean centerBox() {
	// Returns false and leaves the position unchanged when there is no parent window.
	if (_parentWin == null) {
	    return false;
	}
	Dimension dimension = getSize();
	Dimension parentDimension = _parentWin.getSize();
	Point parentLocation = _parentWin.getLocation();
	// Places the dialog's centre on the parent's centre: parent at (100, 50) sized 800x600 and a
	// dialog sized 400x300 give x = 100 + 400 - 200 = 300 and y = 50 + 300 - 150 = 200.
	setLocation(new Point(parentLocation.x + parentDimension.width / 2
		- dimension.width / 2, parentLocation.y + parentDimension.height
		/ 2 - dimension.height / 2));
	return true;
    }

    /**
     * Mise en place des boutons OK et Cancel.
     */
    protected void addButtons() {
	addButtons(true);
    }

    /**
     * Mise en place des boutons OK, et Cancel optionnel.
     */
    protected void addButtons(boolean cancelButton) {
	assert _root != null;

	JPanel buttons = new JPanel();
	buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	// Bouton OK
	_buttonOK = new JButton(ResJXTAIHM.getString("GLOBAL_OK"));
	_buttonOK.setActionCommand("OK");
	_buttonOK.addActionListener(this);
	// Lets the root pane treat OK as the default button, so Enter triggers it.
	_buttonOK.setDefaultCapable(true);
	_buttonOK.setSize(150, _buttonOK.getHeight());
	// Placement
	buttons.setLayout(new GridBagLayout());
	buttons.add(_buttonOK, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
			0, 0, 0, 0), 0, 0));
	// Bouton annulle optionnel
	if (cancelButton) {
	    _buttonCANCEL = new JButton(ResJXTAIHM.getString("GLOBAL_CANCEL"));
	    _buttonCANCEL.setActionCommand("CANCEL");
	    _buttonCANCEL.addActionListener(this);
	    _buttonCANCEL.setSize(70, _buttonCANCEL.getHeight());
	    // Placement
	    buttons.add(_buttonCANCEL, new GridBagConstraints(1, 0, 1, 1, 0.0,
		    0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
		    new Insets(0, 0, 0, 0), 0, 0));
	}
	// Déclarations globale
	_root.add(buttons, BorderLayout.SOUTH);
	// Bouton par défaut
	JRootPane trueRoot = SwingUtilities.getRootPane(_root);
	// The root pane is found only if _root is already inside the dialog, so callers add _root to
	// the content pane before calling addButtons.
	if (trueRoot != null) {
	    trueRoot.setDefaultButton(_buttonOK);
	}
    }

    /**
     * Traitement des boutons OK et Cancel.
     */
    public void actionPerformed(ActionEvent event) {
	if (event == null) {
	    return;
	}
	String cmd = event.getActionCommand();
	if (cmd == null) {
	    return;
	}
	// Both commands hide the dialog, which releases the modal setVisible in doModal; only OK marks
	// the response as accepted.
	if (cmd.equals("OK")) {
	    _response = true;
	    setVisible(false);
	} else if (cmd.equals("CANCEL")) {
	    setVisible(false);
	}
    }

    public void setSize(int w, int h) {
	super.setSize(w, h);
    }
}
