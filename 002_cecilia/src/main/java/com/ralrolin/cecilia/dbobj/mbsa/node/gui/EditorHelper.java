/*
 * Shows a completion list next to the caret of a text component. Key listeners on the editor react
 * to '.', a dead circumflex, a typed '^' or Ctrl+Space. They take the word before the caret and
 * ask the EditorInterface to fill a Vector with entries and to return a title. A non-empty Vector
 * is shown in an undecorated dialog placed near the caret, on the screen that contains it. Enter
 * or a left double-click inserts the selected entry's text at the caret, while Escape or the
 * editor regaining focus closes the dialog; the panel, title and list are built once and shared by
 * every showing.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Helper pour l'editeur.<br>
 */
public class EditorHelper {

    private static Logger _LOG = Logger.getLogger(EditorHelper.class.getPackage().getName());

    /**
     * Static, so one value is shared by every helper; activateHelp is the setter.
     */
    public static boolean _activateHelp = true;

    ////////////////////////////////////////////////////////////////////////
    // HelperWindow
    ////////////////////////////////////////////////////////////////////////
    /**
     * la fenetre ou s'affiche l'aide.
     */
    public class HelperWindow extends JDialogCecilia {

        public HelperWindow(Window win) {
            super(win);
            init();
        }

    } // class HelperWindow

