package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.swing.list.ArrayListModel;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.OcasStyledDocument;
import com.ralrolin.cecilia.lib.mbsa.translator.parser.OcasLexer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Shows a source file split into collapsible fragments, with a line-number pane beside it and a
 * list of error messages below. The two panes are kept in step by recomputing, from the fragment
 * list, how many display lines each fragment takes.
 */
public class PanelDisplayMessage extends JPanel implements PlugPanel {
	
	/** Id of default Altarica document style. */
	private static final String		DEFAULT = "Line-Default";
	/** Id of error header Altarica document style. */
	private static final String		HERROR = "Line-HError";
	/** Id of error line Altarica document style. */
	private static final String		LERROR = "Line-LError";
	/** Id of current line Altarica document style. */
	private static final String		LCURRENT = "Line-LCurrent";
	
	/** Split between the lines error tab and the file window. */
	JSplitPane				_splitError;

	/** Split between the lines number and the Altarica text. */
	JSplitPane				_splitLine;

	/** Scroll Pane containing line number. */
	JScrollPane				_scrLine;
	
	/** Scroll Pane contenant le texte imprime du fichier Altarica. */
	JScrollPane				_scrFile;

	/** Display component of the line numbers of the Altarica file. */
	JTextPaneNoWrap			_txtLine;

	/** Display component of the Altarica file . */
	JTextPaneNoWrap			_txtFile;

	/** List containing the error messages. */
	JList					_tabError;
	
	/** Model of the error messages list. */
	ArrayListModel<String>	_docError;

	/** Model of the document displayed in the file window. */
	OcasStyledDocument		_docFile;
	
	/** Model of the document displayed in the line number window. */
	StyledDocument			_docLine;

	/** Number of lines of the Altarica file. */
	int						_docNbrLine;
	
	/** Format number used to display lines. */
	NumberFormat			_nbrFrm;

	/** Array of the fragment of the file. */
	ArrayList<Fragment>		_lstFragment;

	/** Set of lines corresponding to error messages. */
	TreeSet<Integer>		_lstLineError;
	
	/** Set of lines corresponding to the selected error message. */
	TreeSet<Integer>		_lstCurrError;

	/**
	 * Subclass of {@link JTextPane} that does not wrap lines: it tracks the viewport width
	 * only while its preferred width fits in it.
	 */
	class JTextPaneNoWrap extends JTextPane {
		@Override
		public boolean getScrollableTracksViewportWidth() {
			Component parent = getParent();
			ComponentUI ui = getUI();

			// Without a parent the pane tracks the viewport width. With one, it does so only while
			// the text is narrower than the parent, so long lines get a horizontal scroll bar
			// instead of wrapping.
			return (parent != null)
					? (ui.getPreferredSize(this).width < parent.getSize().width)
					: true;
		}

		public JTextPaneNoWrap() {
			super();
		}
		
		public JTextPaneNoWrap(StyledDocument doc) {
			super(doc);
		}
	}
	
	public PanelDisplayMessage() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		_nbrFrm = NumberFormat.getIntegerInstance();

		_nbrFrm.setGroupingUsed(false);

		// Create the numbering lines window.
		_txtLine = new JTextPaneNoWrap();
		_txtLine.setFocusable(false);
		_txtLine.setEditable(false);
		_txtLine.setFont(new Font("courier", Font.PLAIN, 12));
		_docLine = _txtLine.getStyledDocument();

		// Styles of the numbering lines window.
		Style parent = _docLine.getStyle(StyleContext.DEFAULT_STYLE);
		parent = _docLine.addStyle(DEFAULT, parent);
		StyleConstants.setFontFamily(parent, "Courier");
		StyleConstants.setFontSize(parent, 12);
		StyleConstants.setForeground(parent, Color.black);

		Style cur = _docLine.addStyle(HERROR, parent);
		StyleConstants.setBold(cur, true);
		StyleConstants.setForeground(cur, Color.red);
		
