/*
 * Turns a block of table markup, read line by line from an input stream, into PrintableLine
 * objects for printing. treatment dispatches each line on its leading mark. Title, column-name and
 * definition lines build up a Table, while separator lines and completed cell rows are buffered in
 * _lines until the end mark. At the end mark the title, header, buffered rows and a closing row
 * are emitted in that order. Column wraps its name and each cell into lines that fit its width,
 * and Table turns those lines into one PrintableLine per visual row, with one word group per
 * column. The _rtfSort flag, set before treatment, switches off padding, wrapping and the blank
 * framing rows, and _currentTabHeader chains title and header rows so that only the first of them
 * is added directly to the output.
 */
package com.ralrolin.cecilia.core.cecilia.print;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

class TableJavaProcessor
{
    /**
     * Marks recognised at the start of an input line. The position of each mark in this vector is
     * the case number used by the switch in treatment, so the order of the addElement calls in the
     * constructor must match that switch.
     */
    private Vector _markTable = new Vector();
    /**
     * Kept so that drawDataLine can load the images referenced by image cells.
     */
    private ListProcessorJava _listProcessorJava;
    /**
     * Table being built; a new one is created at the start of treatment and again on each
     * <TABLEAU> line.
     */
    private Table _currentTable;
    /**
     * Index of the next column to receive a <C> cell in the current row; it is reset to 0 only
     * once a full row of cells has been collected.
     */
    private int _columnCount = 0;
    public char antislash = '\\';
    /**
     * First title or header line of the table being drawn. drawTitle resets it to null, and the
     * title and header rows that follow are attached to it with addLine instead of being added to
     * the output list.
     */
    public PrintableLine _currentTabHeader = null;
    /**
     * Buffer filled during treatment with separator PrintableLines and row Vectors of cell
     * strings, in input order, and replayed when the end-of-table mark is read.
     */
    private Vector _lines = new Vector();
    /**
     * When true, text is neither padded, truncated nor wrapped, and the blank spacing and framing
     * rows are left out.
     */
    private boolean _rtfSort = false;


    /**
     * Column inner class.
     */
    public class Column
    {
        /**
         * Width in characters; 0 means no width has been set, and cells are then stored unwrapped.
         */
        private int _width = 0;
        /**
         * Alignment letter from the table definition; drawDataLine treats L or l as left, R or r
         * as right and any other letter as centred.
         */
        private char _align = 'L';
        private String _name = "";
        private int _tab = 0;
        /**
         * Column name split into lines by formatName; its size is the number of header rows this
         * column needs.
         */
        private Vector _multiLineName = new Vector();
        private boolean _hasTitle;
        /**
         * Current cell value split into lines; it is replaced on each setCellValue call.
         */
        private Vector _multiLineCell = new Vector();


        /**
         * Columns created from a name are titled; untitled ones come from width or alignment
         * tokens beyond the named columns.
         */
        public Column(String name)
        {
            _name = new String(name);
            _hasTitle = true;
        }


        public Column()
        {
            _hasTitle = false;
        }


        public boolean hasTitle()
        {
            return _hasTitle;
        }


        public String getName()
        {
            return _name;
        }


        public void setTab(int tab)
        {
            _tab = tab;
        }


        public int getTab()
        {
            return _tab;
        }


        public void setWidth(int width)
        {
            _width = width;
        }


        public int getWidth()
        {
            return _width;
        }


        public int getHeight()
        {
            return _multiLineName.size();
        }


        public void setAlignment(char align)
        {
            _align = align;
        }


        public char getAlignment()
        {
            return _align;
        }


        /**
         * Must be called after setWidth, because formatString wraps using the width;
         * setColumnWidth calls it in that order.
         */
        public void formatName()
        {
            formatString(_name, _multiLineName);
        }


