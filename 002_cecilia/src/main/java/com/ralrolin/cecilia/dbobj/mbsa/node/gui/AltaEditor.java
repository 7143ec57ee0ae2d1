package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.main.cecilia.gui.AltaDesktopPane;
import com.ralrolin.cecilia.main.cecilia.gui.CDesktopPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoManager;

/**
 * L'éditeur de texte principal du dessin de Node. Il est entouré d'un en-tête
 * non éditable et d'un pied de page non éditable.
 * L'éditeur contient la barre d'outils et de menu correspondant à la liste des fonctionnalités
 * adaptées: Copier, Couper, Coller, Annuler, Refaire, Rechercher, des boutons Zoom.
 */
public class AltaEditor extends JPanel implements UndoableEditListener {
	/** Menu de l'editeur */
	private JMenuBar menubar;

	/** Toolbar de l'editeur */
	private JToolBar toolbar;

	/** Texte du haut */
	JTextPane _header;
	/** Texte de l'editeur */
	EditorPane _editor;

	/** Pile d'annulation (undo) */
	private UndoManager undoManager = new UndoManager();

	/** Dernier texte connu du document principal, pour sauter les annulations
	 *  qui ne modifient pas concrètement le texte */
	private  String courant;

	/** Panneau contenant l'editeur */
	JPanel  _subEditor = new JPanel();
	// The JScrollPane._view is a component _subEditor that contains the JTextPane
	// _subEditor._view is _editor
	JScrollPane _scrollEditor = new JScrollPane(_subEditor);
	/** Texte de bas de page */
	JTextPane _bottom;

	/** Copier */
	JButton    _editorCopyButton;
	/** Couper */
	JButton    _editorCutButton;
	/** Coller */
	JButton    _editorPasteButton;
	/** Recherche */
	JButton    _editorFindButton;
	/** Undo */
	JButton    _editorUndoButton;
	/** Redo */
	JButton    _editorRedoButton;
	/** Item Copier */
	JMenuItem _menuEditorItemCopy ;
	/** Item Couper */
	JMenuItem _menuEditorItemCut ;
	/** Item Coller */
	JMenuItem _menuEditorItemPaste ;
	/** Item Annuler */
	JMenuItem _menuEditorItemUndo ;
	/** Item Refaire */
	JMenuItem _menuEditorItemRedo ;
	/** Item Recherche */
	JMenuItem _menuEditorItemFind ;
	/** Document de l'en-tête */
	OcasStyledDocument _headerDoc;
	/** Document de l'éditeur */
	OcasStyledDocument _mainDoc;
	/** Document du pied de page */
	OcasStyledDocument _bottomDoc;

	/** Bouton Zoom - */
	private JButton _zoomIn;
	/** Bouton Zoom + */
	private JButton _zoomOut;
	/** Séparation entre l'en-tête et l'éditeur */
	private JSplitPane _split1;
	/** Séparation entre l'éditeur et le pied de page */
	private JSplitPane _split2;
	/** scroll du pied de page */
	private JScrollPane _scrollBottom;
	/** La fenêtre associée */
	private AltaCodeFrame _frame;

	/** Taille du font selectionnée par les préférences */
	private int _fontSizePref;

	/** taille du font selectionnée par les boutons Zoom */
	private int _fontSizeCurr;
	/** Taille minimale du texte pour le bouton Zoom */
	private static final int FONT_SIZE_MIN = 4;
	/** Taille maximale du texte pour le bouton Zoom */
	private static final int FONT_SIZE_MAX = 40;

	private boolean _modified = false;
	public boolean isModified() { return _modified;}
	public void setModified( boolean modified ) { _modified= modified;}

