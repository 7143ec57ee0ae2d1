package com.ralrolin.cecilia.core.cecilia.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Each dialog box displayed line is contained in a PrintableLine object.
 */
public class PrintableLine extends JLabel {

	// Alignment types
	public static final int LINE_LEFT = 0;
	public static final int LINE_CENTER = 1;
	public static final int LINE_RIGHT = 2;
	
	// Word groups contained in this line
	private Vector _groups = new Vector();
	
	// Font size
	private int _fontSize;
	
	// Alignement type
	private int _alignment;
	
	// Tab support
	private boolean _isTabLine = false;
	private int _headerSize = 0;
	private boolean _isTabSeparatorLine = false;
	private boolean _isBeginTabLine = false;
	private boolean _isColumnHeaderTabLine = false;
	private boolean _isHeaderTabLine = false;
	private boolean _isEmptyTabLine = false;
	private boolean _isEndTabLine = false;
	private boolean _isNewPageLine = false;
	private boolean _addBlankBetweenGroup = true;
	private int _tabColumnCount = 0;
	
	private int _compareColumnIndex = 0;
	private int _resetColumnIndex = 0;
	
	private Vector _tabLine = new Vector();
	
	// RTF Support
	private Object _styleRtf = null;
	
	private PageFormat _format;
	
	/** Constructs a PrintableLine.
	 */
	public PrintableLine(String text, int size, int alignment) {
		this(text, size);
		
		_alignment = alignment;
	}
	
	/** Constructs a PrintableLine.
	 * The whole text of the line is put in one word group.
	 */
	public PrintableLine(String text, int size) {
		// A new line holds one word group with the whole text. Later groups are added after it.
		_groups.addElement(new PrintableWordGroup(text));
		
		_fontSize = size;
		_alignment = LINE_LEFT;
	}
	
	// Add a  line
	public void addLine(PrintableLine line) {
		_tabLine.addElement(line);
	}
	
	// Get  line count
	public int getLineCount() {
		// Counts this line as well as the added lines, so a line with nothing added returns 1.
		return _tabLine.size() + 1;
	}
	
	// Get all lines
	public Enumeration getLines() {
		return _tabLine.elements();
	}
	
	public void setHeaderSize(int size) {
		_headerSize = size;
	}
	
	public int getHeaderSize() {
		return _headerSize;
	}
	
	public void setTabLine(boolean tab) {
		_isTabLine = tab;
	}
	
	public boolean isTabLine() {
		return _isTabLine;
	}
	
	public void setTabSeparatorLine() {
		_isTabSeparatorLine = true;
	}
	
	public boolean isTabSeparatorLine() {
		return _isTabSeparatorLine;
	}
	
	public void setBeginTabLine(boolean tab) {
		_isBeginTabLine = tab;
	}
	
	public boolean isBeginTabLine() {
		return _isBeginTabLine;
	}

	public void setNewPageLine(boolean state) {
		_isNewPageLine = state;
	}
	
	public boolean isNewPageLine() {
		return _isNewPageLine;
	}

	/** Sets or unsets font bold of a given word group.
	 */
	public void setBoldAt(int index, boolean state) {
		
		// Indexes past the last group are ignored. A negative index is not checked here.
		if (index < _groups.size()) {
			getGroupAt(index).setBold(state);
		}
	}
	
	/** Sets color of a given word group.
	 */
	public void setColorAt(int index, Color color) {
		
		if (index < _groups.size()) {
			getGroupAt(index).setColor(color);
		}
	}
	
	/** Sets or unsets underline of a given word group.
	 */
	public void setUnderlineAt(int index, boolean state) {
		
		if (index < _groups.size()) {
			getGroupAt(index).setUnderline(state);
		}
	}

	/** Associates font to this PrintableLine.
	 *  The font is a fixed font.
	 */
	public Font getFont() {
		// The line font is always a plain fixed-width font at the line's size. Bold only applies
		// through the per-group font.
		return new Font("Courier New", Font.PLAIN, _fontSize);
	}

