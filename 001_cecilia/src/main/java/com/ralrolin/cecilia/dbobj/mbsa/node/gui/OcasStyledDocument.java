/*
 * Syntax-highlights source text in a Swing styled document. The constructor registers a default
 * style and seven derived styles in the StyleContext. Every insertion or removal calls update,
 * which widens the edited range to whole lines and across neighbouring comment-styled lines.
 * realUpdate then re-lexes that text with OcasLexer and applies the style that findStyle picks to
 * each token. Character runs carry the style name, which update reads back to detect comments,
 * while the line and column helpers map offsets through the root element's paragraph children and
 * main opens a manual test window.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import com.ralrolin.cecilia.lib.mbsa.translator.MsgTrans;
import com.ralrolin.cecilia.lib.mbsa.translator.parser.OcasLexer;
import com.ralrolin.cecilia.lib.mbsa.translator.parser.OcasReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OcasStyledDocument extends DefaultStyledDocument {

	/**
	 * Style names registered by init; update compares a run's NameAttribute against SCOMMENT, so
	 * renaming these changes which runs count as comments.
	 */
	public static final String
		SDEFAULT = "alta-default",
		SFUNCTION = "alta-function",
		SNUMBER = "alta-number",
		SCOMMENT = "alta-comment",
		SICONE = "alta-icone",
		SWORD = "alta-reserved-word",
		SPONCT = "alta-punctuation",
		SEXTERN = "alta-extern";

	public OcasStyledDocument(StyleContext sc) {
		super(sc);
		// init has to run before any text arrives, because insertString re-highlights through
		// getStyle with these names.
		init(sc);
	}

	/**
	 * None of the syntax styles sets its own size, so changing SDEFAULT resizes them all; the
	 * context's "default" style is resized too, then the whole text is re-highlighted so existing
	 * runs receive the new attributes.
	 */
	public void setDefaultFontSize(int fontSize){
		Style sDefault = getStyle(SDEFAULT);
		StyleConstants.setFontSize(sDefault, fontSize);
		
		Style cDefault = getStyle("default");
		StyleConstants.setFontSize(cDefault, fontSize);
		
		int len = getLength();		
		if(len>0){
			try {
				// len-1 is enough as end because update widens it to the end of that line anyway.
				update(0,len-1);
			} catch (BadLocationException e) {
				MsgTrans.LOG.log(Level.SEVERE, "Tuuuttt erreur ::setDefaultFontSize", e);
			}
		}

	}

	private void init(StyleContext sc) {
		// default
		Style cDefault = sc.getStyle(StyleContext.DEFAULT_STYLE);

		// Every syntax style below has SDEFAULT as parent, so they share its Courier family and
		// size and only override bold, italic and colour.
		Style sDefault = sc.addStyle(SDEFAULT, cDefault);
		StyleConstants.setFontFamily(sDefault, "Courier");
		StyleConstants.setFontSize(sDefault, 12);
		StyleConstants.setForeground(sDefault, Color.black);

		Style s = sc.addStyle(SFUNCTION, sDefault);
		StyleConstants.setItalic(s, true);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, new Color(0, 128, 0));

		s = sc.addStyle(SNUMBER, sDefault);
		StyleConstants.setItalic(s, true);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.magenta);

		s = sc.addStyle(SCOMMENT, sDefault);
		StyleConstants.setBold(s, true);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, new Color(178, 43, 0));

		s = sc.addStyle(SICONE, sDefault);
		StyleConstants.setBold(s, true);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, Color.red);

		s = sc.addStyle(SWORD, sDefault);
		StyleConstants.setBold(s, true);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, Color.blue);

		s = sc.addStyle(SPONCT, sDefault);
		StyleConstants.setBold(s, true);
		StyleConstants.setItalic(s, false);
		StyleConstants.setForeground(s, Color.black);

		s = sc.addStyle(SEXTERN, sDefault);
		StyleConstants.setBold(s, true);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, new Color(0, 128, 0));
	}

	public Element getRootElement() {
		return getDefaultRootElement();
	}

	/**
	 * Returns the zero-based paragraph index holding offset; the end-offset branch only fires for
	 * an offset past the last paragraph, which getElementIndex still maps to the last index.
	 * Example: in "ab\ncd" the paragraphs are [0,3) and [3,6); offset 4 gives 1 and offset 6 gives
	 * 2, while in the single line "ab" offset 3 gives 0.
	 */
	public int getNumLine(int offset) {
		Element eltR = getRootElement();
		int numLigne = eltR.getElementIndex(offset);
		Element elt = eltR.getElement(numLigne);
		if (offset != elt.getEndOffset())
			return numLigne;
		else if (numLigne != 0)
			return ++numLigne;
		else
			return 0;
	}

	/**
	 * Zero-based distance from the start of the containing paragraph: in "ab\ncd", offset 4 gives
	 * 1.
	 */
	public int getNumColumn(int offset) {
		Element elt;
		elt = getRootElement().getElement(
				getRootElement().getElementIndex(offset));
		return offset - elt.getStartOffset();
	}

	public int getStartOffsetLine(int offset) {
		Element elt;
		elt = getRootElement().getElement(
				getRootElement().getElementIndex(offset));
		return elt.getStartOffset();
	}

	/**
	 * Returns the paragraph's exclusive end, which includes its newline and equals the next
	 * paragraph's start; update relies on this to step to the following line.
	 */
	public int getEndOffsetLine(int offset) {
		Element elt;
		elt = getRootElement().getElement(
				getRootElement().getElementIndex(offset));
		return elt.getEndOffset();
	}

	/* (non-Javadoc)
	 * @see javax.swing.text.DefaultStyledDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	@Override
	public void insertString(int offs, String text, AttributeSet attributes) {
		// Re-highlights from the insertion point to just after the new text; a
		// BadLocationException is logged and never reaches the caller.
		try {
                       super.insertString(offs, text, attributes);
               update(offs, offs + text.length());
		} catch (BadLocationException ex) {
			MsgTrans.LOG.log(Level.SEVERE, "Tuuuttt erreur ::insertString", ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.text.AbstractDocument#remove(int, int)
	 */
	@Override
	public void remove(int offs, int len){
		try {
			super.remove(offs, len);
			
			// After a removal only the point where text vanished is left, so start and end are the
			// same offset and update widens it to that line.
			update(offs, offs);
		} catch (BadLocationException ex) {
			MsgTrans.LOG.log(Level.SEVERE, "Tuuuttt erreur ::remove", ex);
		}
	}
	
	/**
	 * Widens the range before re-lexing. start moves back to the first line whose first character
	 * is not comment-styled. If the character at the original start was comment-styled, end also
	 * moves forward over following lines whose first character is comment-styled, so a multi-line
	 * comment is lexed as one piece.
	 */
	public void update(int start, int end) throws BadLocationException {
               // Si demarrage ou fin de commentaire, rajouter des lignes
               boolean comment = false;

               // Premier cas, si debut commentaire
               Element cur = getCharacterElement(start);
               // Reads the style name that realUpdate stored on the character run; a run never
               // styled has no SCOMMENT name.
               Object style = cur.getAttributes().getAttribute(StyleConstants.NameAttribute);
               if (SCOMMENT.equals(style))
                       comment = true;
               start = getStartOffsetLine(start);
               end = getEndOffsetLine(end);

               // Premiere ligne : si la ligne precedente est en commentaire,
               // monter au debut du dernier commentaire
               for (; start > 0; start = getStartOffsetLine(start -1)) {
                       Element cur1 = getCharacterElement(start);
                       Object style1 = cur1.getAttributes().getAttribute(StyleConstants.NameAttribute);
                       if (SCOMMENT.equals(style1)) {
                               continue;
                       }
                       break;
               }

               // Derniere ligne : si fin de la premiere ligne en commentaire,
               // descendre a la fin du dernier commentaire
               if (comment) {
               	int len = getLength();
               	
            	   // end is a line start here, so the character at end is the first of the next
            	   // line; end + 1 lands inside that line, or past it when that line is only a
            	   // newline.
            	   for (; end < len; end = getEndOffsetLine(end + 1)) {
                       Element cur1 = getCharacterElement(end);
                       Object style1 = cur1.getAttributes().getAttribute(StyleConstants.NameAttribute);
                       if (SCOMMENT.equals(style1)) {
                               continue;
                       }
                       break;
                   }
               }
        // realUpdate starts with comment=false, relying on start being a line whose first
        // character was not comment-styled.
        realUpdate(start, end, false);
	}

	/**
	 * Lexes the text in [start,end) with one token of lookahead: the next token is read before
	 * styling, so findStyle can see whether an identifier is followed by '('. Token positions are
	 * relative to the lexed text, hence start + tokNbChar. replace=true drops earlier attributes
	 * on the run, so stale comment or keyword styling is cleared.
	 */
	protected void realUpdate(int start, int end, boolean comment) throws BadLocationException {
		String text = getText(start, end - start);
		StringReader reader = new StringReader(text);
               OcasLexer lexer = new OcasLexer(reader, true, comment);

		int token = -1;
        String tokYYText;
        int tokYYLen;
        int tokNbChar;
        int nextToken;
		try {
			token = lexer.yylex();
			// A token value of zero or less ends the loop; -1 is the value the recursion below
			// treats as an unfinished lexeme.
			while (token > 0) {
                tokYYText = lexer.yytext();
                tokNbChar = lexer.nbchar();
				tokYYLen = lexer.yylength();
                nextToken = lexer.yylex();
                Style current = findStyle(token, nextToken, tokYYText);
				if (current != null) {
					setCharacterAttributes(
							start + tokNbChar,
							tokYYLen, current, true);
				}
				token = nextToken;
			}

			// lexeme non termine (commentaire ouvert) : continuer sur la ligne suivante
			if ((token == -1) && (end < getLength())) {
				// Each recursion covers one more line with comment=true so the lexer resumes
				// inside the comment, stopping once a line closes it or the document ends.
				realUpdate(end, getEndOffsetLine(end + 1), true);
			}

		} catch (IOException e) {
			MsgTrans.LOG.log(Level.SEVERE, "Lexer error", e);
		}
	}

	/**
	 * Maps a token code, the following token and the token's text to a registered style; every
	 * code not listed gets SDEFAULT, so each lexed token run is restyled.
	 */
	private Style findStyle(int token, int nextToken, String word) {
		switch (token) {
		// mots reserves ocas
		case 1000 :
		case 1001 :
		case 1002 :
		case 1003 :
		case 1004 :
		case 1005 :
		case 1006 :
		case 1007 :
		case 1008 :
		case 1009 :
		case 1010 :
		case 1011 :
		case 1012 :
		case 1013 :
		case 1014 :
		case 1015 :
		case 1022 :
		case 1023 :
		case 1024 :
		case 1025 :
		case 1035 :
		case 1036 :
		case 1037 :
		case 1038 :
		case 1039 :
		case 1040 :
		case 1041 :
		case 1042 :
		case 1043 :
		case 1044 :
		case 1046 :
		case 1047:
			return getStyle(SWORD);
		// mots reserves seulement s'ils commencent par une lettre
		case 1016 :
		case 1017 :
		case 1018 :
		case 1021 :
			// Example: a token "x1" with one of these codes is styled as a keyword, while "1x" or
			// an empty word gets the default style.
			if (word.length() > 0
					&& Character.isLetter(word.charAt(0))) {
				return getStyle(SWORD);
			} else {
				return getStyle(SDEFAULT);
			}
		// valeurs numeriques
		case 1019 :
		case 1020 :
		case 1026 :
		case 1027 :
		case 1045 :
			return getStyle(SNUMBER);
		// identificateur icone ou fonction
		case 1028 :
			// Order matters: "icone" is tested before the function and extern checks, so it always
			// gets SICONE.
			if (word.equals("icone")) {
				return getStyle(SICONE);
			} else if ((nextToken == '(') && (isFunction(word))) {
				// caractere '(' suivant, qui n'est pas un mot reserve :
				// function ?
				return getStyle(SFUNCTION);
			} else if (isExtern(word)) {
				return getStyle(SEXTERN);
			} else {
				return getStyle(SDEFAULT);
			}
		// commentaire
		case 2000 :
			return getStyle(SCOMMENT);
		// default
		default:
			return getStyle(SDEFAULT);
		}

	}

	// mots colores en vert (style extern) et non comme les mots reserves
	// "attribute" "remark" "priority" "bucket" "observer" "law" "parameter"
	protected static final HashSet<String> __wordsExtern = new HashSet<String>();
	static {
		// Shared by every document instance; only tokens of code 1028 are looked up here.
		__wordsExtern.add("attribute");
		__wordsExtern.add("priority");
		__wordsExtern.add("remark");
		__wordsExtern.add("bucket");
		__wordsExtern.add("observer");
		__wordsExtern.add("law");
		__wordsExtern.add("parameter");
	}

	/**
	 * Returns the live set rather than a copy, so words added through it change isExtern for all
	 * documents; text already styled keeps its style until it is re-highlighted.
	 */
	public static HashSet<String> getWordsExtern() {
		return __wordsExtern;
	}

	protected boolean isExtern(String word) {
		return __wordsExtern.contains(word);
	}

	/**
	 * @return true si le mot ne designe pas un mot reserve mais une fonction
	 */
	protected boolean isFunction(String word){
		// non colorise pour L'instant
		return false;
	}

	/**
	 * Test manuel de l'editeur
	 * @param args
	 */
	public static void main(String[] args) {
		// Manual test window: the label reports line and column for the caret, and the button runs
		// OcasReader over the whole text.
		JFrame frm = new JFrame("Help");
		OcasStyledDocument doc = new OcasStyledDocument(new StyleContext());
		JTextPane txt = new JTextPane();
		JLabel monLabel = new JLabel("Auncune ligne saisie...");
		JButton monBouton = new JButton("Verifier syntaxe");
				
		txt.setDocument(doc);

		txt.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				int debut = Math.min(e.getDot(), e.getMark());
				int fin = Math.max(e.getDot(), e.getMark());
				monLabel.setText("Ligne numero : "+doc.getNumLine(e.getDot()+1) + " Colonne : "+doc.getNumColumn(e.getDot()+1)
						+ " (debut : "+debut+", fin : "+fin+")");
			}
			
		});
		frm.getContentPane().setLayout(new BorderLayout());

		frm.setBounds(150, 150, 600, 550);
		frm.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		monBouton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				String currentTxt = txt.getText();
				OcasReader reader = new OcasReader(new StringReader(currentTxt));
				reader.run();				
			}
			
		});
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1,2));
		panel.add(monLabel);
		panel.add(monBouton);
		frm.getContentPane().add(panel, BorderLayout.SOUTH);
		frm.getContentPane().add(new JScrollPane(txt),BorderLayout.CENTER);
		
		frm.setVisible(true);
	}
}