	/** Dialogue de recherche partagé (singleton) */
	private static FindDialog _findDlg;
	/**
	 * Retourne le singleton du dialogue de recherche/remplacement, en le créant si besoin
	 * @param owner - la fenêtre propriétaire
	 * @return L'instance du Dialog à afficher
	 */
	private static FindDialog getFindDlg( Window owner ) {
		if( _findDlg == null ) {
			_findDlg = new FindDialog( owner);
		}
		return _findDlg;
	}
	/**
	 * Hides the dialog before disposing of it, then clears the reference even if no dialog exists.
	 */
	private static void destroyDlg() {
		if( _findDlg != null ) {
			if( _findDlg.isVisible()) {
				_findDlg.setVisible( false);
			}
			_findDlg.dispose();
		}
		_findDlg = null;
	}
	public void undoableEditHappened(UndoableEditEvent e) {
		// Edits are recorded only while the manager is still in progress, and insignificant edits
		// are dropped.
		if(e.getEdit().isSignificant() && undoManager.isInProgress()) {
			undoManager.addEdit(e.getEdit());
			updateUndoButtons();
		}
	}
	public void undo() throws BadLocationException {
		// Undoes edits until the document text differs from the last recorded text. Edits that
		// leave the characters unchanged are thus undone together with the preceding text change
		// in one step.
		updateCourant();
		while(undoManager.canUndo() && _mainDoc.getText(0,_mainDoc.getLength()).equals(courant)) {
			undoManager.undo();
		}
		updateUndoButtons();
		updateCourant();
	}
	public void updateUndoButtons() {
		// This runs from the constructor's setText calls before createActions has built the
		// buttons, which is why the null check is needed.
		if(_editorUndoButton!=null) {
			_editorUndoButton.setEnabled(undoManager.canUndo() && isEditable() );
			_editorRedoButton.setEnabled(undoManager.canRedo() && isEditable() );
			_menuEditorItemUndo.setEnabled(undoManager.canUndo() && isEditable());
			_menuEditorItemRedo.setEnabled(undoManager.canRedo() && isEditable() );
		}
	}
	public void redo() throws BadLocationException {
		if (undoManager.canRedo()) {
			undoManager.redo();
			updateCourant();
		}
		// Redoes further edits until a second change of the text is seen. The edit that caused
		// that second change is then undone again, so one call re-applies one text change plus the
		// edits around it that do not alter the characters.
		int i=1;
		while(undoManager.canRedo() && i < 2) {
			undoManager.redo();
			if(!_mainDoc.getText(0,_mainDoc.getLength()).equals(courant)) {
				updateCourant();
				i++;
			}
		}
		if(i>=2) {
			undoManager.undo();
		}
		updateUndoButtons();
		updateCourant();
	}
	public void updateCourant() throws BadLocationException {
		// courant is the reference text that undo and redo compare against to detect real text
		// changes.
		courant = _mainDoc.getText(0,_mainDoc.getLength());
	}
	/**
	 * Creation de l'éditeur principal
	 * @param frame - la fenêtre
	 * @param fctOperator - la collection de fonctions pour l'éditeur
	 * @param fontSize - taille de font
	 */
	public AltaEditor(AltaCodeFrame frame, final FctOperatorFinder fctOperator,int fontSize) {
		super( true );
		_frame=frame;
		_fontSizeCurr=fontSize;
		_fontSizePref=fontSize;
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());

		//Top pane editor
		_headerDoc = new OcasStyledDocument(new StyleContext());
		_headerDoc.setDefaultFontSize(fontSize);
		_header = new JTextPane(_headerDoc);
		initTextPane(_header);
		_header.setFont( new Font( "courier", Font.PLAIN, fontSize ) );
		_header.setEditable( false);
		_header.setBackground(new Color( 232, 255, 245));

		//Centre pane editor
		_mainDoc = new OcasStyledDocument(new StyleContext()) {
			// The main document asks the operator finder which words count as functions.
			protected boolean isFunction(String string) {
				return fctOperator.isKnowOperator(string);
			}
		};
		// Only the main document feeds the undo stack; header and footer changes are not recorded.
		_mainDoc.addUndoableEditListener(this);
		_mainDoc.setDefaultFontSize(fontSize);
		_editor = new EditorPane(_mainDoc);
		initTextPane(_editor);
		_editor.setFont( new Font( "courier", Font.PLAIN, fontSize ) );