        // Format string by spliting it when width was reached
        public void formatString(String str, Vector v)
        {
            // In RTF mode the string is kept whole and not wrapped here.
            if (!checkWidth())
            {
                v.addElement(str);
                return;
            }
            //if image 
            String concatString = "";
            // Image references are never split, whatever their length.
            if (str.startsWith("<IMG>"))
            {
                v.addElement(str);
                return;
            }

            int width = 0;

            // Example: a width of 10 leaves 9 characters of text per piece.
            if (_width != 0)
            {
                // We remove one character width for the space required for inter-column
                width = _width - 1;
            }

            // A column of width 0 or 1 gives 0 here, and nothing is added to v, so such a cell has
            // no lines at all.
            if (width == 0)
                return;
            else
            {
                // Split long words
                String localString = new String(str);
                boolean fin = false;
                // Each outer pass builds one output piece. fullString collects text together with
                // its marks, while localSubString collects only the visible characters. Text is
                // added to localSubString only while the sum fits, so width minus its length is
                // never negative.
                while (!fin)
                {
                    // New string
                    String fullString = "";
                    // Temp string that not take care of extra special bold, underline
                    // Strike mark
                    String localSubString = "";
                    // The inner loop consumes the string segment by segment and uses continue to
                    // add more segments to the same piece. Every other path adds a piece to v and
                    // reaches the break at the bottom.
                    while (true)
                    {
                        // Let's search for the special mark
                        int positionDebut;
                        // we find mark <HP1> at the beginning of the string
                        if ((positionDebut = localString.indexOf("<HP1>")) == 0)
                        {
                            fullString = fullString.concat("<HP1>");
                            localString = localString.substring(positionDebut + 5);
                            int positionFin = localString.indexOf("<EHP1>");
                            concatString = localString.substring(0, positionFin);
                            // Example with width 9 and an empty piece: <HP1>abc defghij<EHP1> has
                            // 11 visible characters, so it is cut to "abc defgh" and then back to
                            // the space as "abc". That gives the piece <HP1>abc<EHP1> and leaves
                            // <HP1> defghij<EHP1> for the next pass.
                            if ((localSubString.length() + concatString.length()) > width)
                            {
                                concatString = concatString.substring(0, width - localSubString.length());
                                // split string at a space
                                int position;
                                // Cutting at a space at index 0 would give an empty piece and
                                // leave the remaining text unchanged, so the loop would never
                                // advance; in that case the hard cut is kept instead.
                                if (((position = concatString.lastIndexOf(" ")) != -1) && (position != 0))
                                    concatString = concatString.substring(0, position);
                                fullString = fullString.concat(concatString + "<EHP1>");
                                v.addElement(fullString);
                                // The remainder still contains the original end mark, so only the
                                // opening mark needs to be put back in front.
                                localString = "<HP1>" + localString.substring(concatString.length());
                            }
                            else
                            {
                                // The whole run fits. Its visible text counts toward the piece,
                                // and scanning continues after the end mark, which is 6 characters
                                // long.
                                localSubString = localSubString.concat(concatString);
                                fullString = fullString.concat(concatString + "<EHP1>");
                                localString = localString.substring(positionFin + 6);
                                if (!localString.equals(""))
                                    continue;
                                v.addElement(fullString);
                            }
                        }
                        // we find mark <HP2> at the beginning of the string
                        else if ((positionDebut = localString.indexOf("<HP2>")) == 0)
                        {
                            fullString = fullString.concat("<HP2>");
                            localString = localString.substring(positionDebut + 5);
                            int positionFin = localString.indexOf("<EHP2>");
                            concatString = localString.substring(0, positionFin);
                            if ((localSubString.length() + concatString.length()) > width)
                            {
                                concatString = concatString.substring(0, width - localSubString.length());
                                // split string at a space
                                int position;
                                if (((position = concatString.lastIndexOf(" ")) != -1) && (position != 0))
                                    concatString = concatString.substring(0, position);
                                fullString = fullString.concat(concatString + "<EHP2>");
                                v.addElement(fullString);
                                localString = "<HP2>" + localString.substring(concatString.length());
                            }
                            else
                            {
                                localSubString = localSubString.concat(concatString);
                                fullString = fullString.concat(concatString + "<EHP2>");
                                localString = localString.substring(positionFin + 6);
                                if (!localString.equals(""))
                                    continue;
                                v.addElement(fullString);
                            }
                        }
                        // we find mark <HP3> at the beginning of the string
                        else if ((positionDebut = localString.indexOf("<HP3>")) == 0)
                        {
                            fullString = fullString.concat("<HP3>");
                            localString = localString.substring(positionDebut + 5);
                            int positionFin = localString.indexOf("<EHP3>");
                            concatString = localString.substring(0, positionFin);
                            if ((localSubString.length() + concatString.length()) > width)
                            {
                                concatString = concatString.substring(0, width - localSubString.length());
                                // split string at a space
                                int position;
                                if (((position = concatString.lastIndexOf(" ")) != -1) && (position != 0))
                                    concatString = concatString.substring(0, position);
                                fullString = fullString.concat(concatString + "<EHP3>");
                                v.addElement(fullString);
                                localString = "<HP3>" + localString.substring(concatString.length());
                            }
                            else
                            {
                                localSubString = localSubString.concat(concatString);
                                fullString = fullString.concat(concatString + "<EHP3>");
                                localString = localString.substring(positionFin + 6);
                                if (!localString.equals(""))
                                    continue;
                                v.addElement(fullString);
                            }
                        }
                        // we find mark <HP4> at the beginning of the string
                        else if ((positionDebut = localString.indexOf("<HP4>")) == 0)
                        {
                            fullString = fullString.concat("<HP4>");
                            localString = localString.substring(positionDebut + 5);
                            int positionFin = localString.indexOf("<EHP4>");
                            concatString = localString.substring(0, positionFin);
                            if ((localSubString.length() + concatString.length()) > width)
                            {
                                concatString = concatString.substring(0, width - localSubString.length());
                                // split string at a space
                                int position;
                                if (((position = concatString.lastIndexOf(" ")) != -1) && (position != 0))
                                    concatString = concatString.substring(0, position);
                                fullString = fullString.concat(concatString + "<EHP4>");
                                v.addElement(fullString);
                                localString = "<HP4>" + localString.substring(concatString.length());
                            }
                            else
                            {
                                localSubString = localSubString.concat(concatString);
                                fullString = fullString.concat(concatString + "<EHP4>");
                                localString = localString.substring(positionFin + 6);
                                if (!localString.equals(""))
                                    continue;
                                v.addElement(fullString);
                            }
                        }

                        else
                        {
                            // No mark at the start: find the nearest mark further on, or -1 if the
                            // string has none.
                            positionDebut = minIntPositif(localString.indexOf("<HP1>"),
                                    localString.indexOf("<HP2>"),
                                    localString.indexOf("<HP3>"),
                                    localString.indexOf("<HP4>"));
                            if (positionDebut == -1)
                            {
                                // no mark found in the string
                                concatString = localString;
                                // Look if all the string won't fit else split it at a space char.
                                if ((localSubString.length() + concatString.length()) > width)
                                {
                                    // Example with width 9 and "hello big world": the first 9
                                    // characters, "hello big", are cut back to "hello" at the last
                                    // space. The next pass works on " big world" and yields "
                                    // big", and the pass after that gets " world", which fits.
                                    concatString = concatString.substring(0, width - localSubString.length());
                                    // Cut at spaces
                                    int position;
                                    if (((position = concatString.lastIndexOf(" ")) != -1) && (position != 0))
                                        concatString = concatString.substring(0, position);
                                    fullString = fullString.concat(concatString);
                                    v.addElement(fullString);
                                    localString = localString.substring(concatString.length());
                                }
                                else
                                {
                                    // The text fits, so it completes the piece and the whole
                                    // string has been consumed.
                                    v.addElement(fullString + concatString);
                                    localString = "";
                                }
                            }
                            else
                            {
                                // there is a mark, take only the string upto the mark
                                concatString = localString.substring(0, positionDebut);
                                // Look if all the string won't fit else split it at a space char.
                                if ((localSubString.length() + concatString.length()) > width)
                                {
                                    concatString = concatString.substring(0, width - localSubString.length());
                                    // Cut at spaces
                                    int position;
                                    if (((position = concatString.lastIndexOf(" ")) != -1) && (position != 0))
                                        concatString = concatString.substring(0, position);
                                    fullString = fullString.concat(concatString);
                                    v.addElement(fullString);
                                    localString = localString.substring(concatString.length());
                                }
                                else
                                {
                                    localSubString = localSubString.concat(concatString);
                                    fullString = fullString.concat(concatString);
                                    localString = localString.substring(positionDebut);
                                    if (!localString.equals(""))
                                        continue;
                                    v.addElement(fullString);
                                }
                            }
                        }
                        // The outer loop ends once nothing remains; otherwise the next pass starts
                        // a fresh piece with empty counters.
                        fin = localString.equals("");
                        break;
                    }
                }
            }
        }


