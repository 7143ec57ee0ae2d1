/*
 * Exports a list of global events as a table, to DocBook or Scribe output, through the ExpTable
 * base class. Each write first calls prepareExport, which reads the book's print preferences,
 * keeps the selected boolean fields as data columns and computes the rows from the input list with
 * the filter, either plainly or as a synthesis. The base class then asks for counts, headers,
 * alignment, widths and cells. Each column index is remapped by transcodeCol onto four fixed
 * columns (project, system, tree, name) or onto a selected field. A cell's code then picks which
 * event property getValueAt renders.
 */
package com.ralrolin.cecilia.dbobj.faulttree.egli.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.egli.FTGlobEventUtility;
import com.ralrolin.cecilia.dbobj.faulttree.egli.pref.EGLPrintPreferencies;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter.Filter;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ExpEGLTable extends ExpTable {
	private static Logger _LOG = Logger.getLogger(ExpEGLTable.class.getPackage().getName());

	CLawManager _lawManager = null;
	
	/**
	 * Unfiltered input events; the rows actually exported are rebuilt from it on every write.
	 */
	List<FTGlobEventAbstract> _vars;
	
	//Specified information
	List<PrefFieldBoolean> _cols;
	Filter<FTGlobEventAbstract> _filter;
	/**
	 * Changes both how rows are computed and the column order, since transcodeCol reads it too.
	 */
	boolean _bSynthesis = false;
	
	//Computed information
	List<FTGlobEventAbstract> _currents;

	public ExpEGLTable(List<FTGlobEventAbstract> input) {
		_vars = input;
	}

	public ExpEGLTable setFilter(Filter<FTGlobEventAbstract> filter) {
		_filter = filter;
		return this;
	}
	public Filter<FTGlobEventAbstract> getFilter() {
		return _filter;
	}
	public ExpEGLTable setSynthesis(boolean value) {
		_bSynthesis = value;
		return this;
	}
	public boolean getSynthesis() {
		return _bSynthesis;
	}

	@Override
	public void writeDocbook(DBKOutput output) throws IOException {
		// The column and row state that the base class reads is set only here, so it must run
		// before super writes; with no root book, nothing is written at all.
		if (!prepareExport())
			return;
		
		super.writeDocbook(output);
	}

	@Override
	public void writeScribe(SrbInputStream scribe) throws IOException {
		if (!prepareExport())
			return;
		
		super.writeScribe(scribe);
	}
		
	/**
	 * Returns false only when the book is missing, and in that case leaves the column and row
	 * lists as they were.
	 */
	private boolean prepareExport() {
		ExpBook book = getBook();
		if (book == null) {
			_LOG.severe("Don't find root book for exportation");
			return false;
		}

		//Retrieve preferencies
		PrefFieldsCategory prefs = readPreferencies(book);
		List<PrefFieldBoolean> listPrefs = prefs.getBooleanFields();
		_cols = filterFields(listPrefs);

		_lawManager = book.getDAOFactory().getLawManager();

		if (_bSynthesis)
			_currents = FTGlobEventUtility.computeSynthesis(_vars, _filter);
		else
			_currents = FTGlobEventUtility.computeFilter(_vars, _filter);
		
		return true;
	}

	/**
	 * Keeps copies of only the selected fields, in preference order. Each copy's position is later
	 * the index that transcodeCol returns for data columns.
	 */
	private List<PrefFieldBoolean> filterFields(List<PrefFieldBoolean> listPrefs) {
		List<PrefFieldBoolean> fields = new ArrayList<PrefFieldBoolean>(listPrefs.size());
		
		for (PrefFieldBoolean prefField : listPrefs) {
			if (prefField.isSelected())
				fields.add(prefField.getCopy());
		}
		
		return fields;
	}

	private PrefFieldsCategory readPreferencies(ExpBook book) {
		PluginWithOptions prefs = book.getPreferencies().getOptions(EGLPrintPreferencies.PREF_KEY);
		// A missing or foreign options object is replaced by default preferences, which are
		// registered on the book so later exports reuse them.
		if ( (prefs == null) || !(prefs instanceof EGLPrintPreferencies) ) {
			prefs = new EGLPrintPreferencies();
			book.getPreferencies().addOptions(prefs);
		}

		return (PrefFieldsCategory) prefs;	// TODO beurk
	}

	/**
	 * Negative results name fixed columns (-4 project, -3 system, -2 tree, -1 name) and others
	 * index _cols. Plain layout puts project, system, tree, name first, so col 5 maps to field 1.
	 * Synthesis puts name first, then the fields, then tree, system, project. With 2 fields, col 3
	 * gives 2-3=-1 and maps to tree, and col 5 maps to project.
	 */
	protected int transcodeCol(int col) {
		if (_bSynthesis) {
			if (col == 0)
				return -1;
			
			switch (_cols.size() - col) {
			case -3 : return -4;
			case -2 : return -3;
			case -1 : return -2;
			default : return (col-1);
			}
		}
		else {
			switch (col) {
			case 0: return -4;
			case 1: return -3;
			case 2: return -2;
			case 3: return -1;
			default: return (col-4);
			}
		}
	}

	@Override
	protected int getColumnCount() {
		// Four fixed columns plus the selected fields, in either layout.
		return _cols.size() + 4;
	}
	
	@Override
	protected String getColumnName(int col) {
		col = transcodeCol(col);
		switch (col) {
		case -4:
			return ResMsgVoc.getString("VOC_PROJECT");
		case -3:
			return ResMsgVoc.getString("VOC_SYSTEM");
		case -2:
			return ResMsgVoc.getString("VOC_TREE");
		case -1:
			return ResMsgVoc.getString("VOC_NAME");
		default:	
			return _cols.get(col).getLabel();
		}
	}

	@Override
	protected ExpAlign getColumnAlign(int col) {
		col = transcodeCol(col);
		
		if (col < 0)
			return ExpAlign.LEFT;
		
		// Field alignment comes from its "Align" info; anything but "R" or "C", or no info, gives
		// left.
		Object info = _cols.get(col).getInfo("Align");
		if (info == null)
			return ExpAlign.LEFT;
		
		switch(info.toString()) {
		case "R"	: return ExpAlign.RIGHT;
		case "C"	: return ExpAlign.CENTER;
		case "L"	:
		default		: return ExpAlign.LEFT;
		}
	}

	@Override
	protected int getColumnWidth(int col) {
		col = transcodeCol(col);
		
		// Fixed columns are 12 wide; a field uses a numeric "Width" info, or otherwise 5.
		if (col < 0)
			return 12;
		
		Object info = _cols.get(col).getInfo("Width");
		if (info != null) 
			if (info instanceof Number) 
				return ((Number) info).intValue();
		
		return 5;
	}

	@Override
	protected int getRowCount() {
		return _currents.size();
	}

	@Override
	protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException {
		int codCol = -1;
		col = transcodeCol(col);

		// Fixed columns map to codes 1 to 4 for getValueAt, and fields supply their own code.
		switch (col) {
		case -4: codCol = 2; break;
		case -3: codCol = 3; break;
		case -2: codCol = 4; break;
		case -1: codCol = 1; break;
		default :codCol = _cols.get(col).getIdxCode();
		}

		FTGlobEventAbstract var = _currents.get(row);
		
		String value = getValueAt(codCol, var);
		// Null or empty values leave the cell empty rather than writing text.
		if (value != null && !value.isEmpty())
			output.write(value, true);
	}

	@Override
	protected void exportToScribeEntryAt(StringBuilder buffer, int col, int row, int idx) {
		int codCol = -1;
		col = transcodeCol(col);

		switch (col) {
		case -4: codCol = 2; break;
		case -3: codCol = 3; break;
		case -2: codCol = 4; break;
		case -1: codCol = 1; break;
		default :codCol = _cols.get(col).getIdxCode();
		}

		FTGlobEventAbstract var = _currents.get(row);
		
		String value = getValueAt(codCol, var);
		if (value != null && !value.isEmpty())
			buffer.append(value);
	}
	
	/**
	 * Unknown codes give an empty string. Most optional properties also give "" when absent, but
	 * codes 1, 2, 3, 100, 101 and 105 return the getter's result directly.
	 */
	private String getValueAt(int codCol, FTGlobEventAbstract item) {
		switch (codCol) {
		case 1	: return item.getName();
		case 2	: return item.getProject();
		case 3	: return item.getSystem();
		case 4	:
			// For example, tree "T" with version "2" renders as "T;2", and an empty tree gives
			// just "2".
			if (item.getTree().isEmpty()) 
				return item.getVersion();
			else 
				return (item.getTree() + ";" + item.getVersion());
		case 100: return item.getCommentLong();
		case 101: return item.getDefinition();
		
		case 102: return (item.getLaw() != null)? ltos(item.getLaw()) : "";
		
		case 103: return (item.getState() != null)? item.getState().getLabel() : "";
		case 104: return (item.getGenericFlag())? (ResMsgVoc.getString("VOC_YES")) : "";
		case 105: return (item.getGenericSuffix());
		
		case 106: return (item.getLink() == DBGlobEvent.Link.TREE)? (ResMsgVoc.getString("VOC_YES")) : "";
		case 107: return (item.getLink() == DBGlobEvent.Link.DSF)? (ResMsgVoc.getString("VOC_YES")) : "";
		case 108: return (item.getSubTree() != null)? item.getSubTree().getRefPath() : "";
		case 109: return (item.getModelLaw() != null)? item.getModelLaw().getRefPath() : "";
		
		case 110: 
			// A LinkedHashSet keeps the collected FMEA parameters in encounter order without
			// duplicates before they are turned into text.
			Set<Param> params = item.recupParams(new LinkedHashSet<Param>(), new FctParamSelect.FctParamFMEA());
			return ParamFMEA.transcodeCollections(params);
		case 111: return (item.getInspected() != null)? ptos(item.getInspected()) : "";
		case 112: return (item.getInflightTested() != null)? ptos(item.getInflightTested()) : "";
		
		case 113:
			if (item.getAttributes() != null) {
				StringBuilder buf = new StringBuilder();
				for (Iterator<DBAttrib.Value> iterAttrib = item.getAttributes().iterator() ; iterAttrib.hasNext() ; ) {
					DBAttrib.Value dbValue = iterAttrib.next();
					dbValue.appendDisplay(buf);
					// The separator goes only between attributes, so three values give "a; b; c"
					// with no trailing "; ".
					if (iterAttrib.hasNext()) { 
						buf.append("; ");
					}
				}
				return buf.toString();
			} else {
				return "";
			}

		case 114: return (item.getCCF() != null)? item.getCCF().getRefPath() : "";	
		case 115: return (item.getStyle() != null)? item.getStyle().getLabel() : "";
		default	: return "";
		}
	}

	/**
	 * Relies on getBook() being non-null, which prepareExport has checked before any cell is
	 * rendered.
	 */
	protected String ptos(Param param) {
		return LawFormat.DEFAULT.format(param, getBook().getDoubleFormat());
	}

	protected String ltos(Law law) {
		return LawFormat.DEFAULT.format(law, getBook().getDoubleFormat());
	}
}
