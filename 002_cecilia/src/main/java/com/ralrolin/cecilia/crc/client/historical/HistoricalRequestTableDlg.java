/*
 * Shows the session's remote computation history in one non-modal dialog, created on the first
 * getInstance call and reused afterwards, so the argument of any later call is ignored. The table
 * reads the shared model held by CRCSchedulerUtil, so rows added elsewhere appear without
 * reopening the dialog. Refresh asks that model to re-query the states, and Close only hides the
 * dialog.
 */
package com.ralrolin.cecilia.crc.client.historical;

import com.ralrolin.cecilia.crc.client.CRCSchedulerUtil;
import com.ralrolin.cecilia.crc.client.ResSheduler;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Fenetre (non modale, unique) de l'historique des calculs distants de la session.
 */
public class HistoricalRequestTableDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	private static HistoricalRequestTableDlg _instance;

	/** @return la fenetre unique, creee au premier appel sur la fenetre principale */
	public static synchronized HistoricalRequestTableDlg getInstance(CeciliaAppl appl) {
		if (_instance == null)
			_instance = new HistoricalRequestTableDlg(appl);
		return _instance;
	}

	private HistoricalRequestTableDlg(CeciliaAppl appl) {
		// The dialog is owned by the application's top window and created with modal set to false,
		// so the main window stays usable while it is open.
		super(appl.getTopWindow(), ResSheduler.getString("HISTO_TITLE") + " - " + appl.getTitle(), false);
		final HistoricalRequestTableModel model = CRCSchedulerUtil.getHistoricalRequests();
		JTable table = new JTable(model);
		// The sorter uses the model's column classes, so ids and dates sort by value rather than
		// as text.
		table.setAutoCreateRowSorter(true);

		JButton refresh = new JButton(ResSheduler.getString("HISTO_REFRESH"));
		refresh.addActionListener(e -> model.refreshStatus());
		JButton close = new JButton(ResSheduler.getString("HISTO_CLOSE"));
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(refresh);
		buttons.add(close);

		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(800, 400));
		pack();
		setLocationRelativeTo(appl.getTopWindow());
	}
}
