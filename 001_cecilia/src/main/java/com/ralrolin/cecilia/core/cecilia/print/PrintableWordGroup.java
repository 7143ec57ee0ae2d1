/*
 * Holds everything needed to print one word group: either a text string or an array of glyph
 * codes, an optional image, layout data (alignment, width), style flags, colour, an AWT font name,
 * an opaque RTF font object and tab string, and the list of words collected in the group. It
 * extends JLabel but only stores these values and hands them back through getters. The constructor
 * chosen fixes the mode: the String one leaves useGlyphs() false and the int[] one sets it true.
 * Two static factories build the filled lozenge mark, one for glyph output and one for RTF output.
 */
package com.ralrolin.cecilia.core.cecilia.print;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * This class gather all informations about word group.
 * <p>
 * The group can also embed a single image.
 */
public class PrintableWordGroup extends JLabel {

    /**
     * Glyph codes meant for the int[] constructor; getFillLozengeMark passes fillLozenge.
     */
    public static final int emptyBullet  = 111;
    public static final int fillBullet   = 183;
    public static final int emptyLozenge = 161;
    public static final int fillLozenge  = 105;

    /**
     * Internal codes returned by getAlignment. Until setAlignment is called the field keeps its
     * default 0, which equals ALIGN_LEFT.
     */
    private static int ALIGN_LEFT  = 0;
    private static int ALIGN_CENTER  = 1;
    private static int ALIGN_RIGHT  = 2;

    private String     _string = "";
    private int        []_glyphs = null;
    /**
     * True only when built through the int[] constructor; nothing else in this class changes it.
     */
    private boolean    _useGlyphs = false;
    private ImageIcon  _image  = null;
    private int        _alignment;
    private int        _width;
    private boolean    _isBold;
    private boolean    _isUnderline;
    private boolean    _isStrike;
    private Color      _color = Color.black;
    private boolean    _compareToPreview = false;
    private String     _fontName = null;
    private Vector     _wordsOfGroup = null;
    private Object     _fontRtf = null;
    private String     _tabRtf = "";

    public PrintableWordGroup(String string){
	_string = string;
    }

    public PrintableWordGroup(int[] glyphs){
	_useGlyphs = true;
	_glyphs = glyphs;
    }

    /**
     * Builds a glyph-mode group holding the single code fillLozenge, and also sets the text "i "
     * and the font name Symbol, so both the glyph array and the string are filled.
     */
    public static PrintableWordGroup getFillLozengeMark(){
	int [] glyphs = { fillLozenge};
	PrintableWordGroup wordGroup = new PrintableWordGroup(glyphs);
	wordGroup.setString("i ");
	wordGroup.setFontName("Symbol");
	return wordGroup;
    }

    /**
     * Text-mode form of the same mark: no glyph array, only the text "i " and an RTF font looked
     * up with the key "COURIER_7".
     */
    public static PrintableWordGroup getRtfFillLozengeMark(){
	PrintableWordGroup wordGroup = new PrintableWordGroup("i ");
	wordGroup.setRtfFont(ListProcessorJava.getFont("COURIER_7"));
	return wordGroup;
    }

    /* Is this word group must be used to compare with preview print */
    public void compareToPreview(boolean compare){
	_compareToPreview = compare;
    }

    public boolean compareToPreview(){
	return _compareToPreview;
    }

    /* Additional informations */
    public void setWidth(int width){
	_width = width;
    }

    /**
     * Overrides JLabel.getWidth, so it returns the value given to setWidth (0 if never set) rather
     * than the component's laid-out width.
     */
    @Override
    public int getWidth(){
	return _width;
    }

    public int getAlignment(){
	return _alignment;
    }

    public void setAlignment(char alignment){
	// Only L and R, in either case, pick left or right; any other character, for example 'C' or a
	// space, gives ALIGN_CENTER.
	switch(alignment){
	case 'L':case 'l':
	    _alignment = ALIGN_LEFT;
	    break;
	case 'R':case 'r':
	    _alignment = ALIGN_RIGHT;
	    break;
	default:
	    _alignment = ALIGN_CENTER;
	    break;
	}
    }

    public void setColor(Color color){
	_color = color;
    }

    public Color getColor(){
	return _color;
    }

    public void setFontName(String fontName){
	_fontName = fontName;
    }

    public String getFontName(){
	return _fontName;
    }

    public Font getFont(int fontSize){
	// Creates a new plain Font on every call from the stored name; the bold, underline and strike
	// flags are not applied to it.
	return new Font(_fontName, Font.PLAIN, fontSize);
    }

    public void setRtfFont(Object font){
        _fontRtf = font;
    }

    public Object getRtfFont(){
        return _fontRtf;
    }

    public void setRtfTab(String tab){
        _tabRtf = tab;
    }

    public String getRtfTab(){
        return _tabRtf;
    }

    public void setBold(boolean bold){
	_isBold = bold;
    }

    public boolean isBold(){
	return _isBold;
    }

    public void setUnderline(boolean underline){
	_isUnderline = underline;
    }

    public boolean isUnderline(){
	return _isUnderline;
    }

    public void setStrike(boolean strike){
	_isStrike = strike;
    }

    public boolean isStrike(){
	return _isStrike;
    }

    /* String content */
    public void setString(final String s){
	_string = s;
    }

    public String getString(){
	return _string;
    }

    /* Image content */
    public void setImage(final ImageIcon image){
	_image = image;
    }

    public ImageIcon getImage(){
	return _image;
    }

    /* Words collected in this group */
    public void setWordsOfGroup(Vector wordsOfGroup){
	_wordsOfGroup = wordsOfGroup;
    }

    public Vector getWordsOfGroup(){
	return _wordsOfGroup;
    }

    public int [] getGlyphs(){
        return _glyphs;
    }

    public boolean useGlyphs(){
        return _useGlyphs;
    }
}