	/** Returns the word group at the given index.
	 */
	public PrintableWordGroup getGroupAt(int index) {
	    
	    PrintableWordGroup group = null;
		
	    // Returns null for an index past the end. Callers such as getWidth and getFont then give 0
	    // and null.
	    if (index < _groups.size()) {
		    
		    group = (PrintableWordGroup)_groups.elementAt(index);
		}
		
		return group;
	}
	
	/** Creates a new word group from string.
	 */
	public PrintableWordGroup addGroup(String string) {
	    
	    PrintableWordGroup newGroup = new PrintableWordGroup(string);
		_groups.addElement(newGroup);
		
		return newGroup;
	}
	
	/** Adds the given word group.
	 */
	public PrintableWordGroup addGroup(PrintableWordGroup printableWordGroup) {
	    
		_groups.addElement(printableWordGroup);
		
		return printableWordGroup;
	}
	
	/** Creates a new word group from string and sets its bold state.
	 */
	public void addGroup(String string, boolean isBold) {
		
		_groups.addElement(new PrintableWordGroup(string));
		((PrintableWordGroup)_groups.lastElement()).setBold(isBold);
	}
	
	public void setPageFormat(PageFormat format) {
		_format = format;
	}

	/** Returns the width of the given word group.
	 */
	public int getWidthAt(int index) {
		PrintableWordGroup group = getGroupAt(index);
		return getWidth(group);
	}

	/** Returns the width of the given string.
	 */
	public int getWidth(String string) {
		return getFontMetrics(getFont()).stringWidth(string);
	}

	/** Returns the width of the given word group.
	 */
	public int getWidth(PrintableWordGroup group) {

		// Both branches measure the same text, so the blank-between-groups setting does not change
		// the width.
		if (group != null) {
			if (_addBlankBetweenGroup) {
				return getFontMetrics(getFont(group)).stringWidth(group.getString());
			}
			else {
				return getFontMetrics(getFont(group)).stringWidth(group.getString());
			}
		}

		return 0;
	}
	
	public Object getStyleRtf() {
		return _styleRtf;
	}
	
	public void setStyleRtf(Object style) {
		_styleRtf = style;
	}

	/** Creates the font of the given  word group.
	 */
	public Font getFont(PrintableWordGroup group) {

		if (group != null) {
			if (group.isBold())
				return new Font("Courier New", Font.BOLD, _fontSize);
			else
				return new Font("Courier New", Font.PLAIN, _fontSize);
		}

		return null;
	}

	/** Creates the font of the word group with the given index.
	 */
	public Font getFontAt(int index) {
		PrintableWordGroup group = getGroupAt(index);
		return getFont(group);
	}

	/** Computes offset needed when using drawString to display text.
	 */
	public int getOffsetForText()
	{
		int		vOffsetForText = getHeight();
		// Returns the line height only when it differs from the font height, as happens with image
		// lines. Plain text lines give 0.
		if (vOffsetForText != getFontMetrics(getFont()).getHeight())
		{
			return vOffsetForText;
		}
		else
		{
			return 0;
		}
	}

	/** Computes nominal height (font metric).
	 */
	public int getNominalHeight() {
		return getFontMetrics(getFont()).getHeight();
	}

    /**
     * The first image group decides the height, but only once a page format is set. Without a
     * format, image lines use the font height.
     */
    public int getHeight() {
        
	    // Detect images
    	Enumeration enumGroups = getGroups();
        while (enumGroups.hasMoreElements()) {
            PrintableWordGroup group = (PrintableWordGroup)enumGroups.nextElement();
            if (group.getImage() != null) {
				
            	if (_format != null) {
					ImageIcon imageIcon = group.getImage();
					
					double zImageableWidth = _format.getImageableWidth();
					double zImageOriginalWidth = imageIcon.getIconWidth();
					double zImageOriginalHeight = imageIcon.getIconHeight();
					double zNewImageHeight;
					// An image wider than the printable width is scaled down with its ratio kept.
					// For example, a 1000x500 image on a 500 wide page gives a height of 250.
					// Narrower images keep their own height.
					if (zImageOriginalWidth > zImageableWidth) {
						// adjusting image size with ratio
						double zRatio = (zImageableWidth == 0) ? 1.0 : zImageableWidth / zImageOriginalWidth;
						zNewImageHeight = zImageOriginalHeight * zRatio;
					} else {
						zNewImageHeight = imageIcon.getIconHeight();
					}
	                return (int)zNewImageHeight;   
            	}
            }
        }
        
	    return getFontMetrics(getFont()).getHeight();
	}
	
