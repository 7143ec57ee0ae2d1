/*
 * Lays out and prints a list of PrintableLine objects through the Java 2D printing API, acting as
 * both the Pageable and its single Printable. computePageCount must run first: it stores the
 * PageFormat that the Pageable methods require, walks the lines with the same height rules as
 * print to count pages, then rewinds the shared line cursor. print then takes lines from that
 * cursor page by page, drawing only when called again with the same page index, and printLine
 * renders each line's word groups, table rules and images. Table state is carried across lines and
 * pages in instance fields: the current header, the closing row and the last value drawn in each
 * column.
 */
package com.ralrolin.cecilia.core.cecilia.print;

import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * this class implements the Printable interface of Java 2
 * This class generid printer support
 */
public class PrintablePage implements Printable, Pageable {
	
	private static Logger _LOG = Logger.getLogger(PrintablePage.class.getPackage().getName());
	
	/**
	 * this constant define the number of character by line for text page
	 */
	public static final int nbCarByLine = 96;

	/**
	 * vector of PrintableLine
	 */
	protected Vector _lines = new Vector();


	/**
	 * current line number
	 */
	protected int _currentLineIndex = 0;

	/**
	 * last page print
	 */
	protected int _lastPage = -1;

	/**
	 * number of page
	 */
	protected int _pageCount = 0;

	/**
	 * page format
	 */
	protected PageFormat _pageFormat= null;
	
	/**
	 * small font size
	 */
	public static final int _smallFontSize = 8;
	/**
	 * medium font size
	 */
	public static final int _mediumFontSize = 10;
	/**
	 * large font size
	 */
	public static final int _largeFontSize = 12;
	/**
	 * factor to convert giving in inch
	 */
	public static final double _inchFactor = 0.03527 ;
	/**
	 * left marge
	 */
	public static final double _leftMarge = 42.52906152537567 ;
	
	/**
	 * small font
	 */
	private Font _pageNumberFont = new Font("Courier New",Font.PLAIN,_smallFontSize);
	/**
	 * Tiny font used for the rotated property and producer notes that print draws along the page
	 * edge.
	 */
	private Font _proprietyFont = new Font("Courier New",Font.PLAIN,5);

	
	/**
	 * Text last drawn in each table column, indexed by group position; printLine leaves a
	 * comparing group blank when its text matches the entry here. A new array sized to the
	 * header's column count is allocated whenever a header tab line is drawn.
	 */
	protected String[] _lastValues;

	/**
	 * Most recent header tab line; print redraws it with its sub-lines on a page that starts
	 * inside a table, and computePageCount reserves its height.
	 */
	protected PrintableLine _lastHeaderTabLine = null;

	protected Vector _tabHeaderLine = new Vector();
	
	/**
	 * Line used to close a table with a bottom rule when a page breaks inside it; set by empty tab
	 * lines and by the first data row of each table, cleared by an end tab line.
	 */
	protected PrintableLine _lastEmptyTabLine = null;
	protected PrintableLine _lastEndTabLine = null;
	/**
	 * Column from which remembered values are cleared whenever the column at _resetColumnIndex is
	 * drawn; both indices come from the last header tab line.
	 */
	protected int _compareColumnIndex = 0;
	/**
	 * Size of _lastValues; initLastValues clears entries only below this count.
	 */
	protected int _tabColumnCount = 0;
	protected int _resetColumnIndex = 0;


	/**
	 * Logo read from the file named by the cecilia.export.print.logo property, or null when the
	 * property is unset or empty or the read fails.
	 */
	private BufferedImage _logo = null;
	/**
	 * Drawn logo size; both stay zero without a logo, so the top reserve of each page is then only
	 * 25 units.
	 */
	private int _logoWidth = 0;
	private int _logoHeight = 0;
	
	/**
	 * Text placed before the page number; when empty, only "page n/total" is printed.
	 */
	protected String _date = "";

	/**
	 * paper for memo button's
	 */
	protected Paper _paperMemo;


