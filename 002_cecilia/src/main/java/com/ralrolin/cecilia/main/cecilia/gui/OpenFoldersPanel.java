/*
 * A titled list of the open folders that follows an OpenFolderList. The constructor copies the
 * folders open now, then registers as a listener. listChanged applies INSERT, REMOVE, SELECT and
 * REFRESH events to the list model on the event thread. A user click calls
 * setSelectedFolder(folder, true). The _bSelecting flag stops a selection made by a SELECT event
 * from being sent back to the list.
 */
package com.ralrolin.cecilia.main.cecilia.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.main.cecilia.OpenFolder;
import com.ralrolin.cecilia.main.cecilia.OpenFolderList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Liste des objets metier ouverts (sous l'arbre des dossiers) : elle suit la liste des objets
 * ouverts de l'application, et un clic sur un objet active sa fenetre principale.
 */
public class OpenFoldersPanel extends JPanel implements OpenFolderList.OpenFoldersListener {

	private static final long serialVersionUID = 1L;

	OpenFolderList _openFolders;
	DefaultListModel<OpenFolder> _model = new DefaultListModel<OpenFolder>();
	JList<OpenFolder> _ctrlList = new JList<OpenFolder>(_model);

	/** Vrai pendant une selection venant de la liste des objets ouverts */
	boolean _bSelecting = false;

	public OpenFoldersPanel(OpenFolderList openFolders) {
		super(new BorderLayout());
		_openFolders = openFolders;
		// The model is filled before the listener is registered at the end of the constructor.
		for (OpenFolder oFolder : openFolders.getOpenFolders())
			_model.addElement(oFolder);

		_ctrlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_ctrlList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The text is "parent;name" when the folder has a parent, otherwise just the name.
				// For example, a folder "B" under "A" shows "A;B". The tooltip shows the reference
				// path.
				DBFolder dbFolder = ((OpenFolder) value).getDBFolder();
				StringBuilder text = new StringBuilder();
				if (dbFolder.getParent() != null)
					text.append(dbFolder.getParent().getName()).append(";");
				text.append(dbFolder.getName());
				setText(text.toString());
				setToolTipText(dbFolder.getRefPath());
				setIcon(DBFolderResources.getFrameIcon(dbFolder));
				return this;
			}
		});
		_ctrlList.addListSelectionListener(e -> {
			// Adjusting events are skipped, as are those caused by a SELECT event; forwarding the
			// latter would send the selection back to the list it came from.
			if (e.getValueIsAdjusting() || _bSelecting)
				return;
			OpenFolder oFolder = _ctrlList.getSelectedValue();
			if (oFolder != null)
				_openFolders.setSelectedFolder(oFolder, true);
		});

		setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_OPEN")));
		add(new JScrollPane(_ctrlList), BorderLayout.CENTER);
		openFolders.addOpenFoldersListener(this);
	}

	@Override
	public void listChanged(final OpenFolderList.OpenFoldersEvent event) {
		// Events from other threads are re-posted to the event thread with the same event, because
		// the Swing model must only change there.
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(() -> listChanged(event));
			return;
		}
		OpenFolder oFolder = event.getFolder();
		switch (event.getAction()) {
		case INSERT:
			// The contains check keeps a folder from appearing twice, for instance when it was
			// already copied in by the constructor.
			if (oFolder != null && !_model.contains(oFolder))
				_model.addElement(oFolder);
			break;
		case REMOVE:
			if (oFolder != null)
				_model.removeElement(oFolder);
			break;
		case SELECT:
			// The flag is reset in finally so that an exception cannot leave user clicks ignored.
			_bSelecting = true;
			try {
				if (oFolder == null)
					_ctrlList.clearSelection();
				else
					_ctrlList.setSelectedValue(oFolder, true);
			} finally {
				_bSelecting = false;
			}
			break;
		// REFRESH, and any other action, only repaints, so renamed folders show their new names.
		case REFRESH:
		default:
			_ctrlList.repaint();
			break;
		}
	}
}
