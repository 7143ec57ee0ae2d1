/*
 * Defines a Swing table that lists global fault-tree events and renders each column according to
 * the class of value it holds. The constructor takes its law manager from the application's DAO
 * factory, applies the number format from the preferences, installs a transfer handler, turns off
 * column auto-resizing and registers one renderer per value class. The inner renderers share the
 * outer table's `_format` and `_lawManager`, so a format swapped in by `changePreferencies` shows
 * up on the next repaint. Preferred column widths come from each column field's "Width" info, and
 * `convertToString` supplies the text form of cells to the transfer handler's conversion hook.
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
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class EventGlobalListTable extends ItemDefaultJTable implements JTableTransfertHandler.HelperConvert {
	
	/**
	 * Lets the parameter renderer evaluate parameters that are not plain values, to show their
	 * numeric result as a tooltip.
	 */
	CLawManager _lawManager;
	/**
	 * Number format shared by the Param and Law renderers; it starts as a `DoubleFormatJava` and
	 * is replaced when the preferences supply a `GeneralTextPreferencies`.
	 */
	DoubleFormat _format = new DoubleFormatJava();
	
	EventGlobalListTable(ItemAbstractTableModel<FTGlobEventAbstract> model, CeciliaAppl appl) {
		super(model);
		_lawManager = appl.getDAOFactory().getLawManager();
		changePreferencies(appl.getPreferencies());
		setTransferHandler(new JTableTransfertHandler());
		// With auto-resize off, the preferred widths set in `createDefaultColumnsFromModel` are
		// kept as they are instead of being stretched to fit the viewport.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Swing picks these renderers by the class the model reports for each column, so a column
		// whose class matches none of them falls back to JTable's own defaults.
		setDefaultRenderer(String.class, new EGLDefaultCellRenderer());
		setDefaultRenderer(Boolean.class, new EGLBooleanCellRenderer());
		setDefaultRenderer(Param.class, new EGLParamCellRenderer());
		setDefaultRenderer(Law.class, new EGLLawCellRenderer());
		setDefaultRenderer(FTEvent.State.class, new EGLStateCellRenderer());
		setDefaultRenderer(FTEvent.Style.class, new EGLStyleCellRenderer());
		setDefaultRenderer(DBFolder.class, new EGLFolderCellRenderer());
		// Columns typed as `Collection` are expected to hold `DBAttrib.Value` items, which is what
		// the attributes renderer iterates over.
		setDefaultRenderer(Collection.class, new EGLAttributesCellRenderer());
	}

	/**
	 * Reads only the model, which matters because JTable may call this from its own constructor
	 * before this class's fields are initialized.
	 */
	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		for (int col = 0; col<getColumnCount(); col++) {
			// Ten units is the default when a column field has no numeric "Width" info; each unit
			// is 13 pixels, so the default gives 130 and a Width of 8 gives 104.
			int width = 10;
			Object infoWidth = ((ItemAbstractTableModel)getModel())
					.getColumnModel()
					.getColumnField(col)
					.getInfo("Width");
			if (infoWidth!=null && infoWidth instanceof Number) width = ((Number) infoWidth).intValue();
			getColumnModel().getColumn(col).setPreferredWidth(13*width);
		}
	}

	protected class EGLDefaultCellRenderer extends DefaultTableCellRenderer {
		public EGLDefaultCellRenderer() { super(); }
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// Converts the view index to the model index so that alignment follows the model
			// column even after the user drags columns into a new order.
			col = table.convertColumnIndexToModel(col);
			setHorizontalAlignment(getAlignRenderer(table, col));
			return this;
		}
	}

	protected class EGLParamCellRenderer extends EGLDefaultCellRenderer {
		public EGLParamCellRenderer() { super(); }
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// A null value shows "-", and a null tooltip clears any tooltip left on this component
			// by the previous cell, since one renderer instance paints every cell.
			String txt = "-", tooltip = null;
			if (value!=null) {
				Param param = (Param) value;
				txt = LawFormat.DEFAULT.format(param, _format);
				// A `ParamValue` already displays its number as text; any other parameter is
				// evaluated through the law manager, and the result goes into the tooltip.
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
		public EGLLawCellRenderer() { super(); }
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			String txt = "-";
			// Values that are not a `Law` also show "-".
			if (value!=null && value instanceof Law) {
				txt = LawFormat.DEFAULT.format((Law)value, _format);
			}
			setText(txt);
			return this;
		}
	}

	protected class EGLFolderCellRenderer extends EGLDefaultCellRenderer {
		public EGLFolderCellRenderer() { super(); }
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			String txt = "-";
			if (value!=null && value instanceof DBFolder) {
				// A folder is shown by its reference path, which is the same text that
				// `convertToString` produces.
				txt = ((DBFolder) value).getRefPath();
			}
			setText(txt);
			return this;
		}
	}

	protected class EGLAttributesCellRenderer extends EGLDefaultCellRenderer {
		public EGLAttributesCellRenderer() { super(); }
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			StringBuilder buf = new StringBuilder();
			// Null shows "-", but an empty collection leaves the cell blank. Three values a, b and
			// c display as "a; b; c", because the separator is added only while another item
			// remains.
			if (value==null) buf.append("-");
			else {
				Iterator<DBAttrib.Value> iterAttrib = ((Collection)value).iterator();
				while (iterAttrib.hasNext()) {
					DBAttrib.Value dbValue = iterAttrib.next();
					dbValue.appendDisplay(buf);
					if (iterAttrib.hasNext()) buf.append("; ");
				}
			}
			setText(buf.toString());			
			return this;
		}
	}

	protected class EGLStateCellRenderer extends EGLDefaultCellRenderer {
		public EGLStateCellRenderer() { super(); }
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			String txt = "-";
			if (value!=null && value instanceof FTEvent.State) {
				txt = ((FTEvent.State)value).getLabel();
			}
			setText(txt);
			return this;
		}
	}

	protected class EGLStyleCellRenderer extends EGLDefaultCellRenderer {
		public EGLStyleCellRenderer() { super(); }
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			String txt = "-";
			if (value!=null) {
				// Unlike the state renderer, this one relies on the column holding only
				// `FTEvent.Style` values.
				FTEvent.Style style = (FTEvent.Style) value;
				txt = style.getLabel();
			}
			setText(txt);
			return this;
		}
	}

    /**
     * Draws Boolean cells as a centered check box that takes on the table's selection colors. It
     * is not a `DefaultTableCellRenderer`, so it skips the alignment lookup.
     */
    class EGLBooleanCellRenderer extends JCheckBox implements TableCellRenderer, UIResource {
        /**
         * Used in place of the look-and-feel focus highlight border whenever the cell does not
         * have focus.
         */
        private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        public EGLBooleanCellRenderer() {
            super();
            setHorizontalAlignment(JLabel.CENTER);
            setBorderPainted(true);
            setBorderPaintedFlat(true);
            setEnabled(true);
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            // A null value is drawn unchecked.
            setSelected((value != null && ((Boolean)value).booleanValue()));
            if (hasFocus)
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            else
                setBorder(noFocusBorder);
            return this;
        }
    }

    /**
     * Refresh code of the last preferences applied. It starts at -1, so the first call applies
     * them unless `getRefresh` returns -1.
     */
    long _prefsCode = -1;
	public void changePreferencies(Preferencies prefs) {
		// Nothing changes when these preferences were already applied.
		if (_prefsCode==prefs.getRefresh()) return;
		_prefsCode = prefs.getRefresh();
		PluginWithOptions opts = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
		// Only a `GeneralTextPreferencies` registered under its key supplies a format; otherwise
		// the current format is kept.
		if (opts!=null && opts instanceof GeneralTextPreferencies) {
			GeneralTextPreferencies gpref = (GeneralTextPreferencies) opts;
			_format = gpref.getDoubleFormat();
		}
	}

	// HelperConvert
	@Override
	public String convertToString(Object obj, int row, int col) {
		// Null becomes an empty string and folders become their reference path; every other value
		// uses `toString`.
		if (obj==null) return "";
		if (obj instanceof DBFolder) return ((DBFolder) obj).getRefPath();
		return obj.toString();
	}
	
}