	/**
	 * True until the first data row of the current table has been drawn; each end tab line sets it
	 * back.
	 */
	boolean _firstTabLine = true;
	
	boolean _rtfSort = false;
	
	/**
	 * Constructeur
	 * Initialisation de l'objet graphique du logo
	 */
	public PrintablePage(){
		// The logo is optional: only a non-empty property value triggers a read, and a failed read
		// is logged, leaving the page without a logo.
		String pathLogo = System.getProperty("cecilia.export.print.logo");
		if ( pathLogo != null && pathLogo.length()>0 ){
			try{
				_logo = ImageIO.read(new File(pathLogo));
			} catch (IOException ioe){
				_LOG.info( "Impossible de charger le logo d'impression : "+pathLogo);
				_LOG.log( Level.FINEST, "Exception lors de la lecture du logo d'impression", ioe);
			}
		}
		if ( _logo != null ){
			// The logo is drawn 150 units wide with its height scaled to keep the aspect ratio,
			// e.g. a 600x200 image gives 150*200/600 = 50.
			_logoWidth = 150;
			_logoHeight = _logo.getHeight()*_logoWidth/_logo.getWidth();
		}
	}
	
	/**
	 * Pads valeur on the right with padChar up to taille characters, or cuts it to taille; e.g.
	 * rpad(" 7",5,' ') gives " 7   " and rpad("abcdef",3,' ') gives "abc". A negative taille
	 * leaves the string unchanged.
	 */
	public String rpad(String valeur, int taille, char padChar) {
		String padString = new String("");
		String retour = new String(valeur);
		if (retour.length() < taille) {
			for (int i = 0; i < (taille - retour.length()); i++) {
				padString += padChar;
			}
			retour += padString;
		} else if ( (retour.length() > taille) && (taille >= 0)){
			retour = retour.substring(0, taille);
		}
		return retour;
	}
	
	public void setRtfSort(boolean set){
		_rtfSort = set;
	}
	
	/**
	 * methods that return true if a RTF preview is sort generated
	 * @return
	 */
	
	public boolean isRtfSort(){
		return _rtfSort;
	}
	
	public void processScribeFile()
	{
		
	}
	
	/**
	 * Blanks the remembered column values from offset up to _tabColumnCount, so comparing groups
	 * in those columns are drawn again; does nothing until a header has allocated the array.
	 */
	protected void initLastValues(int offset)
	{
		if (_lastValues != null)
		{
			for (int i=offset;i<_tabColumnCount; i++)
				_lastValues[i] = "";
		}
	}
	
