package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions.FTCmdVarRename;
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
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawFormat;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamFMEA;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Drive the list of basic events in the FT.</br>
 * Data are :
 * <UL>
 * <LI>The name of the basic event (string)
 * <LI>The comment of the basic event (string)
 * <LI>The law of the basic event (law)
 * <LI>The probability of failure of the basic event (Double)
 * <LI>State of the basic event (string)
 * <LI>Style of the basic event (string)
 * <LI>Is generic (yes or no)
 * <LI>Generic extention label.
 * <LI>Sub-tree reference (sub-FT)
 * <LI>Indicate if the sub-tree is a leaf of the current tree (DSF), and not a
 * sub-tree
 * <LI>See in Ft referenced by sub-tree.
 * <LI>FRB for this FT.
 * <LI>FMEA (from equation/expression) for this FT.
 * <LI>See if the definition is under GSR
 * <LI>Inspected and inflight tested parameters, attributes, CCF
 * <LI>Importance factors
 * <LI>Definition of the event
 * </UL>
 * 
 */
public class FTVariableListModel
	extends ItemAbstractTableModel<FTVariableAbstract> {
	
	static Logger _LOG = Logger.getLogger(FTVariableListModel.class.getPackage()
			.getName());

	// Constants for selecting event element field
	public static final String EL_FIELD_NAME = "name";
	public static final String EL_FIELD_COMMENT = "label";
	public static final String EL_FIELD_LAW = "law";
	public static final String EL_FIELD_PROBA = "proba";
	public static final String EL_FIELD_STATE = "state";
	public static final String EL_FIELD_STYLE = "style";
	public static final String EL_FIELD_GENERIC = "generic";
	public static final String EL_FIELD_EXTENTION = "extension";
	public static final String EL_FIELD_SUBTREE = "subtree";
	public static final String EL_FIELD_DSF = "dsf";
	public static final String EL_FIELD_TREENAME = "treename";
	public static final String EL_FIELD_BTP = "frb";
	public static final String EL_FIELD_FMEA = "fmea";
	public static final String EL_FIELD_GSR = "GSR";
	public static final String EL_FIELD_INSPECTED = "inspected";
	public static final String EL_FIELD_TESTED = "infligh";
	public static final String EL_FIELD_ATTRIBS = "attributes";
	public static final String EL_FIELD_CCF = "ccf";

	public static final String EL_FIELD_DEFINITION = "definition";

	// Indexes in the columns model for events.
	public static final int EL_IDX_NAME = 1;
	public static final int EL_IDX_COMMENT = 2;
	public static final int EL_IDX_LAW = 3;
	public static final int EL_IDX_PROBA = 4;
	public static final int EL_IDX_STATE = 5;
	public static final int EL_IDX_STYLE = 6;
	public static final int EL_IDX_GENERIC = 7;
	public static final int EL_IDX_EXTENTION = 8;
	public static final int EL_IDX_SUBTREE = 9;
	public static final int EL_IDX_DSF = 10;
	public static final int EL_IDX_TREENAME = 11;
	public static final int EL_IDX_BTP = 12;
	public static final int EL_IDX_FMEA = 13;
	public static final int EL_IDX_EQUIV = 14;
	public static final int EL_IDX_GSR = 15;
	public static final int EL_IDX_INSPECTED = 16;
	public static final int EL_IDX_TESTED = 17;
	public static final int EL_IDX_ATTRIBS = 18;
	public static final int EL_IDX_CCF = 19;
	
	public static final int EL_IDX_IP_CP = 20;
	public static final int EL_IDX_IP_MIF = 21;
	public static final int EL_IDX_IP_CIF = 22;
	public static final int EL_IDX_IP_DIF = 23;
	public static final int EL_IDX_IP_RAW = 24;
	public static final int EL_IDX_IP_RRW = 25;
	public static final int EL_IDX_IP_CC = 26;
	public static final int EL_IDX_IP_PC = 27;

	public static final int EL_IDX_DEFINITION = 30;

	/**
	 * Factory of all optionnal fields in this table
	 * 
	 * @return List of optionnel fields
	 */
	public static List<PrefFieldBoolean> createFields() {
		ArrayList<PrefFieldBoolean> fields = new ArrayList<PrefFieldBoolean>();

		fields.add(new PrefFieldBoolean(ResMsgArbor.getString("VOC_DEFINITION"),
			EL_FIELD_DEFINITION, EL_IDX_DEFINITION, 15, "L"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_COMMENTS"), EL_FIELD_COMMENT,
			EL_IDX_COMMENT, 15, "L"));

		fields.add(new PrefFieldBoolean(ResMsgObj.getString("LAW_FIELD"), EL_FIELD_LAW,
			EL_IDX_LAW, 15, "L"));

		fields.add(new PrefFieldBoolean(ResMsgArbor
			.getString("EVENT_FIELD_PROBABILITY"), EL_FIELD_PROBA, EL_IDX_PROBA, 6,
			"R"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_STATE"), EL_FIELD_STATE,
			EL_IDX_STATE, 10, "L"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_STYLE"), EL_FIELD_STYLE,
			EL_IDX_STYLE, 10, "L"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_GENERIC"),
			EL_FIELD_GENERIC, EL_IDX_GENERIC, 4, "C"));

		fields.add(new PrefFieldBoolean(ResMsgArbor
			.getString("EVENT_FIELD_GENERIC_EXTENTION"), EL_FIELD_EXTENTION, EL_IDX_EXTENTION,
			10, "L"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_SUBTREE"), EL_FIELD_SUBTREE,
			EL_IDX_SUBTREE, 4, "C"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_DSF"), EL_FIELD_DSF,
			EL_IDX_DSF, 4, "C"));

		fields.add(new PrefFieldBoolean(ResMsgArbor.getString("EVENT_FIELD_LINK"), EL_FIELD_TREENAME,
			EL_IDX_TREENAME, 10, "L"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FRB"), EL_FIELD_BTP,
			EL_IDX_BTP, 10, "L"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_FMEA"), EL_FIELD_FMEA,
			EL_IDX_FMEA, 10, "L"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_GSR"), EL_FIELD_GSR,
			EL_IDX_GSR, 4, "C"));
		
		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_INSPECTED"), EL_FIELD_INSPECTED,
			EL_IDX_INSPECTED, 6, "R"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_INFLIGHT_TESTED"), EL_FIELD_TESTED,
			EL_IDX_TESTED, 6, "R"));

		fields.add(new PrefFieldBoolean(ResMsgVoc.getString("VOC_ATTRIBUTES"), EL_FIELD_ATTRIBS,
			EL_IDX_ATTRIBS, 10, "L"));

		fields.add(new PrefFieldBoolean(ResMsgArbor.getString("VOC_CCF"), EL_FIELD_CCF,
			EL_IDX_CCF, 10, "L"));

		fields.add(new PrefFieldBoolean(ResMsgObj.getString("COMPUTE_IP_CP"), "cpr",
			EL_IDX_IP_CP, 6, "R"));

		fields.add(new PrefFieldBoolean(ResMsgObj.getString("COMPUTE_IP_MIF"), "mif",
			EL_IDX_IP_MIF, 6, "R"));

		fields.add(new PrefFieldBoolean(ResMsgObj.getString("COMPUTE_IP_CIF"), "cif",
			EL_IDX_IP_CIF, 6, "R"));

		fields.add(new PrefFieldBoolean(ResMsgObj.getString("COMPUTE_IP_DIF"), "dif",
			EL_IDX_IP_DIF, 6, "R"));

		fields.add(new PrefFieldBoolean(ResMsgObj.getString("COMPUTE_IP_RAW"), "raw",
			EL_IDX_IP_RAW, 6, "R"));

		fields.add(new PrefFieldBoolean(ResMsgObj.getString("COMPUTE_IP_RRW"), "rrw",
			EL_IDX_IP_RRW, 6, "R"));

		// Every field from this factory is optional. The name column is added apart in
		// ELColumnsModel, so it cannot be hidden.
		final int len = fields.size();
		for (int i = 0; i < len; i++) {
			PrefFieldBoolean item = fields.get(i);
			item.setOptionnal(true);
			// Only these columns are shown by default; all other optional columns start hidden but
			// can be turned on.
			switch (item.getIdxCode()) {
			case EL_IDX_COMMENT:
			case EL_IDX_LAW:
			case EL_IDX_STATE:
			case EL_IDX_TREENAME:
			case EL_IDX_BTP:
			case EL_IDX_INSPECTED:
			case EL_IDX_ATTRIBS:
			case EL_IDX_DEFINITION:
				item.setSelected(true);
				break;
			default:
				item.setSelected(false);
				break;
			}
		}

		return fields;
	}

	/**
	 * Class extends just for applying factory to create optionnal columns.
	 * 
	 */
	protected static class ELColumnsModel
		extends ItemAbstractColumnsModel {
		PrefFieldBoolean _nameItem = new PrefFieldBoolean(ResMsgVoc
			.getString("VOC_EVENTS"), EL_FIELD_NAME, EL_IDX_NAME, 10,
			"L");

		/**
		 * Constructor.
		 */
		public ELColumnsModel() {
			super();
			// init runs after the field initializer, so _nameItem already exists when the optional
			// fields are set.
			init();
		}

		@Override
		public List<PrefFieldBoolean> createOptionnalFields() {
			return createFields();
		}

		@Override
		public void setOptionnalFields(List<PrefFieldBoolean> optionnalFields) {
			// The name column is always placed first, ahead of the optional fields in their given
			// order. The filter indexes are reset after the column list is rebuilt.
			_optionnalFields = optionnalFields;
			_items.clear();
			_items.add(_nameItem);
			for (PrefFieldBoolean item: _optionnalFields) {
				_items.add(item);
			}
			resetFilterIndexes();
		}
	}

	/**
	 * Factory of events filter.
	 * 
	 */
	protected static class FilterELFactory {

		/**
		 * Create a new event filter according to the given type
		 * 
		 * @param type
		 *            type of filter to create
		 * @param ftEqu
		 *            Fault tree equation
		 * @return Event filter
		 */
		static Filter<FTVariableAbstract> createItem(TypeFilter type, FTEquation ftEqu) {
			switch (type) {
			case ALL:
				return new FilterAbstract<FTVariableAbstract>(type
					.getLabel()) {
					public boolean filter(FTVariableAbstract row) {
						return true;
					}
				};
			case ROOTS:
				return new FilterAbstract<FTVariableAbstract>(type
					.getLabel()) {
					public boolean filter(FTVariableAbstract row) {
						// General information.
						return row.isRoot();
					}
				};
			case GATES:
				return new FilterAbstract<FTVariableAbstract>(type
					.getLabel()) {
					public boolean filter(FTVariableAbstract row) {
						// General information.
						return row.isEventIntermediate();
					}
				};
			case LEAVES:
				return new FilterAbstract<FTVariableAbstract>(type
					.getLabel()) {
					public boolean filter(FTVariableAbstract row) {
						// General information.
						return row.isEventTerminal();
					}
				};
			case SUBTREE:
				return new FilterAbstract<FTVariableAbstract>(type
					.getLabel()) {
					public boolean filter(FTVariableAbstract row) {
						// General information.
						return row.isEventSubTreeTree();
					}
				};
			case DSF:
				return new FilterAbstract<FTVariableAbstract>(type
					.getLabel()) {
					public boolean filter(FTVariableAbstract row) {
						// General information.
						return row.isEventSubTreeDSF();
					}
				};
			case INSPECTED:
				return new FilterAbstract<FTVariableAbstract>(type
					.getLabel()) {
					public boolean filter(FTVariableAbstract row) {
						return row.isEventInspected();
					}
				};
			case INFLYTESTED:
				return new FilterAbstract<FTVariableAbstract>(type
					.getLabel()) {
					public boolean filter(FTVariableAbstract row) {
						return row.isEventInflightTested();
					}
				};
			case FILTERED:
				return new FilterELExtended(ftEqu);
			}
			// Reached only for a TypeFilter value with no case above.
			return null;
		}
	} // FilterELFactory

	/**
	 * Complex filter for specified a specific filtering.
	 * 
	 */
	protected static class FilterELExtended
		extends FilterAbstract<FTVariableAbstract> {
		boolean _evtTypeGate; // If you must keep all gates
		boolean _evtTypeLeaf; // If you must keep all leaves
		boolean _evtTypeSubTree; // If you must keep all sub-trees
		boolean _evtTypeRoot; // If you must keep all roots
		boolean _evtTypeDSF; // If you must keep all sub-trees that are leaves
		boolean _evtTypeInspected; // If you must keep all basic events inspected
		boolean _evtTypeTested;  // If you must keep all basic events inflight intested.

		FilterString<FTVariableAbstract> _evtName;
		FilterString<FTVariableAbstract> _evtRemark;
		FilterLaw<FTVariableAbstract> _evtLaw;
		FilterAttribute<FTVariableAbstract> _evtAttr;
		FTEquation _ftEqu;

		/**
		 * Constructor.
		 */
		public FilterELExtended(FTEquation ftEqu) {
			super(ResMsgVoc.getString("VOC_FILTER"));
			_ftEqu = ftEqu;
			_evtName = new FilterString<FTVariableAbstract>(ResMsgVoc
				.getString("VOC_NAME")) {
				public String getString(FTVariableAbstract row) {
					return row.getName();
				}
			};
			_evtRemark = new FilterString<FTVariableAbstract>(
				ResMsgVoc.getString("VOC_COMMENT")) {
				public String getString(FTVariableAbstract row) {
					return row.getLabel();
				}
			};
			_evtLaw = new FilterLawAralia<FTVariableAbstract>() {
				public Law getLaw(FTVariableAbstract row) {
					// Rows without an event give a null law to the law filter.
					if (row.getEvent() == null) {
						return null;
					}
					return row.getEvent().getLaw();
				}
			};
			_evtAttr = new FilterAttribute<FTVariableAbstract>() {
				public Collection<? extends Attr> getAttributes(FTVariableAbstract row) {
					// Rows without an event give null attributes to the attribute filter.
					if (row.getEvent() == null) {
						return null;
					}
					return row.getEvent().getAttributes();
				}
			};
		}

		public boolean filter(FTVariableAbstract row) {

			//-- Accept events by type.
			//-----------------------------
			boolean isTerminal = false;
			// Order matters here: the leaf-like checks (terminal, inspected, tested, DSF) come
			// first, so a row matching any of them also gets the law and attribute filters. A row
			// that matches only as root, gate or sub-tree skips those filters.
			if (_evtTypeLeaf && row.isEventTerminal()) {
				isTerminal = true; // is a leaf
			} else if (_evtTypeInspected && row.isEventInspected()) {
				isTerminal = true; // is a leaf
			} else if (_evtTypeTested && row.isEventInflightTested()) {
				isTerminal = true; // is a leaf
			} else if (_evtTypeDSF && row.isEventSubTreeDSF()) {
				isTerminal = true; // is a leaf
			} else if (_evtTypeRoot && row.isRoot()) {
				; // is a root
			} else if (_evtTypeGate && row.isEventIntermediate()) {
				; // is a gate
			} else if (_evtTypeSubTree && row.isEventSubTreeTree()) {
				; // is a sub-tree
			} else {
				// A row matching none of the selected types is rejected, so with every type
				// unchecked the filter accepts nothing.
				return false;
			}

			//-- filter according to name.
			//------------------------------
			if (!_evtName.filter(row)) {
				return false;
			}

			//-- filter according to remark.
			//--------------------------------
			if (!_evtRemark.filter(row)) {
				return false;
			}

			//-- filter extra only for leaves.
			//---------------------------------
			if (isTerminal) {
				//-- filter according to law.
				//-----------------------------
				if (!_evtLaw.filter(row)) {
					return false;
				}

				//-- filter according to attributes.
				//-----------------------------------
				if (!_evtAttr.filter(row)) {
					return false;
				}
			} // end if isTerminal
			return true;
		}

		public boolean withDialog() {
			return true;
		}

		public boolean selectFilter(JComponent owner) {
			// Force to configure the filter if nothing was yet done.
			if ((!_evtTypeGate) && (!_evtTypeLeaf) && (!_evtTypeSubTree)
				&& (!_evtTypeRoot) && (!_evtTypeDSF) && (!_evtTypeInspected)
				&& (!_evtTypeTested) && (!_evtName.isSelected()) && (!_evtRemark.isSelected())
				&& (!_evtLaw.isSelected()) && (!_evtAttr.isSelected())) {
				return displayDialog(owner);
			}
			return true;
		}

		public boolean displayDialog(JComponent owner) {
			Window win = SwingUtilities.getWindowAncestor(owner);
			FilterDlgExtended dlg = new FilterDlgExtended(win) {
				@Override
				protected Map<DBAttrib, Set<String>> createAttributes() {
					// The attribute choices in the dialog come from the variables of this
					// equation.
					return FilterELExtended.this._ftEqu.getAttributesOfVariables();
				}
			};
			dlg.setOnlyEventFilter(true);
			dlg.create();
			// Big trees only support leaf, root, inspected and tested selection. The other type
			// flags are cleared before they are copied into the dialog, so they remain off even if
			// the dialog is cancelled.
			if (_ftEqu.isBigTree()) {
				// not managed for big tree
				_evtTypeGate = false;
				_evtTypeRoot = false;
				_evtTypeSubTree = false;
				_evtTypeDSF = false;
				dlg.getEvtTypeGateCheck().setEnabled(false);
				dlg.getEvtTypeSubTreeCheck().setEnabled(false);
				dlg.getEvtTypeDSFCheck().setEnabled(false);
			}
			// The event section of the dialog is always checked, and setOnlyEventFilter limits the
			// dialog to event filtering.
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
			dlg.setEvtLawType(_evtLaw.getType());
			dlg.setEvtLawOp(_evtLaw.getOp());
			dlg.setEvtLawValue(_evtLaw.getLimit());
			
			dlg.getEvtAttrCheck().setSelected(_evtAttr.isSelected());
			// An attribute is only preselected in the dialog when the attribute filter is active.
			if (_evtAttr.isSelected()) {
				dlg.setEvtAttrSelect(_evtAttr.getAttribute());
			}

			dlg.updateCtrls();

			dlg
				.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
			dlg.setVisible(true);

			// On cancel, the filter settings are left as they were, except for the big-tree
			// clearing done above.
			if (!dlg.getResult()) {
				return false;
			}

			_evtTypeGate = dlg.getEvtTypeGateCheck().isSelected();
			_evtTypeRoot = dlg.getEvtTypeRootCheck().isSelected();
			_evtTypeLeaf = dlg.getEvtTypeLeafCheck().isSelected();
			_evtTypeSubTree = dlg.getEvtTypeSubTreeCheck().isSelected();
			_evtTypeDSF = dlg.getEvtTypeDSFCheck().isSelected();
			_evtTypeInspected = dlg.getEvtTypeInspectedCheck().isSelected();
			_evtTypeTested = dlg.getEvtTypeTestedCheck().isSelected();

			dlg.copyFromCtrl(_evtName, dlg.getEvtNameCheck(), dlg.getEvtNameText());
			dlg.copyFromCtrl(_evtRemark, dlg.getEvtRemarkCheck(),
				 dlg.getEvtRemarkText());
			
			_evtLaw.setSelected( dlg.getEvtLawCheck().isSelected() );
			// The law type, operator and limit are only updated when the law check is selected, so
			// earlier values are kept for the next opening.
			if (_evtLaw.isSelected() ) {
				_evtLaw.setType( dlg.getEvtLawType() );
				_evtLaw.setOp( dlg.getEvtLawOp() );
				_evtLaw.setLimit( dlg.getEvtLawValue() );
			}
			
			_evtAttr.setSelected( dlg.getEvtAttrCheck().isSelected() );
			if (_evtAttr.isSelected()) {
				_evtAttr.configure( dlg.getEvtAttrSelect() );
			}

			return true;
		}
	}

	// @see FTVariableListModel constructor.
	private FTEquationFrame _frame;
	FTEquation getEquation() {
		return _frame.getDBWrap();
	}

	// List of visible events
	private int[] _visibleIndexes = new int[0];

	// Filter to use.
	private Filter<FTVariableAbstract> _filter;

	/**
	 * Constructor.
	 * 
	 * @param frame
	 *            Window owner of this table (for getting equation, application,
	 *            ...)
	 */
	FTVariableListModel(FTEquationFrame frame) {
		super(new ELColumnsModel());
		_frame = frame;
		// The initial filter is ALL, which does not use the equation, so null is passed for it.
		_filter = FilterELFactory.createItem(TypeFilter.ALL, null);
		// Visible rows must be computed before the first getRowCount, otherwise the table shows no
		// rows.
		computeVisibleRows();
	}

	@Override
	public void refresh(boolean rowsChanged, boolean columnsChanged) {
		// Visible indexes are recomputed before the superclass refresh so the table reads the new
		// row count.
		if (rowsChanged) {
			computeVisibleRows();
		}

		super.refresh(rowsChanged, columnsChanged);
	}

	/**
	 * Compute ID's after applying the filter. The list of all possible leaves can be
	 * composed with the current and sub-equations.
	 */
	public void computeVisibleRows() {
		// Stores the positions in getAllVariables() of the rows the current filter accepts. These
		// positions stay valid only until the variable list changes, which is why refresh
		// recomputes them when rows change.
		List<Integer> lst = new ArrayList<Integer>();
		List<FTVariableAbstract> allVars = getEquation().getAllVariables();
		for (int i = 0; i < allVars.size(); i++) {
			FTVariableAbstract itemArbre = allVars.get(i);
			// A null entry is logged and left out of the visible rows instead of being passed to
			// the filter.
			if (itemArbre != null) {
				// OK leaf found
				if (_filter.filter(itemArbre)) {
					lst.add(Integer.valueOf(i));
				}
			} else {
				_LOG
					.severe("Don't find leaves for ID : " + allVars.get(i));
			}
		}

		_visibleIndexes = new int[lst.size()];
		for (int i = 0; i < lst.size(); i++) {
			_visibleIndexes[i] = lst.get(i).intValue();
		}
	}

	/**
	 * Apply a new filter to the table.
	 * 
	 * @param filter
	 *            The new criteria
	 * @see TypeFilter
	 */
	public void setFilter(Filter filter) {
		// Only the same filter instance is skipped. A reconfigured instance that is not the same
		// object still triggers a recount.
		if (_filter == filter) {
			return;
		}
		_filter = filter;
		refresh(true, false);
	}

	/**
	 * Nbr max of items managed by this model even if they are no displayed.
	 * 
	 * @return Get the max number of items.
	 */
	public int getFullRowCount() {
		return getEquation().getAllVariables().size();
	}

	public int getRowCount() {
		return _visibleIndexes.length;
	}

	public FTVariableAbstract getItem(int row) {
		// The row is a view index, mapped through _visibleIndexes to a position in the equation's
		// full variable list. It must be below getRowCount().
		int idx = _visibleIndexes[row];

		// If the variable list has shrunk since the last computeVisibleRows, a stale index is
		// logged and replaced by 0 rather than thrown. This still fails if the list is now empty.
		if (idx >= getEquation().getAllVariables().size()) {
			_LOG.severe("FTVariableListModel::getItem(...) : "
				+ "java.lang.IndexOutOfBoundsException: " + "Index: " + idx + ", Size: "
				+ getEquation().getAllVariables().size());
			idx = 0;
		}

		return getEquation().getAllVariables().get(idx);
	}

	public Object getValueAt(FTVariableAbstract item, int column) {
		// Cell values are chosen by the field's idx code, not by the view column position, so
		// hidden or reordered columns still map to the right data.
		int idxCol = getColumnModel().getColumnField(column).getIdxCode();
		switch (idxCol) {
		case EL_IDX_NAME:
			return item.getName();
		case EL_IDX_COMMENT:
			return item.getLabel();
		case EL_IDX_LAW:
			if (item.getEvent() != null) {
				return item.getEvent().getLaw();
			}
			return null;
		case EL_IDX_PROBA:
			double probability = item.getProbability();
			// -1.0 means that no probability is defined
			if (probability == -1.0) {
				return Double.NaN;
			} 
			return Double.valueOf(probability);
		case EL_IDX_STATE:
			if (item.getEvent() != null) {
				return item.getEvent().getState();
			}
			return null;
		case EL_IDX_STYLE:
			if (item.getEvent() != null) {
				return item.getEvent().getStyle();
			}
			return null;
		case EL_IDX_GENERIC:
			return Boolean.valueOf(item.isGeneric());
		case EL_IDX_EXTENTION:
			if (item.getLink() != null) {
				return item.getLink().getGeneric();
			}
			return null;
		case EL_IDX_SUBTREE:
			// A linked row counts as either a sub-tree or a DSF leaf, never both. A row without a
			// link is neither.
			return Boolean.valueOf((item.getLink() != null)
				&& (!item.getLink().isDSF()));
		case EL_IDX_DSF:
			return Boolean.valueOf((item.getLink() != null)
				&& (item.getLink().isDSF()));

		case EL_IDX_TREENAME:
			if (item.getLink() != null) {
				return item.getLink().getSubTree().getDBFolder();
			}
			return null;

		case EL_IDX_BTP:
			if (item.getEvent() != null) {
				return item.getEvent().getModelLaw();
			}
			return null;

		case EL_IDX_FMEA:
			if (item.getEvent() != null) {
				Set<Param> params = item.getEvent().recupParams(
					new LinkedHashSet<Param>(),
					new FctParamSelect.FctParamFMEA());
				return ParamFMEA.transcodeCollections(params);
			}
			// Without an event, an empty string is returned instead of null, which matches the
			// String class of this column.
			return "";

		case EL_IDX_GSR:
			if (item.getDefinition() != null) {
				return Boolean.valueOf(item.getDefinition().isGSR());
			}
			// A row without a definition shows as not GSR.
			return Boolean.valueOf(false);
			
		case EL_IDX_INSPECTED:
			if (item.getEvent() != null) {
				return item.getEvent().getInspected();
			}
			return null;
			
		case EL_IDX_TESTED:
			if (item.getEvent() != null) {
				return item.getEvent().getInflightTested();
			}
			return null;
		case EL_IDX_ATTRIBS:
			if (item.getEvent() != null) {
				return item.getEvent().getAttributes();
			}
			return null;
		case EL_IDX_CCF:
			if (item.getEvent() != null) {
				return item.getEvent().getCCF();
			}
			return null;
			
		case EL_IDX_IP_CP:
			// Importance factors exist only for rows with an event; other rows show an empty cell.
			return (item.getEvent() == null) ? null : Double.valueOf(item.getEvent().getIF(FTEvent.IF.CPr));
		case EL_IDX_IP_MIF:
			return (item.getEvent() == null) ? null : Double.valueOf(item.getEvent().getIF(FTEvent.IF.MIF));
		case EL_IDX_IP_CIF:
			return (item.getEvent() == null) ? null : Double.valueOf(item.getEvent().getIF(FTEvent.IF.CIF));
		case EL_IDX_IP_DIF:
			return (item.getEvent() == null) ? null : Double.valueOf(item.getEvent().getIF(FTEvent.IF.DIF));
		case EL_IDX_IP_RAW:
			return (item.getEvent() == null) ? null : Double.valueOf(item.getEvent().getIF(FTEvent.IF.RAW));
		case EL_IDX_IP_RRW:
			return (item.getEvent() == null) ? null : Double.valueOf(item.getEvent().getIF(FTEvent.IF.RRW));
			
		case EL_IDX_DEFINITION:
			return item.getDefinition();
			
		default:
			// For an unknown field.
			return "";
		}
	}

	/**
	 * Depending on the field type, get the class of the content.
	 * 
	 * @param column
	 *            Column's number to interrogate.
	 * @return The class if known, or else, String.
	 */
	public Class getColumnClass(int column) {
		// The class is also chosen by idx code. Numeric columns return Double so that sorting is
		// numeric.
		int idxCol = getColumnModel().getColumnField(column).getIdxCode();
		switch (idxCol) {
		case EL_IDX_NAME:
		case EL_IDX_COMMENT:
		case EL_IDX_EXTENTION:
		case EL_IDX_FMEA:
		case EL_IDX_EQUIV:
			return String.class;

		case EL_IDX_LAW:
			return Law.class;

		case EL_IDX_PROBA:
		case EL_IDX_IP_CP:
		case EL_IDX_IP_MIF:
		case EL_IDX_IP_CIF:
		case EL_IDX_IP_DIF:
		case EL_IDX_IP_RAW:
		case EL_IDX_IP_RRW:
		case EL_IDX_IP_CC:
		case EL_IDX_IP_PC:
			// So to allow sorting according to a number.
			return Double.class;
			
		case EL_IDX_STATE:
			return FTEvent.State.class;

		case EL_IDX_STYLE:
			return FTEvent.Style.class;

		case EL_IDX_GENERIC:
		case EL_IDX_SUBTREE:
		case EL_IDX_DSF:
		case EL_IDX_GSR:
			// Boolean values to display as tick mark.
			return Boolean.class;

		case EL_IDX_TREENAME:
			return DBFolder.class;

		case EL_IDX_DEFINITION:
			return FTDefinition.class;
			
		case EL_IDX_BTP:
			return DBWrap.class;
			
		case EL_IDX_INSPECTED:
		case EL_IDX_TESTED:
			return Param.class;
			
		case EL_IDX_ATTRIBS:
			return Collection.class;
			
		case EL_IDX_CCF:
			return DBWrap.class;

		default:
			// Use strings values for displaying informations
			return String.class;
		}
	}

	/**
	 * Say if cell of the table can manage edition. If events are exists and not under
	 * sub-tree, they can have name or comments changed.<br>
	 * Nothing can be modified in read mode, on big trees, on locked items, and sub-tree
	 * cannot be modified.
	 * 
	 * @param row
	 *            Row number where to apply
	 * @param col
	 *            Column number to know what type of information to hange
	 * @return true if the cell can be changed, else false.
	 */
	public boolean isCellEditable(int row, int col) {
		// In read-mode, we couldn't change anything
		if (_frame.getApplication().isReader()) {
			return false;
		}

		// We don't allow change on big trees
		if (getEquation().isBigTree()) {
			return false;
		}

		FTVariableAbstract item = getItem(row);
		// sub-tree is not modifiable
		if (!item.isIntern()) {
			return false;
		}

		// locked items cannot be edited
		if (item.isLocked()) {
			return false;
		}

		// depending of the column, return
		int idxCol = getColumnModel().getColumnField(col).getIdxCode();
		switch (idxCol) {
		// The name is always editable once the checks above pass; other columns are left to the
		// superclass.
		case EL_IDX_NAME: // EVENT NAME
			return true;

		default:
			return super.isCellEditable(row, col);
		}
	}

	/**
	 * Set new data info on row item at position row and column column
	 * 
	 * @param aValue
	 *            new value of the cell
	 * @param row
	 *            number of row to modified
	 * @param column
	 *            number of column to modified
	 * 
	 * @see isCellEditable
	 */
	public void setValueAt(Object aValue, int row, int column) {
		FTVariableAbstract item = getItem(row);

		// Items outside the equation are not modified
		if (!item.isIntern()) {
			return;
		}

		// Only variables can be modified.
		if (!(item instanceof FTVariable)) {
			return;
		}

		int idxCol = getColumnModel().getColumnField(column).getIdxCode();
		switch (idxCol) {
		case EL_IDX_NAME:
			// aValue must not be null, since toString is called on it.
			final String newName = aValue.toString();
			// The rename command only runs when the name actually changes, so no empty command is
			// issued.
			if (!item.getName().equals(newName)) {
				FTCmdVarRename cmd = new FTCmdVarRename(_frame.getApplication(),
					_frame, (FTVariable) item, newName, _frame);
				cmd.realiseDo();
			}
			break;

		case EL_IDX_COMMENT:
			((FTVariable) item).setLabel(aValue.toString());
			break;
		}
	}

	/**
	 * Export data into a file.
	 * 
	 * @param outScribe
	 *            Export stream
	 * @param table
	 *            JTable to export
	 * @throw IOException if a problem occurs.
	 */
	public void exportToScribeFile(SrbInputStream outScribe, JTable table) throws IOException {
		outScribe.concat("<GDOC SEC=''>\n");
		outScribe.concat("<TITLE>" + ResMsgArbor.getString("KEY_1293") + "\n");
		outScribe.concat("<DOCNUM>\n");
		outScribe.concat("<DATE>" + getCurrentDateAsDDMMYYYY() + "\n");
		outScribe.concat(".ti @\n");
		// Tab stop settings are written ahead of the table body.
		outScribe.concat(".tp 5 7 18 20 30 35 40 50 60\n");
		outScribe.concat("<BODY>\n");
		outScribe.concat("<H1>" + ResMsgArbor.getString("KEY_1294") + "\n");

		// Construction des objets tableau Aralia
		StringBuffer b = new StringBuffer();
		b.append("<TABLEAU>\n");
		b.append("<TABTIT>" + ResMsgArbor.getString("KEY_1293") + "\n");
		// The table rows are written into a buffer first, then sent to the stream in one call
		// between the table tags.
		exportTableToScribeFile(b, table);
		b.append("<ETABLEAU>\n");

		outScribe.concat(b.toString());
		outScribe.concat("<EGDOC>0\n");
	}
	
	/**
	 * Nbr of rows for exporting extra information.
	 * 
	 * @param row row number into the table
	 * @param col column number in the table
	 * @param table the table
	 * @return nbr of sub-cells.
	 */
	protected int getExportNbrSubCell(final int row, final int col, final JTable table) {
		int colDoc = getColumnModel().getColumnField(col).getIdxCode();
		switch (colDoc) {
		case EL_IDX_COMMENT: { //- as multiple-lines value.
			String comment = (String) getValueAt(getItem(row), col);
			if ((comment != null) && (!comment.isEmpty()) ) {
				// The number of sub-lines equals the number of comment lines. Example: "a\nb\nc"
				// gives 3. A null or empty comment falls back to 1.
				return comment.split("\n").length;
			}
			break; 
		}
		case EL_IDX_ATTRIBS: { //- as list of values
			@SuppressWarnings("unchecked")
			Collection<DBAttrib.Value> attributes = (Collection<DBAttrib.Value>) getValueAt(getItem(row), col);
			if ((attributes != null) && (!attributes.isEmpty()) ) {
				// One sub-line per attribute value. A null or empty collection falls back to 1.
				return attributes.size();
			}
			break; 
		}
		default: //- single value
			break;
		}
		
		return 1;
	}
	
	/**
	 * Encode the raw string of a cell.
	 * 
	 * @param row row number into the table
	 * @param col column number in the table
	 * @param idx row number in cell
	 * @param table the table
	 * @return a string for the given cell
	 */
	protected String getExportValueAt(final int row, final int col, final int idx, final JTable table) {
		//-- Case of blank line for a multiple entries without any value.
		if ( (idx > 0) && ((getExportNbrSubCell(row, col, table) ==  1)) ) {
			return "";
		}
		
		//-- Case of single entry or multiple entries for all lines.
		Object value = getValueAt(getItem(row), col);
		if (value == null) {
			return ""; // no result
		}
		
		int colDoc = getColumnModel().getColumnField(col).getIdxCode();
		switch (colDoc) {
		case EL_IDX_NAME:
		case EL_IDX_EXTENTION:
		case EL_IDX_FMEA:
		case EL_IDX_EQUIV: {
			return value.toString();
		}
		case EL_IDX_COMMENT: {
			// A negative idx asks for the whole comment on one line, so newlines become spaces.
			// Example: "a\nb" gives "a b".
			if (idx < 0)
				return value.toString().replaceAll("\n", " "); // single entries
			
			String[] lines = value.toString().split("\n");
			// A non-negative idx picks one line of the comment. Example: "a\nb" with idx 1 gives
			// "b", and idx 2 gives "".
			return ((lines.length > 0) && (idx < lines.length)) ? lines[idx] : "";
		}
		case EL_IDX_LAW: {
			if (value instanceof Law) {
				// The table passed in must be an FTVariableListTable, because its number format is
				// used.
				FTVariableListTable theTable = (FTVariableListTable) table;
				return LawFormat.DEFAULT.format((Law)value, theTable._format);
			}
			
			return "-"; // Problem with law			
		}
		case EL_IDX_PROBA:
		case EL_IDX_IP_CP:
		case EL_IDX_IP_CIF:
		case EL_IDX_IP_RAW:
		case EL_IDX_IP_DIF:
		case EL_IDX_IP_MIF:
		case EL_IDX_IP_RRW:
		case EL_IDX_IP_CC:
		case EL_IDX_IP_PC: {
			// A value that is not a Double exports as "-".
			if (value instanceof Double) {
				FTVariableListTable theTable = (FTVariableListTable) table;
				return theTable._format.format((Double)value);
			}
			
			return "-";
		}
		case EL_IDX_STATE: {
			return  (value instanceof FTEvent.State) ? ((FTEvent.State)value).getLabel(): "-";
		}
		case EL_IDX_STYLE: {
			return  (value instanceof FTEvent.Style) ? ((FTEvent.Style)value).getLabel(): "-";
		}
		case EL_IDX_GENERIC:
		case EL_IDX_SUBTREE:
		case EL_IDX_DSF:
		case EL_IDX_GSR: {
			// Booleans are exported as localized true or false words.
			return  (value instanceof Boolean) ? ResMsgVoc.getString(((Boolean)value).booleanValue() ? "VOC_TRUE": "VOC_FALSE") : "-";
		}
		case EL_IDX_TREENAME: {
			return  (value instanceof DBFolder) ? ((DBFolder)value).getRefPath() : "-";
		}
		case EL_IDX_BTP:
		case EL_IDX_CCF: {
			return  (value instanceof DBWrap) ? ((DBWrap)value).getRefPath() : "-";
		}
		case EL_IDX_INSPECTED:
		case EL_IDX_TESTED: {
			if (value instanceof Param) {
				FTVariableListTable theTable = (FTVariableListTable) table;
				return LawFormat.DEFAULT.format((Param)value, theTable._format);
			}
			
			return "-"; // Problem with law			
		}
		case EL_IDX_ATTRIBS: {
			@SuppressWarnings("unchecked")
			Collection<DBAttrib.Value> attributes = (Collection<DBAttrib.Value>)value;
			if (!attributes.isEmpty()) {
				if (idx >= 0) {
					int nbr = 0;
					// The counter advances with each element so the element at position idx is
					// returned. Example: with three attributes and idx 2, the first two are
					// skipped and the third is displayed.
					for(Iterator<DBAttrib.Value> iterator = attributes.iterator(); iterator.hasNext(); ++nbr) {
						if (nbr == idx) {
							return iterator.next().toDisplay();
						}
						iterator.next();
					}
				} else {
					// With a negative idx all attributes are joined on one line, separated by " ;
					// ". Example: values A, B and C give "A ; B ; C".
					StringBuilder buffer = new StringBuilder();		
					for(Iterator<DBAttrib.Value> iterator = attributes.iterator(); iterator.hasNext(); ) {
						buffer.append(iterator.next().toDisplay());
						if (iterator.hasNext()) 
							buffer.append(" ; ");
					}	
					
					return buffer.toString();
				}
				
				// Reached when idx is at or past the number of attributes, so the extra sub-line
				// stays blank.
				return "";
			}
			
			// An empty attribute collection exports as "-", while a null value has already
			// returned "" above.
			return "-";
		}
		case EL_IDX_DEFINITION: {
			return (value instanceof FTDefinition) ? value.toString() : "-";
		}

		default:
			return value.toString();
		}
	}

	/**
	 * Export to DocBook XML: not supported for this table, nothing is written.
	 * 
	 * @param xmlWriter
	 *            Export stream
	 * @throw IOException if a problem occurs.
	 */
	public void exportToXMLDocBook(DBKOutput xmlWriter)  throws IOException {
	}
}