		cur = _docLine.addStyle(LERROR, parent);
		StyleConstants.setForeground(cur, Color.red);
		
		cur = _docLine.addStyle(LCURRENT, parent);
		StyleConstants.setBold(cur, true);
		StyleConstants.setForeground(cur, Color.magenta);

		_txtLine.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2) {
					return;
				}
				if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				// The double click has already selected a word in the number pane, so the
				// selection end falls inside the clicked row; changeCollapse maps it back to a
				// file line.
				int pos = _txtLine.getSelectionEnd();
				if (pos == -1) {
					return;
				}
				changeCollapse(pos);
			}
		});
		
		// Create the Altarica file window.
		_docFile = new OcasStyledDocument(new StyleContext());
		// The empty anonymous subclass only overrides nothing; the pane shows _docFile, which is
		// filled fragment by fragment in initializeData and setCollapse.
		_txtFile = new JTextPaneNoWrap(_docFile) {};
		_txtFile.setEditable(false);
		_txtFile.setFont(new Font("courier", Font.PLAIN, 12));
		
		// Create the panel containing the file and line windows.
		_scrLine = new JScrollPane(_txtLine);
		_scrFile = new JScrollPane(_txtFile);
		// Both panes always show a horizontal bar, so their viewports keep the same height and the
		// line numbers stay aligned with the text.
		_scrLine.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		_scrLine.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		_scrFile.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		_scrFile.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// The number pane has no vertical bar of its own; it copies the file pane's scroll
				// value, which only lines up because both use the same 12 pt Courier line height.
				_scrLine.getVerticalScrollBar().setValue(_scrFile.getVerticalScrollBar().getValue());
			}
		});
		JPanel splitLine = new JPanel(new BorderLayout());
		splitLine.add(_scrLine, BorderLayout.WEST);
		splitLine.add(_scrFile, BorderLayout.CENTER);

		// Create the error panel 
		_docError = new ArrayListModel<String>();
		_tabError = new JList(_docError);
		_tabError.setFont(new Font("courier", Font.PLAIN, 12));
		_tabError.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		ListSelectionModel rowSM = _tabError.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
			/**
			 * Locate the selected error message and highlight it when a new element is selected.
			 */
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}

				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (!lsm.isSelectionEmpty()) {
					int selectedRow = lsm.getMinSelectionIndex();
					String val = _docError.get(selectedRow);
					// The old selection is drawn again in the all-errors style before the new set
					// is built; the order matters because both calls clear and reapply error
					// flags.
					updateLines(_lstCurrError, ChgLine.INIT);
					_lstCurrError = new TreeSet<Integer>();
					// Passing true expands every collapsed fragment that the message cites, so
					// selectLine can reach a line that is actually displayed.
					int line = collapseError(val, true, _lstCurrError);
					updateLines(_lstCurrError, ChgLine.SET);
					selectLine(line);
				}
			}
		});

		// Create the split containing the Altarica file and the erros panel.
		_splitError = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, splitLine,
				new JScrollPane(_tabError));
		_splitError.setResizeWeight(.8);
		add(_splitError, BorderLayout.CENTER);
		
		
		// This binding is registered for the whole focused window under ctrl shift P. It copies
		// every message, one per line, with the five XML special characters replaced by entities.
		_tabError.getActionMap().put("CopyErrorToXML", new AbstractAction() {
			/**
			 * Copy to the clipboard all the error messages, escaped for XML.
			 */
			public void actionPerformed(ActionEvent event) {
				StringBuffer xmlString = new StringBuffer("");
				int idx;
				
				for(idx=0; idx<_docError.getSize(); idx++) {
					String txt = _docError.get(idx);
					
					char curCar = ' ';
					for (int i = 0; i < txt.length(); i++) {
						curCar = txt.charAt(i);
						switch (curCar) {
							case '<':
								xmlString.append("&lt;");
								break;
							case '>':
								xmlString.append("&gt;");
								break;
							case '\'':
								xmlString.append("&apos;");
								break;
							case '"':
								xmlString.append("&quot;");
								break;
							case '&':
								xmlString.append("&amp;");
								break;
							default:
								xmlString.append(curCar);
								break;
						}
					}
					xmlString.append("\n");				
				}
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(xmlString.toString()), null);
			}
		});

		_tabError.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ctrl shift P"), "CopyErrorToXML");
	}


	/**
	 * Classe interne comprenant des informations sur les fragments du fichier.
	 */
	class Fragment {
		String		_type;
		
		String		_name;
		
		String		_first;
		
		String		_last;
		
		StringBuffer		_content;
		
		int					_len;
		
		boolean				_collapse;
		
		boolean				_error;

		int					_begin;
		
		int					_end;
		
		/**
		 * A fragment covers file lines _begin to _end, counted from 0 and both inclusive. An empty
		 * type marks plain text between declarations, which is never collapsed.
		 */
		Fragment(String type, int begin) {
			_type = type;
			_begin = begin;

			_name = "";
			_len = 0;
			_content = null;
			
			// Fragments start collapsed, so a freshly loaded file shows only the first and last
			// line of each declaration.
			_collapse = true;
		}
		
		void addLine(String line) {
			if (_content == null) {
				_content = new StringBuffer(256);
				_first = line + " /*...*/\n";
			}
			_content.append(line);
			_content.append("\n");
			_last = line;
			_len++;
		}
		
		void setCollapse(boolean val) {
			_collapse = val;
		}
		
		boolean isCollapse() {
			return _collapse;
		}

		void setError(boolean val) {
			_error = val;
		}
		
		boolean isError() {
			return _error;
		}
		
		/**
		 * Calcul de la chaine du texte du fragment pour l'affichage du fichier.
		 * 
		 * @return Chaine pour l'affichage du fichier.
		 */
		String getTxtFile() {
			// A collapsed fragment shows its first line, or its first and last lines. For example,
			// a 10-line fragment shows 2 lines, so this length and the counting in setCollapse
			// must stay equal.
			if (_collapse && _type.length() > 0) {
				if (_len == 1) {
					return _first;
				}
				return _first + _last + "\n";
			}
			
			return _content.toString();
		}

		int getTxtFileLength() {
			if (_collapse && _type.length() > 0) {
				if (_len == 1) {
					return _first.length();
				}
				return _first.length() + _last.length() + 1;
			}
			
			return _content.length();
		}

		/**
		 * Calcul de la chaine du texte du fragment pour afficher les numeros de lignes du fichier.
		 * 
		 * @return Chaine pour l'affichage des lignes le fichier.
		 */
		String getTxtLine() {
			// A collapsed fragment of 10 lines beginning at line 4 shows "5[+]" and "14".
			// Expanded, it numbers every line and marks the first one with "[-]". The digit suffix
			// is what getNumLine parses back.
			StringBuffer sb = new StringBuffer(_len * 6);

			if (_collapse && _type.length() > 0) {
				if (_len == 1) {
					sb.append(_nbrFrm.format(_begin + 1));
					sb.append("\n");
				} else {
					sb.append(_nbrFrm.format(_begin + 1));
					sb.append("[+]\n");
					sb.append(_nbrFrm.format(_begin + _len));
					sb.append("\n");
				}
				return sb.toString();
			}

			for (int i = 0; i < _len; i++) {
				sb.append(_nbrFrm.format(_begin + i + 1));
				if (i == 0 && _type.length() > 0) {
					sb.append("[-]");
				}
				sb.append("\n");
			}
			return sb.toString();
		}

		/**
		 * Retourne une chaine representant les informations du fragment.
		 * 
		 * @return Chaine representant les informations du fragment.
		 */
		public String toString() {
			// This assumes _content is set, which holds only once addLine has run.
			StringBuffer sb = new StringBuffer(_content.length() + 128);
			sb.append("Fragment(\"");
			sb.append(_type);
			sb.append("\", \"");
			sb.append(_name);
			sb.append("\", ");
			sb.append(_begin);
			sb.append(", ");
			sb.append(_end);
			sb.append(") {\n");
			sb.append(_content);
			sb.append("}\n");
			return sb.toString();
		}
	}
	
	/**
	 * Initialisation des donnees pour afficher le contenu du fichier.
	 */
	public void initializeData(File file) {
		_txtFile.setText("");
		_txtLine.setText("");

		// Fragments are built in two passes. The lexer finds declaration bounds, then the file is
		// read again to fill in the line text and the gaps.
		_lstFragment = new ArrayList<Fragment>();
		_lstLineError = new TreeSet<Integer>();
		_lstCurrError = new TreeSet<Integer>();
		
		try {
			// Create the list of the document fragments.
			createFragments(file);

			// Transform the document fragments with the corresponding lines.
			transformFragments(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			for (int i = 0; i < _lstFragment.size(); i++) {
				Fragment cur = _lstFragment.get(i);				
				_docFile.insertString(_docFile.getLength(), cur.getTxtFile(), null);
				_docLine.insertString(_docLine.getLength(), cur.getTxtLine(), null);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mise a jour des donnees pour afficher le contenu du fichier.
	 */
	public void updateData(List<String> msgMng) {
		updateError(msgMng);
		updateLines(_lstLineError, ChgLine.INIT);
	}
	
	/**
	 * Different operation can be performed on the fragment
	 */
	enum ChgLine {
		DEF,
		/** Mark the fragment with the highlighted color used for all errors */ 
		INIT,
		/** Mark selected error color */ 
		SET,
		UNSET
	};

	/**
	 * lineError must be sorted ascending, as TreeSet guarantees, because idx and pos only move
	 * forward across fragments. pos is the start offset of the current fragment in the number
	 * document.
	 */
	private void updateLines(TreeSet<Integer> lineError, ChgLine opt) {
		if (_lstFragment.size() == 0) {
			return;
		}

		int pos = 0;
		int idx = 0;

		// Erase all previous selection.
		for (int i = 0; i < _lstFragment.size(); i++) {
			Fragment cur = _lstFragment.get(i);
			cur.setError(false);					
		}
		
		// For each error line
		Iterator<Integer> i = lineError.iterator();
		while (i.hasNext()) {
			int line = i.next() - 1;

			for (; idx < _lstFragment.size(); idx++) {
				Fragment cur = _lstFragment.get(idx);

				// The error line is in the fragment?
				if (line >= cur._begin && line <= cur._end) {
					if (!cur.isError()) {
						cur.setError(true);
						// The header row, the first displayed row of the fragment, is marked once
						// per fragment. Inner rows are styled only when the fragment is expanded,
						// since only then do they exist as separate rows.
						changeLine(pos, 0, opt, true);
					}
					if (!cur.isCollapse()) {
						changeLine(pos, line - cur._begin, opt, false);
					}					
					break;
				}

				pos += cur.getTxtLine().length();
			}
		}
	}
	
	/**
	 * Change the style of the displayed line.
	 * 
	 * @param pos Position in the document of at least one character of the line.
	 * @param addLine Offset de lignes pour calculer la bonne ligne.
	 * @param opt Error style to apply to a non header line.
	 * @param header Apply the error header style if <code>true</code>.
	 */
	private void changeLine(int pos, int addLine, ChgLine opt, boolean header) {
		Element eltR = _docLine.getDefaultRootElement();
		int numLine = eltR.getElementIndex(pos);
		numLine += addLine;

		// addLine must stay within the fragment's displayed rows, or getElement goes past the
		// paragraph list.
		Element elt = eltR.getElement(numLine);
		int start  = elt.getStartOffset();
		_docLine.setCharacterAttributes(start, elt.getEndOffset() - start,
				_docLine.getStyle(header ? HERROR : (opt == ChgLine.INIT ? LERROR : LCURRENT)), true);		
	}
	
	/**
	 * Remplit la liste des messages d'erreurs et collecte les lignes en erreur.
	 * 
	 * @param msgMng Liste des messages d'erreurs.
	 */
	private void updateError(List<String> msgMng) {
		int size = msgMng.size();

		ArrayList data = new ArrayList(size);

		for (int i = 0; i < size; i++) {
			String msg = msgMng.get(i);
			boolean first = true;
			StringTokenizer st = new StringTokenizer(msg, "\n");
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				if (first) {
					data.add(line);
					first = false;
				} else {
					// Continuation lines of a multi-line message are indented four spaces. The
					// line-number pattern is anchored at the start, so indented lines still match
					// only if their text before the first ':' contains no colon.
					data.add("    " + line);
				}

				collapseError(line, false, _lstLineError);
			}
		}

		_docError.setList(data);

		// Selecting the first message triggers the selection listener, which expands and
		// highlights its lines.
		if (data.size() > 0) {
			_tabError.setSelectedIndex(0);
		}
	}
	
	Pattern _pattern = null;

	protected Pattern getLinePattern() {
		if (_pattern == null) {
			// This matches messages like "file: 12 : text", where group 1 is the 1-based line
			// number. A number too large for an int makes parseInt throw.
			_pattern = Pattern.compile("^[^:]+: ([0-9]+) : ");
		}

		return _pattern;
	}

	/**
	 * Rend le numero de ligne du message d'erreur.
	 * 
	 * @param msg Message d'erreur.
	 * @return Numero de ligne extrait du message d'erreur.
	 */
	protected int parseMessag(String msg) {
		Pattern pattern = getLinePattern();
		if (pattern == null) {
			return -1;
		}

		Matcher match = pattern.matcher(msg);
		if (!match.find()) {
			return -1;
		}

		String str = match.group(1);
		return Integer.parseInt(str);
	}
	
	/**
	 * Collecte les lignes citees par le message d'erreur et developpe leurs fragments si demande.
	 * 
	 * @param error Message d'erreur.
	 * @param collapse Developpe les fragments reduits si <code>true</code>.
	 * @param linesSet Ensemble recevant les lignes trouvees.
	 * @return Premiere ligne trouvee, -1 si aucune.
	 */
	protected int collapseError(String error, boolean collapse, TreeSet<Integer> linesSet) {
		int result = -1;
		try {
			boolean change = false;
			StringTokenizer st = new StringTokenizer(error, "\n");
			while (st.hasMoreTokens()) {
				int line = parseMessag(st.nextToken());
				// Numbers outside 1.._docNbrLine, and -1 for messages with no match, are skipped.
				if (line <= 0 || line > _docNbrLine) {
					continue;
				}

				Fragment sel = getFragment(line - 1);
				if (sel == null) {
					continue;
				}

				if (result == -1) {
					result = line;
				}

				linesSet.add(line);

				// Manage the case where the fragment is collapsed.
				if (collapse && sel.isCollapse()) {
					change = true;
					setCollapse(sel, false);
				}
			}
			if (change) {
				// Moving both scroll bars by one, on a later event, forces the viewports to
				// refresh after the document was edited.
				EventQueue.invokeLater(new Runnable() {
					public void run() {			
						BoundedRangeModel model = _scrFile.getVerticalScrollBar().getModel();
						model.setValue(model.getValue() + 1);
						model = _scrFile.getHorizontalScrollBar().getModel();
						model.setValue(model.getValue() + 1);
					}
				});
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Selectionne la ligne dans la fenetre du fichier.
	 */
	protected void selectLine(int line) {
		if (line <= 0 || line > _docNbrLine) {
			return;
		}

		int pos = 0;
		for (int i = 0; i < _lstFragment.size(); i++) {
			Fragment cur = _lstFragment.get(i);

			if (line - 1 < cur._begin || line - 1 > cur._end) {
				pos += cur.getTxtFileLength();
				continue;
			}

			Element eltR = _docFile.getDefaultRootElement();
			int numLine = eltR.getElementIndex(pos);
			// pos is the fragment's first text offset. The target row is that row plus the line's
			// 1-based offset from _begin, minus 1. For example, line 7 in a fragment starting at 4
			// gives the fragment row plus 3.
			numLine += line - cur._begin;
			Element elt = eltR.getElement(numLine - 1);

			_txtFile.requestFocus();
			Caret caret = _txtFile.getCaret();
			caret.setSelectionVisible(true);
			caret.setDot(elt.getEndOffset() - 1);
			caret.moveDot(elt.getStartOffset());
			
			return;
		}
		return;
	}

	/**
	 * Rend le fragment d'un numero de ligne.
	 * 
	 * @param line Numero de la ligne.
	 * @return Fragment contenant la ligne, <code>null</code> si non trouve.
	 */
	protected Fragment getFragment(int line) {
		Fragment sel = null;
		// The search runs from the end, so for overlapping ranges the last fragment wins.
		for (int i = _lstFragment.size() - 1; i >= 0 && sel == null; i--) {
			Fragment cur = _lstFragment.get(i);

			if (line >= cur._begin && line <= cur._end) {
				sel = cur;
			}
		}

		return sel;
	}

	/**
	 * Reduit ou developpe le fragment de la ligne situee a la position donnee de la fenetre des numeros.
	 * 
	 * @param offset Position dans le document des numeros de lignes.
	 */
	protected void changeCollapse(int offset) {
		try {
			int line = getNumLine(offset);
			if (line < 0) {
				return;
			}

			Fragment sel = getFragment(line);
			if (sel == null) {
				return;
			}
			
			// Gap fragments have no header to toggle.
			if (sel._type.length() == 0) {
				return;
			}
			
			setCollapse(sel, !sel.isCollapse());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Modifie le fragment source pour qu'il soit reduit (ou developpe).
	 * 
	 * @param frg Fragment source.
	 * @param collapse Fragment reduit si <code>true</code> sinon developpe.
	 * @throws BadLocationException
	 */
	protected void setCollapse (Fragment frg, boolean collapse) throws BadLocationException {
		if (collapse == frg.isCollapse()) {
			return;
		}

		int startLine = 0;
		for (int i = 0; i < _lstFragment.size(); i++) {
			Fragment cur = _lstFragment.get(i);
			if (cur == frg) {
				break;
			}
			// startLine is the display row where frg begins, counted with the same rules as
			// getTxtFile. It indexes the paragraphs of both documents, which hold the same number
			// of rows.
			if (cur.isCollapse() && cur._type.length() != 0) {
				if (cur._len == 1) {
					startLine++;
				} else {
					startLine += 2;
				}
			} else {
				startLine += cur._len;
			}
		}
		
		int posFile = _docFile.getDefaultRootElement().getElement(startLine).getStartOffset();
		int posLine = _docLine.getDefaultRootElement().getElement(startLine).getStartOffset();
		
		_docFile.remove(posFile, frg.getTxtFileLength());
		_docLine.remove(posLine, frg.getTxtLine().length());

		frg.setCollapse(collapse);
		_docFile.insertString(posFile, frg.getTxtFile(), null);

		int cptLine = frg._begin;
		// The numbers are inserted token by token so that each row can be styled: the header row
		// gets HERROR when flagged, and expanded inner rows get the current or general error
		// style.
		StringTokenizer st = new StringTokenizer(frg.getTxtLine(), "\n", true);
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			
			if (tok.equals("\n")) {
				_docLine.insertString(posLine, tok, _docLine.getStyle(DEFAULT));
				cptLine++;
			} else {
				Style style = _docLine.getStyle(DEFAULT);
				if (cptLine == frg._begin) {
					if (frg.isError()) {
						style = _docLine.getStyle(HERROR);
					}
				} else if (!frg.isCollapse()) {
					// cptLine counts from 0 and the error sets hold 1-based lines, hence the +1.
					if (_lstCurrError.contains(cptLine+1)) {
						style = _docLine.getStyle(LCURRENT);
					} else if (_lstLineError.contains(cptLine+1)) {
						style = _docLine.getStyle(LERROR);
					}
				}
				_docLine.insertString(posLine, tok, style);
			}
			
			posLine += tok.length();
		}
	}

	/**
	 * Rend le numero (a partir de 0) de la ligne affichee a la position donnee de la fenetre des numeros.
	 * 
	 * @return Numero de la ligne, -1 si non trouve.
	 * @throws BadLocationException
	 */
	private int getNumLine(int offset) throws BadLocationException {
		Element eltR = _docLine.getDefaultRootElement();
		int numLigne = eltR.getElementIndex(offset);
		
		Element elt = eltR.getElement(numLigne);
		String txt = _docLine.getText(elt.getStartOffset(), elt.getEndOffset() - elt.getStartOffset());

		for (int i = txt.length() - 1; i >= 0; i--) {
			if (Character.isDigit(txt.charAt(i))) {
				// Digits are read up to the last one in the row, so "12[+]" gives 11, the 0-based
				// line.
				return Integer.parseInt(txt.substring(0, i + 1)) - 1;
			}
		}	
		return -1; 
	}

	
	/**
	 * Transformation des fragments du fichier Altarica en lignes du fichier Altarica.
	 * 
	 * @param file Fichier Altarica.
	 * @throws IOException
	 */
	protected void transformFragments(File file) throws IOException {
		int curIdx = 0;
		Fragment blank = null;

		ArrayList curDoc = _lstFragment;
		_lstFragment = new ArrayList<Fragment>();

		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			int cpt = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines after the last declaration go into a trailing gap fragment. Its _end is
				// never set here and stays 0.
				if (curIdx >= curDoc.size()) {
					if (blank == null) {
						blank = new Fragment("", cpt);
						_lstFragment.add(blank);
					}
					blank.addLine(line);
				}

				int first = curIdx;
				for (int i = curIdx; i < curDoc.size(); i++) {
					Fragment cur = (Fragment) curDoc.get(i);
					
					// A declaration that has not started yet puts the line into the current gap.
					// The check on first stops this from happening again for later fragments in
					// the same pass.
					if (cur._begin > cpt) {
						if (i != first) {
							break;
						}
						if (blank == null) {
							blank = new Fragment("", cpt);
							_lstFragment.add(blank);
						}
						blank.addLine(line);
						continue;
					}
					
					if (blank != null) {
						blank._end = cpt - 1;
						blank = null;
					}

					cur.addLine(line);
					
					// A fragment is added to the result list only when its last line is reached,
					// which keeps file order. Leftover fragments mean the lexer's bounds disagree
					// with the file, which is reported as an error.
					if (cur._end == cpt) {
						_lstFragment.add(cur);
						curIdx++;
					}
				}
				cpt++;
			}

			if (curIdx != curDoc.size()) {
				throw new IOException("Internal error parse fragment Altarica file");
			}
		} catch (IOException e) {
			throw e;
		} finally {
			reader.close();
		}
	}

	/**
	 * Separation du fichier Altarica en fragments.
	 * 
	 * @param file Fichier Altarica.
	 * @throws IOException
	 */
	protected void createFragments(File file) throws IOException {
		Reader reader = new FileReader(file);
		try {
			OcasLexer lex = new OcasLexer(reader);
			
			// State machine: 0 waits for an opening token, and each declaration kind then takes a
			// name and waits for its own closing token. Unlisted tokens in state 0 are ignored.
			short		state = 0;
			int			tok;
			Fragment	current = null;
			
			tok = lex.yylex();
			while (tok > 0) {
				switch(state) {
				case 0:
					// Tokens starting a new fragment.
					switch (tok){
					case 1001: {
						current = new Fragment(lex.yytext(), lex.nbline());
						_lstFragment.add(current);
						state = 30;
						break;
					}
					case 1005: {
						current = new Fragment(lex.yytext(), lex.nbline());
						_lstFragment.add(current);
						state = 10;
						break;
					}
					case 1040: {
						current = new Fragment(lex.yytext(), lex.nbline());
						_lstFragment.add(current);
						state = 20;
						break;
					}

					}
					break;
				
				case 10:
					current._name = lex.yytext();
					state = 11;
					break;

				case 11:
					if (tok == 1006) {
						current._end = lex.nbline();
						state = 0;
					}
					break;

				case 20:
					current._name = lex.yytext();
					state = 21;
					break;

				case 21:
					if (tok == 1041) {
						current._end = lex.nbline();
						state = 0;
					}
					break;
					
				case 30:
					current._name = lex.yytext();
					state = 31;
					break;

				// After the name, token 1042 starts a block that ends at 1043. Any other token
				// except '=' starts a statement that ends at ';'.
				case 31:
					if (tok == 1042) {
						state = 39;
					} else if (tok != '=') {
						state = 32;
					}
					break;
					
				case 32:
					if (tok == ';') {
						current._end = lex.nbline();
						state = 0;
					}
					break;

				case 39:
					if (tok == 1043) {
						current._end = lex.nbline();
						state = 0;
					}
					break;
				}
				tok = lex.yylex();
			}
			
			// A declaration still open at end of input is closed at the last line.
			if (state != 0) {
				current._end = lex.nbline();
				state = 0;
			}

			_docNbrLine = lex.nbline();
			int cpt = 0;
			int tmp = _docNbrLine;
			// The digit count of the line total sets the zero-padded width. For example, 250 lines
			// gives 3, so line 7 shows as "007" and the number column keeps a fixed width.
			while (tmp > 0) {
				tmp /= 10;
				cpt++;
			}
			_nbrFrm.setMinimumIntegerDigits(cpt);

		} catch (IOException e) {
			throw e;
		} finally {
			reader.close();
		}
	}

	
	/******************************************************************************************************
	 * 
	 * PlugPanel interface.
	 * 
	 */

	/**
	 * Return the panel design by the plugin.
	 */
	public Component getPanel() {
		return this;
	}

	/**
	 * Return the different information get by the plugin.
	 */
	public String getInfo(String key) {
		if (key.equals("ppanel.title")) {
			return ResTrans.getString("DLG_ERROR_TITLE");
		}
		if (key.equals("ppanel.default.width")) {
			return "600";
		}
		if (key.equals("ppanel.default.height")) {
			return "480";
		}
		return null;
	}

	/**
	 * Return the different icon get by the dialog box.
	 */
	public Icon getIcon(String key) {
		if (key.equals("ppanel.icon")) {
			return ResIcoCore.getImageIcon("MSG_ERROR");
		}
		return null;
	}
	
	/**
	 * This method is called when the plugin panel is destory . Must free all
	 * references on components.
	 */
	public void trash() {
		// A second call, or a call on a panel already trashed, does nothing, because _docFile is
		// cleared last here.
		if (_docFile == null) {
			return;
		}

		_lstFragment.clear();
		_lstCurrError.clear();
		_lstLineError.clear();
		_docError.clear();
		_txtFile.setText("");
		_txtLine.setText("");
		_docFile = null;
		_docLine = null;
		_docError = null;
		_txtFile = null;
		_txtLine = null;
	}
}