	/**
	 * Draws one line with its baseline at yLine. It picks the start x, draws the table rules the
	 * line's flags ask for, then draws each word group left to right, moving x by each group's
	 * width. Header tab lines also reset the per-column state that later rows compare against.
	 */
	public void printLine(int yLine, PrintableLine currentLine, PageFormat pf, Graphics2D g2d)
	{
		int xLine = 0;
		if (currentLine.isTabLine())
		{
			xLine = 43;
			// Table lines are always centred in the imageable width, starting from the margin
			// truncated to 42; e.g. a width of 500 and a line width of 300 give 42 + 100 = 142.
			xLine = (int)_leftMarge + (int)((pf.getImageableWidth()-currentLine.getWidth())/2);
		}
		else
		{
			// An alignment other than 0, 1 or 2 leaves the line at x = 0.
			switch(currentLine.getAlignment())
			{
			case 0: // left
				xLine = 43;
				break;
			case 1: // center
				xLine = (int)_leftMarge + (int)((pf.getImageableWidth()-currentLine.getWidth())/2);
				break;
			case 2: // right
				// As in the centred case the left margin is added, but the whole free width is used.
				xLine = (int)_leftMarge + (int)(pf.getImageableWidth()-currentLine.getWidth());
				break;
			}
		}
		if (currentLine.isEmptyTabLine())
		{
			g2d.setColor(Color.black);
			// Empty tab lines draw a rule at mid height and are remembered, so print can reuse
			// them to close a table that a page break cuts.
			g2d.drawLine(xLine, yLine - (currentLine.getHeight()/2), xLine+currentLine.getWidth(), yLine - (currentLine.getHeight()/2));
			_lastEmptyTabLine = currentLine;
				
		}
		if (currentLine.isEndTabLine())
		{
			g2d.setColor(Color.black);
			g2d.drawLine(xLine, yLine, xLine+currentLine.getWidth(), yLine);
			_lastEndTabLine = currentLine;
			
			// An end line closes the table: the closing line is forgotten, and the next table's
			// first data row is recorded as the closing line again.
			_lastEmptyTabLine = null;
			_firstTabLine = true;
		}
		if (currentLine.isColumnHeaderTabLine())
		{
			g2d.setColor(Color.black);
			g2d.drawLine(xLine, yLine - (currentLine.getHeight()), xLine+currentLine.getWidth(), yLine - (currentLine.getHeight()));
		}
		if (currentLine.isHeaderTabLine())
		{
			g2d.setColor(Color.black);
			g2d.drawLine(xLine, yLine - (currentLine.getHeight()), xLine+currentLine.getWidth(), yLine - (currentLine.getHeight()));

			_lastHeaderTabLine = currentLine;
			
			// A header starts a new table: its compare and reset indices and its column count
			// replace those of the previous table, and a fresh, blanked value array is allocated.
			_compareColumnIndex = currentLine.getCompareColumnIndex();
			_resetColumnIndex = currentLine.getResetColumnIndex();
			_tabColumnCount = currentLine.getTabColumnCount();
			_lastValues = new String[_tabColumnCount];	
			initLastValues(0);	
		}
		if (currentLine.isTabSeparatorLine())
		{
			g2d.setColor(Color.black);
			g2d.drawLine(xLine, yLine, xLine+currentLine.getWidth(), yLine);
		}
		if (currentLine.isTabLine())
		{
			g2d.setFont(currentLine.getFont());
			g2d.setColor(Color.black);
			// Left border of the table row; each group adds its own right border after it is
			// drawn.
			g2d.drawLine(xLine, yLine, xLine, yLine - (currentLine.getHeight()));
		}	
		int index = 0;
		Enumeration en = currentLine.getGroups();
		while (en.hasMoreElements())
		{

			PrintableWordGroup group = (PrintableWordGroup)en.nextElement();
			// A group with its own font name uses that font at the line's size; otherwise the line
			// chooses the font for the group.
			if (group.getFontName() != null)
				g2d.setFont(group.getFont(currentLine.getFontSize()));
			else 
				g2d.setFont(currentLine.getFont(group));
			g2d.setColor(group.getColor());

			// Groups that don't compare are always drawn. Comparing groups are drawn only when
			// their text differs from what was last drawn in the same column, so a value repeated
			// in consecutive rows appears once; while the array is null they are not drawn.
			if ( !group.compareToPreview() || (group.compareToPreview() && (_lastValues!= null && !group.getString().equals(_lastValues[index])) ))
			{
				if (_lastValues != null)
					try{
						// Groups beyond the header's column count are not remembered, and the
						// index error is ignored.
						_lastValues[index] = group.getString();
					}
					catch(ArrayIndexOutOfBoundsException e) { }
				
				if (group.getImage() != null)
				{	
					ImageIcon imageIcon = group.getImage();
					double width = _pageFormat.getImageableWidth();
					double height;
					int w,h;
					double ratio;
					double imgWidth = imageIcon.getIconWidth();
					double imgHeight = imageIcon.getIconHeight();
					// Images wider than the imageable width are shrunk to that width with the
					// aspect ratio kept, e.g. 1000x400 in a width of 500 gives ratio 0.5 and
					// 500x200; narrower images keep their size.
					if(imgWidth > width)
					{
						ratio = (width == 0 ? 1 : width / imgWidth);
						height = imgHeight * ratio;
						w = (int)width;
						h = (int)height;
					}
					else
					{
						w = (int)(imgWidth);
						h = imageIcon.getIconHeight();
					}
					Image image = imageIcon.getImage();
					// The image stands on the baseline and extends upward, with its top clamped to
					// 0.
					g2d.drawImage(image, xLine, Math.max(0,yLine-h), w, h, null);
				}
				else
					if (currentLine.isTabLine())
					{
						// Header cells are drawn as one string, one unit right of the border and
						// raised by half the line's text offset.
						if (currentLine.isHeaderTabLine() || currentLine.isColumnHeaderTabLine() )
						{
							g2d.drawString(group.getString(), xLine+1, yLine - currentLine.getOffsetForText()/2);
						}
						else {

							// The first data row of a table becomes the closing line until an
							// empty tab line replaces it.
							if (_firstTabLine)
								{
								_lastEmptyTabLine = currentLine;
								_firstTabLine = false;
								}
							// A cell split into sub-words draws each one with its own font and
							// underline or strikethrough, placing each after the previous one by
							// its measured width.
							Vector wordsOfGroups = group.getWordsOfGroup();
							if (wordsOfGroups != null){
							int xOffset = 1;

							for (int i =0 ; i < wordsOfGroups.size() ; i++){

								PrintableWordGroup wog=(PrintableWordGroup)wordsOfGroups.elementAt(i);
								g2d.setFont(currentLine.getFont(wog));

								g2d.setColor(Color.black);
								if (wog.isUnderline())
								{
									AttributedString ats = new AttributedString(wog.getString()); 
									ats.addAttribute( TextAttribute.FONT, g2d.getFont()); 
									// Table cells use the thin low one-pixel underline, while
									// plain text groups further down use the standard underline.
									ats.addAttribute( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL ); 
									AttributedCharacterIterator iter = ats.getIterator(); 
									FontRenderContext frc = g2d.getFontRenderContext(); 
									TextLayout t1 = new TextLayout(iter, frc); 
									t1.draw(g2d, (float)xLine+xOffset, (float)yLine - currentLine.getOffsetForText()/2); 
								}
								else if (wog.isStrike())
								{
									AttributedString ats = new AttributedString(wog.getString()); 
									ats.addAttribute( TextAttribute.FONT, g2d.getFont()); 
									ats.addAttribute( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON); 
									AttributedCharacterIterator iter = ats.getIterator(); 
									FontRenderContext frc = g2d.getFontRenderContext(); 
									TextLayout t1 = new TextLayout(iter, frc); 
									t1.draw(g2d, (float)xLine+xOffset, (float)yLine - currentLine.getOffsetForText()/2); 
								}
								else
								{
									g2d.drawString(wog.getString(), xLine + xOffset, yLine - currentLine.getOffsetForText()/2);
								}
								xOffset += currentLine.getWidth(wog);
							}
							
					}
					else
							{	
								g2d.drawString(group.getString(), xLine + 1, yLine - currentLine.getOffsetForText()/2);
							}
						}
					}
					else if (group.isUnderline())
					{
						AttributedString ats = new AttributedString(group.getString()); 
						ats.addAttribute( TextAttribute.FONT, g2d.getFont()); 
						ats.addAttribute( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON ); 
						AttributedCharacterIterator iter = ats.getIterator(); 
						FontRenderContext frc = g2d.getFontRenderContext(); 
						TextLayout t1 = new TextLayout(iter, frc); 
						t1.draw(g2d, xLine, (float)yLine - currentLine.getOffsetForText()/2); 
					}
					else if (group.isStrike())
					{
						AttributedString ats = new AttributedString(group.getString()); 
						ats.addAttribute( TextAttribute.FONT, g2d.getFont()); 
						ats.addAttribute( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON); 
						AttributedCharacterIterator iter = ats.getIterator(); 
						FontRenderContext frc = g2d.getFontRenderContext(); 
						TextLayout t1 = new TextLayout(iter, frc); 
						t1.draw(g2d, xLine, (float)yLine - currentLine.getOffsetForText()/2); 
					}
					else if (group.getFontName() != null && group.getFontName().equals("Symbol") && group.useGlyphs())
					{
						// Symbol-font groups that ask for glyphs are drawn from their glyph codes
						// rather than their string, using the group's font at the line size.
						Font f = group.getFont(currentLine.getFontSize());
						FontRenderContext frc = g2d.getFontRenderContext();
						GlyphVector gv = f.createGlyphVector(frc,group.getGlyphs());
						g2d.drawGlyphVector(gv,xLine,yLine - currentLine.getOffsetForText()/2);
					}
					else
					{	
						g2d.drawString(group.getString(), xLine, yLine - currentLine.getOffsetForText()/2);
					}
				// When the reset column is drawn, the compare column and those after it are
				// forgotten, so the next row draws them again even if unchanged.
				if (index == _resetColumnIndex)
				{
					initLastValues(_compareColumnIndex);
				}
			}	
			// x moves on even when a group was skipped, so blank cells keep the columns aligned.
			xLine += currentLine.getWidth(group);
			if (currentLine.isTabLine())
			{	
				g2d.setFont(currentLine.getFont());
				g2d.setColor(Color.black);
				g2d.drawLine(xLine, yLine, xLine, yLine - (currentLine.getHeight()));
			}
			index++;
		}
		
	}

