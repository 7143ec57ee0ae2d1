/*
 * Draws an FMEA table tooltip as a small table of the external references held by the hovered
 * cell. getPreferredSize parses the "row col" tip text, loads that cell's references into an
 * offscreen JTable, sizes the table to its content and returns the scroll pane's size. paint then
 * stamps that scroll pane through a CellRendererPane. Because one shared instance owns the table,
 * paint draws whatever the last getPreferredSize call loaded.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReferenceTableModel;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaExternalRefAttribute;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;
import javax.swing.table.TableColumn;

class TableToolTipUI extends BasicToolTipUI {
/**
 * createUI always hands out this instance, so the fields below are shared by every component that
 * uses this UI.
 */
static TableToolTipUI sharedInstance = new TableToolTipUI();
static TableToolTip tip;

protected CellRendererPane rendererPane;

protected JScrollPane scpane;
protected JTable table = new JTable();

public static ComponentUI createUI(JComponent c) {
    return sharedInstance;
}

public TableToolTipUI() {
    super();
    table.setModel(new ExternalFmeaReferenceTableModel());
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);  
    scpane = new JScrollPane(table);
    // With no scroll bars and an empty border, the rendered image contains only the header and the
    // rows.
    scpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    scpane.setBorder(new EmptyBorder(0, 0, 0, 0));
    
    scpane.getViewport().setBackground(Color.WHITE);
}

public void installUI(JComponent c) {
    super.installUI(c);
    tip = (TableToolTip)c;
    rendererPane = new CellRendererPane();
    c.add(rendererPane);
}

public void uninstallUI(JComponent c) {
    super.uninstallUI(c);
    
    c.remove(rendererPane);
    rendererPane = null;
}

public void paint(Graphics g, JComponent c) {        
    Dimension size = c.getSize();        
 
    rendererPane.paintComponent(g, scpane, c, 1, 1, 
                            size.width - 1, size.height - 1, true);      
}

public Dimension getPreferredSize(JComponent c) {

    FmeaTable owner = (FmeaTable) ((TableToolTip)c).getComponent();
    String text = ((TableToolTip)c).getTipText();
    // Null text, or a cell without references, yields a null preferred size.
    if( text == null )
    	return null;
    
    StringTokenizer tok = new StringTokenizer(text);
    int row = Integer.valueOf(tok.nextToken());
    int col = Integer.valueOf(tok.nextToken());
    
    // The parsed numbers are already model indices, so no view conversion is needed.
    FmeaAttribute att = owner.getFmeaTableModel().getAttributeAt(row, col);
    if( !(att instanceof FmeaExternalRefAttribute) )
    	return null;
    
    FmeaExternalRefAttribute attribute = (FmeaExternalRefAttribute) att;
    Collection<ExternalFmeaReference> refs = attribute.getExternalReferences(); 
    
		ExternalFmeaReferenceTableModel model = (ExternalFmeaReferenceTableModel) table.getModel();
		model.setReferences(new ArrayList<ExternalFmeaReference>(refs));
		resizeTableToContent(table);

   return scpane.getPreferredSize();
}
    

/**
 * Each column width is the larger of header width + 20 and widest cell + 10; a 50-pixel header
 * with an 80-pixel cell gives max(70, 90) = 90. Height is the header plus one row height per row,
 * e.g. 20 + 3 × 16 = 68. With no rows, totalW stays 0 and the previous viewport size is kept.
 */
private void resizeTableToContent(JTable tbl) {
    
    FontMetrics fm = tbl.getFontMetrics(tbl.getFont());
    int totalW = 0;
    
    for (int col = 0; col < tbl.getColumnCount(); col++) {
        
        TableColumn tableCol = tbl.getColumnModel().getColumn(col);       
        
        int w = fm.stringWidth(tableCol.getHeaderValue().toString()) + 20; 
        if( tbl.getRowCount() > 0 ) {  
            
            for (int row = 0; row < tbl.getRowCount(); row++) 
                w = Math.max(w, fm.stringWidth(
                        tbl.getValueAt(row, col).toString()) + 10);
            
            
            tableCol.setPreferredWidth(w);
            totalW += w;
            
        }
    }
    
    if( totalW != 0 ) {
        
        int h = tbl.getTableHeader().getPreferredSize().height;
        for (int row = 0; row < tbl.getRowCount(); row++)
            h += tbl.getRowHeight();
        
        Dimension dim = new Dimension(totalW, h);
        tbl.setPreferredScrollableViewportSize(dim);
    }
}
}
