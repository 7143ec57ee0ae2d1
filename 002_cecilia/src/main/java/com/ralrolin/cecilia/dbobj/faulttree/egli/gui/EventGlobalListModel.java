/*
 * Feeds a Swing table of global fault-tree events, turning a shared list of FTGlobEventAbstract
 * items into filtered rows, typed cells and a Scribe text export. The model keeps the unfiltered
 * list and, after every row refresh, either an array of visible indexes (detailed mode) or a
 * computed synthesis list (synthesis mode). getRowCount and getItem read whichever one matches the
 * current mode. Each cell is found through the nested column model, which maps a view column to a
 * field idx code and orders the mandatory and optional columns by mode. A factory builds the
 * filter presets, and the extended filter keeps its criteria and edits them through a dialog.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent.Link;
import com.ralrolin.cecilia.db.DBGlobEvent.Type;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventUtility;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.Filter;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.FilterAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.FilterAttribute;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.FilterDlgExtended;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.FilterLaw;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.FilterLawAralia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.FilterString;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.TypeFilter;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractColumnsModel;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemAbstractTableModel;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;

import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Model of {@link EventGlobalListTable}.
 */
public class EventGlobalListModel extends ItemAbstractTableModel<FTGlobEventAbstract> {

    /**
     * Field keys given to each column's PrefFieldBoolean; the switches in this class dispatch on
     * the idx codes below, not on these strings.
     */
    public static final String EGL_FIELD_NAME = "nom";
    public static final String EGL_FIELD_PROJECT = "projets";
    public static final String EGL_FIELD_SYSTEM = "systemes";
    public static final String EGL_FIELD_TREE = "arbres";
    public static final String EGL_FIELD_COMMENT = "commentaire";
    public static final String EGL_FIELD_DEFINITION = "definition";
    public static final String EGL_FIELD_LAW = "loi";
    public static final String EGL_FIELD_STATE = "etat";
    public static final String EGL_FIELD_STYLE = "style";
    public static final String EGL_FIELD_GENERIC = "generique";
    public static final String EGL_FIELD_EXTENTION = "extension";
    public static final String EGL_FIELD_SUBTREE = "sous_arbre";
    public static final String EGL_FIELD_DSF = "dsf";
    public static final String EGL_FIELD_TREENAME = "nom_arbre";
    public static final String EGL_FIELD_BTP = "BTP";
    public static final String EGL_FIELD_FMEA = "Amdec";
    public static final String EGL_FIELD_INSPECTED = "inspecte";
    public static final String EGL_FIELD_TESTED = "test_vol";
    public static final String EGL_FIELD_ATTRIBS = "attribute";
    public static final String EGL_FIELD_CCF = "DCC";

    /**
     * Idx codes identify columns independently of their position: codes 1 to 4 are the mandatory
     * columns held by EGLColumnsModel, and codes from 100 up are the optional ones built by
     * createFields. Every switch in this class dispatches on these codes, so each value must stay
     * unique; STYLE uses 115 although it is declared between STATE and GENERIC.
     */
    public static final int EGL_IDX_NAME = 1;
    public static final int EGL_IDX_PROJECT = 2;
    public static final int EGL_IDX_SYSTEM = 3;
    public static final int EGL_IDX_TREE = 4;
    public static final int EGL_IDX_COMMENT = 100;
    public static final int EGL_IDX_DEFINITION = 101;
    public static final int EGL_IDX_LAW = 102;
    public static final int EGL_IDX_STATE = 103;
    public static final int EGL_IDX_STYLE = 115;
    public static final int EGL_IDX_GENERIC = 104;
    public static final int EGL_IDX_EXTENTION = 105;
    public static final int EGL_IDX_SUBTREE = 106;
    public static final int EGL_IDX_DSF = 107;
    public static final int EGL_IDX_TREENAME = 108;
    public static final int EGL_IDX_BTP = 109;
    public static final int EGL_IDX_FMEA = 110;
    public static final int EGL_IDX_INSPECTED = 111;
    public static final int EGL_IDX_TESTED = 112;
    public static final int EGL_IDX_ATTRIBS = 113;
    public static final int EGL_IDX_CCF = 114;