		//Bottom pane editor
		_bottomDoc = new OcasStyledDocument(new StyleContext());
		_bottomDoc.setDefaultFontSize(fontSize);
		_bottom = new JTextPane(_bottomDoc);
		initTextPane(_bottom);
		_bottom.setFont( new Font( "courier", Font.PLAIN, fontSize ) );
		_bottom.setEditable( false);
		_bottom.setBackground(new Color( 232, 255, 245));


		//build panel
		JPanel panelEditor = new JPanel();
		panelEditor.setLayout(new GridBagLayout());

		_subEditor.setLayout(new GridBagLayout());
		_subEditor.add(_editor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH ,
                new Insets(0, 0, 0, 0),
                0, 0));
		// Setting "\n" first makes the following setText("") differ from the current text.
		// Otherwise setTextInComponent would return false on the empty document, and the update
		// and courant steps would be skipped.
		setText("\n");
		setText("");

		_scrollBottom = new JScrollPane(_bottom);
		_split1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane( _header) , _scrollEditor);
		_split1.setOneTouchExpandable(true);

		_split2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,_split1,_scrollBottom);
		_split2.setOneTouchExpandable(true);

		panelEditor.add(_split2, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.8
                , GridBagConstraints.WEST, GridBagConstraints.BOTH ,
                new Insets(1, 10, 1, 10),
                0, 0));

		_split1.setDividerLocation(75);

		// When resizing, the header keeps its height and the extra space goes to the editor. The
		// footer keeps its height in _split2.
		_split1.setResizeWeight(0.0);
		_split2.setResizeWeight(1.0);

		//Actions and menubar
		createActions();
		add("North" ,menubar);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add("North",toolbar);
		panel.add("Center",panelEditor);
		add("Center" ,panel);

		// _zoomIn decreases the size and _zoomOut increases it; the tooltips follow that
		// behaviour. The size stays within FONT_SIZE_MIN..FONT_SIZE_MAX.
		_zoomIn.addActionListener((event) -> {
			if(_fontSizeCurr>FONT_SIZE_MIN)
				_fontSizeCurr = _fontSizeCurr -1;
			setFontSize(_fontSizeCurr);
		});
		_zoomOut.addActionListener((event) -> {
			if(_fontSizeCurr<FONT_SIZE_MAX)
				_fontSizeCurr = _fontSizeCurr +1;
			setFontSize(_fontSizeCurr);
		});

		_editor.addFocusListener( getFocusAdapter( _editor));
		_header.addFocusListener( getFocusAdapter( _header));
		_bottom.addFocusListener( getFocusAdapter( _bottom));

		_editor.addMouseListener(new EditorListener(_editor));
		_header.addMouseListener(new EditorListener(_header));
		_bottom.addMouseListener(new EditorListener(_bottom));
	}

	/**
	 * Lors du Focus, il faudrait definir le dernier TextPane Focalisé dans le FindDlg,
	 * il faut que la TextPane soit dans la Frame courrante afin d'éviter le basculement
	 * de TextPane lors du basculement de Frame
	 * @param pane - le TextPane surveillé
	 * @return l'écouteur de focus
	 */
	private FocusAdapter getFocusAdapter( final JTextPane pane) {
		return new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				CDesktopPane desktop = _frame.getApplication().getTopWindow().getDesktop();
				AltaDesktopPane altaDesktop = desktop.getDesktop();
				// Only the editor of the selected internal frame retargets the shared dialog, so
				// switching frames does not steal it.
				if(_findDlg!= null && altaDesktop.getSelectedFrame()  == _frame) {
					_findDlg.setTextPane( pane);
				}
			}
		};
	}

	class EditorListener extends MouseAdapter {
		private JTextComponent _comp;
		boolean pressed;

		public EditorListener(JTextComponent comp) {
			_comp = comp;
		}
		public void mousePressed(MouseEvent e) {
			pressed = true;
		}
		public void mouseReleased(MouseEvent e) {
          if(!pressed) return;
          update();
		}
		private void update() {
			// Moves the search start to the position where the user clicked, and resets the found
			// state.
			if(_findDlg == null) return;
			_findDlg.setBegin(_comp.getSelectionStart());
			_findDlg.setFound(false);
		}
	}