        // Smallest of the given positions that is not -1, or -1 if all are -1
        public int minIntPositif(int... values)
        {
            int pos = Integer.MAX_VALUE;
            boolean atLeastOneValue = false;
            for (int i = values.length - 1; i >= 0; i--)
                {
                int val = values[i];
                if (val != -1)
                    {
                    if (val < pos)
                        pos = val;
                    atLeastOneValue = true;
                    }
                }
            return atLeastOneValue == true ? pos : -1;
            }


        /**
         * Clears the lines of the previous row's cell first, so each row's lines come only from
         * this value. With no width set, the value is stored as a single line.
         */
        public void setCellValue(String value)
        {
            if (_multiLineCell.size() != 0)
                _multiLineCell.removeAllElements();
            if (_width != 0)
                formatString(value, _multiLineCell);
            else
                _multiLineCell.addElement(value);
            }


        public int getCellHeight()
            {
            return _multiLineCell.size();
            }


        public int getNameHeight()
            {
            return _multiLineName.size();
            }


        /**
         * Returns null rather than throwing when the column has fewer name lines than index, which
         * lets drawHeader render a shorter name with blank rows.
         */
        public String getNameValueAt(int index)
            {
            try
                {
                return (String)_multiLineName.elementAt(index);
                }
            catch(ArrayIndexOutOfBoundsException ex)
                {
                return null;
                }
            }


        /**
         * Likewise returns null past the last cell line; treatment turns that into an empty string
         * for cells with fewer lines.
         */
        public String getCellValueAt(int index)
            {
            try
                {
                return (String)_multiLineCell.elementAt(index);
                }
            catch(ArrayIndexOutOfBoundsException ex)
                {
                return null;
                }
            }


        /**
         * Lists the name lines in brackets, then width and alignment. The last line is recognised
         * by reference, and with no name lines no closing bracket is written.
         */
        @Override
        public String toString()
            {
            String value = new String("[");
            for (Enumeration en = _multiLineName.elements(); en.hasMoreElements(); )
                {
                String str = (String)en.nextElement();
                if (str != _multiLineName.lastElement())
                    value = value.concat(str+", ");
                else
                    value = value.concat(str+"]");
                }
            value = value.concat(" width = " + _width + " align = " + _align);
            return value;
            }
        }




    /**
     * Table inner class.
     */
    public class Table
        {
        /**
         * Columns in the order of their <TABCOL> lines, extended by any extra width or alignment
         * tokens.
         */
        private Vector _columns = new Vector();
        private String _title = "";
        /**
         * Title wrapped by formatTitle to the table width.
         */
        private Vector _multiLineTitle = new Vector();
        /**
         * Sum of the column widths, set by formatTitle and used to centre the title lines.
         */
        private int _width = 0;
        /**
         * Becomes false when the width list has more entries than there are named columns;
         * treatment then skips the header in RTF mode.
         */
        private boolean _hasVisibleHeader = true;


