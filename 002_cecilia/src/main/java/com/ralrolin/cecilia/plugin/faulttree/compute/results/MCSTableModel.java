/*
 * Backs a read-only Swing table listing a minimal cut set result, where each row resolves through
 * the MCS object to a cut and an event. Each visible column resolves through the columns model to
 * a field whose index code selects what getValueAt and getColumnClass return. Columns are two
 * fixed ones (cut probability, event name) followed by the optional fields built by createFields,
 * whose selected flag sets their initial visibility. Registered listeners are notified by
 * changeMCS and refresh so views redraw, and the renderer is handed to every Evt.getInfo lookup.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractColumnsModel;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemTableModel;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class MCSTableModel implements ItemTableModel {

    /**
     * Owned by this model and built once in the constructor; every column count, name and
     * index-code lookup goes through it.
     */
    ItemAbstractColumnsModel _columnsModel;
    /**
     * Source of rows. getRowCount and getValueAt dereference it, so it must be non-null whenever a
     * view queries the model.
     */
    MCS _mcs;
    ArborRenderer _renderer;

    public MCSTableModel(MCS mcs, ArborRenderer renderer) {
        _columnsModel = new MCSColumnsModel();
        _mcs = mcs;
        _renderer = renderer;
    }
    
    public void changeMCS(MCS mcs) {
    	// Compared by identity, so passing the same instance fires nothing even if its contents
    	// changed; call refresh directly in that case.
    	if (_mcs==mcs) return;
        _mcs = mcs;
        // Only the rows event is sent; the column layout does not depend on which MCS is shown.
        refresh(true, false);
    }
    
    /* gestion des listeners */
    protected EventListenerList _listenerList = new EventListenerList(); 
    @Override
    public void addTableModelListener(TableModelListener l) {
        _listenerList.add(TableModelListener.class, l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        _listenerList.remove(TableModelListener.class, l);
    }
    
    /**
     * Listeners are notified synchronously on the calling thread.
     */
    public void fireTableChanged(TableModelEvent e) {
    	// Guaranteed to return a non-null array
    	Object[] listeners = _listenerList.getListenerList();
    	// Process the listeners last to first, notifying only the TableModelListeners
    	for (int i = listeners.length-2; i>=0; i-=2) {
    		if (listeners[i]==TableModelListener.class)
    			((TableModelListener)listeners[i+1]).tableChanged(e);
    	}
    }
    
    @Override
	public void refresh(boolean rowsChanged, boolean columnsChanged) {
		// A HEADER_ROW event tells views the column structure changed. It is fired before the rows
		// event so the columns are rebuilt before the data is redrawn.
		if (columnsChanged) fireTableChanged(new TableModelEvent(this,TableModelEvent.HEADER_ROW));
		// An event built with only the source means every row may have changed.
		if (rowsChanged) fireTableChanged(new TableModelEvent(this));
	}
    
    /**
     * Field keys passed to each PrefFieldBoolean, separate from the display titles fetched from
     * the resource bundles.
     */
    public static final String MCS_FIELD_CUT = "coupe";
    public static final String MCS_FIELD_NAME = "nom";
    public static final String MCS_FIELD_COMMENT = "commentaire";
    public static final String MCS_FIELD_LAW = "loi";
    public static final String MCS_FIELD_PROBA = "probabilite";
    public static final String MCS_FIELD_STATE = "etat";
    public static final String MCS_FIELD_GENERIC = "generique";
    public static final String MCS_FIELD_EXTENTION = "extension";
    public static final String MCS_FIELD_SUBTREE = "sous_arbre";
    public static final String MCS_FIELD_DSF = "dsf";
    public static final String MCS_FIELD_TREENAME = "nom_arbre";
    public static final String MCS_FIELD_BTP = "BTP";
    public static final String MCS_FIELD_FMEA = "Amdec";
    public static final String MCS_FIELD_EQUIV = "equivalence";
    public static final String MCS_FIELD_GSR = "GSR";
    public static final String MCS_FIELD_INSPECTED = "inspecte";
    public static final String MCS_FIELD_TESTED = "test_vol";
    public static final String MCS_FIELD_ATTRIBS = "attribute";
    
    /**
     * Index codes are identifiers stored in each field, not column positions;
     * getColumnField(col).getIdxCode() converts a visible position into one of these. Codes 18 and
     * 19 are not used.
     */
    public static final int MCS_IDX_CUT = 0;
    public static final int MCS_IDX_NAME = 1;
    public static final int MCS_IDX_COMMENT = 2;
    public static final int MCS_IDX_LAW = 3;
    public static final int MCS_IDX_PROBA = 4;
    public static final int MCS_IDX_STATE = 5;
    public static final int MCS_IDX_GENERIC = 6;
    public static final int MCS_IDX_EXTENTION = 7;
    public static final int MCS_IDX_SUBTREE = 8;
    public static final int MCS_IDX_DSF = 9;
    public static final int MCS_IDX_TREENAME = 10;
    public static final int MCS_IDX_BTP = 11;
    public static final int MCS_IDX_FMEA = 12;
    public static final int MCS_IDX_EQUIV = 13;
    public static final int MCS_IDX_GSR = 14;
    public static final int MCS_IDX_INSPECTED = 15;
    public static final int MCS_IDX_TESTED = 16;
    public static final int MCS_IDX_ATTRIBS = 17;
    /**
     * Codes 20 to 25 are handled by getColumnClass and getValueAt, but no field built in this file
     * carries them.
     */
    public static final int MCS_IDX_IP_CP = 20;
    public static final int MCS_IDX_IP_MIF = 21;
    public static final int MCS_IDX_IP_CIF = 22;
    public static final int MCS_IDX_IP_DIF = 23;
    public static final int MCS_IDX_IP_RAW = 24;
    public static final int MCS_IDX_IP_RRW = 25;
    
    /**
     * Keeps the cut and name columns ahead of whatever optional fields are installed.
     */
    protected static class MCSColumnsModel extends ItemAbstractColumnsModel {
        PrefFieldBoolean _cutItem = new PrefFieldBoolean(ResCompute.getString("MCS_FIELD_PROBA_CUT"), MCS_FIELD_CUT, MCS_IDX_CUT, 8, "C");
        PrefFieldBoolean _nameItem = new PrefFieldBoolean(ResMsgVoc.getString("VOC_EVENTS"), MCS_FIELD_NAME, MCS_IDX_NAME, 10, "L");
        
        public MCSColumnsModel() {
            init();
        }
        
        @Override
        public List<PrefFieldBoolean> createOptionnalFields() {
            return MCSTableModel.createFields();
        }
        
        @Override
        public void setOptionnalFields(List<PrefFieldBoolean> optionnalFields) {
            // Rebuilds the whole item list on every call, so repeated calls do not duplicate the
            // fixed columns. With the eleven fields from createFields, _items ends up with 13
            // entries.
            _optionnalFields = optionnalFields;
            _items.clear();
            _items.add(_cutItem);
            _items.add(_nameItem);
            for(PrefFieldBoolean item: _optionnalFields) {
                _items.add(item);
            }
            // Run after the list is rebuilt so the filter indexes match the new item order.
            resetFilterIndexes();
        }
    }

    @Override
    public ItemAbstractColumnsModel getColumnModel() {
        return _columnsModel;
    }

    @Override
    public int getRowCount() {
        return _mcs.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return _columnsModel.getColumnCount();
    }

    @Override
    public Class getColumnClass(int column) {
        // Double for probability codes and Boolean for flag codes let views sort and render those
        // columns by type. Any code not listed, including unknown ones, is treated as String.
        int idxCol = _columnsModel.getColumnField(column).getIdxCode();
        switch(idxCol) {
        case MCS_IDX_CUT:
        case MCS_IDX_PROBA:
        case MCS_IDX_IP_CP:
        case MCS_IDX_IP_MIF:
        case MCS_IDX_IP_CIF:
        case MCS_IDX_IP_DIF:
        case MCS_IDX_IP_RAW:
        case MCS_IDX_IP_RRW:
            return Double.class;
        case MCS_IDX_ATTRIBS:
        case MCS_IDX_NAME:
        case MCS_IDX_COMMENT:
        case MCS_IDX_LAW:
        case MCS_IDX_EXTENTION:
        case MCS_IDX_TREENAME:
        case MCS_IDX_BTP:
        case MCS_IDX_FMEA:
        case MCS_IDX_EQUIV:
        case MCS_IDX_STATE:
            return String.class;
        case MCS_IDX_GENERIC:
        case MCS_IDX_SUBTREE:
        case MCS_IDX_DSF:
        case MCS_IDX_GSR:
            return Boolean.class;
        case MCS_IDX_INSPECTED:
        case MCS_IDX_TESTED:
        	return String.class;
        default:
        	return String.class;
        }
    }

    @Override
    public String getColumnName(int column) {
        return _columnsModel.getColumnName(column);
    }

    /**
     * These package-level accessors delegate row resolution to _mcs without adding any checks.
     */
    Cut getRowCut(int row) {
    	return _mcs.getRowCut(row);
    }

    Evt getRowEvent(int row) {
    	return _mcs.getRowEvent(row);
    }
    
    int getRowIndexCut(int row) {
    	return _mcs.getRowIndexCut(row);
    }
    
    /**
     * Gives missing text a visible placeholder. null or "" becomes "-", while a non-String such as
     * Integer 3 becomes "3" through toString.
     */
    private String getValidText(Object obj) {
    	if (obj==null) return "-";
    	String txt = (obj instanceof String) ? (String)obj : obj.toString();
    	if (txt.length()==0) return "-";
    	return txt;
    }
    
    @Override
    public Object getValueAt(int row, int col) {
    	int idxCol = _columnsModel.getColumnField(col).getIdxCode();
        // The cut column is answered before the event is fetched. It yields the cut's probability,
        // or null when the row has no cut.
        if (idxCol == MCS_IDX_CUT) {
            Cut cut = _mcs.getRowCut(row);
            if (cut!=null) return cut.getProbability();
            return null;
        }
    
        // Every case below dereferences evt, so getRowEvent must return non-null for any row whose
        // event columns are shown.
        Evt evt = _mcs.getRowEvent(row);
        switch(idxCol) {
        case MCS_IDX_NAME:
            return evt.getName();
        case MCS_IDX_COMMENT:
            return evt.getInfo(Evt.KeyInfo.COMMENT, _renderer);
        case MCS_IDX_LAW:
            return evt.getInfo(Evt.KeyInfo.LAW, _renderer);
        case MCS_IDX_PROBA:
            return evt.getInfo(Evt.KeyInfo.PROBABILITY, _renderer);
        case MCS_IDX_STATE:
            return evt.getInfo(Evt.KeyInfo.STATE, _renderer);
        case MCS_IDX_GENERIC:
            return evt.getInfo(Evt.KeyInfo.GENERIC, _renderer);
        case MCS_IDX_EXTENTION:
            return evt.getInfo(Evt.KeyInfo.EXTENTION, _renderer);
        case MCS_IDX_SUBTREE:
            return evt.getInfo(Evt.KeyInfo.SUBTREE, _renderer);
        case MCS_IDX_DSF:
            return evt.getInfo(Evt.KeyInfo.DSF, _renderer);
        case MCS_IDX_TREENAME:
            return evt.getInfo(Evt.KeyInfo.TREENAME, _renderer);
        case MCS_IDX_EQUIV:
            // EQUIV, BTP, FMEA and ATTRIBS pass through getValidText so an empty value shows as
            // "-".
            return getValidText(evt.getInfo(Evt.KeyInfo.EQUIV, _renderer));
        case MCS_IDX_BTP:
            return getValidText(evt.getInfo(Evt.KeyInfo.BTP, _renderer));
        case MCS_IDX_FMEA:
            return getValidText(evt.getInfo(Evt.KeyInfo.FMEA, _renderer));
        case MCS_IDX_GSR:
            return evt.getInfo(Evt.KeyInfo.GSR, _renderer);
        case MCS_IDX_INSPECTED:
        {
            // Same normalisation as getValidText, but an empty or null value gives "" instead of
            // "-". INSPECTED and TESTED therefore show blank cells.
            Object obj = evt.getInfo(Evt.KeyInfo.INSPECTED, _renderer);
            if (obj==null) return "";
            String txt = (obj instanceof String) ? (String)obj : obj.toString();
            if (txt.length()==0) return "";
            return txt;
        }
        case MCS_IDX_TESTED:
        {
            Object obj = evt.getInfo(Evt.KeyInfo.TESTED, _renderer);
            if (obj==null) return "";
            String txt = (obj instanceof String) ? (String)obj : obj.toString();
            if (txt.length()==0) return "";
            return txt;
        }
        case MCS_IDX_ATTRIBS:
            return getValidText(evt.getInfo(Evt.KeyInfo.ATTRIBS, _renderer));
        case MCS_IDX_IP_CP:
        case MCS_IDX_IP_MIF:
        case MCS_IDX_IP_CIF:
        case MCS_IDX_IP_DIF:
        case MCS_IDX_IP_RAW:
        case MCS_IDX_IP_RRW:
            // Every importance code returns the constant -1.0 for every row, with no lookup.
            return -1.0;
        }
        // Codes with no case above, such as 18 or 19, yield an empty string.
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // No cell is ever editable, so a standard table never calls the empty setValueAt below.
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
    }

   
    /**
     * getValueAt returns null for a row with no cut, which is exported as empty text.
     */
    protected String getExportValueAt(int row, int col) {
        Object value = getValueAt(row, col);
        // Non-null values go through toString, so a Double probability such as 0.00001 is exported
        // as "1.0E-5".
        return (value==null) ? "" : value.toString();
    }
    
    public static List<PrefFieldBoolean> createFields() {
        // List order becomes the column order after the two fixed columns.
        ArrayList<PrefFieldBoolean> fields = new ArrayList<PrefFieldBoolean>();
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_COMMENTS"), MCS_FIELD_COMMENT, MCS_IDX_COMMENT, 15, "L"));
        fields.add(new PrefFieldBoolean(ResCompute.getString("MCS_FIELD_LAW"), MCS_FIELD_LAW, MCS_IDX_LAW, 15, "L"));
        fields.add(new PrefFieldBoolean(ResCompute.getString("MCS_FIELD_PROBA_EVT"), MCS_FIELD_PROBA, MCS_IDX_PROBA, 6, "R"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_GENERIC"), MCS_FIELD_GENERIC, MCS_IDX_GENERIC, 4, "C"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FRB"), MCS_FIELD_BTP, MCS_IDX_BTP, 10, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FMEA"), MCS_FIELD_FMEA, MCS_IDX_FMEA, 10, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_EQUIVALENCE"), MCS_FIELD_EQUIV, MCS_IDX_EQUIV, 10, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_GSR"), MCS_FIELD_GSR, MCS_IDX_GSR, 4, "C"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_INSPECTED"), MCS_FIELD_INSPECTED, MCS_IDX_INSPECTED, 6, "R"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_INFLIGHT_TESTED"), MCS_FIELD_TESTED, MCS_IDX_TESTED, 6, "R"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_ATTRIBUTES"), MCS_FIELD_ATTRIBS, MCS_IDX_ATTRIBS, 10, "L"));
        
        int len = fields.size();
        for(int i=0; i<len; i++) {
            PrefFieldBoolean item =fields.get(i);
            // Every created field is marked optional, so only the two fixed columns are always
            // present.
            item.setOptionnal(true);
            // Only COMMENT, LAW, BTP, INSPECTED and ATTRIBS among the fields created above start
            // selected; the STATE and TREENAME cases match none of them. PROBA, for example, falls
            // to default and starts hidden.
            switch(item.getIdxCode()) {
            case MCS_IDX_COMMENT:
            case MCS_IDX_LAW:
            case MCS_IDX_STATE:
            case MCS_IDX_TREENAME:
            case MCS_IDX_BTP:
            case MCS_IDX_INSPECTED:
            case MCS_IDX_ATTRIBS:
                item.setSelected(true);
                break;
            default:
                item.setSelected(false);
            }
        }
        return fields;
    }
}
