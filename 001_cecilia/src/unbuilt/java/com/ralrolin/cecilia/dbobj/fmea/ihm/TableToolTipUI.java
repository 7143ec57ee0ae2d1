/*
 * Draws a tooltip as a small table listing the external references of an FMEA table cell. The tip
 * text is expected to hold a row and a column as two integers; getPreferredSize uses them to fetch
 * that cell's attribute and, for an external-reference attribute, loads the references into a
 * private table whose columns fit their contents. paint then stamps the scroll pane holding that
 * table onto the tooltip through a CellRendererPane.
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

class TableToolTipUI extends BasicToolTipUI
{
    /**
     * createUI hands this one instance to every tooltip, so the table, scroll pane and renderer
     * pane are shared by all of them.
     */
    static TableToolTipUI sharedInstance = new TableToolTipUI();
    /**
     * Set by installUI to the tooltip it was last installed on.
     */
    static TableToolTip tip;
    protected CellRendererPane rendererPane;
    protected JScrollPane scpane;
    /**
     * Never added to a visible window; it is only painted as an image of the references.
     */
    protected JTable table = new JTable();

    public static ComponentUI createUI(JComponent c) {
        return sharedInstance;
    }

    public TableToolTipUI() {
        table.setModel(new ExternalFmeaReferenceTableModel());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // we will resize
        scpane = new JScrollPane(table);
        scpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scpane.setBorder(new EmptyBorder(0,0,0,0));
        scpane.getViewport().setBackground(Color.WHITE);
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // The component must be a TableToolTip; any other kind makes this cast throw.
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

        // Paints the scroll pane with a one-pixel margin on the left and top, leaving room for the
        // tooltip's border.
        rendererPane.paintComponent(g, scpane, c,
                                    1, 1,
                                    size.width - 1, size.height - 1,
                                    true);
    }

    public Dimension getPreferredSize(JComponent c) {
        FmeaTable owner = (FmeaTable)((TableToolTip)c).getComponent();
        Collection<ExternalFmeaReference> refs;
        String text = ((TableToolTip) c).getTipText();

        if (text == null) {
            return null;
        }

        // The text is split on whitespace, so "3 5" gives row 3 and column 5; fewer than two
        // tokens or a non-integer token throws.
        StringTokenizer tok = new StringTokenizer(text);
        int row = Integer.valueOf(tok.nextToken());
        int col = Integer.valueOf(tok.nextToken());

        FmeaAttribute att = owner.getFmeaTableModel().getAttributeAt(row, col);

        // A null size is returned for a null tip text and for a cell that holds no external
        // references.
        if (!(att instanceof FmeaExternalRefAttribute)) {
            return null;
        }

        FmeaExternalRefAttribute attribute = (FmeaExternalRefAttribute) att;

        refs = attribute.getExternalReferences();

        ExternalFmeaReferenceTableModel model = (ExternalFmeaReferenceTableModel)table.getModel();

        // Loads a fresh copy of the references into the shared model before the sizes are
        // measured.
        model.setReferences(new ArrayList<ExternalFmeaReference>(refs));

        resizeTableToContent(table);

        return scpane.getPreferredSize();
    }

    /**
     * Sets each column wide enough for its header text plus 20 pixels and for every cell text plus
     * 10: a 40-pixel header gives 60, while an 85-pixel cell raises it to 95.
     */
    private void resizeTableToContent(JTable tbl) {
        FontMetrics fm = tbl.getFontMetrics(tbl.getFont());
        int totalW = 0;
        for (int col = 0; col < tbl.getColumnCount(); col++) {
            TableColumn tableCol = tbl.getColumnModel().getColumn(col);
            int w = fm.stringWidth(tableCol.getHeaderValue().toString()) + 20;
            // With no rows no width is summed, so totalW stays zero and the viewport size is left
            // as it was.
            if (tbl.getRowCount() > 0) {
                for (int row = 0; row < tbl.getRowCount(); row++) {
                    w = Math.max(w, fm.stringWidth(tbl.getValueAt(row, col).toString()) + 10);
                }
                tableCol.setPreferredWidth(w);
                totalW += w;
            }
        }

        // Now adjust this so the table will be 
        // correctly set to the totalW in width.
        if (totalW != 0) {
            // Height is the header height plus one row height for each row.
            int h = tbl.getTableHeader().getPreferredSize().height;
            for (int row = 0; row < tbl.getRowCount(); row++) {
                h += tbl.getRowHeight();
            }
            Dimension dim = new Dimension(totalW, h);
            tbl.setPreferredScrollableViewportSize(dim);
        }
    }
}
