/*
 * Turns a line-based markup document, read line by line from an SrbInputStream, into PrintableLine
 * objects appended to the inherited _lines collection. processScribeFile drives everything: it
 * first tests each line for a three-character dot order (.br, .tp, .sk and so on), then for an
 * angle-bracket mark looked up in _tabMark, and otherwise passes the line to treatLineAsText,
 * which splits it on the separator character and turns inline underline, bold and strike marks
 * into styled word groups. The instance state is _currentLine (the line being built),
 * _currentTabIndex and _lastMarkIndex (list nesting), and _tabulations and _carTab, which .tp and
 * .ti must set before any text that uses separators or lists. Table blocks are handed to a
 * TableJavaProcessor that reads from the same stream. Image names are gathered between the IMG and
 * EIMG marks, loaded when EIMG arrives, and the files read are deleted later by clear.
 */
package com.ralrolin.cecilia.core.cecilia.print;

import com.ralrolin.cecilia.core.cecilia.export.ImageDefinition;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ListProcessorJava extends PrintablePage {

    /**
     * RTF paragraph styles for the centred title and heading levels 1 to 4. initStylesRtf is empty
     * and nothing else here assigns them, so they keep their default null value when passed to
     * setStyleRtf.
     */
    private Object _styleTitreCentre;
    private Object _styleTitre1;
    private Object _styleTitre2;
    private Object _styleTitre3;
    private Object _styleTitre4;

    /**
     * Bullet line styles, chosen by nesting depth 0, 1 or 2 in the LI case; a deeper level gets no
     * style.
     */
    private Object _stylePuces1;
    private Object _stylePuces2;
    private Object _stylePuces3;

    /**
     * Text styles per list depth; treatLineAsText applies them unless a bullet item is being
     * built.
     */
    private Object _styleTextePuces1;
    private Object _styleTextePuces2;
    private Object _styleTextePuces3;

    /**
     * Keys into __mapRtfFont; getFont returns whatever object is stored under them.
     */
    public static final String COURIER_7 = "COURIER_7";
    public static final String COURIER_7_BOLD = "COURIER_7_BOLD";
    public static final String COURIER_7_UNDERLINE = "COURIER_7_UNDERLINE";
    public static final String COURIER_7_STRIKETHRU = "COURIER_7_STRIKETHRU";
    public static final String COURIER_7_BOLD_UNDERLINE = "COURIER_7_BOLD_UNDERLINE";

    public static final String COURIER_10 = "COURIER_10";
    public static final String COURIER_10_BOLD = "COURIER_10_BOLD";
    public static final String COURIER_10_BOLD_UNDERLINE = "COURIER_10_BOLD_UNDERLINE";

    /**
     * Static, so shared by every instance; this class only reads it, so getFont returns null for
     * any key no other code has stored.
     */
    static Map<String, Object> __mapRtfFont = new HashMap();

    public static Object getFont(String name) {
        return __mapRtfFont.get(name);
    }

    /**
     * Static lookup tables: _tabOrder maps a three-character dot order to its ORDER_ code, and
     * _tabMark maps mark text to its MARK_ code. initTabMark refills them on every construction
     * with the same values.
     */
    private static Map _tabOrder = new HashMap();
    private static Map _tabMark = new HashMap();

    // Les ordres
    public static final int ORDER_BR = 0;
    /**
     * Values returned by treatOrder and switched on in processScribeFile; -1 means the line is not
     * an order.
     */
    public static final int ORDER_TI = 1;
    public static final int ORDER_TP = 2;
    public static final int ORDER_SK = 3;
    public static final int ORDER_CE = 4;
    public static final int ORDER_PA = 5;
    public static final int ORDER_BF = 6;
    // Les marques de texte
    public static final int MARK_GDOC = 0;
    /**
     * Values returned by treatMark; -1 means the mark is unknown or no mark text could be cut out.
     */
    public static final int MARK_DOCNUM = 1;
    public static final int MARK_TITLE = 2;
    public static final int MARK_DATE = 3;
    public static final int MARK_BODY = 4;
    public static final int MARK_H0 = 5;
    public static final int MARK_H1 = 6;
    public static final int MARK_H2 = 7;
    public static final int MARK_H3 = 8;
    public static final int MARK_PC = 9;
    public static final int MARK_UL = 10;
    public static final int MARK_LI = 11;
    public static final int MARK_EUL = 12;
    public static final int MARK_TABLEAU = 13;
    public static final int MARK_TABTIT = 14;
    public static final int MARK_TABCOL = 15;
    public static final int MARK_C = 16;
    public static final int MARK_ROW = 17;
    public static final int MARK_ETABLEAU = 18;
    public static final int MARK_EGDOC = 19;
    public static final int MARK_TABDEF = 20;
    /**
     * Each style mark comes as an opening and closing pair; treatLineAsText keeps a local flag for
     * each pair, so a style never carries over to the next input line.
     */
    public static final int MARK_HP1 = 21; // underline
    public static final int MARK_EHP1 = 22;
    public static final int MARK_HP2 = 23; // bold
    public static final int MARK_EHP2 = 24;
    public static final int MARK_HP3 = 25; // italic
    public static final int MARK_EHP3 = 26;
    public static final int MARK_HP4 = 27; // strike
    public static final int MARK_EHP4 = 28;

    /**
     * The IMG mark opens an image block, NAME adds a "format@file" entry, ROLE labels the last
     * entry, and EIMG loads them all.
     */
    public static final int MARK_IMG = 29; // Images
    public static final int MARK_EIMG = 30; // Images
    public static final int MARK_NAME = 31; // Images
    public static final int MARK_ROLE = 32; // Images

    public static final int MARK_H4 = 33;

    /**
     * Input source, read until readLine returns null; the table processor reads from the same
     * stream.
     */
    private SrbInputStream in;
    /**
     * Line still being built; null between lines. endCurrentLine moves it into _lines.
     */
    private PrintableLine _currentLine;
    /**
     * Column separator character, taken from a .ti order; it stays '\0' until one is read.
     */
    private char _carTab;
    /**
     * Tab stop columns from the latest .tp order, indexed by _currentTabIndex.
     */
    private int[] _tabulations;
    /**
     * List nesting depth: -1 outside any list, raised by UL and lowered by EUL.
     */
    private int _lastMarkIndex = -1;
    /**
     * Tab stop that the current text is aligned to; each line end resets it to _lastMarkIndex, and
     * separators inside a line advance it.
     */
    private int _currentTabIndex = _lastMarkIndex;

    /**
     * Heading counters; each heading raises its own counter and resets only the one directly below
     * it, e.g. after two H1 and one H2 the H2 prefix is "2.1 ".
     */
    private int _paragraph1 = 0;
    private int _paragraph2 = 0;
    private int _paragraph3 = 0;
    private int _paragraph4 = 0;

    /*
     * Processeur de tableaux
     */
    private TableJavaProcessor _tableProcessor;

    /**
     * Set only while an LI item's text is processed, so treatLineAsText keeps the bullet style
     * instead of the text style; cleared at every input line.
     */
    private boolean _processPuce = false;

    /**
     * Images collected in the current IMG block; a new list is created at each IMG mark.
     */
    private List<ImageDefinition> _imgs;

    /**
     * Entry most recently added by a NAME mark; ROLE marks apply to it.
     */
    private ImageDefinition _currentImg;

    /**
     * Only the first three characters are compared, e.g. ".sk 2" gives ".sk" and ORDER_SK. A line
     * shorter than three characters, or with an unknown prefix, gives -1.
     */
    private int treatOrder(String line) {
        if (line.length() >= 3) {
            Integer val = (Integer) _tabOrder.get(line.substring(0, 3));
            return ((val == null) ? -1 : val.intValue());
        } else {
            return (-1);
        }
    }

    /**
     * Cuts the mark name from the first '<' and looks it up. If a space comes before the '>', the
     * name stops at the space, so "<GDOC x=1>" gives "<GDOC". Otherwise it runs through the '>',
     * so "<H1>Intro" gives "<H1>". Nothing cut out, or an unregistered name, gives -1.
     */
    public static int treatMark(String line) {
        String searchMark = "";
        int posMarkOuv = line.indexOf("<");
        if (posMarkOuv == -1) {
            // With no '<' the cut starts at the beginning of the line.
            posMarkOuv = 0;
        }
        int posMarkFer = line.indexOf(">");
        int posBlanc = line.indexOf(" ");
        if (((posBlanc == -1) || (posBlanc >= posMarkFer))) {
            if (posMarkFer > posMarkOuv) {
                searchMark = line.substring(posMarkOuv, posMarkFer + 1);
            }
        } else {
            if (posBlanc > posMarkOuv) {
                searchMark = line.substring(posMarkOuv, posBlanc);
            }
        }
        Integer idx = (Integer) _tabMark.get(searchMark);
        return ((idx == null) ? -1 : idx.intValue());
    }

    /**
     * Returns the index of the first '<' only when the line also holds a '>' somewhere, in any
     * order; otherwise -1.
     */
    public static int findMark(String line) {
        if ((line.indexOf("<") != -1) && (line.indexOf(">") != -1)) {
            return (line.indexOf("<"));
        } else {
            return (-1);
        }
    }

    /**
     * Appends a text line to _currentLine, starting a new one indented to the current tab stop if
     * none is open. The line is split into tokens at _carTab. Inline marks inside a token toggle
     * bold, underline and strike flags, which are applied to the word groups that follow. Between
     * tokens the line is padded with spaces out to the next tab stop. The line is left open; the
     * caller closes it with endCurrentLine or a .br order.
     */
    public void treatLineAsText(String line) {
        boolean bold = false;
        boolean underline = false;
        boolean strike = false;
        if (_currentLine == null) {
            // Outside any list the new line has no indentation. Inside a list it is padded to the
            // tab stop of the list level, e.g. depth 0 with ".tp 5 20" starts with rpad("", 5, '
            // '). Only this branch sets the page format.
            if (_lastMarkIndex == -1) {
                _currentLine = new PrintableLine("",
                    8);
            } else {
                _currentTabIndex = _lastMarkIndex;
                _currentLine = new PrintableLine(rpad("",_tabulations[_currentTabIndex],' '),8);
                _currentLine.setPageFormat(_pageFormat);

            }
            // A line that starts with the separator adds padding for the next tab stop as well.
            if (line.length() != 0 && line.toCharArray()[0] == _carTab) {
                _currentTabIndex += 1;
                if (_currentLine == null) {

                    _currentLine = new PrintableLine(rpad("", _tabulations[_currentTabIndex], ' '), 8);
                }
                else {
                    _currentLine.addGroup(rpad("", _tabulations[_currentTabIndex], ' '));
                }
            }
        }
        // A bullet item keeps the style set in the LI case; plain text gets the text style for its
        // depth.
        if (!_processPuce) {
            switch (_currentTabIndex) {
                case 0:
                    _currentLine.setStyleRtf(_styleTextePuces1);
                    break;
                case 1:
                    _currentLine.setStyleRtf(_styleTextePuces2);
                    break;
                case 2:
                    _currentLine.setStyleRtf(_styleTextePuces3);
                    break;
            }
        }
        PrintableWordGroup wordGroup = null;
        String token;
        // Each pass takes the text up to the next separator and leaves the rest in line; in RTF
        // mode the separator is replaced by a real tab character at the end of the token. E.g.
        // with '|' as separator, "a|b" yields "a" and then "b".
        while (line.length() != 0) {
            int posTab = line.indexOf("" + _carTab);
            if (posTab != -1) {
                if (!_rtfSort) {
                    token = line.substring(0, posTab);
                }
                else {
                    token = line.substring(0, posTab)+"\t";
                }
                line = line.substring(posTab + 1);
            } else {
                token = line;
                line = "";
            }
            int position;
            // Font picked by the last opening mark in this token; reset for each token.
            Object rtfFont = null;
            // Consumes the marks in the token one at a time until no '<' with a '>' remains.
            while (((position = findMark(token)) != -1)
                && (token.length() != 0)) {
                // The token starts with a mark: an opening mark sets its flag and font, a closing
                // mark clears its flag, and both are stripped through the first '>'. Italic marks
                // are stripped with no flag. An unknown mark emits a literal "<" group and drops
                // only that character, so "<X>abc" prints as "<" followed by "X>abc".
                if (position == 0) {
                    switch (treatMark(token)) {
                        case MARK_HP1:

                            underline = true;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7_UNDERLINE);
                            break;
                        case MARK_EHP1:
                            underline = false;
                            token = token.substring(token.indexOf(">") + 1);
                            break;
                        case MARK_HP2: // caractère bold
                            bold = true;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7_BOLD);
                            break;
                        case MARK_EHP2:
                            bold = false;
                            token = token.substring(token.indexOf(">") + 1);
                            break;
                        case MARK_HP3: // caractère italique
                        case MARK_EHP3:
                            token = token.substring(token.indexOf(">") + 1);
                            break;
                        case MARK_HP4: // caractère barré
                            strike = true;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7_STRIKETHRU);
                            break;
                        case MARK_EHP4:
                            strike = false;
                            token = token.substring(token.indexOf(">") + 1);
                            break;
                        default:
                            wordGroup = _currentLine.addGroup("<");
                            wordGroup.setBold(bold);
                            wordGroup.setUnderline(underline);
                            wordGroup.setStrike(strike);
                            wordGroup.setRtfFont(getFont(COURIER_7));
                            token = token.substring(1);
                    }
                } else { // texte situe avant la marque
                    wordGroup = _currentLine.addGroup(token.substring(0, position));
                    wordGroup.setBold(bold);
                    wordGroup.setUnderline(underline);
                    wordGroup.setStrike(strike);

                    token = token.substring(position);
                    switch (treatMark(token)) {
                        case MARK_HP1:
                            underline = true;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7_UNDERLINE);
                            break;
                        case MARK_EHP1:
                            underline = false;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7);
                            break;
                        case MARK_HP2:
                            bold = true;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7_BOLD);
                            break;
                        case MARK_EHP2:
                            bold = false;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7);
                            break;
                        case MARK_HP3:
                        case MARK_EHP3:
                            break;
                        case MARK_HP4:
                            strike = true;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7_STRIKETHRU);
                            break;
                        case MARK_EHP4:
                            strike = false;
                            token = token.substring(token.indexOf(">") + 1);
                            rtfFont = getFont(COURIER_7);
                            break;
                    } // Mettre a jour les marques
                }
            }
            // Whatever follows the last mark gets one group with the current flags and the last
            // chosen font, or plain COURIER_7 when no opening mark was seen.
            if (token.length() != 0) {
                wordGroup = _currentLine.addGroup(token);
                wordGroup.setBold(bold);
                wordGroup.setUnderline(underline);
                wordGroup.setStrike(strike);
                // remettre a jour le style le plus probable qui sera applique
                // au prochain groupe
                if (rtfFont != null) {
                    wordGroup.setRtfFont(rtfFont);
                } else {
                    wordGroup.setRtfFont(getFont(COURIER_7));
                }
            }
            // Moves to the first tab stop past the current length. E.g. with stops [5, 20, 40],
            // index 0 and length 23, stop 20 gives -3, so it moves on to stop 40 and pads 17
            // spaces.
            if (line.length() != 0) { // il reste une partie de la ligne a
                // traiter, amener au prochain rectangle de texte
                _currentTabIndex += 1;
                int tabLength = _tabulations[_currentTabIndex]
                    - _currentLine.getLength();
                while (tabLength <= 0) {
                    _currentTabIndex += 1;
                    tabLength = _tabulations[_currentTabIndex]
                        - _currentLine.getLength();
                }
                _currentLine
                    .addGroup(rpad("", tabLength, ' '));
            }
        }
    }

    /**
     * Plain (non-RTF) processor; the table processor receives this page to add its output to.
     */
    public ListProcessorJava(SrbInputStream inData) {
        in = inData;
        initTabMark();
        setRtfSort(false);
        _tableProcessor = new TableJavaProcessor(this);
    }

    /**
     * The rtf flag sets the output mode for both this page and the table processor; in RTF mode
     * the headings drop their number prefixes and blank lines and use the RTF styles.
     */
    public ListProcessorJava(SrbInputStream inData, boolean rtf,
        String commandRtf, String fileNameRtf, boolean auto) {
        in = inData;
        initTabMark();
        initStylesRtf();
        setRtfSort(rtf);
        _tableProcessor = new TableJavaProcessor(this);
        _tableProcessor.setRtfSort(rtf);
    }

    public void setAuto(boolean auto) {

    }

    public void initStylesRtf() {
    }

    /**
     * Keys must match what treatMark cuts out: full "<NAME>" forms for marks that are followed
     * directly by text, and "<GDOC" without '>' because treatMark stops at the first space.
     */
    private void initTabMark() {
        _tabOrder.put(".br", new Integer(ORDER_BR));
        _tabOrder.put(".ti", new Integer(ORDER_TI));
        _tabOrder.put(".tp", new Integer(ORDER_TP));
        _tabOrder.put(".sk", new Integer(ORDER_SK));
        _tabOrder.put(".ce", new Integer(ORDER_CE));
        _tabOrder.put(".pa", new Integer(ORDER_PA));
        _tabOrder.put(".bf", new Integer(ORDER_BF));
        _tabMark.put("<GDOC", new Integer(MARK_GDOC)); // document general
        _tabMark.put("<DOCNUM>", new Integer(MARK_DOCNUM)); // référence (numero) du
        // document
        _tabMark.put("<TITLE>", new Integer(MARK_TITLE)); // titre du document
        _tabMark.put("<DATE>", new Integer(MARK_DATE)); // date
        _tabMark.put("<BODY>", new Integer(MARK_BODY)); // corps du document
        _tabMark.put("<H0>", new Integer(MARK_H0)); // chapitre - niveau 0
        _tabMark.put("<H1>", new Integer(MARK_H1)); // paragraphe - niveau 1
        _tabMark.put("<H2>", new Integer(MARK_H2)); // sous-paragraphe - niveau 2
        _tabMark.put("<H3>", new Integer(MARK_H3)); // sous-sous-paragraphe -
        // niveau 3
        _tabMark.put("<H4>", new Integer(MARK_H4)); // niveau 4
        _tabMark.put("<PC>", new Integer(MARK_PC)); // premier caractere - ajoute
        // un tab pour aligner a droite
        _tabMark.put("<UL>", new Integer(MARK_UL)); // debut de liste a puce
        _tabMark.put("<LI>", new Integer(MARK_LI)); // puce de liste
        _tabMark.put("<EUL>", new Integer(MARK_EUL)); // fin de liste a puce
        _tabMark.put("<TABLEAU>", new Integer(MARK_TABLEAU)); // tableau
        _tabMark.put("<TABTIT>", new Integer(MARK_TABTIT)); // entete de tableau
        _tabMark.put("<TABCOL>", new Integer(MARK_TABCOL)); // separateur de
        // colonne ou en debut de
        // condition pour traiter la
        // ligne
        _tabMark.put("<C>", new Integer(MARK_C)); // debut de colonne
        _tabMark.put("<ROW>", new Integer(MARK_ROW)); // fin de ligne
        _tabMark.put("<ETABLEAU>", new Integer(MARK_ETABLEAU)); // fin du tableau
        _tabMark.put("<EGDOC>", new Integer(MARK_EGDOC)); // fin du document
        _tabMark.put("<TABDEF>", new Integer(MARK_TABDEF)); // intérieur du tableau
        _tabMark.put("<HP1>", new Integer(MARK_HP1)); // caractère underline
        _tabMark.put("<EHP1>", new Integer(MARK_EHP1));
        _tabMark.put("<HP2>", new Integer(MARK_HP2)); // caractère bold
        _tabMark.put("<EHP2>", new Integer(MARK_EHP2));
        _tabMark.put("<HP3>", new Integer(MARK_HP3)); // caractère italique
        _tabMark.put("<EHP3>", new Integer(MARK_EHP3));
        _tabMark.put("<HP4>", new Integer(MARK_HP4)); // caractère barré
        _tabMark.put("<EHP4>", new Integer(MARK_EHP4));

        _tabMark.put("<IMG>", new Integer(MARK_IMG)); // Images
        _tabMark.put("<EIMG>", new Integer(MARK_EIMG)); // Images
        _tabMark.put("<NAME>", new Integer(MARK_NAME)); // Images
        _tabMark.put("<ROLE>", new Integer(MARK_ROLE)); // Images

    }

    /**
     * Moves the open line, if any, into _lines and returns the tab index to the list depth; with
     * no open line it only resets the index.
     */
    private void endCurrentLine() {
        if (_currentLine != null) {
            _lines.addElement(_currentLine);
            _currentLine = null;
        }
        _currentTabIndex = _lastMarkIndex;
    }

    /**
     * Appends an empty line; any line still being built is dropped, not added.
     */
    private void blankLine() {
        _lines.addElement(
            new PrintableLine("", 8));
        _currentLine = null;
    }

    /**
     * Main loop, run once over the whole stream. A dot order is tested first, then a mark, and
     * anything else is handled as text.
     */
    @Override
    public void processScribeFile() {
        String line;
        while ((line = in.readLine()) != null) {
            _processPuce = false;
            switch (treatOrder(line)) {
                case ORDER_BR:
                    endCurrentLine();
                    break;
                case ORDER_TI:
                    // The separator is the fifth character, e.g. ".ti |" gives '|'; a shorter line
                    // throws StringIndexOutOfBoundsException.
                    _carTab = line.toCharArray()[4];
                    break;
                // Parses the integers after the first space, e.g. ".tp 5 20 40" gives [5, 20, 40];
                // a non-numeric entry throws NumberFormatException.
                case ORDER_TP: {
                    int index = line.indexOf(" ");
                    StringTokenizer stoken = new StringTokenizer(line
                        .substring(index + 1), " ");
                    _tabulations = new int[stoken.countTokens()];
                    index = 0;
                    while (stoken.hasMoreTokens()) {
                        _tabulations[index++] = Integer.parseInt(stoken
                            .nextToken());
                    }
                    break;
                }
                // ".sk n" closes the open line, then adds n empty lines, e.g. ".sk 2" adds two.
                case ORDER_SK: {
                    endCurrentLine();
                    int index = line.indexOf(" ");
                    index = Integer.parseInt(line.substring(index + 1));
                    for (int i = 0; i < index; i++) {
                        blankLine();
                    }
                    break;
                }
                // Recognised orders with no effect, so they are not printed as text.
                case ORDER_CE:
                    break;
                case ORDER_PA:
                    break;
                case ORDER_BF:
                    break;
                default:
                    if (findMark(line) != -1) {
                        switch (treatMark(line)) {
                            case MARK_GDOC:
                                break;
                            case MARK_DOCNUM:
                                break;
                            // The text after the first '>' becomes its own centred bold line,
                            // built with 12 where body text uses 8. In plain mode it gets one
                            // blank line before and two after.
                            case MARK_TITLE:
                                endCurrentLine();
                                if (!_rtfSort) {
                                    blankLine();
                                }
                                _currentLine = new PrintableLine(line
                                    .substring(line.indexOf(">") + 1), 12,
                                    1);
                                _currentLine.setStyleRtf(_styleTitreCentre);
                                PrintableWordGroup wordGroup = _currentLine
                                    .getGroupAt(0);
                                wordGroup.setBold(true);
                                wordGroup.setRtfFont(getFont(COURIER_10_BOLD));
                                wordGroup.setAlignment('C');
                                _lines.addElement(_currentLine);
                                _currentLine = null;
                                if (!_rtfSort) {
                                    blankLine();
                                    blankLine();
                                }
                                break;
                            // Stores the text after the mark in the inherited _date field.
                            case MARK_DATE:
                                _date = line.substring(line
                                    .indexOf(">") + 1);
                                break;
                            case MARK_BODY:
                                break;
                            case MARK_H0:
                                break;
                            // In plain mode the title is prefixed with its number, e.g. the third
                            // H1 gives "3. ", and surrounded by blank lines. RTF mode omits the
                            // number and applies _styleTitre1 instead.
                            case MARK_H1:
                                _paragraph1++;
                                _paragraph2 = 0;
                                endCurrentLine();
                                if (!_rtfSort) {
                                    blankLine();
                                    _currentLine = new PrintableLine(
                                        _paragraph1 + ". ", 10);
                                    wordGroup = _currentLine
                                        .addGroup(line.substring(line
                                            .indexOf(">") + 1));
                                    wordGroup.setUnderline(false);
                                    wordGroup.setBold(true);
                                }
                                else {
                                    _currentLine = new PrintableLine(line
                                        .substring(line.indexOf(">") + 1), 10);
                                    _currentLine.setStyleRtf(_styleTitre1);
                                    wordGroup = _currentLine.getGroupAt(0);
                                    wordGroup
                                        .setRtfFont(getFont(COURIER_10_BOLD));
                                    wordGroup.setBold(true);
                                }
                                _lines.addElement(_currentLine);
                                _currentLine = null;
                                if (!_rtfSort) {
                                    blankLine();
                                }
                                break;
                            // Plain-mode prefix combines levels 1 and 2, e.g. "2.3 ".
                            case MARK_H2:
                                _paragraph2++;
                                _paragraph3 = 0;
                                endCurrentLine();
                                if (!_rtfSort) {
                                    blankLine();
                                    _currentLine = new PrintableLine(
                                        _paragraph1 + "." + _paragraph2 + " ", 10);
                                    wordGroup = _currentLine
                                        .addGroup(line.substring(line
                                            .indexOf(">") + 1));
                                    wordGroup.setUnderline(false);
                                    wordGroup.setBold(true);
                                }
                                else {
                                    _currentLine = new PrintableLine(line
                                        .substring(line.indexOf(">") + 1), 10);
                                    _currentLine.setStyleRtf(_styleTitre2);
                                    wordGroup = _currentLine.getGroupAt(0);
                                    wordGroup
                                        .setRtfFont(getFont(COURIER_10_BOLD));
                                    wordGroup.setBold(true);
                                }
                                _lines.addElement(_currentLine);
                                _currentLine = null;
                                if (!_rtfSort) {
                                    blankLine();
                                }
                                break;
                            // Plain-mode prefix has three levels, e.g. "2.3.1 ".
                            case MARK_H3:
                                _paragraph3++;
                                _paragraph4 = 0;
                                endCurrentLine();
                                if (!_rtfSort) {
                                    blankLine();
                                    _currentLine = new PrintableLine(
                                        _paragraph1 + "." + _paragraph2 + "." + _paragraph3 + " ", 10);
                                    wordGroup = _currentLine
                                        .addGroup(line.substring(line
                                            .indexOf(">") + 1));
                                    wordGroup.setUnderline(false);
                                    wordGroup.setBold(true);
                                }
                                else {
                                    _currentLine = new PrintableLine(line
                                        .substring(line.indexOf(">") + 1), 10);
                                    _currentLine.setStyleRtf(_styleTitre3);
                                    wordGroup = _currentLine.getGroupAt(0);
                                    wordGroup
                                        .setRtfFont(getFont(COURIER_10_BOLD));
                                    wordGroup.setBold(true);
                                }
                                _lines.addElement(_currentLine);
                                _currentLine = null;
                                if (!_rtfSort) {
                                    blankLine();
                                }
                                break;
                            // Lowest level, so no counter below it is reset.
                            case MARK_H4:
                                _paragraph4++;
                                endCurrentLine();
                                if (!_rtfSort) {
                                    blankLine();
                                    _currentLine = new PrintableLine(
                                        _paragraph1 + "." + _paragraph2 + "." + _paragraph3 + "." + _paragraph4 + " ", 10);
                                    wordGroup = _currentLine
                                        .addGroup(line.substring(line
                                            .indexOf(">") + 1));
                                    wordGroup.setUnderline(false);
                                    wordGroup.setBold(true);
                                }
                                else {
                                    _currentLine = new PrintableLine(line
                                        .substring(line.indexOf(">") + 1), 10);
                                    _currentLine.setStyleRtf(_styleTitre4);
                                    wordGroup = _currentLine.getGroupAt(0);
                                    wordGroup
                                        .setRtfFont(getFont(COURIER_10_BOLD));
                                    wordGroup.setBold(true);
                                }
                                _lines.addElement(_currentLine);
                                _currentLine = null;
                                if (!_rtfSort) {
                                    blankLine();
                                }
                                break;
                            case MARK_PC:
                                break;
                            // Raises both the depth and the current stop, so list text is indented
                            // to the next tab stop; the first UL moves them from -1 to 0.
                            case MARK_UL:
                                _lastMarkIndex += 1;
                                _currentTabIndex += 1;
                                break;
                            // Each item becomes one complete line. It is indented two columns
                            // short of the depth's tab stop (a stop of 10 gives 8 spaces), gets a
                            // filled lozenge in plain mode, receives the text after '>' through
                            // treatLineAsText, and is added at once.
                            case MARK_LI: {
                                _processPuce = true;
                                if (!_rtfSort) {
                                    blankLine();
                                } else {
                                    endCurrentLine();
                                }
                                // Both branches above leave _currentLine null, so this block runs
                                // for each LI.
                                if (_currentLine == null) {
                                    _currentLine = new PrintableLine(rpad("",_tabulations[_currentTabIndex]-2,' '),8);
                                    switch (_currentTabIndex) {
                                        case 0:
                                            _currentLine
                                                .setStyleRtf(_stylePuces1);
                                            break;
                                        case 1:
                                            _currentLine
                                                .setStyleRtf(_stylePuces2);
                                            break;
                                        case 2:
                                            _currentLine
                                            .setStyleRtf(_stylePuces3);
                                            break;
                                    }
                                    if(!isRtfSort())
                                        _currentLine.addGroup(PrintableWordGroup.getFillLozengeMark());

                                    line = line.substring(line.indexOf(">") + 1);
                                    treatLineAsText(line);
                                    _lines.addElement(_currentLine);
                                    _currentLine = null;
                                    // The item is finished; the next text aligns to the list depth
                                    // again.
                                    _currentTabIndex = _lastMarkIndex;
                                }
                                break;
                            }
                            case MARK_EUL:
                                _lastMarkIndex -= 1;
                                _currentTabIndex -= 1;
                                break;
                            // Passes the same stream and line list to the table processor, so any
                            // lines it reads from in are not seen by this loop.
                            case MARK_TABLEAU:
                                _tableProcessor.treatment(in, _lines);
                                break;
                            case MARK_C:
                                break;
                            case MARK_TABCOL:
                                break;
                            case MARK_ROW:
                                break;
                            case MARK_ETABLEAU:
                                break;
                            case MARK_EGDOC: {
                                endCurrentLine();
                                break;
                            }
                            case MARK_TABTIT:
                                break;
                            case MARK_TABDEF:
                                break;
                            // A line that begins with an inline style mark is ordinary text
                            // carrying styles.
                            case MARK_HP1:
                            case MARK_EHP1:
                            case MARK_HP2:
                            case MARK_EHP2:
                            case MARK_HP3:
                            case MARK_EHP3:
                            case MARK_HP4:
                            case MARK_EHP4: {
                                treatLineAsText(line);
                                break;
                            }
                            // Starts a new image list; any images not yet loaded by EIMG are
                            // discarded.
                            case MARK_IMG: {
                                _imgs = new ArrayList<>();
                                break;
                            }
                            case MARK_EIMG: {
                                createImgs();
                                break;
                            }
                            // The text after the mark must read "format@file"; it is handed to
                            // createImg.
                            case MARK_NAME: {
                                createImg(line.substring(line
                                    .indexOf(">") + 1));
                                break;
                            }
                            case MARK_ROLE: {
                                if (_currentImg != null) {
                                    String role = line.substring(line
                                        .indexOf(">") + 1).trim();
                                    _currentImg.setRole(role);
                                }
                                break;
                            }
                            // Unregistered marks are printed as text.
                            default:
                                treatLineAsText(line);
                                break;
                        }
                    } else {
                        treatLineAsText(line);
                    }
            }
        }
    }

    /**
     * Splits at the first '@', trimming both parts, e.g. "PNG @ /tmp/a.png" gives format "PNG" and
     * file "/tmp/a.png". Without '@' nothing is added and _currentImg keeps its previous entry, so
     * a later ROLE applies to that entry.
     */
    private void createImg(String line) {
        final int posAt = line.indexOf('@');
        if ((posAt != -1) && (posAt < line.length())) {
            final String format = line.substring(0, posAt).trim();
            final String fileName = line.substring(posAt + 1).trim();
            _currentImg = new ImageDefinition(fileName, format);
            _imgs.add(_currentImg);
        }
    }

    /**
     * Every image file passed to ImageIO, kept so clear can delete them.
     */
    Set<File> _fileImages = new HashSet<>();

    /**
     * Returns null when the file is missing or cannot be decoded. The file is recorded before
     * reading, so clear also deletes files that failed to load.
     */
    BufferedImage createBufferedImage(String path){
        final File f = new File(path);
        if(!f.exists()){
            return null;
        }

        try {
            _fileImages.add(f);
            return ImageIO.read(f);
        } catch (Exception err){
            return null;
        }
    }
    /**
     * Each readable image becomes its own line holding one image group, with the file name as its
     * text; entries that fail to load are skipped.
     */
    private void createImgs() {
        for (ImageDefinition imgDef : _imgs) {
            final BufferedImage img = createBufferedImage(imgDef.getFileName());
            if(img==null) {
                continue;
            }
            PrintableLine lbl = new PrintableLine("0", -1);
            lbl.setPageFormat(_pageFormat);
            PrintableWordGroup grp = new PrintableWordGroup("");
            grp.setImage(new ImageIcon(img));
            lbl.addGroup(grp);
            lbl.setText(imgDef.getFileName());
            _lines.add(lbl);
        }
    }

    /**
     * Deletes every image file read so far, scheduling deletion at JVM exit when an immediate
     * delete fails. The images already built into lines stay in memory, and the set is not
     * emptied, so a repeated call tries again.
     */
    public void clear() {
        for(File file : _fileImages) {
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }
}
