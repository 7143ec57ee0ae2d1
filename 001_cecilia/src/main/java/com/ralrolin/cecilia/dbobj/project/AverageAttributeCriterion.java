/*
 * Provides one row of a Swing table that ties an attribute criterion to a probability choice
 * (default, maximum or average) and an optional parameter. Through TableDecoredItem it exposes the
 * criterion, choice and parameter as columns 0, 1 and 2, of which only the choice column is
 * editable, through a lazily built combo box. Choosing DEF clears the parameter. toXML writes the
 * row as one cec.params.average.compute.item element, and addRelation passes relation collection
 * on to the parameter when there is one.
 */
package com.ralrolin.cecilia.dbobj.project;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.table.TableDecoredItem;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.lib.util.io.XMLWriter;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.table.TableCellEditor;

public class AverageAttributeCriterion implements TableDecoredItem {
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public enum ProbabilityChoice {
		DEF(ResMsgObj.getString("DLG_RISK_DEFAULT")),
		MAX(ResMsgObj.getString("DLG_RISK_MAX")),
		AVG(ResMsgObj.getString("DLG_RISK_AVG"));

		String _strLabel;

		ProbabilityChoice(String strLabel) {
			_strLabel = strLabel;
		}

		public String getLabel() {
			return _strLabel;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	AttrCriterion _criterion;
	ProbabilityChoice _choice;
	Param _parameter;
	/**
	 * refreshParameters replaces this list with a new list holding only ParamRef.__UNKNOWN.
	 */
	List<Param> _parameters;

	// ============================================================================================================================================================================================================
	public AverageAttributeCriterion() {
		_criterion = null;
		_choice = ProbabilityChoice.AVG;
		_parameter = null;
	}

	public AverageAttributeCriterion(AttrCriterion criterion, ProbabilityChoice choice, Param parameter) {
		_criterion = criterion;
		_choice = choice;
		_parameter = parameter;
	}

	// ============================================================================================================================================================================================================
	@Override
	public AverageAttributeCriterion getCopy() {
		// The criterion and the parameter are deep-copied, while the choice is an enum constant
		// and so is shared.
		return new AverageAttributeCriterion(_criterion == null ? null : _criterion.getCopy(), _choice, _parameter == null ? null : _parameter.getCopy());
	}

	// ============================================================================================================================================================================================================
	public AttrCriterion getCriterion() {
		return _criterion;
	}

	public ProbabilityChoice getChoice() {
		return _choice;
	}

	public Param getDefaultParameter() {
		return _parameter;
	}

	// ============================================================================================================================================================================================================
	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Class<?> getColumnClass(int c) {
		// Column indices are fixed: 0 is the criterion, 1 is the choice and 2 is the parameter.
		// Any other index gives null here and in the other per-column methods.
		switch (c) {
		case 0:
			return AttrCriterion.class;
		case 1:
			return ProbabilityChoice.class;
		case 2:
			return Param.class;
		default:
			return null;
		}
	}

	@Override
	public String getColumnName(int c) {
		switch (c) {
		case 0:
			return ResMsgVoc.getString("VOC_CONDITION");
		case 1:
			return ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_RISK");
		case 2:
			return ResMsgObj.getString("DLG_ATTRIBUTEDRIVEAVG_PARAM");
		default:
			return null;
		}
	}

	@Override
	public Object getValueAt(int c) {
		switch (c) {
		case 0:
			return _criterion;
		case 1:
			return _choice;
		case 2:
			return _parameter;
		default:
			return null;
		}
	}

	@Override
	public boolean setValueAt(Object item, int c) {
		// A value of the wrong type returns false and leaves the row unchanged. Setting the choice
		// to DEF also clears the parameter, so a default row carries no parameter. Column 2
		// accepts null to clear the parameter.
		switch (c) {
		case 0:
			if (item instanceof AttrCriterion) {
				_criterion = (AttrCriterion) item;
				return true;
			}
			break;
		case 1:
			if (item instanceof ProbabilityChoice) {
				_choice = (ProbabilityChoice) item;
				if (_choice == ProbabilityChoice.DEF)
					_parameter = null;
				return true;
			}
			break;
		case 2:
			if (item == null) {
				_parameter = null;
				return true;
			} else if (item instanceof Param) {
				_parameter = (Param) item;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public int getDefaultWidth(int c) {
		switch (c) {
		case 0:
			return 120;
		case 1:
			return 25;
		case 2:
			return 75;
		default:
			return 0;
		}
	}

	@Override
	public boolean withError(int c) {
		return false;
	}

	@Override
	public boolean isCellEditable(int c) {
		// Only the choice column is editable, which matches getEditor building an editor only for
		// column 1.
		switch (c) {
		case 0:
			return false;
		case 1:
			return true;
		case 2:
			return false;
		default:
			return false;
		}
	}

	// ============================================================================================================================================================================================================
	public void refreshParameters() {
		_parameters = new ArrayList<Param>();
		_parameters.add(ParamRef.__UNKNOWN);
	}

	// ============================================================================================================================================================================================================
	JComboBox _ctrlComboProbability;

	@Override
	public TableCellEditor getEditor(int c) {
		switch (c) {
		case 1:
			// The combo box is built once and reused, but each call wraps it in a new
			// DefaultCellEditor. Its items are listed in the order DEF, AVG, MAX rather than in
			// enum order.
			if (_ctrlComboProbability == null) {
				_ctrlComboProbability = new JComboBox<ProbabilityChoice>();
				_ctrlComboProbability.addItem(ProbabilityChoice.DEF);
				_ctrlComboProbability.addItem(ProbabilityChoice.AVG);
				_ctrlComboProbability.addItem(ProbabilityChoice.MAX);
				_ctrlComboProbability.setEditable(false);
				_ctrlComboProbability.setRenderer(new DefaultListCellRenderer() {
					@Override
					public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
						Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						// The renderer replaces the default text, the enum name, with the
						// localised label, and leaves null values unchanged.
						ProbabilityChoice choice = (ProbabilityChoice) value;
						if (choice != null)
							setText(choice.getLabel());
						return result;
					}
				});
			}
			return new DefaultCellEditor(_ctrlComboProbability);
		default:
			return null;
		}
	}

	// ==========================================================================================================================================================================================================
	public void toXML(Appendable out, String indent, boolean withID) throws IOException {
		out.append(indent).append("<").append("cec.params.average.compute.item");
		// Operator and data are written only for non-ALIAS criteria, and the choice is written as
		// the lowercased enum name, for example MAX gives choice='max'.
		if (getCriterion().getType() != AttrType.ALIAS) {
			out.append(" op='").append(XMLWriter.toXML(getCriterion().getOperator().toString().toLowerCase())).append("'");
			out.append(" data='").append(XMLWriter.toXML(getCriterion().getData())).append("'");
		}
		out.append(" choice='").append(XMLWriter.toXML(getChoice().toString().toLowerCase())).append("'");
		// Without a parameter the element closes itself. Otherwise the parameter's own XML is
		// nested two spaces deeper, followed by an explicit closing tag.
		if (getDefaultParameter() == null)
			out.append("/>\n");
		else {
			out.append(">\n");
			getDefaultParameter().toXML(out, indent + "  ", withID);
			out.append(indent).append("</").append("cec.params.average.compute.item").append(">\n");
		}
	}

	// ==========================================================================================================================================================================================================
	public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
		// ----- Loi
		if (getDefaultParameter() != null)
			getDefaultParameter().addRelation(dbSrcFolder, typeSrcRelation, relations);
	}
}
