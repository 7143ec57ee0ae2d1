/*
 * Adapts a project's list of criticity criteria to a five-column table: name, probability, order
 * and two LSR values. Every read goes straight to the project's live list. Each write, add or
 * delete marks the project modified, and add and delete also fire the matching row event. An admin
 * can edit every cell, and other users can edit none.
 */
package com.ralrolin.cecilia.dbobj.project.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.project.CriticityCriterion;
import com.ralrolin.cecilia.dbobj.project.DBProject;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ProjectCriticityTableModel extends AbstractTableModel {
	
	public static final int CRITICITY_FIELD_NUMBER = 3;

	public static final int IDX_NAME = 0;
	public static final int IDX_PROBA = 1;
	public static final int IDX_ORDER = 2;
	public static final int IDX_LATENT = 3;
	public static final int IDX_EVIDENT = 4;
	
	public static final String[] __COLUMN_NAMES = {
		ResMsgVoc.getString("VOC_CRITICITY"),
		ResMsgObj.getString("DLG_CRITICITY_PROBA"),
		ResMsgObj.getString("DLG_CRITICITY_ORDER"),
		ResMsgObj.getString("DLG_CRITICITY_LSR_L"),
		ResMsgObj.getString("DLG_CRITICITY_LSR_E"),
	};
	
	private boolean _isAdmin;
	
	DBProject _dbProject;
	
	public ProjectCriticityTableModel(DBProject dbProject, boolean isAdmin){
		_isAdmin = isAdmin;
		_dbProject = dbProject;
	}
	
	public int getColumnCount() {
		// The three base fields plus the two LSR columns give five columns, matching the five
		// entries of __COLUMN_NAMES and the IDX constants 0 to 4.
		return CRITICITY_FIELD_NUMBER+2;
	}
	
	@Override
	public String getColumnName(int col) {
		return __COLUMN_NAMES[col];
	}
	
	@Override
	public Class getColumnClass(int col) {
		switch(col){
		case IDX_NAME : return String.class;
		case IDX_PROBA : return Double.class;
		case IDX_ORDER : return Integer.class;
		case IDX_LATENT : return Double.class;
		case IDX_EVIDENT : return Double.class;
		}
		// Any other index gets null.
		return null;
	}
	
	public int getRowCount() {
		// The count is read fresh on each call, so the table always sizes itself from the
		// project's current list.
		return _dbProject.getCriticityCriterium().size();
	}
	
	public Object getValueAt(int row, int col) {
		CriticityCriterion cc = _dbProject.getCriticityCriterium().get(row);

		switch(col){
		case IDX_NAME : return cc.getName();
		case IDX_PROBA : return cc.getProbability();
		case IDX_ORDER : return cc.getOrder();
		case IDX_LATENT : return cc.getLSRLatent();
		case IDX_EVIDENT : return cc.getLSREvident();
		}

		return null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if( !_isAdmin ) return false;
		return true;
	}

	@Override
	public void setValueAt(Object aValue, int row, int col) {
		CriticityCriterion cc = _dbProject.getCriticityCriterium().get(row);

		switch(col){
		case IDX_NAME :
			String newName = aValue.toString();
			// Each case compares before writing, so the project is marked modified only on a real
			// change. The name comparison is case sensitive, so changing "Low" to "low" counts as
			// a change.
			if( !cc.getName().equals(newName) ) {
				cc.setName(newName);
				_dbProject.setModified(true);
			}
			break;
		case IDX_PROBA :
			double value = Double.parseDouble(aValue.toString());
			if( value != cc.getProbability() ) {
				cc.setProbability(value);
				_dbProject.setModified(true);
			}
			break;
		case IDX_ORDER :
			int order = Integer.parseInt(aValue.toString());
			if( order != cc.getOrder() ) {
				cc.setOrder(order);
				_dbProject.setModified(true);
			}
			break;
		case IDX_LATENT :
			// A null value is stored as NaN.
			double value2 = aValue==null ? Double.NaN : Double.parseDouble(aValue.toString());
			// NaN never equals anything, itself included, so a plain != would mark the project
			// modified whenever NaN is written over NaN. The isNaN branch treats two NaNs as equal
			// and counts NaN against a number as a change.
			if( Double.isNaN(value2)? !Double.isNaN(cc.getLSRLatent()) : value2 != cc.getLSRLatent() ) {
				cc.setLSRLatent(value2);
				_dbProject.setModified(true);
			}
			break;
		case IDX_EVIDENT :
			value2 = aValue==null ? Double.NaN : Double.parseDouble(aValue.toString());
			if( Double.isNaN(value2)? !Double.isNaN(cc.getLSREvident()) : value2 != cc.getLSREvident() ) {
				cc.setLSREvident(value2);
				_dbProject.setModified(true);
			}
			break;
		}
	}
	
	public void add(CriticityCriterion cc){
		List<CriticityCriterion> ccs = _dbProject.getCriticityCriterium();
		// The old size is the new row's index; for example, adding to 3 criteria fires an insert
		// for row 3.
		int idx = ccs.size();
		ccs.add(cc);
		_dbProject.setModified(true);
		fireTableRowsInserted(idx, idx);
	}
	
	public void del(int idx){
		// The list shrinks before the event fires, so listeners already see the shorter list.
		_dbProject.getCriticityCriterium().remove(idx);
		_dbProject.setModified(true);
		fireTableRowsDeleted(idx, idx);
	}
}