	/**
	 * print page number in the displayed page
	 * @param pi int
	 * @param pf PageFormat
	 * @param g2d Graphics2D
	 */
	public void printPageNumber( int pi, PageFormat pf, Graphics2D g2d ) {
		// Builds "page pi/count", with the date in front when one is set, and right-aligns it in
		// the imageable area one text height plus two units below its top; print passes a
		// one-based pi.
		String pageString;
		int xLine, yLine;
		g2d.setFont( _pageNumberFont );
		g2d.setColor( Color.black );
		if ( _date.equals("") )
			pageString = new String("page "+pi+"/"+_pageCount);
		else
			pageString = new String( _date+"  page "+pi+"/"+_pageCount);

		xLine = (int)(pf.getImageableX()+pf.getImageableWidth()-g2d.getFontMetrics(_pageNumberFont).stringWidth(pageString));
		yLine = (int)( pf.getImageableY()+g2d.getFontMetrics(_pageNumberFont).getHeight()+2 );
		g2d.drawString(pageString,xLine,yLine);
	}

	/**
	 * this method compute the page count when no pageable interface is used
	 */
	public void computePageCount( PageFormat pf )
	{
		// Must run before printing: the Pageable methods throw until _pageFormat is set, and print
		// relies on its layout matching this count.
		_pageFormat = pf;
		
		int ymax;
		int yLine;
		// Tells whether a table header already counts on the current page, so a data row that
		// opens a page reserves room for the repeated header.
		boolean headerIsPrint = false;
		PrintableLine currentLine;
		PrintableLine nextLine;

		_pageCount = 0;
		_currentLineIndex = 0;

		while (_currentLineIndex < _lines.size())
		{
			headerIsPrint = false;
			
			if (_currentLineIndex < _lines.size())
			{
				// Each page uses the same vertical range as print, from 1 + logo height + 25 down
				// to 1 + imageable height; with no logo and an imageable height of 700 that is 26
				// to 701.
				ymax = 1+(int)pf.getImageableHeight();
				yLine = 1;

				// On evite automatiquement la zone du logo.
				yLine = yLine + _logoHeight+25;

				while ( true )
				{
					currentLine = (PrintableLine) _lines.elementAt(_currentLineIndex);
					if ( currentLine != null )
					{
						currentLine.setPageFormat(_pageFormat);

						// A new-page line is consumed and ends the current page.
						if (currentLine.isNewPageLine())
						{
							_currentLineIndex++;
							break;
						}
						else if (currentLine.isTabLine())
						{
							if (currentLine.isHeaderTabLine())
								{
									// Est-ce la derniere ligne ?
									if ( _currentLineIndex+1 >= _lines.size() ) // signifie que l'entete ne rentre plus
										break;

									nextLine = (PrintableLine)_lines.elementAt(_currentLineIndex+1);
									// On verifie aussi si on peut imprimer nomalement au moins une ligne.
									if (yLine+(currentLine.getLineCount()*currentLine.getHeight())+(2*nextLine.getHeight()) > ymax)
										break;

									headerIsPrint = true;
								}
							else 
							{
								if (!headerIsPrint)
								{
									// A data row that opens a page must fit together with the
									// repeated header, whose sub-lines are then counted as print
									// will draw them.
									if (yLine+(2*currentLine.getHeight())+(_lastHeaderTabLine.getLineCount()*_lastHeaderTabLine.getHeight()) > ymax)
										break;
									
									Enumeration en = _lastHeaderTabLine.getLines();
									while (en.hasMoreElements())
									{
										PrintableLine line = (PrintableLine)en.nextElement();
										yLine += line.getHeight();

									}
									
								headerIsPrint = true;
								}
							}
						}

						if ( currentLine.isTabLine())
						{
							if (!currentLine.isEndTabLine())
							{
								// Non-closing table rows also need room for their nominal height;
								// a row that can't fit ends the page without being consumed, so it
								// is counted on the next page.
								if(yLine+(currentLine.getHeight()+currentLine.getNominalHeight()) > ymax)
								{
									yLine += currentLine.getHeight();
									endOfPage();
									break;
								}
								yLine += currentLine.getHeight();
								_currentLineIndex++;

								// Header sub-lines follow the header on the same page, and the
								// header is remembered for later page starts.
								if (currentLine.isHeaderTabLine())
								{
									_lastHeaderTabLine = currentLine;
									Enumeration en = currentLine.getLines();
									while (en.hasMoreElements())
									{
										PrintableLine subLine = (PrintableLine)en.nextElement();
										yLine += subLine.getHeight();

									}
									
								}
								if (_currentLineIndex >= _lines.size())
									break;

							}
							else
							{
								// Closing rows and ordinary lines need only their own height.
								if (yLine+currentLine.getHeight() > ymax)
									break;
								
								yLine += currentLine.getHeight();
								_currentLineIndex++;
								if (_currentLineIndex >= _lines.size())
									break;
							}
						}
						else
						{
							if (yLine+currentLine.getHeight() > ymax)
								break;

							yLine += currentLine.getHeight();
							_currentLineIndex++;
							if (_currentLineIndex >= _lines.size())
								break;
						}
					}
					else
					{
						// Null entries are skipped and take no space.
						_currentLineIndex++;
						if (_currentLineIndex >= _lines.size())
							break;
					}
				}
			}
			// Runs at each page end; it is empty in this class.
			endOfPage();
			_pageCount++;
		}
		// Rewinds the shared cursor so print starts again from the first line.
		_currentLineIndex = 0;
	}

