/*
 * Builds an editable multi-row column-header panel that is printed, zoomed and saved as a binary
 * stream. Each row is a JScrollPane around an empty JTable whose custom header holds labelled
 * columns; the panel stacks these rows vertically in a GridBagLayout, in the same order as the
 * rows list. The inner listeners are attached to every header and share the Head fields for the
 * focused and edited cell, so only one cell is focused and only one is edited at a time, through
 * one shared text-field editor. read and write store the rows as a row count, then for each row
 * its height, column count, and each column's width and String label.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Root panel; its only children are the row scroll panes added by addRow, and setCursor and the
 * drag listeners cast every child to JScrollPane on that basis.
 */
public class Head extends JPanel implements Printable, Serializable
{
    /**
     * Log messages go to the logger named after this class's package.
     */
    private final static Logger _LOG = Logger.getLogger(Head.class.getPackage().getName());

    /**
     * Holds the row JScrollPanes in display order; index i matches grid row i given by addRow and
     * the order written by writeObject.
     */
    private List          rows = new ArrayList();  // liste des tableaux

    /**
     * Shared by every row header: the mouse and drag listeners set these, and removeRow clears
     * them when the row they point to goes away.
     */
    private MyTableHeader focusedHeader = null;    // tableau ayant le focus
    private MyTableHeader editingHeader = null;    // tableau en cours d'edition
    /**
     * One editor text field serves all headers; startCellEditing moves it into whichever header is
     * being edited.
     */
    private MyHeaderEditor   editor = new MyHeaderEditor();
    /**
     * -1 means no column; mousePressed and the drag listener test against -1 before calling
     * removeFocus on the old header.
     */
    private int           focusedCol = -1;         // colonne qui a le focus
    private int           editingCol = -1;         // colonne en cours d'edition
    
    /**
     * Read by MyHeaderRenderer on every paint, so it must be true while print() paints and false
     * again afterwards.
     */
    public boolean printing = false;

    public Head()
    {
        super(new GridBagLayout());

        init(); // construction d'une tete initialement sans tableau
    }

    /**
     * Throws ReadHeadFileException when read returns false, for example when the file is missing
     * or the stream holds a non-String object.
     */
    public Head(File file) throws ReadHeadFileException
    {
        super(new GridBagLayout());

        init(); // construction d'une tete a partir d'un fichier
        
        if (!read(file))
        {
            throw new ReadHeadFileException();
        }
    }

    /**
     * Same as the File constructor but takes an already opened stream; read closes that stream
     * whether or not it succeeds.
     */
    public Head(InputStream is) throws ReadHeadFileException
    {
        super(new GridBagLayout());
        
        init(); // construction d'une tete a partir d'un flux de donnees
        
        if (!read(is))
        {
        	throw new ReadHeadFileException();
        }
    }

