/*
 * Attaches a completion popup to a text component. Key listeners on the editor catch '.', the dead
 * circumflex, a typed '^' or Ctrl+Space, take the word just before the caret and ask the
 * EditorInterface to fill a Vector with candidates and return a header text. When the Vector is
 * not empty, showHelp places an undecorated dialog holding the header and the list next to the
 * caret and moves focus to the list. Enter or a double left click inserts the selected entry at
 * the caret, while Escape or the editor regaining focus hides the popup. One panel, one list and
 * one lazily created dialog are reused for every popup.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;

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

public class EditorHelper
{
  private static Logger _LOG = Logger.getLogger(EditorHelper.class.getPackage().getName());
  
  public static boolean _activateHelp = true;

  /**
   * the window to display the content help
   */
  public class HelperWindow
    extends JDialogCecilia
  {
    public HelperWindow(Window win)
    {
      super(win);
      init();
    }
  }

  /**
   * A list renderer to display help
   */
  public class HelperListRenderer
    extends DefaultListCellRenderer
  {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // Each list entry must be a HelperLabel, which builds its own cell panel; insertString later
      // casts the selected entry to JLabel to get the text it inserts.
      HelperLabel helperLabel = (HelperLabel)value;
      return helperLabel.getPanel(list, isSelected);
    }
  }

  /**
   * all separator to parse in the text
   */
  private String[] _separator = {
      " ", "\t", "\n", "(", ")", "&", "|", ",", "="
   };

  /**
   * Holds the header label over the scrolling list; added to the dialog in showHelp and removed in
   * hideWindow.
   */
  private JPanel _panel = new JPanel();
  private JTextComponent _editor;
  private EditorInterface _editorInterface;
  private JLabel _title = new JLabel("");

  private JList _list = new JList();
  private HelperWindow _window;

  public EditorHelper(JTextComponent editor, EditorInterface editorInterface)
  {
    _editor = editor;
    _editorInterface = editorInterface;
    makePanel();
  }

  private HelperWindow getHelperWindow()
  {
    // Created on first use, so the owner is taken from the editor's window ancestor at that moment
    // rather than at construction.
    if (_window == null)
    {
      Window owner = SwingUtilities.getWindowAncestor(_editor);
      _window = new HelperWindow(owner);
      _window.setUndecorated(true);
    }

    return _window;
  }

  private void makePanel()
  {
    _panel.setLayout(new GridBagLayout());

    _title.setBorder(BorderFactory.createRaisedBevelBorder());
    _title.setOpaque(true);
    _title.setBackground(new Color(181, 178, 156));
    _title.setForeground(Color.black);
    _title.setFont(new Font(_title.getFont().getFamily(), Font.ITALIC, _title.getFont().getSize()));

    _list.setVisibleRowCount(10);
    _list.setCellRenderer(new HelperListRenderer());
    _list.setBackground(new Color(255, 255, 231));

    _panel.add(_title, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(0, 0, 0, 0), 0, 0));
    _panel.add(new JScrollPane(_list), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(0, 0, 0, 0), 0, 0));

    // Listeners are registered here, so each EditorHelper adds its own set to the editor once, at
    // construction.
    defineActions();
  }

  public static void activateHelp(boolean activate)
  {
    _activateHelp = activate;
  }

  /**
   * Search the begining of the word in the text
   * @param text: the whole text 
   * @return the index of the end of the previous word (position of the separator)
   */
  public int searchBegining(String text)
  {
    int position = -1;
    for (int i=0; i<_separator.length; i++)
    {
      // The last occurrence of any separator wins, and the result is -1 when none is present. For
      // "f(a.b" the '(' at index 1 is the latest, so callers take "a.b" as the word; '.' is not a
      // separator, so dotted paths stay whole.
      position = Math.max(position, text.lastIndexOf(_separator[i]));
    }

    return position;
  }

  public void defineActions()
  {
    _editor.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e)
      {
        if(_editor.isEditable())
        {
          // keyPressed arrives before the pressed character is inserted, so the text up to the
          // caret does not yet contain the '.' or '^' being typed.
          int caretLocation = _editor.getCaretPosition();
        
          char typedChar = isSearchCode(e);
          if(typedChar != ' ')
          {
            int position = searchBegining(_editor.getText().substring(0, caretLocation));
            // Characters from just after the separator up to the caret; empty when the caret
            // directly follows a separator.
            String lastWord = _editor.getText().substring(position + 1, caretLocation);

            Vector list = new Vector();
            _title.setText("  "+_editorInterface.analyseString(lastWord, typedChar, list)+"  ");
            if (!list.isEmpty())
            {
              if(typedChar == '^' && e.getKeyCode()==KeyEvent.VK_DEAD_CIRCUMFLEX) // insert the circumflex of the dead key before showing the help
                _editor.replaceSelection("^");
              
              // Focus moves to the popup list, and consuming the event skips later handling of
              // this key press.
              showHelp(list, caretLocation);
              e.consume();
            }
          }
          else if(e.getKeyCode()==KeyEvent.VK_SPACE && e.isControlDown())
          {
            // Reached only when the key is not a trigger character; asks for the candidates at the
            // current location instead of after a word.
            Vector list = new Vector();
            _title.setText("  "+_editorInterface.getHelpRoots(list)+"  ");
            if (!list.isEmpty())
            {
              showHelp(list, caretLocation);
              e.consume();
            }
          }
        }
      }
      
      private char isSearchCode(KeyEvent e)
      {
        // Returns the trigger character, or ' ' for no trigger; the other key combinations below
        // are only logged at FINEST and never trigger help.
        if(e.getKeyChar() == '.')
          return '.';
        
        if(e.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX)
        {
          _LOG.finest("Press: VK_DEAD_CIRCUMFLEX");
          return '^';
        }
        else if (e.getKeyCode() == KeyEvent.VK_CIRCUMFLEX)
        {
          _LOG.finest("Press: VK_CIRCUMFLEX");
        }
        else if(e.getKeyCode() == KeyEvent.VK_9 && e.getModifiersEx() == InputEvent.ALT_GRAPH_DOWN_MASK)
        {
          _LOG.finest("Press: VK_9 + modifier_10");
        }
        else if(e.getKeyCode() == KeyEvent.VK_9 && e.isAltGraphDown())
        {
          _LOG.finest("Press: VK_9 + AltGraph");
        }
        else if(e.getKeyChar() == '^' && e.isAltGraphDown())
        {
          _LOG.finest("Press: '^' + AltGraph");
        }
        
        return ' ';
      }
      public void keyTyped(KeyEvent e)
      {
        // Zero means no trigger; a typed '^' starts the same lookup through pressTyped, which
        // shows the popup without consuming the event.
        char typedChar = 0;
        
        if (e.getKeyCode() == KeyEvent.VK_CIRCUMFLEX)
        {
          _LOG.finest("Typed: VK_CIRCUMFLEX");
          typedChar = '^';
        }
        else if(e.getKeyChar() == '^')
        {
          _LOG.finest("Typed: char '^'");
          typedChar = '^';
        }
        
        if(typedChar != 0)
        {
          int caretLocation = _editor.getCaretPosition();
          pressTyped(typedChar, caretLocation);
        }
      }
      
      private void pressTyped(char typedChar, int caretLocation)
      {
        // Same word extraction and lookup as keyPressed, but with no event consumption and no
        // circumflex insertion.
        int position = searchBegining(_editor.getText().substring(0, caretLocation));
        String lastWord = _editor.getText().substring(position + 1, caretLocation);

        Vector list = new Vector();
        _title.setText("  "+_editorInterface.analyseString(lastWord, typedChar, list)+"  ");
        if (!list.isEmpty())
        {
          showHelp(list, caretLocation);
        }
      }
    });

    _editor.addFocusListener(new java.awt.event.FocusAdapter()
    {
      // Focus sits in the popup list while it is shown, so focus returning to the editor, such as
      // a click in it, closes the popup.
      public void focusGained(FocusEvent e)
      {
        if(getHelperWindow().isVisible())
          hideWindow();
      }
    });
    
    _list.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        switch (e.getKeyCode())
        {
          // Hide first, then insert and give focus back to the editor; the list keeps its
          // selection after the panel is removed, so insertString still finds it.
          case KeyEvent.VK_ENTER :
            hideWindow();
            insertString();
            _editor.requestFocus();
            break;
        }
      }
    });

    _list.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // Only double (or more) left-button clicks insert; a single click just selects.
        if (e.getClickCount() <= 1)
          return;
        if (!SwingUtilities.isLeftMouseButton(e))
          return;
        hideWindow();
        insertString();
        _editor.requestFocus();
      }
    });

    // Bound in the focused-window map so Escape works anywhere in the popup dialog, not only while
    // the list has focus.
    _list.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),
            "CLOSE");
    _list.getActionMap().put("CLOSE", new AbstractAction() {
                public void actionPerformed(ActionEvent e)
                {
                  hideWindow();
                  _editor.requestFocus();
                }
              });
  }

  public void showHelp(Vector list, int caretLocation)
  {
    // An empty Vector returns early and leaves any current popup as it is.
    if (list.size() == 0)
      return;

    _list.setListData(list);

    try
    {
      Point editorPoint = _editor.getLocationOnScreen();
      // modelToView gives the caret rectangle in editor coordinates; adding the editor's screen
      // location turns it into a screen point.
      Rectangle caretSize = _editor.modelToView(caretLocation);
      Point screenPoint = caretSize.getLocation();
      screenPoint.x += editorPoint.x;
      screenPoint.y += editorPoint.y;

      Dimension defaultScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Fallback when no device contains the point: the default screen size anchored at 0,0. The
      // loop keeps the first device whose bounds contain the caret.
      Rectangle currentScreen = new Rectangle(0, 0, defaultScreenSize.width, defaultScreenSize.height);
      GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] devices = gEnv.getScreenDevices();
      if (devices.length > 0)
      {
        boolean find = false;
        for (int i = 0; !find && i < devices.length; i++)
        {
          Rectangle screen = devices[i].getDefaultConfiguration().getBounds();
          if (screen.contains(screenPoint))
          {
            currentScreen = screen;
            find = true;
          }
        }
      }

      HelperWindow helper = getHelperWindow();
      Window owner = SwingUtilities.getWindowAncestor(_editor);
      // Clamped so the popup does not cross the right edge of that screen. Both clamps read the
      // dialog's size before this call's pack, which is its size from the previous display, or
      // zero the first time.
      int x = (int) Math.min(screenPoint.getX() + caretSize.width,
          currentScreen.getX() + currentScreen.getWidth() - helper.getWidth());
      // Below the caret unless that passes the lower of 97% of the screen bottom and the owner
      // window's bottom. E.g. a screen bottom of 1080 gives 1047.6, an owner bottom of 1000 is
      // lower, and with a 200-high dialog and the caret bottom at 900, y = min(900, 800) = 800.
      int y = (int) Math.min(screenPoint.getY() + caretSize.height,
          Math.min((currentScreen.getY()+currentScreen.getHeight()) * 0.97, owner.getY()+owner.getHeight()) - helper.getHeight());
      // The shared panel is added again on each display because hideWindow removes it.
      helper.getContentPane().add(_panel);
      helper.pack();
      helper.setLocation(x, y);
      helper.setVisible(true);
    }
    catch (BadLocationException ex)
    {
      System.out.println(ex);
    }
    // Runs even when positioning failed, selecting the first candidate so Enter inserts it
    // directly.
    _list.setSelectedIndex(0);
    _list.requestFocus();

  }

  public boolean windowIsVisible()
  {
    return getHelperWindow().isVisible();
  }

  public void hideWindow()
  {
    // Removing the panel frees it to be added again by the next showHelp.
    getHelperWindow().getContentPane().removeAll();
    getHelperWindow().setVisible(false);
  }

  public void insertString()
  {
    JLabel value = (JLabel) _list.getSelectedValue();

    if (value != null)
    {
      try
      {
        // Inserts at the caret, so the entry's text goes after the word being completed rather
        // than replacing it.
        _editor.getDocument().insertString(_editor.getCaretPosition(), value.getText(), null);
      }
      catch (BadLocationException e)
      {}
    }
  }
  
  public void setEditorInterface(EditorInterface editorInterface)
  {
    // Later triggers use the new interface; the popup and the listeners stay as they are.
    _editorInterface = editorInterface;
  }
}
