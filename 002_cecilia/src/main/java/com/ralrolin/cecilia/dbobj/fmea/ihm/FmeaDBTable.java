/*
 * Extends the FMEA table so that numeric cells can be linked to external FMEA references. A popup
 * on a cell whose column is bound to a Number attribute offers link and unlink, and a double-click
 * on a cell that already holds references opens the same link dialog. Both paths replace the
 * attribute in the table model and then call fireChangeDepends. Cells holding references cannot be
 * edited in place. Hovering over one of them produces tooltip text that TableToolTipUI turns into
 * a table of the references.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.ihm.dialog.ExternalFmeaReferencePanel;
import com.ralrolin.cecilia.dbobj.fmea.model.DictionnaryManager;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaExternalRefAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableModel;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaValueAttribute;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;

public class FmeaDBTable extends FmeaTable {
	
	/**
	 * Rebuilt on every popup trigger, so it always reflects the cell under the mouse.
	 */
	protected TableCellPopupMenu cellPopupMenu;
	/**
	 * Kept so that uninstallListeners removes the same instances that installListeners added.
	 */
	private MouseListener doubleClickListener;
	private MouseListener cellPopupMenuMouseListener;
	CeciliaAppl _appl;
	
	public FmeaDBTable(CeciliaAppl appl, DictionnaryManager dicoMgr) {
		super(dicoMgr);
	_appl = appl;
		
	}
	
    public FmeaDBTable(CeciliaAppl appl, Fmea fmea, DictionnaryManager dicoMgr) {        
    	super(fmea, dicoMgr);
    	_appl = appl;
         }
    
    /**
     * The dictionary manager is taken from the new FMEA's model before the superclass runs, so the
     * superclass setup sees the matching dictionary; a null fmea fails at getModel.
     */
    public void setFmea(Fmea fmea) {
        _dicoMgr = fmea.getModel().getDicoMgr();
        super.setFmea(fmea);
    }

    protected void installListeners() {
       super.installListeners();
		addMouseListener(doubleClickListener = new DoubleClickListener());
		addMouseListener(cellPopupMenuMouseListener = new CellPopupMenuMouseAdapter());
    }

    protected void uninstallListeners() {
        super.uninstallListeners();    
        removeMouseListener(doubleClickListener);
        removeMouseListener(cellPopupMenuMouseListener);
    }

    /**
     * Adds one rule to the superclass check: a cell holding an FmeaExternalRefAttribute is never
     * edited in place, only through the link dialog or the unlink item.
     */
    public boolean isCellEditable(int row, int column) {
    	boolean editable = super.isCellEditable(row, column);
    	if( !editable ) return false;
    	
		// View indices are converted to model indices before the lookup, because sorting or moving
		// columns makes them differ.
		int modelRow = convertRowIndexToFmeaModel(row);
		int modelCol = convertColumnIndexToModel(column);
		
		FmeaAttribute attribute = getFmeaTableModel().getAttributeAt(modelRow, modelCol);

		if( attribute instanceof FmeaExternalRefAttribute )
    		return false;

	   return true;
    }
    
    /**
     * Replaces the default tooltip with a TableToolTip bound to this table and keeps only the
     * default font.
     */
    public JToolTip createToolTip() {
    	JToolTip defaultTooltip = super.createToolTip();
    	
        JToolTip tooltip = new TableToolTip();
        tooltip.setComponent(this);
        tooltip.setFont(defaultTooltip.getFont());
        tooltip.setBackground(Color.GREEN);
        
        return tooltip;
    }
    

    /**
     * Returns null, meaning no tooltip, unless the table is enabled and the hovered cell holds
     * references. Otherwise it returns the model row and column joined by a space, for example "4
     * 7", which TableToolTipUI.getPreferredSize parses back.
     */
    public String getToolTipText(MouseEvent event) {
        FmeaTable table = (FmeaTable) event.getSource();
        if( !table.isEnabled() ) return null;
        
        Point p = event.getPoint();
        int row = table.convertRowIndexToFmeaModel(table.rowAtPoint(p));
        int col = table.convertColumnIndexToModel(columnAtPoint(p));
        FmeaTableModel model = table.getFmeaTableModel();
        FmeaAttribute att = model.getAttributeAt(row, col);
        if (!(att instanceof FmeaExternalRefAttribute))
            return null;
        
        return row + " " + col;
    }    
    
   /**
    * The popup check runs on both press and release because platforms differ on which of the two
    * reports isPopupTrigger.
    */
   class CellPopupMenuMouseAdapter extends MouseAdapter {	
		public void mousePressed(MouseEvent e) {			
			treatMouseEvent(e);
		}
		
		public void mouseReleased(MouseEvent e) {		
			treatMouseEvent(e);
		}	
		
		public void treatMouseEvent(MouseEvent e) {
			if (!e.isPopupTrigger())
				return;
			FmeaTable tbl = (FmeaTable) e.getSource();
			int row = tbl.rowAtPoint(new Point(e.getX(), e.getY()));
			int col = tbl.columnAtPoint(new Point(e.getX(), e.getY()));
			if( row == -1 || col == -1 )
				return;

				int mdlCol = tbl.convertColumnIndexToModel(col);
				FmeaColumnDefinition colDef = tbl.getFmeaTableModel().getColumnDefinition(mdlCol);
				// Only columns bound to an attribute of Number type get a menu.
				if (!colDef.isLinkedToAttribute())
					return;
				if (!(colDef.getAttributeDefinition().getType() instanceof FmeaAttributeDefinition.Number))
					return;
				cellPopupMenu = new TableCellPopupMenu(row, col);
				if (cellPopupMenu.getComponentCount() == 0)
					return;
				cellPopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
		}
	
   }
   
   /**
    * Row and col are view indices. The dialog is pre-filled with any current references, and its
    * results are read as soon as setVisible returns, so the dialog must block until it is closed.
    * On cancel the model is left unchanged; otherwise the cell receives a new
    * FmeaExternalRefAttribute.
    */
   private void editLinksToExternalFmeas(FmeaTable tbl, int row, int col ) {
			if( row == -1 || col == -1 )
				return;
       int mdlCol = tbl.convertColumnIndexToModel(col);
				int mdlRow = tbl.convertRowIndexToFmeaModel(row);
				FmeaAttribute attribute = tbl.getFmeaTableModel().getAttributeAt(mdlRow, mdlCol);

				String title = Messages.getString("FmeaDBTable.2");
				
     ExternalFmeaReferencePanel dlg = new ExternalFmeaReferencePanel(_appl.getTopWindow(), title);
     dlg.setSource(_dbFolder);
     dlg.setApplication(_appl);
				
				if( attribute instanceof FmeaExternalRefAttribute )
						dlg.setReferences(((FmeaExternalRefAttribute) attribute).getExternalReferences());             

     dlg.setVisible(true);
     dlg.dispose();

     if (dlg.canceled())
         return;
     
				FmeaExternalRefAttribute refAttribute = new FmeaExternalRefAttribute(dlg.getReferences());
				tbl.getFmeaTableModel().setAttributeAt(refAttribute, mdlRow, mdlCol);
				
				fireChangeDepends();
}
   
   
  /**
   * Only cells that already hold references respond to a double-click; new links are created
   * through the popup menu.
   */
  public class DoubleClickListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if( e.getClickCount() != 2 )
					return; //not a double click;
			
			FmeaTable tbl = (FmeaTable) e.getSource();
   	int row = tbl.rowAtPoint(new Point(e.getX(), e.getY()));
   	int col = tbl.getColumnModel().getColumnIndexAtX(e.getX());
   	int modelRow = convertRowIndexToFmeaModel(row);
   	int modelCol = convertColumnIndexToModel(col);
   	
   	FmeaAttribute attribute = getFmeaTableModel().getAttributeAt(modelRow, modelCol);
   	if( !(attribute instanceof FmeaExternalRefAttribute) )
    		return;

    editLinksToExternalFmeas(FmeaDBTable.this, row, col);
		}
	}   

  /**
   * Keeps the view cell it was opened on; initItems resolves the model cell once, and both item
   * handlers capture it.
   */
  class TableCellPopupMenu extends JPopupMenu {
  	private int viewRow, viewCol;
  	
  	TableCellPopupMenu(int row, int col) {      		
  			viewRow = row;
  			viewCol = col;
  			initItems();
      }

      void initItems() {
       	JMenuItem link =  new JMenuItem(Messages.getString("FmeaDBTable.3")); //$NON-NLS-1$
       	JMenuItem unlink =  new JMenuItem(Messages.getString("FmeaDBTable.4")); //$NON-NLS-1$
       	
       	add(link);
       	add(unlink);
       	
       	final int mdlRow = convertRowIndexToFmeaModel(viewRow);
       	final int mdlCol = convertColumnIndexToModel(viewCol);
       	
       	FmeaTableModel model = getFmeaTableModel();       	
      	FmeaAttribute attribute = model.getAttributeAt(mdlRow, mdlCol);
      	
      	link.setEnabled(true);
      	// Unlink is enabled only when the cell already holds references.
      	unlink.setEnabled(attribute instanceof FmeaExternalRefAttribute);
       	
       	link.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						editLinksToExternalFmeas( FmeaDBTable.this, viewRow, viewCol);
					}
				});
       	
       	unlink.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						FmeaTableModel fmeaModel = getFmeaTableModel();
			      	FmeaAttribute fmeaAttribute = fmeaModel.getAttributeAt(mdlRow, mdlCol);
			      	if( fmeaAttribute instanceof FmeaValueAttribute )
			      		return;
			      	// Unlinking keeps the value returned by the reference attribute's getValue as
			      	// a plain FmeaValueAttribute and drops the links.
			      	fmeaAttribute = new FmeaValueAttribute(fmeaAttribute.getValue());
			      	fmeaModel.setAttributeAt(fmeaAttribute, mdlRow, mdlCol);
			      	fireChangeDepends();
					}
				});
       	
       		
      }

  }    
 
}
