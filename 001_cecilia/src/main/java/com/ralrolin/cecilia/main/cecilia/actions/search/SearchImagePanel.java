/*
 * Lists image-family folders whose reference path matches the search pattern, and on locate
 * selects the chosen folder in the attached frame's folder tree. A fill clears the list and builds
 * the pattern, stopping if there is none, then starts a modeless thread whose firstDo gathers
 * folders under the IMAGE_FAMILIES root and whose invokeLater step adds the matching ones to the
 * list model. Open does nothing.
 */
package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.cecilia.action.CModelessThread;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconFrameManager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;

/**
 *
 * Search panel for Image data
 */
public class SearchImagePanel extends SearchJListPanel {

	private final Logger _LOG;

	public SearchImagePanel(final SearchDlg dlg, final SearchDlg.SearchType type) {
		super(dlg, type);
		// SearchBiblioPanel sits in this same package, so this is this package's logger.
		_LOG = Logger.getLogger(SearchBiblioPanel.class.getPackage().getName());
	}

	@Override
	public void doOpenAction() {
		// Nothing for the moment
	}

	@Override
	public void doLocateAction() {
		// Locate needs an attached frame, and the cast below takes it to be an IconFrameManager.
		if (_dlg.getFrame() == null) {
			return;
		}
		// The list is single-selection, so this is the one chosen folder, or null when nothing is
		// selected.
		final DBFolder folder = (DBFolder) _listElements.getSelectedValue();
		if (folder == null) {
			return;
		}
		((IconFrameManager) _dlg.getFrame()).getIconPanelCtrl().getPanelTree().setSelectFolder(folder);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doFillWithData() {
		final DefaultListModel<Object> defListModel = (DefaultListModel<Object>) _listElements.getModel();

		// Clear data
		clearElements();

		// Create search string pattern
		final Pattern pattern = createPattern();
		if (pattern == null) {
			return;
		}

		// Filled by firstDo and read by invokeLater; insertion order keeps the discovery order and
		// the set drops repeated folders.
		final Set<DBFolder> currentFolders = new LinkedHashSet<DBFolder>();

		final Collection<DBFolder> root = Collections.singleton(_dlg.getApplication().getDAOFactory().createFolderDAO()
				.getRootID("IMAGE_FAMILIES")); //$NON-NLS-1$

		final CModelessThread action = new CModelessThread(this) {
			@Override
			protected void firstDo() {
				_LOG.finest("Find/Imag - Begin"); //$NON-NLS-1$

				// Recuperate all DBFolders that can be interested by user
				SearchPanel.recupAllFolderObject(_dlg.getApplication(), root, currentFolders, new LinkedHashSet<DBFolder>(),
						_type);

				_LOG.finest("Find/Imag - End"); //$NON-NLS-1$

			}

			@Override
			protected void invokeLater() {
				// Fulfill elements list of an image frame
				for (DBFolder folder : currentFolders) {
					final String folderName = folder.getRefPath();
					// find() matches anywhere in the path, so a pattern "pump" accepts
					// "/img/pump_a" as well as "pump".
					if (pattern.matcher(folderName).find()) {
						defListModel.addElement(folder);
					}
				}
			}
		};
		action.createAndStartThread("Search/Imag"); //$NON-NLS-1$
	}
}