        /**
         * Pads valeur on the right with padChar up to taille characters, or truncates it to
         * taille. For example, rpad("ab", 5, '.') gives "ab..." and rpad("abcdef", 3, ' ') gives
         * "abc". In RTF mode the value is returned as it is, so no fixed-width text is produced.
         */
        public String rpad(String valeur, int taille, char padChar) 
            {  // ajout d'un caractere à droite de valeur
            if(_rtfSort) return valeur;
            String padString = new String("");
            String retour = new String(valeur);
            if (retour.length() < taille) 
            	{  // pad des le debut
                for(int i = 0; i < taille-retour.length(); i++)
                    padString = padString + padChar;
                retour = retour + padString;
            	} 
            else if (retour.length() > taille)			
                retour = retour.substring(0, taille);  // troncature de la chaine
            return retour;
        	}
        
        
		/**
		 * Puts a backslash before each backslash and each parenthesis: those three cases share one
		 * concat and then fall through to the break. For example, a(b) becomes a\(b\).
		 */
		public String sup_parenth(String stringin) 
		{  // rajout de backslash pour toutes les parenthèses et les antislash
		String stringout = new String("");
		char[] charArray = stringin.toCharArray();
		for(int i=0; i < stringin.length(); i++) 
		{
		    switch (charArray[i])
		    {
				case '\\' :
				case '(':  // rajout d'un antislash avant
				case ')':
				    stringout = stringout.concat("\\");  // rajout du \ precedent la parenthese
				default  :
				    break;
		    }
		    // dans tous les cas on rajoute la prochaine lettre ou une parenth
		    stringout = stringout.concat(""+charArray[i]); 
		}

		return stringout;
		}        
        
        

        /**
         * Emits one row per line of the tallest wrapped column name, centring each column's line
         * in its width; columns whose names have fewer lines get blank cells. Example: a width of
         * 10 and the name Qty give position 3 and the padded cell "   Qty    ".
         */
        public void drawHeader(Vector outLines)
        {

            int maxHeight = getMaxColumnNameHeight();
            PrintableLine pl = null;

            for (int r = 0; r < maxHeight; r ++)
                {
                int position;
                boolean first = true;
                for (Enumeration en = _columns.elements(); en.hasMoreElements(); )
                    {
                    Column column = (Column)en.nextElement();
                    String subName = column.getNameValueAt(r);
                    if (subName != null)
                        position = (column.getWidth() - subName.length())/2;
                    else
                        {
                        subName = "";
                        position = 0;
                        }
                    // The first column creates the row's PrintableLine together with its first
                    // word group; the following columns append groups, and each group carries its
                    // column's alignment and width.
                    if (first == true)
                        {
                        pl = new PrintableLine(rpad(rpad("",position,' ') + subName,column.getWidth(),' '),8);
                        pl.setTabLine(true);
                        // Only the first header row is flagged as the column header line.
                        if (r==0)
                            {
                            pl.setColumnHeaderTabLine(true);
                            }
                        PrintableWordGroup wordGroup = pl.getGroupAt(0);
                        wordGroup.setAlignment(column.getAlignment());
                        wordGroup.setWidth(column.getWidth());
                        first = false;
                        }
                    else
                        {
                        PrintableWordGroup wordGroup = pl.addGroup(rpad(rpad("",position,' ') + subName,column.getWidth(),' '));
                        wordGroup.setAlignment(column.getAlignment());
                        wordGroup.setWidth(column.getWidth());
                        }
                    }
                // If drawTitle already started a header chain, this row is attached to it.
                // Otherwise the row becomes the chain head, and it is then the only header row
                // added directly to outLines.
                if (_currentTabHeader != null)
                    _currentTabHeader.addLine(pl);
                else
                    {
                    _currentTabHeader = pl;
                    _currentTabHeader.setHeaderTabLine(true);
                    outLines.addElement(pl);
                    }
                }
	        // Outside RTF mode a bold blank row ends the header. When there are no column names,
	        // this row takes the column header flag itself, so a column header line is flagged
	        // either way.
	        if(!_rtfSort)
	            	{
		            boolean first = true;
			    for (Enumeration en = _columns.elements(); en.hasMoreElements(); )
		                {
		                Column column = (Column)en.nextElement();
		                if (first == true)
		                    {
		                    pl = new PrintableLine(rpad("",column.getWidth(),' '),8);
		                    // The line starts with a single group, so this makes the first
		                    // column's group bold, matching the bold groups added for the other
		                    // columns.
		                    pl.setBoldAt(pl.groupCount()-1,true);
		                    pl.setTabLine(true);
		                    if (maxHeight != 0)
		                        pl.setEmptyTabLine(true);
		                    else
		                        pl.setColumnHeaderTabLine(true);
		                    first = false;
				    continue;
		                    }
		                    
		                
		                    PrintableWordGroup wordGroup = pl.addGroup(rpad("",column.getWidth(),' '));
		                    wordGroup.setBold(true);
                            	    wordGroup.setAlignment(column.getAlignment());
		                    wordGroup.setWidth(column.getWidth());
		                
		                
		                }
		            if (_currentTabHeader != null)
		                _currentTabHeader.addLine(pl);
                            else
                                {
                                _currentTabHeader = pl;
                                _currentTabHeader.setHeaderTabLine(true);
                                outLines.addElement(_currentTabHeader);
                                }
                        	}   

   
        }
        

        /**
         * Builds a blank row with one group per column, flagged as a separator. treatment stores
         * it in _lines so that it keeps its place among the data rows.
         */
        public void drawSeparator(Vector outLines)
            {
            PrintableLine pl = null;
            boolean first = true;
            for (Enumeration en = _columns.elements(); en.hasMoreElements(); )
                {
                Column column = (Column)en.nextElement();
                if (first)
                    {
                    pl = new PrintableLine(rpad("",column.getWidth(),' '), 8);
                    pl.setTabLine(true);
                    pl.setTabSeparatorLine();
                    first = false;
                    }
                else
                    pl.addGroup(rpad("",column.getWidth(),' '));
                }
            outLines.addElement(pl);
            }

      
	    /**
	     * method for adding margin to the image so that they are not junt next to
	     * other paragraphes.
	     */
    BufferedImage createMargedImage(BufferedImage img)
	    {
    	
	    // Adds 3 pixels on each side, so a 100 by 50 image becomes 106 by 56, filled white with
	    // the source drawn at offset 3,3. The RGB type has no alpha, so transparent source pixels
	    // come out as the white fill.
	    int width  = img.getWidth() + 6 ;
	    int height  = img.getHeight() +6 ;
	    
	    // create a new buffered pixmap image 
	    BufferedImage margedImag = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	    
	    
	    
	    // Gets the Graphics2D object for the image
	    Graphics2D graph = margedImag.createGraphics();
	    
	    //defining the clip and filing interior with back color	    
	    graph.setClip(0 , 0 , width , height);
	    graph.setColor(Color.white);
	    graph.fillRect(0,0,width,height);
	    // Draw the image
	    graph.drawImage(img, 3, 3, null);
	
	    return margedImag;    
	    }
	
