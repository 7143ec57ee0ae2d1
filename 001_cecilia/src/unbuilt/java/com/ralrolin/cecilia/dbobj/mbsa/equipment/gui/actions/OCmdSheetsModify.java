package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AlgaSheetsDlg;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Command to add/suppress a sheet into a content
 *
 */
public class OCmdSheetsModify extends OCCmd
{
/**
 * Constructor
 * 
 * @param appl  :  reference to the facade
 * @param c     :  content handled 
 * @param dlg   :  the concerned dialog
 * @param readOnly : true if it is just a visibility/no-reorder modification
 * 					 false if it is a complete modification (add/remove/reorder)
 * 
 */	
	public OCmdSheetsModify(CeciliaAppl appl, AltaContentPanel c, AlgaSheetsDlg dlg, boolean readOnly)
	{
		super(appl, c);
		_sheetDlg = dlg;
		_readOnly = readOnly;
	}

	protected boolean prepareDo() {
		// The dialog is sized only on first display, detected by its sheet list still being empty
		// before the content's sheets are pushed into it.
		boolean firstDisplay = _sheetDlg.getSheets().isEmpty(); 

		_undoSheets = getContent().getSheets();
		_sheetDlg.setSheets(_undoSheets, _readOnly);
		
//	1. Display dialog
		if (firstDisplay) {
			int nbSheets = _undoSheets.size();
			int rowHeight = _sheetDlg.getTable().getRowHeight();
			// The visible row count can be overridden by a system property. Example: 8 sheets at
			// 16 px rows gives 128 px; 20 sheets with the default 15 cap gives 240 px; 5 or fewer
			// keep the 5-row minimum of 80 px.
			int max = Integer.getInteger(MAX_SHEETS_VIEW_PROP,DEFAULT_MAX_SHEETS_VIEW);
			int dialogSize = 5*rowHeight;
			
			if (nbSheets >= max)
				dialogSize = max* rowHeight;
			else if (nbSheets > 5)
				dialogSize = nbSheets * rowHeight;
			_sheetDlg.getTable().setPreferredScrollableViewportSize(new Dimension(350,dialogSize));
			_sheetDlg.pack();
		}		
		_sheetDlg.setVisible(true);
//	2. Get results
		if (_sheetDlg.getResult() == false) return false;
		
		// Fetched only after the dialog closes with a positive result; a cancelled dialog returns
		// false and leaves the content untouched.
		_redoSheets = _sheetDlg.getSheets();
		return true;
	
	}	 
	
	
	protected void firstDo() {
		// Visibility-only changes are applied directly and are not added to the undo history.
		if (_readOnly) {
		//	1. Replace all content sheets by ones modified in dialog
			AlgaContent current = getContent();
			List<AlgaSheet> currentSheets = new ArrayList<AlgaSheet>(_undoSheets.size());
			AlgaSheet currentSheet = null;
			
			for (AlgaSheet redoSheet : _redoSheets) {
				for (AlgaSheet undoSheet : _undoSheets) {
					// Sheets are matched by number, keeping the content's own sheet objects in the
					// dialog's order; a dialog sheet with no matching number is dropped.
					if (redoSheet.getNumber() == undoSheet.getNumber()) {
						currentSheets.add(undoSheet);
						undoSheet.setVisible(redoSheet.isVisible());
						undoSheet.setSelected(false);
						// Only the first dialog sheet that is both selected and visible becomes
						// the current one; every other sheet is left unselected.
						if (currentSheet == null && redoSheet.isSelected() && redoSheet.isVisible())
							currentSheet = undoSheet;
						
						break;
					}
				}
			}
			if (currentSheet != null) currentSheet.setSelected(true);

			current.setSheets(currentSheets);

			getNode().setModified(true);
			getView().repaint();
		}
		else {
			redo();
			getPanel().addHisto(this);
		}

	}
	
	protected void setSheets(List<AlgaSheet> sheets) {
		AlgaContent content = getContent();
		content.setSheets(sheets);
		// Each graph is re-parented to the sheet now holding it, so lists that moved graphs
		// between sheets stay consistent after undo or redo.
		for (int i = 0; i < sheets.size(); i++) {
			AlgaSheet sheet = sheets.get(i);
			for (AlgaGraph graph: sheet.getGraphs()) {
					graph.setParent(sheet);				
			
			}		
		}		
	}

	public void redo() {
		setSheets(_redoSheets);

		getNode().setModified(true);
		getView().repaint();
	}



	public void undo() {
		setSheets(_undoSheets);
		getNode().setModified(true);
		getView().repaint();
	}




	AlgaSheetsDlg _sheetDlg;
	boolean _readOnly;						 //  true if it is just a visibility/no-reorder modification
											// false if it is a complete modification (add/remove/reorder) 
	List<AlgaSheet> _undoSheets;
	List<AlgaSheet> _redoSheets;

	public final static String MAX_SHEETS_VIEW_PROP = "cecilia.mbsa.maxsheetsview";
	public final static int DEFAULT_MAX_SHEETS_VIEW = 15;
	
}
