/*
 * Holds one table row per remote computation launched in the session, each pairing a Computation
 * with the path of the model it computed. addComputation posts its change to the event thread,
 * replacing the row with the same id or appending a new one, and fires the matching table event.
 * refreshStatus collects the ids of unfinished rows, asks the scheduler for their states in one
 * request and writes the returned states back into the Computation objects. Cells read the current
 * Computation fields on each call.
 */
package com.ralrolin.cecilia.crc.client.historical;

import com.ralrolin.cecilia.crc.client.CRCSchedulerUtil;
import com.ralrolin.cecilia.crc.client.Computation;
import com.ralrolin.cecilia.crc.client.ResSheduler;
import com.ralrolin.cecilia.crc.common.CRCException;
import com.ralrolin.cecilia.crc.common.ComputationRequestStatus;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * Historique des calculs distants lances pendant la session.
 */
public class HistoricalRequestTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static Logger _LOG = Logger.getLogger(HistoricalRequestTableModel.class.getPackage().getName());

	/** Une ligne : le calcul et le modele calcule */
	private static class Row {
		Computation _computation;
		String _treepath;

		Row(Computation computation, String treepath) {
			_computation = computation;
			_treepath = treepath;
		}
	}

	private static final String[] COLUMNS = { "HISTO_COL_ID", "HISTO_COL_PATH", "HISTO_COL_ENGINE", "HISTO_COL_STATUS",
			"HISTO_COL_CREATE", "HISTO_COL_END", "HISTO_COL_ERROR" };

	private final List<Row> _rows = new ArrayList<Row>();

	/**
	 * Ajoute (ou remplace, meme identifiant) un calcul dans l'historique.
	 * @param treepath le modele calcule (projet/systeme/arbre(version))
	 */
	public void addComputation(final Computation computation, final String treepath) {
		// Runs on the event thread, so the row list changes only where the table reads it,
		// whatever thread reports the computation.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < _rows.size(); i++) {
					// Ids stay unique in the list: a computation reported again replaces its own
					// row in place and keeps its position.
					if (_rows.get(i)._computation.getId() == computation.getId()) {
						_rows.set(i, new Row(computation, treepath));
						fireTableRowsUpdated(i, i);
						return;
					}
				}
				_rows.add(new Row(computation, treepath));
				fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
			}
		});
	}

	/** Relit aupres du scheduler l'etat des calculs non termines. */
	public void refreshStatus() {
		final List<Long> ids = new ArrayList<Long>();
		for (Row row : _rows) {
			ComputationRequestStatus status = row._computation.getStatus();
			// A row whose state is still unknown is queried too; finished rows are left out, so no
			// request is sent once every row is finished.
			if (status == null || !status.isFinished())
				ids.add(row._computation.getId());
		}
		if (ids.isEmpty())
			return;
		try {
			final Map<Long, ComputationRequestStatus> map = CRCSchedulerUtil.getStatusFromIds(ids);
			for (Row row : _rows) {
				ComputationRequestStatus status = map.get(row._computation.getId());
				// Ids missing from the reply keep their previous state.
				if (status != null)
					row._computation.setStatus(status);
			}
			fireTableDataChanged();
		} catch (CRCException e) {
			// The request either returns a full map or throws before any row is touched, so a
			// failure leaves every state as it was and is only logged.
			_LOG.log(Level.INFO, "Etat des calculs distants illisible", e);
		}
	}

	@Override
	public int getRowCount() {
		return _rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return ResSheduler.getString(COLUMNS[column]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case 0:
			return Long.class;
		case 4:
		case 5:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Row row = _rows.get(rowIndex);
		Computation computation = row._computation;
		switch (columnIndex) {
		case 0:
			return computation.getId();
		case 1:
			return row._treepath;
		case 2:
			return computation.getEngine();
		case 3:
			return computation.getStatus() == null ? null : computation.getStatus().name();
		case 4:
			return computation.getCreationDate();
		case 5:
			return computation.getEndDate();
		default:
			return computation.getErrorCode();
		}
	}
}