        /**
         * Turns one visual row into a PrintableLine with one group per column. The row is a Vector
         * holding one string per column, in column order, and must have at least as many entries
         * as there are columns. Each cell's text is offset by an alignment position and padded to
         * the column width; for example, a right-aligned "42" in width 8 gets position 6 and
         * becomes "      42".
         */
        public void drawDataLine(Vector outLines,Vector oneLine)
            {
            int index=0;
            PrintableLine pl = null;
            boolean first = true;
            for (Enumeration en = _columns.elements(); en.hasMoreElements(); )
                {
                Column column = (Column)en.nextElement();
                String subCellData = (String)oneLine.elementAt(index++);
                int position;
                // Any other alignment letter centres the text: the position is half the unused
                // width, rounded down.
                switch(column.getAlignment())
                    {
                    case 'L' :
                    case 'l' : position = 0;
                               break;
                    case 'R' :
                    case 'r' : position = column.getWidth() - subCellData.length();
                               break;
                    default  : position = (column.getWidth() - subCellData.length())/2 ;
                               break;
                    }
                PrintableWordGroup wordGroup = null;
                if (first == true)
                    {
		    // Image cells have the form <IMG>path, optionally ending in <EIMG>. The group holds
		    // blank text plus the loaded image with its margin, and stays text-only if
		    // createBufferedImage returns null. In the first column the line is created with a
		    // leading group of position spaces, and the image group follows it.
		    if (subCellData.startsWith("<IMG>") &&  subCellData.length() > 5) {
			pl = new PrintableLine(rpad("",position,' '),8);
			wordGroup = pl.addGroup(rpad(" ",column.getWidth(),' '));
			    // get a Buffured image 
			    String path  = subCellData.substring(5);	 
			    if (path.endsWith("<EIMG>"))
				path = path.substring(0 , path.length() - 6 );
			    BufferedImage img = _listProcessorJava.createBufferedImage(path);	
			    if (img != null )
				{
				// add margins and returns the new image
				wordGroup.setImage(new ImageIcon(createMargedImage(img)));

	 			}
			}
                    else
                    {
                    
        		    pl = new PrintableLine(rpad(rpad("",position,' ') + subCellData,column.getWidth(),' '),8);
        		    wordGroup = pl.getGroupAt(0);
	                    // In RTF mode the group's words are replaced with styled runs from
	                    // treatCellAsText, so that bold, underline and strike marks in the cell
	                    // take effect.
	                    if(_rtfSort) wordGroup.setWordsOfGroup(treatCellAsText(subCellData));
	                	    
                    }
                    pl.setTabLine(true);
                    first = false;
                    }
                else
                    {
                    if (subCellData.startsWith("<IMG>") &&  subCellData.length() > 5) {
			wordGroup = pl.addGroup(rpad(" ",column.getWidth(),' '));
			    // get a Buffured image 
			    String path  = subCellData.substring(5);	 
			    if (path.endsWith("<EIMG>"))
				path = path.substring(0 , path.length() - 6 );
			    BufferedImage img = _listProcessorJava.createBufferedImage(path);	
			    if (img != null )
				{
				// add margins and returns the new image
				wordGroup.setImage(new ImageIcon(createMargedImage(img)));

	 			}
			}
                    else
                        {
                        wordGroup = pl.addGroup(rpad(rpad("",position,' ') + subCellData,column.getWidth(),' '));
                        if (_rtfSort) wordGroup.setWordsOfGroup(treatCellAsText(subCellData));
                        }

		}
                // Alignment and width are set on every group, whether it holds an image or text.
                if (wordGroup != null)
                    {
                    wordGroup.setAlignment(column.getAlignment());
                    wordGroup.setWidth(column.getWidth());
                    }
                    
               }
               
               outLines.addElement(pl);
           }


        /**
         * Starts a new header chain for this table. Each title line is centred over the whole
         * table width; the first line is added to outLines as the header line, and later lines are
         * attached to it. Outside RTF mode, a blank line of the table width follows the title.
         * With no title the chain stays null, and drawHeader starts it.
         */
        public void drawTitle(Vector outLines)
            {
            PrintableLine pl = null;
            _currentTabHeader = null;
            for (Enumeration en = _multiLineTitle.elements(); en.hasMoreElements(); )
                {
                String subTitle = (String)en.nextElement();
                int position = (_width - subTitle.length())/2;
                pl = new PrintableLine(rpad(rpad("",position,' ') + subTitle,_width,' '),8);
                pl.setTabLine(true);
                if (_currentTabHeader == null)
                    {
                    _currentTabHeader = pl;
                    _currentTabHeader.setHeaderTabLine(true);
                    outLines.addElement(pl);
                    }
                else
                    _currentTabHeader.addLine(pl);
                }
            if (_currentTabHeader != null)
               {
               if(!_rtfSort)
        		   {
        		   pl = new PrintableLine(rpad("",_width,' '),8);
        		   pl.setTabLine(true);
        		   _currentTabHeader.addLine(pl);
        		   }
               }
            }


