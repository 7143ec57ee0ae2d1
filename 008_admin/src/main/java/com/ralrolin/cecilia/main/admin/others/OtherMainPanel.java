/*
 * Builds the tab that shows the database sessions. A single SessionsPanel fills the whole panel
 * under a titled border; it is given the application and a new session table model. refresh passes
 * straight to that panel.
 */
package com.ralrolin.cecilia.main.admin.others;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.main.admin.CApplAdmin;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Tab of the other informations: the sessions open in the database.
 */
public class OtherMainPanel extends JPanel {

	DAOFactory _daoFactory;
	SessionsPanel _ctrlSessions;

	public OtherMainPanel(DAOFactory daoFactory, CApplAdmin application) {
		super(new BorderLayout());
		_daoFactory = daoFactory;
		_ctrlSessions = new SessionsPanel(application, new SessionTableModel());
		_ctrlSessions.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_SESSIONS")));
		add(_ctrlSessions, BorderLayout.CENTER);
	}

	/** Reload the sessions. */
	public void refresh() {
		// Delegates to the sessions panel, which holds the session data.
		_ctrlSessions.refresh();
	}
}
