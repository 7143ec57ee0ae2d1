/*
 * Shows the sheets dialog on the content's current sheet list and applies the edited result. In
 * read-only mode the result only sets visibility and the current sheet on the existing sheets, in
 * the dialog's order, and nothing is added to history. Otherwise the dialog's list replaces the
 * content's list, and redo and undo swap between the two saved lists.
 */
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

public class OCmdSheetsModify extends OCCmd {

	/**
	 * Largest number of table rows the dialog shows before scrolling; the system property named
	 * below overrides it.
	 */
	public static final int DEFAULT_MAX_SHEETS_VIEW = 15;

	public static final String PROP_MAX_SHEETS_VIEW = "cecilia.mbsa.equipment.MaxSheetsView";

	AlgaSheetsDlg _sheetDlg;

	boolean _readOnly;

	List<AlgaSheet> _undoSheets;

	List<AlgaSheet> _redoSheets;

	public OCmdSheetsModify(CeciliaAppl appl, AltaContentPanel c, AlgaSheetsDlg dlg, boolean readOnly) {
		super(appl, c);

		_sheetDlg = dlg;
		_readOnly = readOnly;

	}

	@Override
	protected boolean prepareDo() {

		// An empty dialog marks its first display, the only time the table is sized and packed.
		boolean firstDisplay = _sheetDlg.getSheets().isEmpty();

		_undoSheets = getContent().getSheets();
		_sheetDlg.setSheets(_undoSheets, _readOnly);

		if (firstDisplay) {
			int nbSheets = _undoSheets.size();
			int rowHeight = _sheetDlg.getTable().getRowHeight();

			int max = Integer.getInteger(PROP_MAX_SHEETS_VIEW, DEFAULT_MAX_SHEETS_VIEW);
			// The table shows between 5 rows and max rows. Traced: 3 sheets give 5 rows, 10 sheets
			// give 10 rows, and 20 sheets with max 15 give 15 rows; the width is fixed at 350.
			int dialogSize = 5 * rowHeight;
			if (nbSheets >= max) {
				dialogSize = max * rowHeight;
			} else {
				if (nbSheets > 5) {
					dialogSize = nbSheets * rowHeight;
				} else {
					dialogSize = 5 * rowHeight;
				}
			}
			_sheetDlg.getTable().setPreferredScrollableViewportSize(new Dimension(350, dialogSize));

			_sheetDlg.pack();
		}

		_sheetDlg.setVisible(true);

		if (!_sheetDlg.getResult())
			return false;

		_redoSheets = _sheetDlg.getSheets();
		return true;
	}

	@Override
	protected void firstDo() {
		if (_readOnly) {
			AlgaSheet redoSheet;
			AlgaSheet undoSheet;

			AlgaContent current = getContent();
			List<AlgaSheet> currentSheets = new ArrayList<>(_undoSheets.size());

			AlgaSheet currentSheet = null;

			for (int i = 0; i < _redoSheets.size(); i++) {
				redoSheet = _redoSheets.get(i);
				for (int j = 0; j < _undoSheets.size(); j++) {
					undoSheet = _undoSheets.get(j);
					// Sheets are matched by number. A dialog entry with no match is ignored, and
					// an existing sheet absent from the dialog list is left out of the new list.
					if (redoSheet.getNumber() == undoSheet.getNumber()) {
						currentSheets.add(undoSheet);
						undoSheet.setVisible(redoSheet.isVisible());
						undoSheet.setSelected(false);
						// Only the first sheet that is both selected and visible in the dialog
						// becomes current; every matched sheet is deselected first.
						if (currentSheet == null) {
							if (redoSheet.isSelected() && redoSheet.isVisible()) {
								currentSheet = undoSheet;
							}
						}
						break;
					}
				}
			}

			if (currentSheet != null) {
				currentSheet.setSelected(true);
			}

			current.setSheets(currentSheets);

			getNode().setModified(true);
			getView().repaint();
		} else {
			redo();
			getPanel().addHisto(this);
		}
	}

	/**
	 * Installs the list and reassigns each graph's parent to the sheet that now holds it.
	 */
	protected void setSheets(List<AlgaSheet> sheets) {
		getContent().setSheets(sheets);
		for (int i = 0; i < sheets.size(); i++) {
			AlgaSheet sheet = sheets.get(i);
			for (AlgaGraph graph : sheet.getGraphs()) {
				graph.setParent(sheet);
			}
		}
	}

	@Override
	public void redo() {
		setSheets(_redoSheets);
		getNode().setModified(true);
		getView().repaint();
	}

	@Override
	public void undo() {
		setSheets(_undoSheets);
		getNode().setModified(true);
		getView().repaint();
	}

}