        /**
         * Closes the table with a bold blank row, one group per column, flagged as the end line.
         */
        public void drawEnd(Vector outLines)
            {
            boolean first = true;
            PrintableLine pl = null;
            for (Enumeration en = _columns.elements(); en.hasMoreElements(); )
                {
                Column column = (Column)en.nextElement();
                if (first==true)
                    {
                    pl = new PrintableLine(rpad("",column.getWidth(),' '),8);
                    pl.setBoldAt(pl.groupCount()-1,true);
                    pl.setTabLine(true);
                    pl.setEndTabLine(true);
                    first = false;
                    }
                else
                    {
                    PrintableWordGroup wordGroup = pl.addGroup(rpad("",column.getWidth(),' '));
                    wordGroup.setBold(true);
                    }
                }
            outLines.addElement(pl);
            }




    /**
     * Splits a cell into word groups, each carrying the bold, underline and strike state in force
     * at that point. ListProcessorJava.findMark locates the next mark, and treatMark classifies
     * it: 23 and 24 set and clear bold, 21 and 22 underline, and 27 and 28 strike, and each of
     * these marks is removed from the text. A mark classified as -1 is kept as a literal group up
     * to its closing >.
     */
    public Vector treatCellAsText(String line) {
	Vector wordsOfGroup = new Vector();

        boolean bold         = false;
        boolean underline    = false;
        boolean strike         = false;


        // line is emptied at the start of each pass, so the body of this loop runs once per call.
        while (line.length() != 0) {
            String token = line;
            line = "";

            int position ;

            while ((position = ListProcessorJava.findMark(token)) != -1  && token.length() != 0) {
                if (position == 0) {
                    switch(ListProcessorJava.treatMark(token)) 
					{
                    case 23:
                        bold = true;
                        token= token.substring( token.indexOf(">")+1);
                        break;        
                    case 24:
                        bold = false;
                        token= token.substring( token.indexOf(">")+1);
                        break;        
                    case 21:
                        underline = true;
                        token= token.substring( token.indexOf(">")+1);
                        break;        
                    case 22:
                        underline = false;
                        token= token.substring( token.indexOf(">")+1);
                        break;        
                    case 27:
                        strike = true;
                        token= token.substring( token.indexOf(">")+1);
                        break;        
                    case 28:
                        strike = false;
                        token= token.substring( token.indexOf(">")+1);
                        break;        
                    case -1:
                        if (token.length() != 0) {
                            PrintableWordGroup wordGroup = new PrintableWordGroup(token.substring(0,token.indexOf(">")+1));
                                wordGroup.setBold(bold);
                                wordGroup.setUnderline(underline);
                                wordGroup.setStrike(strike);
                                wordsOfGroup.addElement(wordGroup);
                            token= token.substring( token.indexOf(">")+1);
                        }
                        break;
                    }
					} else {
                        // Text before the mark becomes a group with the current styling, and the
                        // mark itself is then handled as in the branch above.
                        PrintableWordGroup wordGroup = new PrintableWordGroup(token.substring(0,position));
                            wordGroup.setBold(bold);
                            wordGroup.setUnderline(underline);
                            wordGroup.setStrike(strike);
                            wordsOfGroup.addElement(wordGroup);
                        token= token.substring(position);
                        switch(ListProcessorJava.treatMark(token)) 
						{
                        case 23:
                            bold = true;
                            token= token.substring( token.indexOf(">")+1);
                            break;        
                        case 24:
                            bold = false;
                            token= token.substring( token.indexOf(">")+1);
                            break;        
                        case 21:
                            underline = true;
                            token= token.substring( token.indexOf(">")+1);
                            break;        
                        case 22:
                            underline = false;
                            token= token.substring( token.indexOf(">")+1);
                            break;        
                        case 27:
                            strike = true;
                            token= token.substring( token.indexOf(">")+1);
                            break;        
                        case 28:
                            strike = false;
                            token= token.substring( token.indexOf(">")+1);
                            break;        
                        case -1:
                            if (token.length() != 0) {
                                wordGroup = new PrintableWordGroup(token.substring(0,token.indexOf(">")+1));
                                    wordGroup.setBold(bold);
                                    wordGroup.setUnderline(underline);
                                    wordGroup.setStrike(strike);
                                    wordsOfGroup.addElement(wordGroup);
                                token= token.substring( token.indexOf(">")+1);
                            }
                            break;
                        }
                    }
                }

                // Text left after the last mark becomes a final group with the styling then in
                // force.
                if(token.length()!=0) {
                    PrintableWordGroup wordGroup = new PrintableWordGroup(token);
                        wordGroup.setBold(bold);
                        wordGroup.setUnderline(underline);
                        wordGroup.setStrike(strike);
                        wordsOfGroup.addElement(wordGroup);
                }
            }

        return wordsOfGroup;

	}



        public void setTitle(String title)
            {
            _title = new String(title);
            }


        public String getTitle()
            {
            return _title;
            }


        public void addColumn(Column column)
            {
            _columns.addElement(column);
            }


        public Column getColumnAt(int index)
            {
            return (Column)_columns.elementAt(index);
            }


        public Column getLastColumn()
            {
            return (Column)_columns.lastElement();
            }


        public Column getFirstColumn()
            {
            return (Column)_columns.firstElement();
            }


