/*
 * Table model that shows the items of a BatchCompute in three read-only string columns (files
 * path, tree configuration and computation configuration). It forwards each add, insert, remove
 * and move to that BatchCompute before firing the matching table event. Rows are not stored here:
 * getRowCount and getItem read straight from the BatchCompute. The ArborRenderer set through
 * setRenderer is only passed to items when the configuration column is read.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class BatchTableModel extends AbstractTableModel {
	
	public static final int IDX_PATH = 0;
	public static final int IDX_TREE = 1;
	public static final int IDX_CONFIG = 2;
	
	protected BatchCompute _model = null;
	ArborRenderer _renderer;
	
	public BatchTableModel(BatchCompute model) {
		super();
		_model = model;
	}
	
	public void setRenderer(ArborRenderer renderer) {
		_renderer = renderer;
	}

	public int getRowCount() {
		return _model.getNbrItem();
	}

	public BatchItem getItem(int idx) {
		return _model.getItem(idx);
	}
	
	public void setItem(int idx, BatchItem item) {
		_model.setItem(idx, item);
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int c) {
		switch(c) {
		case IDX_PATH:
			return ResCompute.getString("BATCH_DLG_TABLE_PATH");
		
		case IDX_TREE:
			return ResCompute.getString("BATCH_DLG_TABLE_TREE");
		case IDX_CONFIG:
			return ResCompute.getString("BATCH_DLG_TABLE_CONFIG");
		default:
			// Any column index outside 0..2 gets the generic error label.
			return ResMsgVoc.getString("VOC_ERROR");
		}
	}

	public Class<?> getColumnClass(int c) {
		return String.class;
	}

	public Object getValueAt(int r, int c) {
		BatchItem item = getItem(r);
		
		switch(c) {
		case IDX_PATH:
			return item.getTreePathForFiles();
		case IDX_TREE:
			return item.getTreeConfiguration();
		case IDX_CONFIG:
			return item.getComputeConfiguration(_renderer);
		}
		
		// Reached only for column indexes other than the three constants.
		return null;
	}

	public boolean isCellEditable(int r, int c) {
		return false;
	}

	public void addData(BatchItem obj) {
		// Index -1 lets BatchCompute choose the position, and the event uses the index it returns.
		int idx = _model.insert(obj, -1);

		fireTableRowsInserted(idx, idx);
	}
	
	public void insertData(BatchItem obj, int idx) {
		_model.insert(obj, idx);

		fireTableRowsInserted(idx, idx);
		}
	
	public void removeData(int idx) {
		// The deletion is announced after the row is removed from BatchCompute.
		_model.remove(idx);
		fireTableRowsDeleted(idx, idx);
	}

	public void down(int idxMin, int idxMax){
		_model.down(idxMin, idxMax);
		// The update spans one row past the moved block, e.g. idxMin 2 and idxMax 4 refresh rows 2
		// to 5.
		fireTableRowsUpdated(idxMin, idxMax+1);
	}

	public void up(int idxMin, int idxMax){
		_model.up(idxMin, idxMax);
		// The update starts one row above the moved block, e.g. idxMin 2 and idxMax 4 refresh rows
		// 1 to 4.
		fireTableRowsUpdated(idxMin-1, idxMax);
	}

}