    ////////////////////////////////////////////////////////////////////////
    // HelperListRenderer
    ////////////////////////////////////////////////////////////////////////
    /**
     * Dessine un HelperLabel.
     */
    public class HelperListRenderer extends DefaultListCellRenderer {
        // ensures that a HelperLabel is used to draw the labels.
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Every element put into the list must be a HelperLabel, or this cast throws
            // ClassCastException; drawing is delegated to the label's own panel with the selection
            // state, while index and focus are ignored.
            HelperLabel helperLabel = (HelperLabel) value;
            return helperLabel.getPanel(list, isSelected);
        }
    } // class HelperListRenderer

    /**
     * Characters that end a word; "." is not among them, so a dotted path such as "a.b" counts as
     * one word.
     */
    private String[] _separator = { " ", "\t", "\n", "(", ")", "&", "|", ",", "=" };
    /**
     * Single panel added to the dialog on each showHelp and removed again by hideWindow.
     */
    private JPanel _panel = new JPanel();

    /** the source of the helper. */
    private JTextComponent _editor;
    private EditorInterface _editorInterface;

    private JLabel _title = new JLabel("");
    private JList _list = new JList();

    // the window
    private HelperWindow _window;

    // Create the Helper.
    public EditorHelper(JTextComponent editor, EditorInterface editorInterface_) {
        // Construction immediately attaches key and focus listeners to the editor, through
        // makePanel and then defineActions.
        _editor = editor;
        _editorInterface = editorInterface_;
        makePanel();
    }

    /**
     * The dialog is created on first use, so its owner is whatever window holds the editor at that
     * moment and is never updated afterwards.
     */
    private HelperWindow getHelperWindow() {
        if (_window == null) {
            Window owner = SwingUtilities.getWindowAncestor(_editor);
            _window = new HelperWindow(owner);
            // Undecorated is set right after creation, before pack or setVisible make the dialog
            // displayable.
            _window.setUndecorated(true);
        }
        return _window;
    }

    private void makePanel() {
        _panel.setLayout(new GridBagLayout());
        _title.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
        _title.setOpaque(true);
        _title.setBackground(new Color(181, 178, 156));
        _title.setForeground(Color.black);
        _title.setFont(new Font(_title.getFont().getFamily(), Font.ITALIC, _title.getFont().getSize()));

        // Ten visible rows fix the scroll pane's preferred height that pack uses.
        _list.setVisibleRowCount(10);

        _list.setCellRenderer(new HelperListRenderer());
        _list.setBackground(new Color(255, 255, 231));

        // The title row stretches only horizontally (weighty 0); the list row below takes all
        // extra space in both directions.
        _panel.add(_title, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        _panel.add(new JScrollPane(_list), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        defineActions();
    }

    ////////////////////////////////////////////////////////////////////////
    // Static Method
    ////////////////////////////////////////////////////////////////////////
    public static void activateHelp(boolean activate) {
        _activateHelp = activate;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method
    ////////////////////////////////////////////////////////////////////////
    public int searchBegining(String text) {
        // Returns the largest index among the last occurrences of each separator, or -1 when none
        // occurs. Example: "f(a.b" gives 1 for '(', so callers take the word from index 2 to the
        // caret, "a.b".
        int position = -1;

        for (int i = 0; i < _separator.length; i++) {
            position = Math.max(position, text.lastIndexOf(_separator[i]));
        }

        return position;
    }

    /**
     * Insert les Actions sur l'editeur.
     */
    public void defineActions() {
        _editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Read-only editors never show help.
                if (_editor.isEditable()) {
                    int caretLocation = _editor.getCaretPosition();
                    // A space return value is the "no trigger" marker; only '.' and the dead
                    // circumflex produce another value.
                    char typedChar = isSearchCode(e);

                    if (typedChar != ' ') {
                        System.out.println("keyPress: '" + typedChar + "'");

                        // The word runs from just after the last separator up to the caret; with
                        // no separator the start is 0, because position is -1.
                        int position = searchBegining(_editor.getText().substring(0, caretLocation));
                        String lastWord = _editor.getText().substring(position + 1, caretLocation);

                        Vector list = new Vector();
                        // analyseString fills the Vector and returns the title text, padded with
                        // two spaces on each side.
                        _title.setText("  " + _editorInterface.analyseString(lastWord, typedChar, list) + "  ");
                        if (!list.isEmpty()) {
                            // For a dead circumflex, a synthetic space press and release is sent
                            // before showing the list; if no Robot can be created the list is
                            // still shown.
                            if ((typedChar == '^') && (e.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX)) {
                                try {
                                    Robot robot = new Robot();
                                    robot.keyPress(KeyEvent.VK_SPACE);
                                    robot.keyRelease(KeyEvent.VK_SPACE);
                                } catch (AWTException awtException) {
                                    ;
                                }
                            }
                            showHelp(list, caretLocation);
                            // The key is consumed only when a list is shown; otherwise it reaches
                            // the editor unchanged.
                            e.consume();
                        }
                    } else if ((e.getKeyCode() == KeyEvent.VK_SPACE) && (e.isControlDown())) {
                        Vector list = new Vector();
                        _title.setText("  " + _editorInterface.getHelpRoots(list) + "  ");
                        if (!list.isEmpty()) {
                            showHelp(list, caretLocation);
                            e.consume();
                        }
                    }
                }
            }

            // Only '.' and VK_DEAD_CIRCUMFLEX yield a trigger; the other branches merely log at
            // FINEST and leave the space marker.
            private char isSearchCode(KeyEvent e) {
                char typedChar = ' ';

                if (e.getKeyChar() == '.') {
                    typedChar = '.';
                } else if (e.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX) {
                    _LOG.finest("Press: VK_DEAD_CIRCUMFLEX");
                    typedChar = '^';
                } else if (e.getKeyCode() == KeyEvent.VK_CIRCUMFLEX) {
                    _LOG.finest("Press: VK_CIRCUMFLEX");
                } else if ((e.getKeyCode() == KeyEvent.VK_9) && (e.getModifiersEx() == InputEvent.ALT_GRAPH_DOWN_MASK)) {
                    _LOG.finest("Press: VK_9 + modifier_10");
                } else if ((e.getKeyCode() == KeyEvent.VK_9) && (e.isAltGraphDown())) {
                    _LOG.finest("Press: VK_9 + AltGraph");
                } else if ((e.getKeyChar() == '^') && (e.isAltGraphDown())) {
                    _LOG.finest("Press: '^' + AltGraph");
                }

                return typedChar;
            }

            // Key-typed events normally carry VK_UNDEFINED as their key code, so the character
            // test is what usually matches '^' here.
            @Override
            public void keyTyped(KeyEvent e) {
                char typedChar = 0;

                if (e.getKeyCode() == KeyEvent.VK_CIRCUMFLEX) {
                    _LOG.finest("Typed: VK_CIRCUMFLEX");
                    typedChar = '^';
                } else if (e.getKeyChar() == '^') {
                    _LOG.finest("Typed: char '^'");
                    typedChar = '^';
                }

                if (typedChar != 0) {
                    int caretLocation = _editor.getCaretPosition();
                    pressTyped(typedChar, caretLocation);
                }
            }

            // Same lookup as the key-pressed path, but the event is not consumed and no Robot keys
            // are sent.
            private void pressTyped(char typedChar, int caretLocation) {
                int position = searchBegining(_editor.getText().substring(0, caretLocation));
                String lastWord = _editor.getText().substring(position + 1, caretLocation);

                Vector list = new Vector();
                _title.setText("  " + _editorInterface.analyseString(lastWord, typedChar, list) + "  ");
                if (!list.isEmpty()) {
                    showHelp(list, caretLocation);
                }
            }

        });

        // Returning focus to the editor, for example by clicking in it, closes an open list; this
        // call also creates the dialog if it does not exist yet.
        _editor.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                if (getHelperWindow().isVisible()) {
                    hideWindow();
                }
            }

        });
        // Enter hides the dialog first, then inserts the selected text at the editor's caret, then
        // gives focus back to the editor.
        _list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch(e.getKeyCode()) {
                case KeyEvent.VK_ENTER :
                    hideWindow();
                    insertString();
                    _editor.requestFocus();
                    break;
                default :
                    break;
                }
            }
        });
        _list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Single clicks only select; an insertion needs a left click with a click count of
                // two or more.
                if (e.getClickCount() <= 1) {
                    return;
                }
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }

                hideWindow();
                insertString();

                _editor.requestFocus();
            }
        });
        // WHEN_IN_FOCUSED_WINDOW makes Escape work while any component of the dialog's window has
        // focus, not only the list.
        _list.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "CLOSE");
        _list.getActionMap().put("CLOSE", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                hideWindow();
                _editor.requestFocus();
            }
        });
    }

    /**
     * An empty Vector returns at once, leaving the dialog and the list as they were.
     */
    public void showHelp(Vector list, int caretLocation) {
        if (list.size() == 0) {
            return;
        }
        _list.setListData(list);
        try {
            // Position en coordonnees ecran
            Point editorPoint = _editor.getLocationOnScreen();

            // Position du curseur dans l'editeur
            Rectangle caretSize = _editor.modelToView(caretLocation);
            // modelToView gives the caret rectangle relative to the editor; adding the editor's
            // screen origin turns it into screen coordinates.
            Point screenPoint = caretSize.getLocation();
            screenPoint.x += editorPoint.x;
            screenPoint.y += editorPoint.y;

            // Defaults to the primary screen at the origin; it is replaced by the first device
            // whose bounds contain the caret point.
            Dimension defaultScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle currentScreen = new Rectangle(0, 0, defaultScreenSize.width, defaultScreenSize.height);

            GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] devices = gEnv.getScreenDevices();
            if (devices.length > 0) {
                boolean find = false;
                for (int i = 0 ; !find && i < devices.length ; i++) {
                    Rectangle screen = devices [i].getDefaultConfiguration().getBounds();
                    if (screen.contains(screenPoint)) {
                        currentScreen = screen;
                        find = true;
                    }
                }
            }

            HelperWindow helper = getHelperWindow();

            Window owner = SwingUtilities.getWindowAncestor(_editor);

            // The dialog's size used here is its current size, read before the pack below.
            // Example: screen 0 to 1920 wide, dialog 300 wide, caret x 1800 and width 2 gives
            // min(1802, 1620) = 1620, keeping the right edge on screen.
            int x = (int) Math.min(screenPoint.getX() + caretSize.width, currentScreen.getX() + currentScreen.getWidth() - helper.getWidth());
            // Below the caret, but capped at 97% of the screen bottom or at the owner's bottom,
            // whichever is higher up, minus the dialog height. Example: caret y 900, height 16,
            // screen 1080 gives 1047.6; owner bottom 1000 and dialog height 200 give 800, so y =
            // min(916, 800) = 800.
            int y = (int) Math.min(screenPoint.getY() + caretSize.height, Math.min((currentScreen.getY() + currentScreen.getHeight()) * 0.97, owner.getY() + owner.getHeight()) - helper.getHeight());

            // The panel is added again on every showing, because hideWindow removes all content.
            helper.getContentPane().add(_panel);
            helper.pack();
            helper.setLocation(x, y);
            helper.setVisible(true);
        } catch (javax.swing.text.BadLocationException ex) {
            System.out.println(ex);
        }

        // Selecting the first row means Enter always has an entry to insert.
        _list.setSelectedIndex(0); // Pour etre sur de sa position...
        _list.requestFocus();
    }

    public boolean windowIsVisible() {
        return getHelperWindow().isVisible();
    }

    public void hideWindow() {
        // Removing the panel keeps it from being added to the content pane twice on the next
        // showHelp.
        getHelperWindow().getContentPane().removeAll();
        getHelperWindow().setVisible(false);
    }

    public void insertString() {
        // The renderer casts the same elements to HelperLabel, so each element has to be a JLabel
        // for this cast to succeed. The text is inserted at the caret without removing the word
        // already typed, and an insertion failure is silently ignored.
        JLabel value = (JLabel) _list.getSelectedValue();
        if (value != null) {
            try {
                _editor.getDocument().insertString(_editor.getCaretPosition(), value.getText(), null);
            } catch (BadLocationException e) {
                ;
            }
        }
    }

    /**
     * The listeners read this field at each event, so a new interface takes effect on the next
     * key.
     */
    public void setEditorInterface(EditorInterface editorInterface) {
        _editorInterface = editorInterface;
    }

}