        public int getColumnCount()
            {
            return _columns.size();
            }

        /**
         * Reads space-separated widths in column order. A token for an existing column sets its
         * width and then wraps its name, which needs the width. A token beyond the last column
         * appends an untitled column and marks the header as not visible. For columns A and B and
         * the list "10 8 5", A and B get 10 and 8, and a third, untitled column of width 5 is
         * added. A token that is not an integer makes Integer.parseInt throw
         * NumberFormatException.
         */
        public void setColumnWidth(String line)
            {
            StringTokenizer stoken = new StringTokenizer(line," ",false);
            int i = 0;
            while (stoken.hasMoreTokens())
                {
                if (i == getColumnCount())
                    {
                    Column column = new Column();
                    addColumn(column);
                    column = getColumnAt(i);
                    int value = Integer.parseInt(stoken.nextToken());
                    column.setWidth(value);
                    _hasVisibleHeader = false;
                    }
                else
                    {
                    Column column = getColumnAt(i);
                    column.setWidth(Integer.parseInt(stoken.nextToken()));
                    column.formatName();
                    }
                i++;
                }
            }


        /**
         * Uses only the first character of each space-separated token, so "Left" and "L" give the
         * same alignment. Extra tokens add untitled columns with width 0.
         */
        public void setColumnAlignment(String line)
            {
            StringTokenizer stoken = new StringTokenizer(line," ",false);
            int i = 0;
            while (stoken.hasMoreTokens())
                {
                if (i == getColumnCount())
                    {
                    Column column = new Column();
                    addColumn(column);
                    column = getColumnAt(i);
                    column.setAlignment(stoken.nextToken().toCharArray()[0] );
                    }
                else
                    {
                    Column column = getColumnAt(i);
                    column.setAlignment(stoken.nextToken().toCharArray()[0] );
                    }
                i++;
                }
            }


        /**
         * Total table width, used by formatTitle both to wrap and, through _width, to centre the
         * title.
         */
        public int computeWidth()
            {
            int width = 0;
            for (Enumeration en = _columns.elements(); en.hasMoreElements();)
                {
                Column column = (Column)en.nextElement();
                width = width + column.getWidth();
                }
            return width;
            }


        /**
         * Number of visual rows the current cell values need; treatment emits that many rows for
         * each row of cells.
         */
        public int getMaxCellHeight()
            {
            int maxHeight = 0;
            for (Enumeration en = _columns.elements(); en.hasMoreElements();)
                {
                Column column = (Column)en.nextElement();
                if (column.getCellHeight() > maxHeight)
                    maxHeight = column.getCellHeight();
                }
            return maxHeight;
            }


        /**
         * Number of header rows drawHeader emits; it is 0 when no column has name lines.
         */
        public int getMaxColumnNameHeight()
            {
            int maxHeight = 0;
            for (Enumeration en = _columns.elements(); en.hasMoreElements();)
                {
                Column column = (Column)en.nextElement();
                if (column.getNameHeight() > maxHeight)
                    maxHeight = column.getNameHeight();
                }
            return maxHeight;
            }


        public int getTitleHeight()
            {
            return _multiLineTitle.size();
            }


        /**
         * Outside RTF mode, wraps the title to the table width, so it must run after the widths
         * are set; treatment calls it right after reading the definition line. A break drops the
         * space it happens at, and a chunk with no space is cut hard. Example with width 10:
         * "Monthly sales report" gives "Monthly", "sales" and "report". In RTF mode a non-empty
         * title is kept as one line.
         */
        public void formatTitle()
            {
            if (!_rtfSort)
                {
                _width = computeWidth();
                if ((_width != 0) && (_title.length() != 0))
                    {
                    String localString = new String(_title);
                    while (localString.length() > _width)
                        {
                        String localSubString = localString.substring(0,_width);
                        // Cut at spaces
                        int position;
                        if ((position = localSubString.lastIndexOf(" ")) != -1)
                            {
                            _multiLineTitle.addElement(localSubString.substring(0,position));
                            localString = localString.substring(position+1);
                            }
                        else
                            {
                            _multiLineTitle.addElement(localSubString);
                            localString = localString.substring(_width);
                            }
                        }
                    _multiLineTitle.addElement(localString);
                    }
                }
            else if (_title.length() != 0)
                _multiLineTitle.addElement(_title);
            }


        public boolean hasVisibleHeader()
            {
            return _hasVisibleHeader;
            }


        @Override
        public String toString()
            {
            String value = new String("[");
            for (Enumeration en = _multiLineTitle.elements(); en.hasMoreElements(); )
                {
                String str = (String)en.nextElement();
                if (str != _multiLineTitle.lastElement())
                    value = value.concat(str+", ");
                else
                    value = value.concat(str+"]\n");
                }
            for (int i = 0; i < getColumnCount(); i++)
                {
                Column column = getColumnAt(i);
                value = value.concat(column.toString()+"\n");
                }
            return value;
            }

        }





    /**
     * Returns the index of the first mark in _markTable that starts the line, or -1 if none does;
     * treatment ignores lines that match no mark.
     */
    private int searchMark(String line)
        {
        int index = 0;
        for (Enumeration en = _markTable.elements(); en.hasMoreElements(); )
            {
            String mark = (String)en.nextElement();
            if (line.indexOf(mark) ==  0)
                return index;
            index++;
            }
        return -1;
        }


