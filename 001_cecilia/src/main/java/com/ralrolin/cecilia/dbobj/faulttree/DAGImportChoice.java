package com.ralrolin.cecilia.dbobj.faulttree;

import com.ralrolin.cecilia.core.ResMsgVoc;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Kind of model an imported DAG (boolean equations) file becomes: a fault tree (family flag 2), a
 * boolean formula (family flag 5), or either of them when the target already exists. Stored in the
 * preferences through toString and read back with readFrom.
 */
public enum DAGImportChoice {
	FAULT_TREE,
	BOOL_FORMULA,
	FT_OR_BF;

	/** Label shown in the preference combo */
	public String getLabel() {
		switch (this) {
		case FAULT_TREE:
			return ResMsgVoc.getString("VOC_TREE");
		case BOOL_FORMULA:
			return "Boolean formula";
		default:
			// FT_OR_BF joins both labels.
			return ResMsgVoc.getString("VOC_TREE") + " / Boolean formula";
		}
	}

	/**
	 * Reads back a value written with toString; an empty, null or unknown value gives defValue.
	 */
	public static DAGImportChoice readFrom(String value, DAGImportChoice defValue) {
		// Null gives the default without trimming. An empty or blank value matches no name and
		// also gives the default.
		if (value == null) {
			return defValue;
		}
		String trimmed = value.trim();
		for (DAGImportChoice choice : values()) {
			// Case is ignored, so " fault_tree " or "Bool_Formula" is read back too.
			if (choice.toString().equalsIgnoreCase(trimmed)) {
				return choice;
			}
		}
		return defValue;
	}

	private static class ListDAGChoiceRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof DAGImportChoice)
				setText(((DAGImportChoice) value).getLabel());
			return this;
		}
	}

	/**
	 * One renderer shared by every combo. It shows getLabel instead of the constant name.
	 */
	private static ListCellRenderer _listCellRenderer = new ListDAGChoiceRenderer();

	public static ListCellRenderer getListCellRenderer() {
		return _listCellRenderer;
	}
}
