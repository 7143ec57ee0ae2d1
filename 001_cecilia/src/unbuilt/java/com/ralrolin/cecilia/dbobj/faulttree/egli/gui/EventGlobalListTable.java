/*
 * Table for global event list items that turns each cell value type into display text through its
 * own renderer. Params and laws are written with LawFormat and the current number format. A param
 * that is not a plain value also gets a tooltip with its evaluated number from the law manager.
 * The number format comes from preferences and is refreshed only when their refresh code changes.
 * Column widths come from a "Width" hint in the model's column info, and convertToString gives the
 * text used when rows are transferred.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli.gui;

import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractTableModel;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemDefaultJTable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;
import com.ralrolin.cecilia.lib.util.format.DoubleFormatJava;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class EventGlobalListTable extends ItemDefaultJTable implements JTableTransfertHandler.HelperConvert {

    /**
     * Used only to evaluate non-value params for the tooltip in EGLParamCellRenderer.
     */
    CLawManager         _lawManager;
    DoubleFormat        _format = new DoubleFormatJava();   // format to use in numbers
    
	/**
	 * Field initializers run after super(model) returns, so _format and _prefsCode hold their
	 * defaults before changePreferencies may replace the format.
	 */
	EventGlobalListTable(ItemAbstractTableModel<FTGlobEventAbstract> model, CeciliaAppl appl) {
	    super(model);
	    _lawManager = appl.getDAOFactory().getLawManager();
	    changePreferencies(appl.getPreferencies());
		this.setTransferHandler(new JTableTransfertHandler());
        // With auto-resize off, the preferred widths set in createDefaultColumnsFromModel stay as
        // given and the table scrolls sideways.
        this.setAutoResizeMode(AUTO_RESIZE_OFF);
        
        
		this.setDefaultRenderer(String.class, new EGLDefaultCellRenderer());
		this.setDefaultRenderer(Boolean.class, new EGLBooleanCellRenderer());
		this.setDefaultRenderer(Param.class, new EGLParamCellRenderer());
		this.setDefaultRenderer(Law.class, new EGLLawCellRenderer());
		this.setDefaultRenderer(FTEvent.State.class, new EGLStateCellRenderer());
		this.setDefaultRenderer(FTEvent.Style.class, new EGLStyleCellRenderer());
		this.setDefaultRenderer(DBFolder.class, new EGLFolderCellRenderer());
		this.setDefaultRenderer(Collection.class, new EGLAttributesCellRenderer());
	}

	@Override
	public void createDefaultColumnsFromModel() {
	    super.createDefaultColumnsFromModel();
        // The "Width" hint is scaled by 13 pixels: no hint gives 10 * 13 = 130, a hint of 5 gives
        // 65; instanceof Number also rules out null.
        for (int col = 0; col < getColumnCount(); col++) {
            int width = 10;
            final Object infoWidth = getModel().getColumnModel().getColumnField(col).getInfo("Width");
            if (infoWidth != null && (infoWidth instanceof Number)) {
                width = ((Number) infoWidth).intValue();
            }
            getColumnModel().getColumn(col).setPreferredWidth(13 * width);
        }
    }

    protected class EGLDefaultCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

        public EGLDefaultCellRenderer() {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent (JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,int col) {
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            // The view column is converted because columns can be moved, and alignment is asked
            // for by model column.
            col = table.convertColumnIndexToModel (col);
            setHorizontalAlignment (getAlignRenderer (table, col));
            return this;
        }
    }
    
    protected class EGLParamCellRenderer extends EGLDefaultCellRenderer {

        public EGLParamCellRenderer() {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,int col) {
            // The superclass call sets colours and alignment; the text and tooltip are then
            // overwritten for this cell.
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            
            String txt = "-"; //$NON-NLS-1$
            // The renderer is reused for every cell, so the tooltip is set to null each time to
            // clear one left from a previous cell.
            String tooltip = null;
            if (value != null) {
                final Param param = (Param) value;
                txt = LawFormat.DEFAULT.format(param, _format); 
                // A ParamValue gets no tooltip, while any other Param is evaluated and its number
                // shown in the format, for example a derived param evaluating to 0.25.
                if (!(param instanceof ParamValue)) {
                    double pval = _lawManager.evaluate(param);
                    tooltip = _format.format(pval);
                }
            }
            setText(txt);
            setToolTipText(tooltip);
            return this;
        }
    }

    protected class EGLLawCellRenderer extends EGLDefaultCellRenderer {

        public EGLLawCellRenderer() {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            
            String txt = "-"; //$NON-NLS-1$
            // Null or any non-Law value shows "-".
            if (value != null && value instanceof Law) {
                txt = LawFormat.DEFAULT.format((Law) value, _format);
            }
            setText(txt);
            return this;
        }
    }
    
    protected class EGLFolderCellRenderer extends EGLDefaultCellRenderer {

        public EGLFolderCellRenderer() {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            
            String txt = "-"; //$NON-NLS-1$
            if (value != null && value instanceof DBFolder) {
                // Folders show their reference path, the same text convertToString gives for
                // transfer.
                txt = ((DBFolder) value).getRefPath(); 
            }
            setText(txt);
            return this;
        }
    }
    
    protected class EGLAttributesCellRenderer extends EGLDefaultCellRenderer {

        public EGLAttributesCellRenderer() {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            StringBuilder buf = new StringBuilder();
            // Null shows "-", while an empty collection shows empty text.
            if (value == null) {
                buf.append("-"); //$NON-NLS-1$
            } else {
                // Values are appended with "; " only between items, so two values A and B read "A;
                // B" with no trailing separator.
                final Iterator<DBAttrib.Value> iterAttrib = ((Collection) value).iterator();
                while (iterAttrib.hasNext()) {
                    final DBAttrib.Value dbValue = iterAttrib.next();
                    dbValue.appendDisplay(buf);
                    if (iterAttrib.hasNext()) buf.append("; "); //$NON-NLS-1$
                }
            }
            setText(buf.toString());
            return this;
        }
    }
    
    protected class EGLStateCellRenderer extends EGLDefaultCellRenderer {

        public EGLStateCellRenderer() {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            
            String txt = "-"; //$NON-NLS-1$
            // A null value or a value of another type shows "-".
            if (value != null && value instanceof FTEvent.State) {
                txt = ((FTEvent.State) value).getLabel();
            }
            setText(txt);
            return this;
        }
    }
    
    protected class EGLStyleCellRenderer extends EGLDefaultCellRenderer {

        public EGLStyleCellRenderer() {
            super();
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            
            String txt = "-"; //$NON-NLS-1$
            if (value != null) {
                // Unlike the other renderers there is no instanceof check; any non-null value is
                // cast to FTEvent.Style.
                final FTEvent.Style style = (FTEvent.Style) value;
                txt = style.getLabel();
            }
            setText(txt);
            return this;
        }
    }
	
	/**
	 * A check box rendered in place of the text label, following the table's selection colours and
	 * focus border.
	 */
	class EGLBooleanCellRenderer extends JCheckBox implements TableCellRenderer, UIResource {

        /**
         * An empty border of one pixel each side, used when the cell has no focus.
         */
        private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        /**
         * Constructs the boolean cell renderer.
         */
        public EGLBooleanCellRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorderPainted(true);
            setBorderPaintedFlat(true);
            setEnabled(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The renderer is reused for every cell, so colours are reset for both the selected
            // and the unselected case.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            // A null value shows as unchecked.
            setSelected((value != null && ((Boolean) value).booleanValue()));
            if (hasFocus) {
                // The focus border comes from the current look and feel, so it matches other
                // tables.
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder")); //$NON-NLS-1$
            } else {
                setBorder(noFocusBorder);
            }
            return this;
        }
    }
	
	 // spécification des préférences
    long          _prefsCode = -1;
    
    /**
     * Prefs.getRefresh acts as a change code: if it equals the stored code nothing is redone, and
     * the start value of -1 lets the first call through.
     */
    public void changePreferencies (final Preferencies prefs) {
        if (_prefsCode == prefs.getRefresh()) return;
        _prefsCode = prefs.getRefresh();
        
        final PluginWithOptions opts = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
        // The format is replaced only when the options are GeneralTextPreferencies; otherwise the
        // current format stays.
        if (opts != null && (opts instanceof GeneralTextPreferencies)) {
            final GeneralTextPreferencies gpref =(GeneralTextPreferencies)opts;
            _format = gpref.getDoubleFormat();
        }
    }
    
    @Override
    public String convertToString (Object obj, int row, int col) {
        if (obj==null) return "";
        if (obj instanceof DBFolder) return ((DBFolder) obj).getRefPath();
        return obj.toString();
    }
    
}