	/** Returns text length. Note: Even if the line is made of several WordGroup,
	 * all is seen as a unique character string.
	 */
	public int getLength()
	{
		int			vLength = 0;
		
		Enumeration enumGroups = getGroups();
		while (enumGroups.hasMoreElements())
		{
			PrintableWordGroup group = (PrintableWordGroup)enumGroups.nextElement();
			// Adds the plain string of each group, with no blanks between groups.
			vLength += group.getString().length();
		}
		
		return vLength;
	}

	/** Returns the line width.
	 */
	public int getWidth() {

		int	width = 0;

		// The total is the sum of the group widths, each measured in that group's own bold or
		// plain font.
		for (int index = 0; index < _groups.size(); index++)
			width += getWidthAt(index);

		return width;
	}

	/** Returns all the word groups in this line. 
	 */
	public Enumeration getGroups() {
		return _groups.elements();
	}

	/** Returns font size.
	 */
	public int getFontSize() {
		return _fontSize;
	}
	
	/** Returns alignement type.
	 */
	public int getAlignment() {
		return _alignment;
	}
	
	/** Sets alignement type.
	 */
	public void setAlignment(int alignment) {
		_alignment = alignment;
	}
	
	/** Returns word group count in the line.
	 */
	public int groupCount() {
		return _groups.size();
	}

	public void setHeaderTabLine(boolean zHeader) {
		_isHeaderTabLine = zHeader;
	}
	
	public void setColumnHeaderTabLine(boolean zHeader) {
		_isColumnHeaderTabLine = zHeader;
	}
	
	public boolean isColumnHeaderTabLine() {
		return _isColumnHeaderTabLine;
	}
	
	public boolean isHeaderTabLine() {
		return _isHeaderTabLine;
	}

	public void setEmptyTabLine(boolean zEmptyLine) {
		_isEmptyTabLine = zEmptyLine;
	}

	public boolean isEmptyTabLine() {
		return _isEmptyTabLine;
	}

	public void setEndTabLine(boolean zEndOfTab) {
		_isEndTabLine = zEndOfTab;
	}

	public boolean isEndTabLine() {
		return _isEndTabLine;
	}

	public void setBlankBetweenGroup(boolean zAddBlankBetweenGroup) {
		_addBlankBetweenGroup = zAddBlankBetweenGroup;
	}
	
	public boolean addBlankBetweenGroup() {
		return _addBlankBetweenGroup;
	}
	
	public void setTabColumnCount(int n) {
		_tabColumnCount =  n;
	}
	
	public int getTabColumnCount() {
		return _tabColumnCount;
	}
	
	public void setCompareColumnIndex(int i) {
		_compareColumnIndex = i;
	}
	
	public int getCompareColumnIndex() {
		return _compareColumnIndex;
	}
	
	public void setResetColumnIndex(int i) {
		_resetColumnIndex = i;
	}
	
	public int getResetColumnIndex() {
		return _resetColumnIndex;
	}
	
	public String toString()
	{
		String		wordsGroup = "";
		
		Enumeration enumPrintableWordGroup = getGroups();
		while (enumPrintableWordGroup.hasMoreElements())
		{
			PrintableWordGroup printableWordGroup = (PrintableWordGroup)enumPrintableWordGroup.nextElement();
			// A group holding sub-groups gives their joined strings instead of its own string.
			if (printableWordGroup.getWordsOfGroup() != null) {
				
				Vector	groups = printableWordGroup.getWordsOfGroup();
				for (int g=0; g<groups.size(); g++) {
					wordsGroup = wordsGroup.concat(((PrintableWordGroup)groups.elementAt(g)).getString());
				}
			}
			else {
				wordsGroup = wordsGroup.concat(printableWordGroup.getString());
			}
		}
		
		return wordsGroup;
	}
}