	/**
	 * Empty hook that computePageCount calls at each page end.
	 */
	protected void endOfPage()
	{
		
	}
	
	/************* Pageable Interface ****************/
	/**
	 * give the pageable number
	 */
	public int getNumberOfPages() {
		// Until computePageCount has run, each Pageable method here throws NullPointerException.
		if ( _pageFormat == null )
			throw new NullPointerException();

		return _pageCount;
	} // getNumberOfPages

	/**
	 * give the pageable format
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		if ( _pageFormat == null )
			throw new NullPointerException();

		// Every page uses the same format, whatever the index.
		return _pageFormat;
	}

	/**
	 * give the page to print
	 */
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		if ( _pageFormat == null )
			throw new NullPointerException();

		// This object prints every page; page content follows the order of print calls, not
		// pageIndex.
		return this;
	}

	/************* Printable Interface **************/
	/**
	 * print the current page
	 * @param g Graphics
	 * @param pf PageFormat
	 * @param pi int
	 * @return int
	 * @exception PrinterException
	 */

	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
		// Draws the next page from the shared line cursor. A call with a new page index only
		// records it and reports the page; a call whose index equals the previous one draws and
		// moves the cursor on, so pages must be asked for in order. Returns NO_SUCH_PAGE once
		// every line has been consumed.
		int ymax;
		int yLine;
		boolean headerIsPrint = false;
		
		PrintableLine currentLine;
		PrintableLine nextLine;
		Graphics2D g2d = (Graphics2D)g;
		
		// Remembered column values are cleared on every call, so the first row of a page shows all
		// of its cells.
		initLastValues(0);
		if (_currentLineIndex >= _lines.size())
			return NO_SUCH_PAGE;

		// on ne dessine qu'au second appel pour la meme page
		if ( _lastPage == pi ) {
			if (_currentLineIndex >= _lines.size())
				return NO_SUCH_PAGE;

			// The page is drawn at 91% scale from the paper's imageable origin.
			double scaleFactor = 0.91;
			Paper paper = pf.getPaper();
			g2d.scale(scaleFactor, scaleFactor);
			g2d.translate(paper.getImageableX(), paper.getImageableY());
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

			// pour produit un cadre
			int[] x = new int[4];
			int[] y = new int[4];

			x[0] = 1;
			x[1] = 1+(int) pf.getImageableWidth();
			x[2] = 1+(int) pf.getImageableWidth();
			x[3] = 1;
			y[0] = 1;
			y[1] = 1;
			y[2] = 1+(int) pf.getImageableHeight();
			y[3] = 1+(int) pf.getImageableHeight();
			// Same bottom limit as computePageCount, so the page breaks agree.
			ymax = 1+(int) pf.getImageableHeight();

			yLine = 1;

			// On utilise la zone en haut de la page pour y inserer le logo du client.
			if (_logo != null)
				g2d.drawImage(_logo, 10, 10, _logoWidth,_logoHeight, null);

			// Lines start 25 units below the logo area even without a logo, as in
			// computePageCount.
			yLine = yLine + _logoHeight +25;

			// on imprime le numero de page
			printPageNumber(pi+1, pf, g2d);

			while ( true )
			{
				// Each branch below either goes on to the next line or falls through to the final
				// break, which ends the page.
				currentLine = (PrintableLine) _lines.elementAt(_currentLineIndex);

				if ( currentLine != null )
				{
					currentLine.setPageFormat(_pageFormat);

					if (currentLine.isNewPageLine())
					{
						// A new-page line is consumed and ends this page at the break below.
						_currentLineIndex++;
					}
					else
					{
					if (currentLine.isTabLine())
					{
						if (currentLine.isHeaderTabLine())
							{
								// Est-ce la derniere ligne ?
								if ( _currentLineIndex+1 >= _lines.size() )
									break;

								nextLine = (PrintableLine)_lines.elementAt(_currentLineIndex+1);
								// On verifie aussi si on peut imprimer nomalement au moins une ligne.
								if (yLine+(currentLine.getLineCount()*currentLine.getHeight())+(2*nextLine.getHeight()) > ymax)
									break;

								headerIsPrint = true;
							}
						else 
						{
							if (!headerIsPrint)
							{
								// A page that starts inside a table repeats the last header and
								// its sub-lines before the first data row, if both fit.
								if (yLine+(2*currentLine.getHeight())+(_lastHeaderTabLine.getLineCount()*_lastHeaderTabLine.getHeight()) > ymax)
									break;
									
								printLine(yLine,_lastHeaderTabLine,pf,g2d);
								Enumeration en = _lastHeaderTabLine.getLines();
								while (en.hasMoreElements())
								{
									PrintableLine line = (PrintableLine)en.nextElement();
									yLine+= line.getHeight();
									printLine(yLine,line,pf,g2d);

								}
									
								headerIsPrint = true;
							}
						}
					}

					if ( currentLine.isTabLine())
					{
						if (!currentLine.isEndTabLine())
						{
							// Same fit test as computePageCount: the row's height plus its nominal
							// height.
							if(yLine+((currentLine.getHeight()+currentLine.getNominalHeight())) <= ymax)
							{
								yLine += currentLine.getHeight();
								printLine(yLine,currentLine,pf,g2d);
							
								_currentLineIndex++;

								if (currentLine.isHeaderTabLine())
								{
									Enumeration en = currentLine.getLines();
									while (en.hasMoreElements())
									{
										PrintableLine subLine = (PrintableLine)en.nextElement();
										yLine += subLine.getHeight();
										printLine(yLine,subLine,pf,g2d);

									}
									
								}
								if (!(_currentLineIndex >= _lines.size()))
								continue;
								else
								break;
							
							}
							else
							{
								// ferme le tableau en bas de page
								_lastEmptyTabLine.setEmptyTabLine(false);
								// A table row that doesn't fit closes the table: the remembered
								// closing line is drawn one line lower with an end-line rule, and
								// the page ends.
								_lastEmptyTabLine.setEndTabLine(true);
								yLine += _lastEmptyTabLine.getHeight();
								printLine(yLine,_lastEmptyTabLine,pf,g2d);
								_lastEmptyTabLine.setEmptyTabLine(true);
								_lastEmptyTabLine.setEndTabLine(false);
								break;
							}
					}
					else
					{
					// Closing table rows are drawn when they fit; otherwise the page ends and they
					// open the next one.
					if(yLine+currentLine.getHeight() <= ymax)
					{	
						yLine += currentLine.getHeight();
						printLine(yLine,currentLine,pf,g2d);
						_currentLineIndex++;
						if (!(_currentLineIndex >= _lines.size()))
						continue;
					}
					}
				}
				else
				{
					// Ordinary lines follow the same rule.
					if(yLine+currentLine.getHeight() <= ymax)
					{
						yLine += currentLine.getHeight();
						printLine(yLine,currentLine,pf,g2d);
						_currentLineIndex++;
						if (!(_currentLineIndex >= _lines.size()))
						continue;
					}
				}
					}
				}
				else
				{
					// Null entries are skipped.
					_currentLineIndex++;
					if (!(_currentLineIndex >= _lines.size()))
						continue;
				}
				
				break;
			}
			
			g2d.setColor(Color.black);
			// Footer notes are drawn a quarter turn counter-clockwise, so x = -imageable height
			// starts them at the bottom and they run up along the left edge.
			g2d.rotate(-Math.PI/2);
			g2d.setFont(_proprietyFont);

			String txt;

			// The property note comes from a French or an English system property, chosen by the
			// default locale; both default to empty.
			if ( Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()) ){
				// Production France
				txt = System.getProperty("cecilia.export.print.propriete", "");
			} else {
				// Production US or int
				txt = System.getProperty("cecilia.export.print.property", "");
			}
			int hTxt =  g2d.getFontMetrics().getHeight();
			if ( !txt.isEmpty() ){
				g2d.drawString(txt,(int) -pf.getImageableHeight(), hTxt+5);
				// When the property note is drawn, the producer line moves one text height further
				// from the edge.
				hTxt *= 2;
			}
			// Producer line built from the IO_PRINT_PRODUCTOR message, with a name and a version
			// as its arguments.
			txt = ResMsgArbor.msgFormat( "IO_PRINT_PRODUCTOR", "Cecilia WorkShop", "6.3.1" );

			g2d.drawString(txt,(int) -pf.getImageableHeight(), hTxt+5);
		}

		// Recording the index makes the next call for this page draw it.
		_lastPage = pi;

		return PAGE_EXISTS;
	}

	/**
	 * add vector of image, method not in french
	 * @param number indice of image
	 * @param imag ImageIcon
	 */
	protected void printIconLine( int number, ImageIcon imag )
	{
		// Appends a table row whose text is the number padded to five characters, e.g. 7 gives " 7
		// ", followed by a 30-space group that carries the image; printLine draws that group's
		// image instead of its text.
		PrintableLine pl;

		pl = new PrintableLine(rpad(" "+number,5,' '), _smallFontSize);
		PrintableWordGroup wordGroup = pl.addGroup(rpad(" ",30,' '));
		wordGroup.setImage(imag);
		pl.setTabLine(true);
		_lines.addElement(pl);
	}


}