	/**
	 * Builds a fresh list of the optional columns, in the order they are later appended after the
	 * name column. Each call creates new PrefFieldBoolean objects, so two callers never share
	 * selection state through this method.
	 */
	public static List<PrefFieldBoolean> createFields() {
        ArrayList<PrefFieldBoolean> fields = new ArrayList<>();
        // Each optional field gets its localized label, its field key and its idx code; that idx
        // code later selects the cell value in getValueAt and the export format in
        // getExportValueAt.
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_COMMENTS"), EGL_FIELD_COMMENT, EGL_IDX_COMMENT, 15, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_DEFINITION"), EGL_FIELD_DEFINITION, EGL_IDX_DEFINITION, 15, "L"));
        fields.add(new PrefFieldBoolean(ResMsgObj.getString("LAW_FIELD"), EGL_FIELD_LAW, EGL_IDX_LAW, 15, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_STATE"), EGL_FIELD_STATE, EGL_IDX_STATE, 10, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_STYLE"), EGL_FIELD_STYLE, EGL_IDX_STYLE, 10, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_GENERIC"), EGL_FIELD_GENERIC, EGL_IDX_GENERIC, 4, "C"));
        fields.add(new PrefFieldBoolean(ResMsgArbor.getString("EVENT_FIELD_GENERIC_EXTENTION"), EGL_FIELD_EXTENTION, EGL_IDX_EXTENTION, 10, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_SUBTREE"), EGL_FIELD_SUBTREE, EGL_IDX_SUBTREE, 4, "C"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_DSF"), EGL_FIELD_DSF, EGL_IDX_DSF, 4, "C"));
        fields.add(new PrefFieldBoolean(ResMsgArbor.getString("EVENT_FIELD_LINK"), EGL_FIELD_TREENAME, EGL_IDX_TREENAME, 10, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FRB"), EGL_FIELD_BTP, EGL_IDX_BTP, 10, "L"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FMEA"), EGL_FIELD_FMEA, EGL_IDX_FMEA, 10, "L"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_INSPECTED"), EGL_FIELD_INSPECTED, EGL_IDX_INSPECTED, 6, "R"));
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_INFLIGHT_TESTED"), EGL_FIELD_TESTED, EGL_IDX_TESTED, 6, "R"));
        fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_ATTRIBUTES"), EGL_FIELD_ATTRIBS, EGL_IDX_ATTRIBS, 10, "L"));
		fields.add(new PrefFieldBoolean(ResMsgArbor.getString("VOC_CCF"), EGL_FIELD_CCF, EGL_IDX_CCF, 10, "L"));

        // Every optional field is flagged optional, and a fixed subset of eight starts selected:
        // comment, definition, law, state, linked tree name, BTP, inspected and attributes. The
        // other eight (style, generic, extension, subtree, DSF, FMEA, tested and CCF) start
        // deselected.
        int len = fields.size();
		for (int i = 0; i < len; i++) {
            PrefFieldBoolean item = fields.get(i);
            item.setOptionnal(true);
            switch (item.getIdxCode()) {
            case EGL_IDX_COMMENT:
            case EGL_IDX_DEFINITION:
            case EGL_IDX_LAW:
            case EGL_IDX_STATE:
            case EGL_IDX_TREENAME:
            case EGL_IDX_BTP:
            case EGL_IDX_INSPECTED:
            case EGL_IDX_ATTRIBS:
                item.setSelected(true);
                break;
                // All other case are deselected
            default:
                item.setSelected(false);
                break;
            }
        }
        return fields;
    }

    //------------------------------------
	@Override
    public EGLColumnsModel getColumnModel() {
        // The cast relies on the constructor handing an EGLColumnsModel to the superclass; it lets
        // callers such as setSynthesis reach the mode-specific column methods directly.
        return (EGLColumnsModel)super.getColumnModel();
    }

    //------------------------------------
    /** List of items (global event) without consideration of filtering.
     */
    private List<FTGlobEventAbstract> _listItem;
    /** List of visible indexes (in _listItem) after filtering.
     */
    private int[] _visibleIndexes = new int[0];
    /** List of visible items in synthesis mode.
     */
    private List<FTGlobEventAbstract> _listSynItem;
    /** Filtering rules.
     */
    Filter<FTGlobEventAbstract> _filter;
    /** true if displayed in synthesis mode.
     */
    boolean _isSynthesis;

    //------------------------------------
    public EventGlobalListModel(List<FTGlobEventAbstract> data, boolean synthesis) {
        // The list is stored by reference, not copied, so later changes to it only show after a
        // refresh with rowsChanged set. The mode and the default accept-all filter must be
        // assigned before computeVisibleRows runs, because that method reads both.
        super(new EGLColumnsModel(synthesis));
        _listItem = data;
        _isSynthesis = synthesis;
        _filter = FilterEGLFactory.createItem(TypeFilter.ALL);
        computeVisibleRows();
    }

    //------------------------------------
    @Override
    public void refresh(boolean rowsChanged, boolean columnsChanged) {
        // Rows are recomputed before the superclass refresh, so the row count and items it reports
        // to the table already reflect the current filter and mode.
        if (rowsChanged) {
            computeVisibleRows();
        }
        super.refresh(rowsChanged, columnsChanged);
    }

    //------------------------------------
    /** Tells if displayed in detailed or synthetised mode.
     * @return true if displayed in synthesis mode.
     */
    public boolean isSynthesis() {
        return _isSynthesis;
    }

    //------------------------------------
    /** Change the state of the list : set if in synthesis mode.
     * If the state changes there is a complete refresh (rows and columns).
     * @param synthesis new synthesis state.
     */
    public void setSynthesis(boolean synthesis) {
        // An unchanged mode returns early to avoid a full rebuild. Otherwise the column model
        // reorders its columns first, and refresh(true, true) then rebuilds the rows, which also
        // fills _listSynItem before synthesis mode reads it.
        if (synthesis == _isSynthesis) {
            return;
        }
        _isSynthesis = synthesis;
        getColumnModel().setSynthesis(synthesis);
        refresh(true, true);
    }

    //------------------------------------
    /** Determines the list of displayed rows, or synthesis attached to the new filter.
     * @param filter new filter rules.
     */
    public void setFilter(Filter filter) {
        // The filter is compared by identity. Passing the same instance again, even after its
        // criteria were edited in place, returns without recomputing rows, so such a caller must
        // call refresh(true, false) itself. Each filter from FilterEGLFactory is a new object and
        // so does trigger the refresh.
        if (_filter == filter) {
            return;
        }
        _filter = filter;
        refresh(true, false);
    }

    //------------------------------------
    private void computeVisibleRows() {
        // Synthesis mode replaces the rows with the result of FTGlobEventUtility.computeSynthesis.
        // _visibleIndexes is left as it was, which does no harm because getRowCount and getItem
        // ignore it in that mode.
        if (_isSynthesis) {
            _listSynItem = FTGlobEventUtility.computeSynthesis(_listItem, _filter);
        } else {
            // Detailed mode keeps the positions of accepted items in _listItem. For example, with
            // five items of which the filter accepts those at 0, 2 and 4, the array becomes {0, 2,
            // 4}, and view row 1 shows item 2. An empty list, or a filter that rejects everything,
            // gives an empty array and no rows.
            List<Integer> lst = new ArrayList<Integer>();
            for (int i = 0; i < _listItem.size(); i++) {
                if (_filter.filter(_listItem.get(i))) {
                    lst.add(i);
                }
            }
            _visibleIndexes = new int[lst.size()];
            for (int i = 0; i < lst.size(); i++) {
                _visibleIndexes[i] = lst.get(i);
            }
        }
    }

    //------------------------------------
    public Filter<FTGlobEventAbstract> getFilter() {
        return _filter;
    }

    //------------------------------------
    public List<FTGlobEventAbstract> getAllGlobEvent() {
        // Returns the unfiltered list itself, so changes made through it reach this model's rows
        // once refresh is called with rowsChanged.
        return _listItem;
    }

    //------------------------------------
    @Override
    public int getFullRowCount() {
        // Counts every item whatever the filter and mode, unlike getRowCount.
        return _listItem.size();
    }

    //------------------------------------
    @Override
    public int getRowCount() {
        // In synthesis mode _listSynItem must already be computed; that happens whenever synthesis
        // is set through the constructor or setSynthesis.
        if (_isSynthesis) {
            return _listSynItem.size();
        }
        return _visibleIndexes.length;
    }

    //------------------------------------
    @Override
    public FTGlobEventAbstract getItem(int row) {
        // A view row is resolved either directly from the synthesis list or through
        // _visibleIndexes into the full list. A row outside the current count throws from the list
        // or array access.
        return _isSynthesis ? _listSynItem.get(row) : _listItem.get(_visibleIndexes[row]);
    }

    //------------------------------------
    /** Retrieve the value of item at a given column.
     * @param item item to display.
     * @param col  column of the item.
     * @return value of specified cell.
     */
    @Override
    public Object getValueAt(FTGlobEventAbstract item, int col) {
        // Dispatch uses the idx code of the column at this view position, so the right value is
        // found whatever order the column model gives the columns in either mode.
        int idxCol = getColumnModel().getColumnField(col).getIdxCode();

        switch (idxCol) {
        case EGL_IDX_COMMENT:
            return item.getComment();
        case EGL_IDX_DEFINITION:
            return item.getDefinition();
        case EGL_IDX_LAW:
            return item.getLaw();
        case EGL_IDX_STATE:
            return item.getState();
        case EGL_IDX_STYLE:
            return item.getStyle();
        case EGL_IDX_GENERIC:
            return item.getGenericFlag();
        case EGL_IDX_EXTENTION:
            return item.getGenericSuffix();
        case EGL_IDX_SUBTREE:
            // The subtree and DSF cells are derived from the item's link: each is true only when
            // the link is TREE or DSF respectively.
            return Boolean.valueOf(item.getLink() == Link.TREE);
        case EGL_IDX_DSF:
            return Boolean.valueOf(item.getLink() == Link.DSF);
        case EGL_IDX_BTP:
            return item.getModelLaw();
		case EGL_IDX_FMEA:
            // FMEA parameters are gathered by the item's recupParams into a LinkedHashSet, which
            // keeps insertion order and drops duplicates. ParamFMEA.transcodeCollections then
            // turns them into the cell value.
            Set<Param> params = item.recupParams(new LinkedHashSet<>(), new FctParamSelect.FctParamFMEA());
			return ParamFMEA.transcodeCollections(params);
        case EGL_IDX_TREENAME:
            return item.getSubTree();
        case EGL_IDX_INSPECTED:
            return item.getInspected();
		case EGL_IDX_TESTED:
            return item.getInflightTested();
        case EGL_IDX_ATTRIBS:
            return item.getAttributes();
		case EGL_IDX_CCF:
			return item.getCCF();
		case EGL_IDX_NAME:
            return item.getName();
		case EGL_IDX_PROJECT:
            return item.getProject();
		case EGL_IDX_SYSTEM:
            return item.getSystem();
		case EGL_IDX_TREE:
            // The tree cell joins tree and version with a semicolon, so tree "A" with version "B"
            // shows "A;B". An empty tree shows the version alone, without the separator.
            if (item.getTree().isEmpty()) {
                return item.getVersion();
			}
            return item.getTree() + ";" + item.getVersion();
		// Unknown codes give an empty string rather than null.
		default:
			return "";
		}
	}
	//------------------------------------

	//------------------------------------
	/** Get the class of object for a given column, to render correctly the cell.
    * @param col position of the column.
    * @return class of the column cell.
    */
	@Override
    public Class getColumnClass(int col) {
        // The class returned for a code should match what getValueAt returns for that code, so the
        // table picks a fitting renderer; codes not listed fall back to String.
        int idxCol = getColumnModel().getColumnField(col).getIdxCode();

        switch (idxCol) {
        case EGL_IDX_NAME:
		case EGL_IDX_PROJECT:
		case EGL_IDX_SYSTEM:
		case EGL_IDX_TREE:
		case EGL_IDX_COMMENT:
		case EGL_IDX_DEFINITION:
		case EGL_IDX_EXTENTION:
			return String.class;
        case EGL_IDX_LAW:
            return Law.class;
        case EGL_IDX_STATE:
            return FTEvent.State.class;
        case EGL_IDX_GENERIC:
        case EGL_IDX_SUBTREE:
        case EGL_IDX_DSF:
            return Boolean.class;
        // Linked tree name, BTP and CCF cells are declared as DBFolder, matching how
        // getExportValueAt reads their ref path.
        case EGL_IDX_TREENAME:
        case EGL_IDX_BTP:
        case EGL_IDX_CCF:
			return DBFolder.class;
		case EGL_IDX_FMEA:
			return String.class;
        case EGL_IDX_INSPECTED:
        case EGL_IDX_TESTED:
            return Param.class;
        case EGL_IDX_ATTRIBS: // Collection is returned.
            return Collection.class;
		case EGL_IDX_STYLE:
            return FTEvent.Style.class;
        }
        return String.class;
	}

	//------------------------------------
	@Override
    public void exportToXMLDocBook(DBKOutput xmlWriter) throws IOException {
		// Nothing to do.
	}

	// Use same methods than in AbstractTableModel, the getValueAt is replaced by getExportValueAt
	@Override
    public void exportToScribeFile(SrbInputStream outScribe, JTable table) throws IOException {
		// Writes the document header markup, then the table between the TABLEAU markers. The table
		// text is built in a separate buffer by the inherited exportTableToScribeFile and appended
		// in one call, before the closing EGDOC line.
		outScribe.concat("<GDOC SEC=''>\n");
        outScribe.concat("<TITLE>" + ResMsgArbor.getString("KEY_1144") + "\n");
        outScribe.concat("<DOCNUM>\n");
		outScribe.concat("<DATE>" + getCurrentDateAsDDMMYYYY() + "\n");
		outScribe.concat(".ti @\n");
		outScribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");
		outScribe.concat("<BODY>\n");
		outScribe.concat("<H1>" + ResMsgArbor.getString("KEY_1145") + "\n");
		StringBuffer b = new StringBuffer();
		b.append("<TABLEAU>\n");
		b.append("<TABTIT>" + ResMsgArbor.getString("KEY_1144") + "\n");
        exportTableToScribeFile(b, table);
        b.append("<ETABLEAU>\n");
		outScribe.concat(b.toString());
		outScribe.concat("<EGDOC>0\n");
    }

    //------------------------------------
    @Override
    protected int getExportNbrSubCell(int row, int col, JTable table) {
        // Tells the exporter how many sub-cells a cell spans. A comment gives one per line and an
        // attribute collection gives one per attribute. Every other column, and any null or empty
        // comment or collection, gives 1.
        int colDoc = this.getColumnModel().getColumnField(col).getIdxCode();
        switch (colDoc) {
        case EGL_IDX_COMMENT: {
            String comment = (String) getValueAt(getItem(row), col);
            if ((comment != null) && (!comment.isEmpty())) {
                // String.split drops trailing empty strings, so a comment of a, newline, b,
                // newline counts 2 lines. A comment of a, two newlines, b counts 3, because the
                // inner empty line is kept.
                return comment.split("\n").length;
            }
            break;
        }
        case EGL_IDX_ATTRIBS: {
            Collection<DBAttrib.Value> attributes = (Collection) getValueAt(getItem(row), col);
            if ((attributes != null) && (!attributes.isEmpty())) {
                return attributes.size();
            }
            break;
        }
        }
        return 1;
    }

    //------------------------------------
    @Override
    protected String getExportValueAt(int row, int col, int idx, JTable table) {
        // idx selects a sub-cell; a negative idx asks for the whole value on one line. For single
        // sub-cell columns only idx 0 or below carries the value, so higher indexes return empty
        // strings instead of repeating it.
        if ((idx > 0) && (getExportNbrSubCell(row, col, table) == 1)) {
            return "";
        }
        Object value = getValueAt(getItem(row), col);
        // A null value exports as an empty string, before any column-specific "-" placeholder
        // could apply.
        if (value == null) {
            return "";
        }
        int colDoc = this.getColumnModel().getColumnField(col).getIdxCode();
        switch (colDoc) {
        case EGL_IDX_COMMENT: {
            // A negative idx flattens a multi-line comment by turning each newline into a space.
            // Otherwise line idx is returned, or an empty string when idx is past the last line.
            if (idx < 0) {
                return value.toString().replaceAll("\n", " ");
            }
            String[] lines = value.toString().split("\n");
            if ((lines.length > 0) && (idx < lines.length)) {
                return lines[idx];
            }
            return "";
        }
        case EGL_IDX_LAW:
            if (value instanceof Law) {
                // Law and Param cells are formatted with the table's _format, so the table passed
                // in must be an EventGlobalListTable or the cast throws ClassCastException.
                EventGlobalListTable eglTable = (EventGlobalListTable) table;
                return LawFormat.DEFAULT.format((Law) value, eglTable._format);
            }
            return "-";
        case EGL_IDX_STATE:
            if (value instanceof FTEvent.State) {
                return ((FTEvent.State) value).getLabel();
            }
            return "-";
        case EGL_IDX_GENERIC:
        case EGL_IDX_SUBTREE:
        case EGL_IDX_DSF:
            if (value instanceof Boolean) {
                // Booleans export as localized words looked up under VOC_TRUE or VOC_FALSE.
                return ResMsgVoc.getString(((Boolean) value).booleanValue() ? "VOC_TRUE" : "VOC_FALSE");
            }
            return "-";
        case EGL_IDX_TREENAME:
        case EGL_IDX_CCF:
        case EGL_IDX_BTP:
            if (value instanceof DBFolder) {
                return ((DBFolder) value).getRefPath();
            }
            return "-";
        case EGL_IDX_INSPECTED:
        case EGL_IDX_TESTED:
            if (value instanceof Param) {
                EventGlobalListTable eglTable = (EventGlobalListTable) table;
                return LawFormat.DEFAULT.format((Param) value, eglTable._format);
            }
            return "-";
        case EGL_IDX_ATTRIBS: {
            Collection<DBAttrib.Value> attributes = (Collection) value;
            if (!attributes.isEmpty()) {
                // With idx >= 0 the collection is walked in iteration order and the element at
                // position idx is returned; for example, attributes x, y, z with idx 1 give the
                // display text of y.
                if (idx >= 0) {
                    int nbr = 0;
                    for (Iterator<DBAttrib.Value> iterator = attributes.iterator(); iterator.hasNext();) {
                        if (nbr == idx) {
                            return iterator.next().toDisplay();
                        }
                        nbr++;
                        iterator.next();
                    }
                    return ""; // should never occurs
                } else { // idx < 0
                    // With a negative idx all attributes are joined by " ; ", so x and y give "x ;
                    // y". An empty collection exports as "-".
                    StringBuilder buffer = new StringBuilder();
                    for (Iterator<DBAttrib.Value> iterator = attributes.iterator(); iterator.hasNext();) {
                        buffer.append(iterator.next().toDisplay());
                        if (iterator.hasNext()) {
                            buffer.append(" ; ");
                        }
                    }
                    return buffer.toString();
                }
            }
            return "-";
        }
        case EGL_IDX_STYLE:
            if (value instanceof FTEvent.Style) {
                return ((FTEvent.Style) value).getLabel();
            }
            return "-";
        }
        // Name, project, system, tree, definition, extension and FMEA cells, plus unknown codes,
        // export through toString.
        return value.toString();
    }

    // <editor-fold defaultstate="collapsed" desc="COLUMNS MODEL">
    //------------------------------------
    protected static class EGLColumnsModel extends ItemAbstractColumnsModel {

        // Mandatory fields
        PrefFieldBoolean _itemName = new PrefFieldBoolean(ResMsgVoc.getString("VOC_NAME"), EGL_FIELD_NAME, EGL_IDX_NAME, 12, "L");
        /**
         * The four mandatory columns are fields of this model, not entries from createFields. The
         * same objects are reused across mode changes; only their position changes.
         */
        PrefFieldBoolean _itemProjects = new PrefFieldBoolean(ResMsgVoc.getString("VOC_PROJECT"), EGL_FIELD_PROJECT, EGL_IDX_PROJECT, 12, "L");
        PrefFieldBoolean _itemSystems = new PrefFieldBoolean(ResMsgVoc.getString("VOC_SYSTEM"), EGL_FIELD_SYSTEM, EGL_IDX_SYSTEM, 12, "L");
        PrefFieldBoolean _itemTrees = new PrefFieldBoolean(ResMsgVoc.getString("VOC_TREE"), EGL_FIELD_TREE, EGL_IDX_TREE, 12, "L");

        /**
         * The mode last applied by setSynthesis, which is the only place it is assigned here;
         * setOptionnalFields reuses it when rebuilding.
         */
        boolean _isSynthesis;

        public EGLColumnsModel(boolean synthesis) {
            init();
        }

        @Override
        public List<PrefFieldBoolean> createOptionnalFields() {
            // Each call returns new field objects from createFields, so a rebuilt column list does
            // not share selection state with an earlier one.
            return EventGlobalListModel.createFields();
        }

        @Override
        public void setOptionnalFields(List<PrefFieldBoolean> optionnalFields) {
            // Keep the reference of the optional field list, then rebuild the columns.
            this._optionnalFields = optionnalFields;
            setSynthesis(_isSynthesis);
        }

        /** Change the state of the view (detailed or synthetised).
         * @param synthesis if {@code true} the view is synthetised.
         */
        public void setSynthesis(boolean synthesis) {
            // Build the list of columns depending of the view state.
            _isSynthesis = synthesis;
            // Clearing first rebuilds the column list from scratch, so repeated calls never
            // duplicate columns. Detailed mode puts project, system and tree before the name.
            // Synthesis mode puts them after the optional columns in reverse order: tree, system,
            // project. Every optional field is appended in list order, whatever its selection.
            _items.clear();
            if (!synthesis) {
                _items.add(_itemProjects);
                _items.add(_itemSystems);
                _items.add(_itemTrees);
            }
            _items.add(_itemName);
            for (PrefFieldBoolean item : _optionnalFields) {
                _items.add(item);
            }
            if (synthesis) {
                _items.add(_itemTrees);
                _items.add(_itemSystems);
                _items.add(_itemProjects);
            }
            // Called after every rebuild, once the new column order is in place.
            resetFilterIndexes();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="FACTORY && FILTERS">
    //------------------------------------
    /** Factory to build specialized filter for GlobalEvents.
    */
    protected static class FilterEGLFactory {

        /**
         * Maps each TypeFilter preset to a newly created filter; the simple presets test one
         * property of the event, and types not listed return null.
         */
        static Filter<FTGlobEventAbstract> createItem(TypeFilter type) {
            switch (type) {
            case ALL:
                return new FilterAbstract<FTGlobEventAbstract>(type.getLabel()) {
                    @Override
                    public boolean filter(FTGlobEventAbstract row) {
                        return true;
                    }
                };
            case ROOTS:
                return new FilterAbstract<FTGlobEventAbstract>(type.getLabel()) {
                    @Override
                    public boolean filter(FTGlobEventAbstract row) {
                        return row.getType() == Type.ROOT;
                    }
                };
            case GATES:
                return new FilterAbstract<FTGlobEventAbstract>(type.getLabel()) {
                    @Override
                    public boolean filter(FTGlobEventAbstract row) {
                        return row.getType() == Type.GATE;
                    }
                };
            case LEAVES:
                return new FilterAbstract<FTGlobEventAbstract>(type.getLabel()) {
                    @Override
                    public boolean filter(FTGlobEventAbstract row) {
                        return row.getType() == Type.BASIC;
                    }
                };
            case SUBTREE:
                return new FilterAbstract<FTGlobEventAbstract>(type.getLabel()) {
                    @Override
                    public boolean filter(FTGlobEventAbstract row) {
                        return row.getLink() == Link.TREE;
                    }
                };
            case DSF:
                return new FilterAbstract<FTGlobEventAbstract>(type.getLabel()) {
                    @Override
                    public boolean filter(FTGlobEventAbstract row) {
                        return row.getLink() == Link.DSF;
                    }
                };
            case INSPECTED:
                return new FilterAbstract<FTGlobEventAbstract>(type.getLabel()) {
                    @Override
                    public boolean filter(FTGlobEventAbstract row) {
                        // The inspected and in-flight tested presets accept an event as soon as
                        // the matching parameter is present, whatever its value.
                        return row.getInspected() != null;
                    }
                };
            case INFLYTESTED:
                return new FilterAbstract<FTGlobEventAbstract>(type.getLabel()) {
                    @Override
                    public boolean filter(FTGlobEventAbstract row) {
                        return row.getInflightTested() != null;
                    }
                };
            case FILTERED:
                // FILTERED returns a fresh extended filter whose event section stays off until its
                // dialog turns it on.
                return new FilterEGLExtended();
            }
            return null;
        }
    }

    //------------------------------------
    /** Definition of EGL extended filter.
     */
    protected static class FilterEGLExtended extends FilterAbstract<FTGlobEventAbstract> {

        /**
         * The project, system and tree criteria are checked for every row, independently of the
         * event section controlled by _eventSelect.
         */
        FilterString<FTGlobEventAbstract> _project = new FilterString<FTGlobEventAbstract>(ResMsgVoc.getString("VOC_PROJECT")) {
            @Override
            public String getString(FTGlobEventAbstract row) {
                return row.getProject();
            }
        };
        FilterString<FTGlobEventAbstract> _system = new FilterString<FTGlobEventAbstract>(ResMsgVoc.getString("VOC_SYSTEM")) {
            @Override
            public String getString(FTGlobEventAbstract row) {
                return row.getSystem();
            }
        };
        FilterString<FTGlobEventAbstract> _tree = new FilterString<FTGlobEventAbstract>(ResMsgVoc.getString("VOC_TREE")) {
            @Override
            public String getString(FTGlobEventAbstract row) {
                // The tree criterion matches against tree and version joined by a semicolon.
                // Unlike the tree cell in getValueAt, the separator is kept when the tree is
                // empty, so the text then starts with a semicolon.
                return row.getTree() + ";" + row.getVersion();
            }
        };
        /**
         * _eventSelect turns the whole event section of filter() on or off; the _evtType flags
         * choose which kinds of event get through that section.
         */
        boolean _eventSelect;
        boolean _evtTypeGate;
        boolean _evtTypeLeaf;
        boolean _evtTypeSubTree;
        boolean _evtTypeRoot;
        boolean _evtTypeDSF;
        boolean _evtTypeInspected;
        boolean _evtTypeTested;

        FilterString<FTGlobEventAbstract> _evtName = new FilterString<FTGlobEventAbstract>(ResMsgVoc.getString("VOC_NAME")) {
            @Override
            public String getString(FTGlobEventAbstract row) {
                return row.getName();
            }
        };
        FilterString<FTGlobEventAbstract> _evtRemark = new FilterString<FTGlobEventAbstract>(ResMsgVoc.getString("VOC_COMMENT")) {
            @Override
            public String getString(FTGlobEventAbstract row) {
                return row.getComment();
            }
        };
        /**
         * The law and attribute criteria are applied only to events that filter() classes as
         * terminal.
         */
        FilterLaw<FTGlobEventAbstract> _evtLaw = new FilterLawAralia<FTGlobEventAbstract>() {
            @Override
            public Law getLaw(FTGlobEventAbstract row) {
                return row.getLaw();
            }
        };
        FilterAttribute<FTGlobEventAbstract> _evtAttr = new FilterAttribute<FTGlobEventAbstract>() {
            @Override
            public Collection<? extends Attr> getAttributes(FTGlobEventAbstract row) {
                return row.getAttributes();
            }
        };

        //------------------------------------
        public FilterEGLExtended() {
            super(ResMsgVoc.getString("VOC_FILTER"));
        }

        //------------------------------------
        @Override
        public boolean filter(FTGlobEventAbstract row) {
            // Filter for project, system and tree.
            if (!_project.filter(row)) return false;
            if (!_system.filter(row)) return false;
            if (!_tree.filter(row)) return false;

            // When the event section is on, an event must match at least one checked type; with no
            // type checked, every row is rejected. The branches are tried in order, so leaf, DSF,
            // inspected and tested matches make the event terminal. For example, with gate and
            // inspected both checked, a gate whose inspected parameter is set is terminal and
            // faces the law and attribute criteria, while a gate without it passes as
            // non-terminal.
            if (_eventSelect) {
                // Is it a terminl event ?
                boolean isTerminal = false;
                // Select the event basing on its type
                if (_evtTypeLeaf && (row.getType() == Type.BASIC)) {
                    isTerminal = true;
                } else if (_evtTypeDSF && (row.getLink() == Link.DSF)) {
                    isTerminal = true;
                } else if (_evtTypeInspected && (row.getInspected() != null)) {
                    isTerminal = true;
                } else if (_evtTypeTested && (row.getInflightTested() != null)) {
                    isTerminal = true;
                } else if ((_evtTypeGate && (row.getType() == Type.GATE))
                        || (_evtTypeRoot && (row.getType() == Type.ROOT))
                        || (_evtTypeSubTree && (row.getLink() == Link.TREE))) {
                } else {
                    return false;
                }

                // Filter for Global Events
                if (!_evtName.filter(row)) return false;
                if (!_evtRemark.filter(row)) return false;
                // Gates, roots and subtrees that passed only through the non-terminal branch skip
                // the law and attribute criteria.
                if (isTerminal) {
                    if (!_evtLaw.filter(row)) return false;
                    if (!_evtAttr.filter(row)) return false;
                }
            }

            return true;
        }

        //------------------------------------
        @Override
        public boolean withDialog() {
            return true;
        }

        //------------------------------------
        @Override
        public boolean selectFilter(JComponent owner) {
            // Consider the filter was modified if proj/sys/tree is checked.
            if (_project.isSelected() || _system.isSelected() || _tree.isSelected()) return true;
            // Consider the filter was modified if one of event filter are checked.
            if (_eventSelect && (_evtName.isSelected() || _evtRemark.isSelected() || _evtLaw.isSelected() || _evtAttr.isSelected()
                    || _evtTypeGate || _evtTypeLeaf || _evtTypeSubTree || _evtTypeRoot || _evtTypeDSF || _evtTypeInspected || _evtTypeTested)) return true;

            // Display the default dialog to change the filter.
            return displayDialog(owner);
        }

        //------------------------------------
        @Override
        public boolean displayDialog(JComponent owner) {
            // The owner component is used both to find the parent window of the dialog and,
            // further down, to position the dialog relative to its top container.
            Window win = SwingUtilities.getWindowAncestor(owner);
            // The anonymous subclass returns null from createAttributes, so this filter supplies
            // no attribute map to the dialog.
            FilterDlgExtended dlg = new FilterDlgExtended(win) {

                @Override
                protected Map<DBAttrib, Set<String>> createAttributes() {
                    // No need for Global Events.
                    return null;
                }
            };
            // create() is called before any control getter below is used.
            dlg.create();

            // Transfer current filter values in dialog controls.
            dlg.copyToCtrl(_project, dlg.getProjectCheck(), dlg.getProjectText());
            dlg.copyToCtrl(_system, dlg.getSystemCheck(), dlg.getSystemText());
            dlg.copyToCtrl(_tree, dlg.getTreeCheck(), dlg.getTreeText());
            // The event-select box is always shown checked, even when _eventSelect is false, while
            // the type boxes show their stored flags.
            dlg.getEventSelectCheck().setSelected(true);
            dlg.getEvtTypeGateCheck().setSelected(_evtTypeGate);
            dlg.getEvtTypeRootCheck().setSelected(_evtTypeRoot);
            dlg.getEvtTypeLeafCheck().setSelected(_evtTypeLeaf);
            dlg.getEvtTypeSubTreeCheck().setSelected(_evtTypeSubTree);
            dlg.getEvtTypeDSFCheck().setSelected(_evtTypeDSF);
            dlg.getEvtTypeInspectedCheck().setSelected(_evtTypeInspected);
            dlg.getEvtTypeTestedCheck().setSelected(_evtTypeTested);
            dlg.copyToCtrl(_evtName, dlg.getEvtNameCheck(), dlg.getEvtNameText());
            dlg.copyToCtrl(_evtRemark, dlg.getEvtRemarkCheck(), dlg.getEvtRemarkText());
            dlg.getEvtLawCheck().setSelected(_evtLaw.isSelected());
            // The law type, operator and limit are copied even when the law criterion is
            // unchecked, so the dialog shows the last values kept. The attribute selection is
            // copied only when that criterion is on.
            dlg.setEvtLawType(_evtLaw.getType());
            dlg.setEvtLawOp(_evtLaw.getOp());
            dlg.setEvtLawValue(_evtLaw.getLimit());
            dlg.getEvtAttrCheck().setSelected(_evtAttr.isSelected());
            if (_evtAttr.isSelected()) {
                dlg.setEvtAttrSelect(_evtAttr.getAttribute());
            }
            // updateCtrls runs after every value has been loaded and before the dialog is shown.
            dlg.updateCtrls();
            dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
            dlg.setVisible(true);
            // A false result leaves every criterion as it was and reports to the caller that
            // nothing changed.
            if (!dlg.getResult()) return false;

            // Transfer dialog values to current filter.
            dlg.copyFromCtrl(_project, dlg.getProjectCheck(), dlg.getProjectText());
            dlg.copyFromCtrl(_system, dlg.getSystemCheck(), dlg.getSystemText());
            dlg.copyFromCtrl(_tree, dlg.getTreeCheck(), dlg.getTreeText());
            // Type flags and event criteria are read back only when event select is checked.
            // Otherwise the old values stay stored, and filter() ignores them because _eventSelect
            // is false.
            _eventSelect = dlg.getEventSelectCheck().isSelected();
            if (_eventSelect) {
                _evtTypeGate = dlg.getEvtTypeGateCheck().isSelected();
                _evtTypeRoot = dlg.getEvtTypeRootCheck().isSelected();
                _evtTypeLeaf = dlg.getEvtTypeLeafCheck().isSelected();
                _evtTypeSubTree = dlg.getEvtTypeSubTreeCheck().isSelected();
                _evtTypeDSF = dlg.getEvtTypeDSFCheck().isSelected();
                _evtTypeInspected = dlg.getEvtTypeInspectedCheck().isSelected();
                _evtTypeTested = dlg.getEvtTypeTestedCheck().isSelected();
                dlg.copyFromCtrl(_evtName, dlg.getEvtNameCheck(), dlg.getEvtNameText());
                dlg.copyFromCtrl(_evtRemark, dlg.getEvtRemarkCheck(), dlg.getEvtRemarkText());
                _evtLaw.setSelected(dlg.getEvtLawCheck().isSelected());
                // Law settings are overwritten only when the law box is checked, so earlier values
                // survive an unchecked session and reappear the next time the dialog opens.
                if (_evtLaw.isSelected()) {
                    _evtLaw.setType(dlg.getEvtLawType());
                    _evtLaw.setOp(dlg.getEvtLawOp());
                    _evtLaw.setLimit(dlg.getEvtLawValue());
                }
                _evtAttr.setSelected(dlg.getEvtAttrCheck().isSelected());
                if (_evtAttr.isSelected()) {
                    _evtAttr.configure(dlg.getEvtAttrSelect());
                }
            }
            // Returning true reports that the criteria were accepted; they were changed inside
            // this same filter instance.
            return true;
        }
    }
    // </editor-fold>
}