    private void init()
    {
        setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    
    /**
     * Also enables or disables every row header, and that adds or removes their mouse and focus
     * listeners, so a disabled Head ignores clicks, drags and the popup menu.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        for(int i=0;i<getRowCount();i++)
        {
            MyTableHeader header =
                (MyTableHeader)getRow(i).getColumnHeader().getView();
            header.setEnabled(enabled);
        }
    }

    public int getRowCount()
    {
        return rows.size();
    }

    /**
     * Throws IndexOutOfBoundsException for i outside 0..getRowCount()-1; the cast holds because
     * only JScrollPanes are added to rows.
     */
    public JScrollPane getRow(int i)
    {
        return (JScrollPane)rows.get(i);
    }

    /**
     * Returns the scroll pane of the row whose header last received a mouse press or focus drag,
     * or null when no cell is focused.
     */
    public Component getSelectedRow()
    {
        if ( focusedHeader == null )
        {
            return null;
        }

        return (Component)rows.get(getRowPosition(focusedHeader));
    }

    /**
     * The new header constructor also adds one default column, so a fresh row is never empty.
     * Width 10 is a placeholder because GridBagConstraints.BOTH stretches the row across the
     * panel.
     */
    public Component addRow()
    {
        DefaultTableColumnModel  model  = new DefaultTableColumnModel();
        MyTableHeader            header = new MyTableHeader(model);
        header.setPreferredSize(new Dimension(10,50));
        
        JScrollPane              scpane = (JScrollPane)createRow(header);

        addRow(scpane);

        return scpane;
    }

    /**
     * The argument must be a row scroll pane created by createRow; anything else fails the cast.
     */
    public void removeRow(Component component)
    {
        MyTableHeader header = (MyTableHeader)
            ((JScrollPane)component).getColumnHeader().getView();
 
        // Dropping the edit and focus references first keeps later mouse events from calling
        // stopCellEditing or removeFocus on a header that is no longer shown.
        if ( header == editingHeader )
        {
            editingHeader = null;
            editingCol = -1;
        }

        if ( header == focusedHeader )
        {
            focusedHeader = null;
            focusedCol = -1;
        }

        // Both removals are needed: rows drives the loops over rows and persistence, while
        // remove() takes the component out of the layout.
        rows.remove(component); // suppression de la ligne
        remove(component);      // suppression du composant graphique

        revalidate();           // mise a jour de l'affichage
        repaint();
    }
    
    public void setPrinting(boolean value)
    {
        this.printing = value;
    }
    
    /**
     * Prints the whole panel on a single page; any pageIndex of 1 or more ends the job.
     */
    public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException
    {
        if (pageIndex >= 1)
        {
            return Printable.NO_SUCH_PAGE;
        }
        
        // Set before painting so MyHeaderRenderer draws the cells without their line borders.
        this.printing = true;
        
        Graphics2D g = (Graphics2D)graphics;
        g.translate(pf.getImageableX(), pf.getImageableY());
        
        Rectangle rect = this.getBounds();
        // The ratios of printable area to panel size in each direction: an imageable area of
        // 468x648 and a panel of 936x300 give 0.5 and 2.16.
        double wrap = pf.getImageableWidth() / rect.getWidth();
        double hrap = pf.getImageableHeight() / rect.getHeight();
        
        // on affiche la ligne avec l'echelle la plus faible de maniere a ce qu'elle
        // tienne dans la surface imprimable...
        
        double scale = (wrap < hrap) ? wrap : hrap;
        // With the ratios above the smaller one, 0.5, is used on both axes, so the 936-wide panel
        // prints 468 wide, 150 high, without distortion.
        g.scale(scale,scale);
        
        // Calls the Component print(Graphics) overload, not this method, so it does not recurse.
        this.print(g);
        this.printing = false;
        
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Overridden so a cursor set by the resize listener shows over every part of each row: scroll
     * pane, header and table.
     */
    public void setCursor(Cursor cursor)
    {
        super.setCursor(cursor);

        // propage ce curseur a l'ensemble de ses tableaux 
        for(int i=0;i<this.getComponentCount();i++)
        {
            // getComponent(i) matches getRow(i) here because addRow adds to rows and to the panel
            // together.
            JScrollPane scpane = (JScrollPane)this.getComponent(i);
            scpane.setCursor(cursor);
            scpane.getColumnHeader().getView().setCursor(cursor);
            scpane.getViewport().getView().setCursor(cursor);
        }
        
    }
    
    /**
     * Compares by identity against each row's header; removeRow and the delete menu item use the
     * index to find the row's scroll pane.
     */
    public int getRowPosition(MyTableHeader header)
    {
        for(int i=0;i<getRowCount();i++)
        {
            if ( header == getRow(i).getColumnHeader().getView() )
            {
                return i;
            }
        }

        return -1; // doit logiquement ne jamais arriver
    }


    /**
     * Modifie la dimension "preferredSize" de la ligne et de son en-tete.
     */
    public void setPreferredRowSize(JScrollPane scpane, Dimension d)
    {
        // The column-header viewport and the header both get the size; resizeAndRepaint then makes
        // the header relayout its columns and repaint.
        scpane.getColumnHeader().setPreferredSize(d);

        MyTableHeader header = (MyTableHeader)scpane.getColumnHeader().getView();
        header.setPreferredSize(d);
        header.resizeAndRepaint();
    }

    /**
     * Translation de type zoom.
     */
    public void scale(double scale)
    {
        // Font first, then height; the two steps are independent, and both multiply the current
        // values, so two zooms of 1.2 make 1.44.
        scaleTextFont(scale);    // translation du texte
        scaleRowHeight(scale);   // translation de la hauteur de lignes
    }

    /**
     * Sauvegarde les parametres applicatifs
     * (pour l'instant uniquement la police de caractere et les tailles)
     */
    public void storeProperties()
    {
        for(int i=0;i<getRowCount();i++)
        {
            getRowTableHeader(i).storeProperties();
        }
    }

    /**
     * Restaure les parametres applicatifs
     * (pour l'instant uniquement la police de caractere et les tailles)
     */
    public void restoreProperties()
    {
        // Restores the font saved by storeProperties, then reapplies the saved height with width 0
        // to the row's viewport and header.
        for(int i=0;i<getRowCount();i++)
        {
            getRowTableHeader(i).restoreProperties();
            Dimension d = new Dimension(0,
                                        getRowTableHeader(i).getSavedHeight());
            setPreferredRowSize(getRow(i), d);
        }
    }


    /**
     * Force un rafraichissement en fonction des proprietes.
     */
    public void refresh()
    {
        // Reapplies each header's current preferred size to its column-header viewport too, so
        // both agree before the layout is redone.
        for(int i=0;i<getRowCount();i++)
        {
            MyTableHeader header =
                (MyTableHeader)getRow(i).getColumnHeader().getView();
            setPreferredRowSize(getRow(i), header.getPreferredSize());
        }

        revalidate(); // recalcul de la disposition
        repaint();    // reaffichage
    }


    /**
     * Lecture de la tete a partir d'un fichier.
     */
    public boolean read(File file)
    {
    	// Only a missing or unopenable file is caught here; any other failure is handled by
    	// read(InputStream), which returns false.
    	try {
			return this.read(new FileInputStream(file.getAbsolutePath()));
			
		} catch (FileNotFoundException fnfException) {
			_LOG.log(Level.INFO, "Probleme de lecture d'un fichier Head AMDEC", fnfException);
		}
		
    	return false;
    }
    
    /**
     * Lecture d'un flux de donnees permettant de construire la tete
     */
    public boolean read(InputStream is)
    {
        ObjectInputStream ois = null;

        try
        {
            // This subclass limits which classes the stream may load. readInt data needs no class
            // lookup, while each label read by readObject must be a String.
            ois = new ObjectInputStream(is)
            {
                // seuls les libelles (String) sont attendus dans le flux
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                    // Any other class name throws InvalidClassException, an IOException, so the
                    // catch below logs it and read returns false.
                    if (!String.class.getName().equals(desc.getName()))
                    {
                        throw new InvalidClassException(desc.getName(),
                            "classe non attendue dans un flux Head AMDEC");
                    }
                    return super.resolveClass(desc);
                }

                // Proxy classes are always refused in the same way.
                protected Class resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException
                {
                    throw new InvalidClassException(
                        "classe non attendue dans un flux Head AMDEC");
                }
            };
            // Replaces all current rows; when a later entry fails, the rows read so far stay in
            // the panel.
            readObject( ois );
            return true;
        }
        catch (ClassNotFoundException cnfException)
        {
        	_LOG.log(Level.INFO, "Probleme de lecture d'un flux Head AMDEC", cnfException);
        }
        catch (IOException ioException)
        {
        	_LOG.log(Level.INFO, "Probleme de lecture d'un flux Head AMDEC", ioException);
        }
        finally
        {
            // Closing the ObjectInputStream also closes the caller's stream; a close failure is
            // printed and does not change the result.
            try {
            	if (ois != null) {
            		ois.close();
            	}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Sauvegarde de la tete sous forme serialisee.
     */
    public boolean write(File file)
    {
    	try {
    		return this.write(new FileOutputStream(file.getAbsolutePath()));
    		
    	} catch (FileNotFoundException fnfException) {
    		_LOG.log(Level.INFO, "Probleme d'écriture d'un fichier Head AMDEC", fnfException);
    	}
    	
    	return false;
    }
    
    /**
     * Sauvegarde de la tete dans un flux
     */
    public boolean write(OutputStream os)
    {
        // Closing the ObjectOutputStream in the finally block also flushes and closes os, so the
        // caller must not reuse the stream.
        ObjectOutputStream oos = null;
        
        try
        {
            oos = new ObjectOutputStream(os);
            writeObject( oos );
            return true;
        }
        catch (IOException ioException)
        {
        	_LOG.log(Level.INFO, "Probleme d'écriture d'un flux Head AMDEC", ioException);
        }
        finally
        {
            try {
            	if (oos != null) {
            		oos.close();
            	}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Ajout d'une ligne a la Head
     */
    protected void addRow(Component row)
    {
        // Added to rows before the constraints are built, so getRowCount() - 1 below is this row's
        // index: the third row gets gridy 2.
        rows.add(row);
        
        // weightx 1 stretches every row to the panel width, while weighty 0 keeps each row at its
        // preferred height with any extra space left unassigned.
        add(row, new GridBagConstraints(0,                      // gridx
                                        this.getRowCount() - 1, // gridy
                                        1,                      // gridwidth
                                        1,                      // gridheight
                                        1.0,                    // weightx
                                        0.0,                    // weighty
                                        GridBagConstraints.NORTH, // anchor
                                        GridBagConstraints.BOTH, // fill
                                        new Insets(0,0,0,0),     // insets
                                        0,                       // ipadx
                                        0));                     // ipady
        
        revalidate();
        repaint();
    }

    /**
     * Creation d'une ligne vide pour la tete.
     */
    protected Component createRow(MyTableHeader header)
    {
        // With a null data model JTable makes a default empty one, so the table has no data rows
        // and only its header shows.
        JTable table = new JTable(null, header.getColumnModel());
        table.setTableHeader(header);
        
        // A zero viewport size keeps the body area out of the row's preferred height, so the
        // height comes from the header alone.
        table.setPreferredScrollableViewportSize(new Dimension(0,0));
        table.setEnabled(true);
        // Not focusable, so clicks and keyboard focus go to the header, where the listeners are
        // attached.
        table.setFocusable(false);
        JScrollPane scpane = new JScrollPane(table);
        scpane.setBorder(new EmptyBorder(0, 0, 0, 0));
        return scpane;
    }


    /**
     * Ecriture des lignes sur un flux.
     * 
     * Format du flux : nbre de lignes (int), puis pour chaque ligne
     * les parametres ecrits par son en-tete.
     */
    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // Called only by write on a fresh ObjectOutputStream; readObject below must read fields in
        // exactly this order.
        int len = rows.size(); // nbre de lignes
        out.writeInt(len);

        for(int i=0;i<len;i++)
        {
            MyTableHeader header = (MyTableHeader)
                ((JScrollPane)rows.get(i)).getColumnHeader().getView();
            header.writeObject(out);
        }
    }
 
    /**
     * Lecture des lignes a partir d'un flux.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Clears the list and the panel children together so they stay in step before the rows are
        // rebuilt.
        rows.clear();
        removeAll();
        // A negative count runs the loop zero times and leaves the panel empty.
        int len = in.readInt(); // nbre de lignes

        for(int i=0;i<len;i++)
        {
            // The no-argument constructor starts with an empty column model, so only the columns
            // read from the stream appear, with no default column.
            MyTableHeader header = new MyTableHeader();
            header.readObject(in);

            JScrollPane row = (JScrollPane)createRow(header);
            addRow(row);
        }
    }
 
    /**
     * Modifie les tailles de toutes les lignes en Y, sans affecter
     * leur taille en X.
     */
    private void scaleRowHeight(double scale)
    {
        // Only the height is multiplied; width 0 is harmless because the GridBag fill sets the
        // real width.
        for(int i=0;i<getRowCount();i++)
        {
            MyTableHeader header =
                (MyTableHeader)getRow(i).getColumnHeader().getView();

            Dimension d = header.getPreferredSize();
            // A header of preferred height 50 zoomed by 1.2 becomes 60 pixels high.
            d.setSize(0, d.getHeight() * scale);
            setPreferredRowSize(getRow(i), d);
        }
    }


    /**
     * translation de la police de caracteres pour l'ensemble
     * des lignes de la Head.
     */
    private void scaleTextFont(double scale)
    {
        for(int i=0;i<getRowCount();i++)
        {
            JTable table =getRowTable(i);
            Font f       = table.getFont();
            // The new size is truncated to int: 12 points at 0.9 gives 10.8, so 10. Headers use
            // the table font through MyHeaderRenderer, so their labels scale too.
            table.setFont(new Font(f.getFamily(),
                                   f.getStyle(),
                                   (int)(f.getSize() * scale)));
        }
    }

    /**
     * The row table is the view of the scroll pane's viewport, while the header is the view of its
     * column-header viewport.
     */
    private JTable getRowTable(int i)
    {
        return (JTable)getRow(i).getViewport().getView();
    }

    private MyTableHeader getRowTableHeader(int i)
    {
        return (MyTableHeader)getRowTable(i).getTableHeader();
    }

    /**
     * Attached to the shared editor text field; the field's parent is the header it was added to
     * in startCellEditing.
     */
    public class MyKeyListener implements KeyListener
    {
        public void keyPressed(KeyEvent e)
        {
            // Holds only while the field sits inside a header, which is true between
            // startCellEditing and removeEditor.
            MyTableHeader header = (MyTableHeader)((Component)e.getSource()).getParent();

            // Consuming the Enter key stops the text field from also handling it after the edit
            // has been committed.
            if ( e.getKeyChar() == 10 )  // LF
            {
                header.stopCellEditing();  // Validation de la modification
                e.consume();
            }

            if ( (int)e.getKeyChar() == 27 ) // ESC
            {
                header.cancelCellEditing(); // annulation de la modification
            }
        }

        public void keyTyped(KeyEvent e) {}
        public void keyReleased(KeyEvent e) {}
    }

    /**
     * Classe definissant un composant d'en-tete pour des tableaux.
     */
    public class MyTableHeader extends JTableHeader implements Serializable
    {
        /**
         * Filled in only by storeProperties; restoreProperties and getSavedHeight read what the
         * last store saved, which is null and 0 before any store.
         */
        private Font svTableFont;       // sauvegarde taille du texte
        private int  svHeight;          // sauvegarde taille de colonne
        /**
         * Guards against adding or removing the listeners twice; setEnabled calls addListeners or
         * removeListeners each time it is called.
         */
        private boolean listenerAdded = false;

        // listeners
        private MyMouseListener          mListener = new MyMouseListener();
        /**
         * One instance of each listener per header, kept so removeListeners can detach the same
         * objects.
         */
        private MyFocusListener          fListener = new MyFocusListener();
        private FocusMouseMotionListener fmmListener = new FocusMouseMotionListener();
        private ResizeMouseMotionListener rmmListener = new ResizeMouseMotionListener();
        private PopupMouseListener       pListener = new PopupMouseListener();

        // constructeur ///////////////////////////////////////////////////////
        public MyTableHeader()
        {
            // Used when reading a stream; readObject adds the columns afterwards.
            super(new DefaultTableColumnModel());
            init();
        }

        public MyTableHeader(TableColumnModel cm)
        {
            super(cm);
            init();
            // A new empty row starts with one column of width 0 whose label is looked up under key
            // Head.1.
            cm.addColumn(createColumn(Messages.getString("Head.1"), 0, 0));
        }

        protected void init()
        {
            // setEnabled(true) here already adds the listeners through the override below, so the
            // following addListeners call returns at its guard.
            setReorderingAllowed(false);
            setEnabled(true);
            setFocusable(true);
            addListeners();
        }

        protected void addListeners()
        {
            // Listeners are registered at most once, however often setEnabled(true) is called.
            if (listenerAdded)
            {
                return;
            }
            
            listenerAdded = true;
            
            addMouseListener(mListener);
            addFocusListener(fListener);
            addMouseMotionListener(fmmListener);
            addMouseListener(rmmListener);
            addMouseMotionListener(rmmListener);
            addMouseListener(pListener);
        }

        public void removeListeners()
        {
            if (!listenerAdded)
            {
                return;
            }
            
            listenerAdded = false;
            
            removeMouseListener(mListener);
            removeFocusListener(fListener);
            removeMouseMotionListener(fmmListener);
            removeMouseListener(rmmListener);
            removeMouseMotionListener(rmmListener);
            removeMouseListener(pListener);
        }

        /**
         * Tying the listeners to the enabled state blocks editing, focus, resizing and the popup
         * menu while the header is disabled.
         */
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);

            if ( enabled )
            {
                addListeners();
            }
            else
            {
                removeListeners();
            }
        }

        /**
         * Starts editing the given column of this header; col must be a valid column index, since
         * it is passed to getColumn.
         */
        public void startCellEditing(int col)
        {
        	// on ne lance l'edition que si le tableau d'en-tetes est actif
        	if (!this.isEnabled())
        	{
        		return;
        	}
        	
            // Recorded on Head so the key listener, mousePressed and removeRow all see the one
            // edit in progress.
            editingHeader = this;
            editingCol    = col;

            TableColumn column = getColumnModel().getColumn(editingCol);
            // The shared text field is placed over the column's header cell and shows its current
            // label.
            JTextField comp = (JTextField)editor.getComponent();
            comp.setBounds(getHeaderRect(editingCol));
            comp.setText(column.getHeaderValue().toString());
            // Adding the field as a child makes this header its parent, which MyKeyListener relies
            // on.
            add(comp);
            comp.repaint();
            // Gives the field keyboard focus so typing, Enter and Escape reach MyKeyListener right
            // away.
            comp.requestFocus();
        }

        /**
         * Commits the edit: the text becomes the column label, then the editor is removed. Always
         * returns true.
         */
        public boolean stopCellEditing()
        {
            TableColumn column = getColumnModel().getColumn(editingCol);
            JTextField comp = (JTextField)editor.getComponent();
            column.setHeaderValue(comp.getText());

            removeEditor();

            return true; // si on veut refuser l'edition, faire return(false)
        }

        public void cancelCellEditing()
        {
            removeEditor();
        }

        /**
         * Repaints the edited cell before editingCol is reset, since getHeaderRect needs the
         * column index.
         */
        public void removeEditor()
        {
            JTextField comp = (JTextField)editor.getComponent();
            remove(comp);
            repaint(getHeaderRect(editingCol));
            editingHeader = null;
            editingCol = -1;
        }

        /**
         * Clears the focus held on Head and repaints the cell that had it; the caller must check
         * that a cell is focused, since focusedHeader is dereferenced.
         */
        public void removeFocus()
        {
            // The rectangle is taken before the fields are reset because it needs focusedCol.
            Rectangle rect = focusedHeader.getHeaderRect(focusedCol);
            focusedCol     = -1;
            focusedHeader  = null;
            repaint(rect);
        }

        /**
         * Stores the current header height and table font for restoreProperties and
         * getSavedHeight.
         */
        public void storeProperties()
        {
            svHeight    = (int)getPreferredSize().getHeight();
            svTableFont = getTable().getFont();
        }

        public void restoreProperties()
        {
            getTable().setFont(svTableFont);
        }

        public int getSavedHeight()
        {
            return svHeight;
        }

        /**
         * Each column gets its own MyHeaderRenderer, so borders and fonts follow the printing flag
         * and the table font.
         */
        protected TableColumn createColumn(String label,
                                           int modelIndex,
                                           int width)
        {
            TableColumn column = new TableColumn(modelIndex,width);
            column.setHeaderValue(label);
            column.setHeaderRenderer(new MyHeaderRenderer());

            return column;
        }

        /**
         * Ecriture des parametres de ligne du tableau.
         * Format : hauteur de ligne (int), nbre de colonnes (int), puis
         * pour chaque colonne sa largeur (int) et son libelle (objet).
         */
        private void writeObject(ObjectOutputStream out) throws IOException
        {
            // taille de l'affichage du tableau en Y
            int height = getPreferredSize().height;
            // Heights are saved from the preferred size, so any zoom or drag resize is kept.
            out.writeInt(height);

            // nbre de colonnes du tableau
            int columnCount = getColumnModel().getColumnCount();
            out.writeInt(columnCount);

            for( int col = 0;col < columnCount;col ++ )
            {
                // Each column writes its preferred width, then its label, which is read back as a
                // String.
                TableColumn column = getColumnModel().getColumn(col);
                
                // largeur de la colonne
                out.writeInt(column.getPreferredWidth());
                
                // libelle de la colonne
                out.writeObject(column.getHeaderValue());
            }
        }

        // lecture des parametres de ligne du tableau
        private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
        {
            // The height becomes the preferred size with a placeholder width of 10, since the row
            // layout sets the real width.
            int height = in.readInt(); // hauteur de ligne
            setPreferredSize(new Dimension(10, height));
 
            // New columns are added to the model this header already has, so calling this on a
            // header with columns would append to them.
            TableColumnModel cm = getColumnModel();
            int columnCount     = in.readInt(); // nbre de colonnes
            for(int col=0; col<columnCount; col++)
            {
                int  width = in.readInt();    // largeur de colonne
                String label = (String)in.readObject();
                // The model index equals the position read, so columns read back are numbered 0,
                // 1, 2 in order.
                TableColumn column = createColumn(label, col, width);
                cm.addColumn(column);
            }
        }

    } // class MyTableHeader

    /**
     * Handles mouse clicks on any header: presses move the focus and double clicks open the label
     * editor.
     */
    public class MyMouseListener implements MouseListener
    {
        public void mouseClicked(MouseEvent e)
        {
            // A double click edits the column under the pointer; columnAtPoint uses the x
            // coordinate.
            if ( e.getClickCount() == 2 )
            {
                MyTableHeader header = (MyTableHeader)e.getSource();
                header.startCellEditing(header.columnAtPoint(e.getPoint()));
            }
        }

        public void mousePressed(MouseEvent e)
        {
            // An open edit on any header is committed before the focus moves, so the text typed so
            // far is kept.
            if ( editingCol != -1 )
            {
                editingHeader.stopCellEditing();
            }

            // Checking focusedCol makes sure removeFocus finds a focused header to work on.
            if ( focusedCol != -1 )
            {
                focusedHeader.removeFocus();
            }

            // The pressed header and column become the focus, and only that cell is repainted.
            focusedHeader = (MyTableHeader)e.getSource();
            focusedCol    = focusedHeader.columnAtPoint(e.getPoint());
            focusedHeader.repaint(focusedHeader.getHeaderRect(focusedCol));
        }

        public void mouseReleased(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
    }

    public class MyFocusListener implements FocusListener
    {
        public void focusGained(FocusEvent e)
        {
        }

        public void focusLost(FocusEvent e)
        {
        }
    }

    /**
     * Moves the focus from cell to cell while the mouse is dragged, across rows as well.
     */
    public class FocusMouseMotionListener implements MouseMotionListener
    {
        public void mouseDragged(MouseEvent e)
        {
            // Converts to Head coordinates so getComponentAt can find the row under the pointer,
            // even outside the pressed header.
            Point p = SwingUtilities.convertPoint((MyTableHeader)e.getSource(),
                                                  e.getPoint(), Head.this);
            
            // A drag can leave the panel or reach an area not covered by any row; without a row
            // under the point there is nothing to focus.
            if (!(Head.this.getComponentAt(p) instanceof JScrollPane)) {
            	return;
            }
            
            // The row found may differ from the event source, but the row panes share one x origin
            // and columnAtPoint reads only x, so the source x is valid for h.
            MyTableHeader h = (MyTableHeader)((JScrollPane)Head.this.getComponentAt(p))
                                                                    .getColumnHeader()
                                                                    .getView();
            // When the pointer is past the last column, columnAtPoint returns -1.
            int col = h.columnAtPoint(e.getPoint());

            // si la cellule a deja le focus, on ne fait rien...
            if ((h == focusedHeader) && (col == focusedCol))
            {
                return;
            }
            
            if (focusedCol != -1)
            {
                focusedHeader.removeFocus();
            }
            
            // gestion normale du focus
            focusedHeader = h;
            // Computed again the same way as col above, so it gives the same column.
            focusedCol = focusedHeader.columnAtPoint(e.getPoint());
            focusedHeader.repaint(focusedHeader.getHeaderRect(focusedCol));
        }

        public void mouseMoved(MouseEvent e)
        {
        }
    }

    /**
     * Lets the user drag the bottom edge of a row to change its height, shows a resize cursor and
     * draws a ghost line while dragging.
     */
    public class ResizeMouseMotionListener implements MouseMotionListener,
                                                      MouseListener
    {
        /**
         * The cursor in use before the resize cursor; non-null marks that the pointer is on a
         * horizontal edge and a drag should draw the ghost line.
         */
        private Cursor  oldCursor    = null;
        private int     lastY        = 0;
        /**
         * True when no ghost line has been drawn yet, so the first drag must not erase a line that
         * was never drawn.
         */
        private boolean initDrawGhost = true;
        /**
         * Index of the row whose bottom edge was pressed, or -1 when the press was not near any
         * row boundary.
         */
        private int     resizedRow   = -1;
        private int     startPos     = -1;
        /**
         * Tolerance in pixels for edge detection: a pointer 4 pixels from an edge counts, 5 does
         * not.
         */
        final int offset             = 5;

        /**
         * Returns unless mouseMoved has set the resize cursor, so ordinary drags leave no ghost
         * line.
         */
        public void mouseDragged(MouseEvent e)
        {
            if ( oldCursor == null )
            {
                return;
            }

            MyTableHeader header = (MyTableHeader)e.getSource();
            Rectangle     rect   = Head.this.getBounds();
            Point p = SwingUtilities.convertPoint(header, e.getPoint(), Head.this);

            // effacement de l'affichage "fantome" precedent
            Graphics2D g = (Graphics2D)Head.this.getGraphics();
            // In XOR mode, drawing a line twice at the same y restores the pixels, which erases
            // the previous ghost without repainting.
            g.setXORMode(Color.white);
            // Erases the line from the previous drag event before drawing the new one.
            if ( ! initDrawGhost )
            {
                g.drawLine(0, lastY, rect.width, lastY);
            }
            initDrawGhost = false;

            lastY = (int)p.getY();
            g.drawLine(0, lastY, rect.width, lastY);
        }

        /**
         * Column edges have priority: near a vertical edge the cursor is left unchanged.
         */
        public void mouseMoved(MouseEvent e)
        {
            if ( closedVerticalSide(e) != -1 )
            {
                return;
            }

            if ( closedHorizontalSide(e) != -1 )
            {
                // Only the first cursor seen is saved, so repeated moves along the edge do not
                // save the resize cursor as the old one.
                if ( oldCursor == null )
                {
                    oldCursor = Head.this.getCursor();
                }

                Head.this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            }
            else
            {
                // restauration du curseur precedent
                Cursor cursor = oldCursor;
                oldCursor     = null;
                Head.this.setCursor(cursor);
            }
        }

        public void mouseClicked(MouseEvent e) {}

        /**
         * Finds which row boundary was pressed by walking the rows from the top and adding up
         * header heights.
         */
        public void mousePressed(MouseEvent e)
        {
            // Running y of the top of the current row in Head coordinates; the rows are assumed
            // stacked from y 0 with no gaps.
            int tol = 0;
            Point p = SwingUtilities.convertPoint((MyTableHeader)e.getSource(),
                                                  e.getPoint(), Head.this);
            startPos = p.y;
            for( int i=0; i<Head.this.getRowCount(); i++ )
            {
                MyTableHeader header =
                    (MyTableHeader)Head.this.getRow(i).getColumnHeader().getView();

                // With header heights 50 and 40 and a press at y 88: row 0 gives |88-0-50| = 38,
                // too far; tol becomes 50, then row 1 gives |88-50-40| = 2, which is under 5, so
                // row 1 is picked.
                if ( Math.abs( p.getY() - tol - header.getBounds().getHeight() )
                     < offset )
                {
                    resizedRow = i;
                    break;
                }

                tol += header.getBounds().getHeight();
            }
        }

        /**
         * Restores the cursor when the release is off the edge, applies the height change to the
         * pressed row and resets the drag state.
         */
        public void mouseReleased(MouseEvent e)
        {
            MyTableHeader header = (MyTableHeader)e.getSource();

            // When the release is still on the edge, the resize cursor stays until the pointer
            // moves away.
            if ( closedHorizontalSide(e) == -1 )
            {
                if ( oldCursor != null )
                {
                    Head.this.setCursor(oldCursor);
                }
            }

            // redimensionnement de la ligne en Y
            if ( resizedRow != -1 )
            {
                // The release point is converted to Head coordinates so it can be compared with
                // startPos from mousePressed.
                Point p = SwingUtilities.convertPoint(header, e.getPoint(), Head.this);
                int diff;

                {  // reajustement de la taille de la ligne
                    // A press at y 88 and a release at y 100 give diff 12; a drag upward gives a
                    // negative diff.
                    diff = p.y - startPos;
                    JScrollPane scpane = Head.this.getRow(resizedRow);
                    // The new height is the row's current preferred height plus diff, so 40
                    // becomes 52 in the example above.
                    Dimension   dim    = new Dimension(10, scpane.getPreferredSize().height + diff);
                    scpane.getColumnHeader().getView();
                    Head.this.setPreferredRowSize(scpane, dim);
                }

                // taille calculee pour la ligne suivante (non appliquee)
                if ( resizedRow < Head.this.getRowCount() - 1 )
                {
                    JScrollPane scpane = Head.this.getRow(resizedRow+1);
                    Dimension   dim    = new Dimension(10, scpane.getPreferredSize().height - diff);
                    scpane.getColumnHeader().getView();
                }
            }

            // Resetting these fields lets the next drag start with no ghost line to erase and no
            // row selected.
            initDrawGhost = true;
            resizedRow = -1;

            // reaffichage de la partie scrollable
            JScrollPane scpane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, Head.this);
            // Relayouts the nearest JScrollPane containing Head, so the new row heights show and
            // the XOR ghost line is painted over.
            scpane.revalidate();
            scpane.repaint();
        }

        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}

        // retourne la coordonnee y du bord du tableau si la souris est
        // a moins de offset pixels d'un de ses cotes horizontaux
        public int closedHorizontalSide(MouseEvent e)
        {
            // Compares the event y with the top and bottom of the header bounds; with y 0 and
            // height 50, an event at y 47 gives 3 < 5 and returns 50.
            MyTableHeader header = (MyTableHeader)e.getSource();
            Rectangle rect = header.getBounds();

            if ( Math.abs(e.getY() - rect.y) < offset )
            {
                return rect.y;
            }
            else if ( Math.abs(e.getY() - rect.y - rect.height) < offset )
            {
                return rect.y + rect.height;
            }
            else
            {
                return -1;
            }
        }

        // coordonnee x du bord de la colonne si la souris est a moins
        // de offset pixels d'un de ses cotes verticaux.
        public int closedVerticalSide(MouseEvent e)
        {
            // Returns the first column edge within offset of the pointer: with columns 0-100 and
            // 100-180, x 98 returns 100.
            MyTableHeader    header = (MyTableHeader)e.getSource();
            TableColumnModel cm     = header.getColumnModel();

            // No columns, or no edge within range, returns -1, which lets mouseMoved treat the
            // point as a row edge.
            for( int i=0;i<cm.getColumnCount();i++ )
            {
                Rectangle rect = header.getHeaderRect(i);
            
                if ( Math.abs(e.getX() - rect.x) < offset )
                {
                    return rect.x;
                }
                else if ( Math.abs(e.getX() - rect.x - rect.width) < offset )
                {
                    return rect.x + rect.width;
                }
            }

            return -1;
        }
    }

    // classe creant un menu contextuel sur la table
    public class PopupMouseListener implements MouseListener
    {
        /**
         * Builds a context menu with a split entry and a delete entry for the column under the
         * pointer.
         */
        public void mousePressed(MouseEvent e)
        {
            // A press that is part of a double click does not open the menu.
            if ( e.getClickCount() != 1 )
            {
                return;
            }

            // BUTTON1 is 1, BUTTON2 is 2 and BUTTON3 is 3, so this test lets BUTTON2 and BUTTON3
            // presses through (2 & 2 and 3 & 2 are non-zero) and stops BUTTON1 (1 & 2 is 0).
            if ( (e.getButton() & MouseEvent.BUTTON2) == 0 )
            {
                return;
            }

            // The press point is kept for the menu actions, which run later and find the column
            // again from it.
            final Point    p = e.getPoint();
            final MyTableHeader    header = (MyTableHeader)e.getSource();

            JPopupMenu popup = new JPopupMenu();
            JMenuItem  split  = new JMenuItem(Messages.getString("Head.2")); //$NON-NLS-1$
            split.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    // Splits the clicked column: every column from idx on is taken out, a new
                    // column goes in at idx, and the removed ones are appended after it.
                    TableColumnModel model       = header.getColumnModel();
                    int              idx         = header.columnAtPoint(p);
                    TableColumn[]    columns     =
                        new TableColumn[model.getColumnCount() - idx];

                    int              count       = model.getColumnCount();

                    // Removing from the last column down keeps the lower indexes valid, and each
                    // model index is raised by one for the insertion.
                    for(int c=(count-1); c>=idx; c--)
                    {
                        TableColumn column = model.getColumn(c);
                        model.removeColumn(column);
                        column.setModelIndex(c+1);
                        columns[c-idx] = column;
                    }

                    // With columns A, B, C, a split on B (idx 1) of width 100 gives width 100/2 -
                    // 1 = 49 for both B and the new column, and the order becomes A, new, B, C.
                    int              width    = columns[0].getWidth() / 2 - 1;
                    columns[0].setPreferredWidth(width);
                    TableColumn      column   = new TableColumn(idx, width);
                    column.setHeaderValue(Messages.getString("Head.1")); //$NON-NLS-1$
                    column.setHeaderRenderer(new MyHeaderRenderer());
                    // addColumn appends at the end, which is now position idx because every column
                    // from idx on was removed.
                    model.addColumn(column);

                    for(int c=0; c < columns.length; c++)
                    {
                        model.addColumn(columns[c]);
                    }

                    header.resizeAndRepaint();
                }
            });

            // Deletes the clicked column and, when it was the last one, the whole row.
            JMenuItem  del  = new JMenuItem(Messages.getString("Head.4")); //$NON-NLS-1$
            del.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    TableColumnModel model   = header.getColumnModel();
                    int idx     = header.columnAtPoint(p);
                    // The column is found again from the press point when the item is chosen, so
                    // it is the column under that point then.
                    model.removeColumn(model.getColumn(idx));

                    // A row with no columns is removed through removeRow, which also clears any
                    // focus or edit held on it.
                    if ( model.getColumnCount() == 0 )
                    {
                        Head.this.removeRow(Head.this.getRow(Head.this.getRowPosition(header)));
                    }
                }
            });

            // remplissage du menu contextuel
            popup.add(split);
            popup.add(del);
            popup.show((Component)e.getSource(), e.getX(), e.getY());
        }

        public void mouseReleased(MouseEvent e) {}
        public void mouseClicked(MouseEvent e){}
        public void mouseEntered(MouseEvent e){}
        public void mouseExited(MouseEvent e){}
    }

    // classe gerant l'affichage des en-tetes de colonnes
    public class MyHeaderRenderer extends DefaultTableCellRenderer
    {
        /**
         * Black single-line border, centred label; getTableCellRendererComponent sets the border
         * again on each paint according to the printing flag.
         */
        public MyHeaderRenderer()
        {
            setBorder(new LineBorder(Color.black, 1));
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        /**
         * Reuses this one label for every cell of its column: no border while printing, the table
         * font so zooming applies, a white background, and an empty string for a null label.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            setBorder(Head.this.printing ? null : new LineBorder(Color.black, 1));
            setFont(table.getFont());
            setBackground(Color.white);
            setText(value == null ? "" : value.toString()); //$NON-NLS-1$
            return this;
        }
    }

    // classe gerant l'edition de l'en-tete
    public class MyHeaderEditor extends DefaultCellEditor
    {
        public MyHeaderEditor()
        {
            // The editor component is a JTextField, which startCellEditing and stopCellEditing
            // rely on when they cast it.
            super(new JTextField());
            Head.this.setBorder(new LineBorder(Color.black, 2));
            ((JTextField)editorComponent).setHorizontalAlignment(SwingConstants.CENTER);
            // Enter and Escape in the field commit or cancel the edit through MyKeyListener.
            editorComponent.addKeyListener(new MyKeyListener());
        }
    }
}