    public TableJavaProcessor(ListProcessorJava listProcessorJava)
        {
        _listProcessorJava = listProcessorJava;
        // Fill the mark table
        // mark for table:
        _markTable.addElement("<TABLEAU>");  // 0
        // mark for title:
        _markTable.addElement("<TABTIT>");  // 1
        // mark for columns:
        _markTable.addElement("<TABCOL>");  // 2
        // mark for columns width and alignment:
        _markTable.addElement("<TABDEF");  // 3
        // mark for separator line:
        _markTable.addElement("<TABLINE>");  // 4
        // mark for cell at the begining of a string:
        _markTable.addElement("<C>");  // 5
        // mark for end of table:
        _markTable.addElement("<ETABLEAU>");  // 6
        }


    /**
     * Selects RTF mode. It must be set before treatment, since wrapping, padding and the framing
     * rows all read it.
     */
    public void setRtfSort(boolean isRtf)
    {
    _rtfSort = isRtf;
    }
    
    /**
     * Column.formatString wraps only when this returns true.
     */
    public boolean checkWidth()
    {
    return !_rtfSort;
    }

    /**
     * Reads lines until the end-of-table mark or the end of the stream, and appends the finished
     * table to outLines. It returns right after the first end mark, leaving any later lines
     * unread. A Table exists before any <TABLEAU> line, so marks that come earlier still have a
     * table to go to. Nothing is output if the stream ends before an end mark.
     */
    public void treatment(SrbInputStream inData,Vector outLines)
        {
        _currentTable = new Table();
        // _lines is reused across calls, so anything buffered by an earlier table is dropped here.
        if (_lines.size() != 0)
            _lines.removeAllElements();
        String inLine;
        while ((inLine = inData.readLine()) != null)
            {
            switch(searchMark(inLine))
                {
                case 0 : // Begining of a table:
                         _currentTable = new Table();
                         break;
                case 1 : // Title of the table:
                         // The text after the 8-character mark is the title; column names below
                         // are taken the same way.
                         _currentTable.setTitle(inLine.substring(8));
                         break;
                case 2 : // Column name
                         _currentTable.addColumn(new Column(inLine.substring(8)));
                         break;
                case 3 : // Column widths then alignments, each between quotes
                         // Example: for the line <TABDEF '10 8' 'L R'>, the first quoted part
                         // gives widths 10 and 8, and the second gives alignments L and R. Column
                         // names must come before this line, because setColumnWidth wraps only the
                         // names of columns that already exist.
                         int position = inLine.indexOf("'");		// Search the first quote
                         inLine = inLine.substring(position+1);
                         position = inLine.indexOf("'");		// Search the second quote
                         _currentTable.setColumnWidth(inLine.substring(0,position));
                         inLine = inLine.substring(position+1);
                         // Now lets find the alignement
                         position = inLine.indexOf("'");		// Search the first quote
                         inLine = inLine.substring(position+1);
                         position = inLine.indexOf("'");		// Search the second quote
                         _currentTable.setColumnAlignment(inLine.substring(0,position));
                         _currentTable.formatTitle();
                         break;
                case 4 : // Add a separator line to the list
                         _currentTable.drawSeparator(_lines);
                         break;
                case 5 : // Cell of the current column
                         // Cells arrive one per <C> line and fill the columns from left to right;
                         // substring(3) drops the mark.
                         Column column = _currentTable.getColumnAt(_columnCount++);
                         column.setCellValue(inLine.substring(3));
                         // Once every column has a cell, the row is expanded into as many visual
                         // rows as its tallest cell needs, and columns with fewer lines get empty
                         // strings. Example with two columns, where the first cell wraps to three
                         // lines and the second to one: [a1, b1], [a2, ""], [a3, ""].
                         if (_columnCount == _currentTable.getColumnCount())
                            {
                            int maxHeight = _currentTable.getMaxCellHeight();
                            for (int i = 0; i < maxHeight ; i++)
                                {
                                Vector oneLine = new Vector();
                                for (int j = 0; j < _currentTable.getColumnCount(); j++)
                                    {
                                    column = _currentTable.getColumnAt(j);
                                    String cellValueAt = column.getCellValueAt(i);
                                    if (cellValueAt != null)
                                        oneLine.addElement(column.getCellValueAt(i));
                                    else
                                        oneLine.addElement("");
                                    }
                                _lines.addElement(oneLine);
                                }
                            _columnCount=0;
                            }
                         break;
                case 6 : // End of a table:
                    // Output order: a blank line (not in RTF mode), the title, the header, the
                    // buffered separators and rows in input order, then the closing row and a
                    // blank line (not in RTF mode).
                    if(!_rtfSort)
                	{
                	outLines.addElement(new PrintableLine("",8));
                	}
                _currentTable.drawTitle(outLines);
                // In RTF mode the header is drawn only if no width token added an untitled column.
                if (!_rtfSort || (_rtfSort && _currentTable.hasVisibleHeader()))
                    _currentTable.drawHeader(outLines);
                for (Enumeration enumLine = _lines.elements(); enumLine.hasMoreElements(); )
                    {
                    Object object = enumLine.nextElement();
                    // Separators were already built during reading, while rows are still cell
                    // strings and are drawn now.
                    if (object instanceof PrintableLine)
                        outLines.addElement((PrintableLine)object);
                    else
                        {
                        Vector oneLine = (Vector)object;
                        _currentTable.drawDataLine(outLines,oneLine);
                        }
                    }
                if(!_rtfSort)
                	{
                	_currentTable.drawEnd(outLines);
                	outLines.addElement(new PrintableLine("",8));
                	}
                return;
                }
            }
        return;
        }
    }