public void setEditorVisible(boolean visible) {
	_scrollEditor.setVisible(visible);
}

public void setHideFooter() {

	// A zero minimum size lets the divider go all the way to the bottom, so the footer is fully
	// hidden.
	_split2.getBottomComponent().setMinimumSize(new Dimension());
	_split2.setDividerLocation(1d);
}

	/**
	 * Change la taille du texte
	 * @param fontSize
	 */
	public void setFontSize( int fontSize)  {

		_headerDoc.setDefaultFontSize(fontSize);
		_mainDoc.setDefaultFontSize(fontSize);
		_bottomDoc.setDefaultFontSize(fontSize);
		_header.repaint();
		_editor.repaint();
		_bottom.repaint();
		// Disables each zoom button at its limit, so the listeners never step past 4 or 40.
		_zoomIn.setEnabled( fontSize > FONT_SIZE_MIN);
		_zoomOut.setEnabled( fontSize < FONT_SIZE_MAX);
	}

	/**
	 * Change le texte de l'en-tête
	 * @param text - nouveau texte
	 */
	public void setHeader(String text){
		setTextInComponent( _header, text);
	}

	/**
	 * Change le texte du pied de page
	 * @param text - nouveau texte
	 */
	public void setBottom(String text){
		setTextInComponent( _bottom, text);
	}

	/**
	 * Retourne le JTextPane de l'éditeur
	 * @return Le JTextPane de l'éditeur
	 */
	public JTextPane getEditorComponent(){
		return _editor;
	}

	/**
	 * Retourne le texte contenu dans l'éditeur
	 * @return La chaine de caractères contenue dans l'éditeur
	 */
	public String getText(){
		return _editor.getText();
	}

	/** Mettre à jour la possibilité d'editer */
	public void setEditable(boolean state) {
		_editor.setEditable(state);

		//PassThru to make functions operationnal:
		_editorCutButton.setEnabled(state);
		_editorPasteButton.setEnabled(state);
		_editorRedoButton.setEnabled(state);
		_editorUndoButton.setEnabled(state);
		_menuEditorItemCut.setEnabled(state);
		_menuEditorItemPaste.setEnabled(state);
		_menuEditorItemRedo.setEnabled(state);
		_menuEditorItemUndo.setEnabled(state);

		if ( _findDlg != null)
			_findDlg.setEditable(state);
	}

	  public boolean isEditable(){
		    return _editor.isEditable();
	}

	  private boolean _editing=false;
	  public void setCanBeEdited(boolean canBeEdited) {
		_editing = canBeEdited;
	}
	/**
	 * Remplacer totalement le texte contenu dans l'éditeur
	 * @param text - La nouvelle chaine de caractères
	 */
	public void setText(String text){
		  // Turning _editing off also stops the caret listener in initTextPane from switching tabs
		  // or moving the focus while the text is being replaced.
		  setCanBeEdited(false);
		boolean setText = setTextInComponent( _editor, text);
		  setCanBeEdited(true);
		if (! setText)
			return;
		try {
			// Refreshes the whole new text range, then records it as the reference text for undo.
			_mainDoc.update(0, text.length());
			  updateCourant();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		undoManager.discardAllEdits();
		updateUndoButtons();
	}
	public void initSelectionPosition() {
		setCanBeEdited(false);
		getEditorComponent().setCaretPosition(0);
		setCanBeEdited(true);
	}

	/**
	 * Remplace le texte contenu dans le JTextComponent donné par le texte spécifié
	 * @param ctrl - Le JTextComponent. L'éditeur ou le pied de page
	 * @param text - Le nouveau texte
	 * @return Si le texte a changé
	 */
	protected boolean setTextInComponent(final JTextComponent ctrl, String text){
		String oldText = ctrl.getText(); //get current text
		// Identical text is left untouched. This preserves the caret and scroll position and the
		// undo history, and the caller gets false.
		if (text.equals( oldText))
			return false;
		Rectangle rect = ctrl.getVisibleRect();
		ctrl.setText(text); //put the new text

		//set the same current visible area in the new text
		rect.y = (int)((double)rect.y/oldText.length() * text.length());
		/* Scroll is deferred until after the text update */
		final Rectangle runRect = new Rectangle( rect);
		// Scrolling is delayed until the new text has been laid out, so the rectangle refers to
		// the new content.
		EventQueue.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						ctrl.scrollRectToVisible(runRect);
					}
				}
			);
		return true;
	}

	private void createActions(){
		ActionListener actUndo = new ActionListener() {public void actionPerformed(ActionEvent e) {try {
			undo();
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}}};
		_editorUndoButton = new JButton(ResIcoCore.getImageIcon("BUT_UNDO"));
		_editorUndoButton.setToolTipText( ResMsgVoc.getString("VOC_UNDO"));
		_editorUndoButton.setRequestFocusEnabled( false);
		_editorUndoButton.setMargin( new Insets( 1, 1, 1, 1));
		_editorUndoButton.addActionListener(actUndo);
		_editorUndoButton.setEnabled(false);
		_menuEditorItemUndo = new JMenuItem( ResMsgVoc.getString("VOC_UNDO"), ResIcoCore.getImageIcon("BUT_UNDO"));
		_menuEditorItemUndo.addActionListener(actUndo);
		_menuEditorItemUndo.setEnabled(false);
		_menuEditorItemUndo.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_Z ,Event.CTRL_MASK ));

		ActionListener actRedo = new ActionListener() {public void actionPerformed(ActionEvent e) {try {
			redo();
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}}};
		_editorRedoButton = new  JButton(ResIcoCore.getImageIcon("BUT_REDO"));
		_editorRedoButton.setToolTipText( ResMsgVoc.getString("VOC_REDO"));
		_editorRedoButton.setRequestFocusEnabled( false);
		_editorRedoButton.setMargin( new Insets( 1, 1, 1, 1));
		_editorRedoButton.addActionListener(actRedo);
		_editorRedoButton.setEnabled(false);
		_menuEditorItemRedo = new JMenuItem( ResMsgVoc.getString("VOC_REDO"), ResIcoCore.getImageIcon("BUT_REDO"));
		_menuEditorItemRedo.addActionListener(actRedo);
		_menuEditorItemRedo.setEnabled(false);
		_menuEditorItemRedo.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_Y ,Event.CTRL_MASK ));

		//Copy action
		ActionListener actCopy = new ActionListener() {public void actionPerformed(ActionEvent e) {
			_editor.copy();
			_editor.getText();
		}};
		_editorCopyButton =  new JButton( ResIcoCore.getImageIcon("BUT_COPY"));
		_editorCopyButton.setRequestFocusEnabled( false);
		_editorCopyButton.setMargin( new Insets( 1, 1, 1, 1));
		_editorCopyButton.setToolTipText( ResMsgVoc.getString("VOC_COPY"));
		_editorCopyButton.addActionListener(actCopy);
		_menuEditorItemCopy = new JMenuItem( ResMsgVoc.getString("VOC_COPY"));
		_menuEditorItemCopy.setHorizontalTextPosition(SwingConstants.RIGHT);
		_menuEditorItemCopy.setIcon( ResIcoCore.getImageIcon("BUT_COPY"));
		_menuEditorItemCopy.addActionListener(actCopy);

		//Cut action
		ActionListener actCut = new ActionListener() {public void actionPerformed(ActionEvent e) {
			_editor.cut();
			_editor.getText();
		}};
		_editorCutButton =  new JButton( ResIcoCore.getImageIcon("BUT_CUT"));
		_editorCutButton.setRequestFocusEnabled( false);
		_editorCutButton.setMargin( new Insets( 1, 1, 1, 1));
		_editorCutButton.setToolTipText( ResMsgVoc.getString("VOC_CUT"));
		_editorCutButton.addActionListener(actCut);
		_menuEditorItemCut = new JMenuItem( ResMsgVoc.getString("VOC_CUT"));
		_menuEditorItemCut.setHorizontalTextPosition(SwingConstants.RIGHT);
		_menuEditorItemCut.setIcon( ResIcoCore.getImageIcon("BUT_CUT"));
		_menuEditorItemCut.addActionListener( actCut);

		//Paste action
		ActionListener actPaste = new ActionListener() {public void actionPerformed(ActionEvent e) {
			_editor.paste();
			_editor.getText();
		}};
		_editorPasteButton =  new JButton( ResIcoCore.getImageIcon("BUT_PASTE"));
		_editorPasteButton.setRequestFocusEnabled( false);
		_editorPasteButton.setMargin( new Insets( 1, 1, 1, 1));
		_editorPasteButton.setToolTipText( ResMsgVoc.getString("VOC_PASTE"));
		_editorPasteButton.addActionListener( actPaste);
		_menuEditorItemPaste = new JMenuItem( ResMsgVoc.getString("VOC_PASTE"));
		_menuEditorItemPaste.setHorizontalTextPosition(SwingConstants.RIGHT);
		_menuEditorItemPaste.setIcon( ResIcoCore.getImageIcon("BUT_PASTE"));
		_menuEditorItemPaste.addActionListener( actPaste);

		Action actFind = new AbstractAction( (ResMsgOcas.getString("CODE_FIND_EDIT_TITLE")), ResIcoCore.getImageIcon("BUT_SEARCH")) {
			public void actionPerformed(final ActionEvent e) {
				JTextPane  textPane =  getFocusedTextPane();
				if(textPane == null)
					return;
				// The dialog is static, so a single instance serves every editor. It is placed
				// only when it is first created.
				if ( _findDlg == null) {
					Window owner  = SwingUtilities.getWindowAncestor(AltaEditor.this);
					final FindDialog findDlg = getFindDlg( owner);
					findDlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(AltaEditor.this));
					Point pt = findDlg.getLocation();
					// Shifts the dialog 300 px to the right, then pulls it back inside the owner's
					// right and bottom edges. With an owner spanning x 0..1000, pt.x = 800 and a
					// width of 400, pt.x becomes 600.
					pt.x += 300;
					Dimension size = findDlg.getSize();
					int xLimit = owner.getX() + owner.getWidth();
					int yLimit = owner.getY() + owner.getHeight();
					if ( pt.x + size.width > xLimit)
						pt.x -= (pt.x + size.width) - xLimit;
					if ( pt.y + size.height > yLimit)
						pt.y -= (pt.y + size.height) - yLimit;
					findDlg.setLocation( pt);
					findDlg.addWindowListener(
							new WindowAdapter() {
								@Override
								public void windowClosed(WindowEvent windowEvent) {
									// Closing the dialog clears the shared reference, so the next
									// search builds and positions a fresh one.
									destroyDlg();
								}
							}
					);
					findDlg.setVisible(true);
				}
				// Reached both for a new and for an existing dialog: it is pointed at the pane
				// that currently has the focus, and its selection becomes the searched string.
				_findDlg.setEditable(isEditable());
				_findDlg.setTextPane(textPane);
				_findDlg.setSearchedString(textPane.getSelectedText());
			}
		};
		_editorFindButton =  new JButton(actFind);
		_editorFindButton.setToolTipText( ResMsgOcas.getString("CODE_FIND_EDIT_TITLE"));
		_editorFindButton.setText( "");
		_editorFindButton.setRequestFocusEnabled( false);
		_editorFindButton.setMargin( new Insets( 1, 1, 1, 1));
		_menuEditorItemFind = new JMenuItem( actFind);
		_menuEditorItemFind.setHorizontalTextPosition(SwingConstants.RIGHT);

		// Bound with WHEN_IN_FOCUSED_WINDOW, so Ctrl+F works from anywhere in the window. close()
		// removes the binding.
		this.getActionMap().put("find-replace", actFind);
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl F" ), "find-replace");

		_zoomIn =  new JButton(ResIcoCore.getImageIcon("BUT_ZOOM_MINUS"));
		_zoomIn.setRequestFocusEnabled( false);
		_zoomIn.setMargin( new Insets( 1, 1, 1, 1));
		_zoomIn.setEnabled( _fontSizeCurr > FONT_SIZE_MIN);
		_zoomIn.setToolTipText(ResMsgOcas.getString( "VIEW_ZOOM_OUT"));

		_zoomOut =  new JButton(ResIcoCore.getImageIcon("BUT_ZOOM_PLUS"));
		_zoomOut.setRequestFocusEnabled( false);
		_zoomOut.setMargin( new Insets( 1, 1, 1, 1));
		_zoomOut.setEnabled( _fontSizeCurr < FONT_SIZE_MAX);
		_zoomOut.setToolTipText(ResMsgOcas.getString( "VIEW_ZOOM_IN"));

		toolbar = new JToolBar();
		toolbar.setFloatable( false);
		toolbar.add( _editorCopyButton );
		toolbar.add( _editorCutButton );
		toolbar.add( _editorPasteButton );
		toolbar.add( _editorUndoButton );
		toolbar.add( _editorRedoButton );
		toolbar.add( _editorFindButton );
		toolbar.add( _zoomIn );
		toolbar.add( _zoomOut );

		menubar = new JMenuBar();
		//Edit menu
		JMenu menuEdit = new JMenu(ResMsgOcas.getString( "MENU_EDIT"));
		menubar.add(menuEdit);
		menuEdit.add(_menuEditorItemCopy);
		menuEdit.add(_menuEditorItemCut);
		menuEdit.add(_menuEditorItemPaste);
		menuEdit.addSeparator();
		menuEdit.add(_menuEditorItemUndo);
		menuEdit.add(_menuEditorItemRedo);
		menuEdit.addSeparator();
		menuEdit.add(_menuEditorItemFind);
	}
	/**
	 * Recalcule la taille du texte après modification des préférences
	 * @param prefFontSize - nouvelle taille de font
	 */
	public void refreshFont(int prefFontSize) {
		// Keeps the zoom offset relative to the preference. With a preference of 12, a current
		// size of 14 and a new preference of 10, the result is 12, clamped to the range 4..40.
		_fontSizeCurr = prefFontSize + ( _fontSizeCurr - _fontSizePref);
		if(_fontSizeCurr<FONT_SIZE_MIN)_fontSizeCurr=FONT_SIZE_MIN;
		if(_fontSizeCurr>FONT_SIZE_MAX) _fontSizeCurr=FONT_SIZE_MAX;
		_fontSizePref = prefFontSize;
		setFontSize( _fontSizeCurr);
	}
	public void updateLangage() {
		_zoomIn.setToolTipText(ResMsgOcas.getString( "VIEW_ZOOM_OUT"));
		_zoomOut.setToolTipText(ResMsgOcas.getString( "VIEW_ZOOM_IN"));
		_editorCopyButton.setToolTipText( ResMsgVoc.getString("VOC_COPY"));
		_editorCutButton.setToolTipText( ResMsgVoc.getString("VOC_CUT"));
		_editorPasteButton.setToolTipText( ResMsgVoc.getString("VOC_PASTE"));
		_editorFindButton.setToolTipText( ResMsgOcas.getString("CODE_FIND_EDIT_TITLE"));
		_menuEditorItemCopy.setText( ResMsgVoc.getString("VOC_COPY"));
		_menuEditorItemCut.setText( ResMsgVoc.getString("VOC_CUT"));
		_menuEditorItemPaste.setText( ResMsgVoc.getString("VOC_PASTE"));
		_menuEditorItemFind.setText( ResMsgOcas.getString("CODE_FIND_EDIT_TITLE"));
	}

	public void close() {
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke("ctrl F" ));
		// The dialog is shared, so closing any editor disposes of it for all of them.
		destroyDlg();
	}

	public boolean isFocusedTab() {
		JTabbedPane mainPane = _frame.getMainTabbedPanel();
		return mainPane.getSelectedComponent() == _frame.getEditorPanel();
	}

	public void setFocusOnCodeTab() {
		JTabbedPane mainPane = _frame.getMainTabbedPanel();
		// The editor panel may not be among the tabs; selecting a missing component would be
		// rejected, hence the check.
		if (Arrays.asList(mainPane.getComponents()).contains( _frame.getEditorPanel())) {
			mainPane.setSelectedComponent(_frame.getEditorPanel());
		}
	}

	/**
	 * A Appeler quand l'editeur recois le focus (depuis d'autre frames)
	 */
	public void toDoWhenActivated() {
		// Points the dialog at this editor's focused pane, which may be a different one than
		// before.
		if ( _findDlg != null)
			_findDlg.setTextPane(getFocusedTextPane());
	}
	/**
	 * A appeler quand l'editeur perds le focus
	 */
	public void toDoWhenDeActivated() {
		// Detaches the dialog so that it does not act on a pane of an inactive editor.
		if ( _findDlg != null)
			_findDlg.setTextPane(null);
	}

	/**
	 * Never returns null: with no pane focused it falls back to the main editor. The chosen pane
	 * also requests the focus.
	 */
	private JTextPane getFocusedTextPane() {
		JTextPane textPane = null;
		if ( _editor.hasFocus())
			textPane = _editor;
		else if (_header.hasFocus())
			textPane = _header;
		else if (_bottom.hasFocus()) {
			textPane = _bottom;
		} else {
			textPane = _editor;
		}
		textPane.requestFocus();
		return textPane;
	}

	public void initTextPane(final  JTextPane pane) {
		pane.addCaretListener(
				(caretEvent) -> {
					// Caret moves made by the program are ignored. A user caret move brings the
					// code tab forward and gives the pane the focus.
					if (! _editing)
						return;
					if (! isFocusedTab())
						setFocusOnCodeTab();
					if (! pane.hasFocus())
						pane.requestFocusInWindow();
				}
		);
	}


	public class EditorPane extends JTextPane  {
		public EditorPane(StyledDocument styledDoc){
			super(styledDoc);
			init();
		}

		public void init() {
			this.getDocument().addDocumentListener(
				new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {changedUpdate( e);}
					public void removeUpdate(DocumentEvent e) {changedUpdate( e);}
					public void changedUpdate(DocumentEvent e) {
						// setText and initSelectionPosition turn _editing off around their work,
						// so text loaded by the program never marks the editor as modified. Only
						// user edits do.
						_modified |= _editing;  //Seules les modifications hors setText comptent
					}
				}
			);
			EditorPane.super.setCaretPosition(0);
		}

		/**
		 * Width is the widest line measured in space widths, plus 10 spare columns. Tabs advance
		 * to the next 12-column stop: "ab\tc" counts 10 + 2, then +10 for the tab, then +1, giving
		 * 23.
		 */
		public int getTextWidth() {
			int width = 0;
			StringTokenizer stoken = new StringTokenizer( super.getText(),"\n");
			FontMetrics fmetrics = getFontMetrics( super.getFont());
			while( stoken.hasMoreTokens()) {
				String token = stoken.nextToken();
				int carCount = 10;
				int carTabCount = 0;
				for( int i = 0; i < token.length(); i++) {
					if ( token.toCharArray()[i] == '\t') {
						carCount += 12-carTabCount;
						carTabCount = 0;
					} else {
						carCount++;
						carTabCount++;
						// The column counter returns to 0 once it exceeds 12.
						if (carTabCount > 12)
							carTabCount = 0;
					}
				}
				width = Math.max( width, carCount * fmetrics.stringWidth(" ")); //WIDTH of " "
			}

			return width;
		}

		/**
		 * Reporting the text width instead of the laid-out width lets long lines widen the panel
		 * inside the scroll pane rather than wrap.
		 */
		public Dimension getSize() {
			return new Dimension( this.getTextWidth(), super.getSize().height);
		}
		public Dimension getPreferredSize() {
			return new Dimension( this.getTextWidth(), super.getPreferredSize().height);
		}

	}
}
