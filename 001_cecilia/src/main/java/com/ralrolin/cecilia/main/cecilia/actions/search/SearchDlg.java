package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog which allow to search objects on different tasks.
 */
public class SearchDlg extends JDialogCecilia {

	protected final CAppl _cAppl;

	protected CInternalFrame _frame;

	protected JPanel _panel;

	protected SearchPanel _currentPanel;

	protected JButton _locateBtn, _openBtn, _closeBtn;

	/**
	 * The panel map is static, so every new dialog overwrites the entries for the four list types;
	 * panels made by an earlier dialog stay reachable only until then.
	 */
	private static final Map<SearchType, SearchPanel> MAP_TYPE_TO_PANEL = new LinkedHashMap<>();

	/**
	 * Saved contexts are keyed by model name and shared by all dialogs; a later save under the
	 * same name replaces the earlier one.
	 */
	private static final Map<String, SearchAction.SearchContext> MAP_DATA_TO_CONTEXT = new LinkedHashMap<>();

	public static final int ID_LOCATE_BTN = 0;

	public static final int ID_OPEN_BTN = 1;

	public static final int ID_EXIT_BTN = 2;

	/**
	 * Creates a new search dialog on top of application frame
	 *
	 * @param cAppl
	 */
	public SearchDlg(final CAppl cAppl, final CInternalFrame frame) {
		super(cAppl.getTopWindow(), false);
		_cAppl = cAppl;
		_frame = frame;
		// A null frame builds only the bibliography panel, which is not a card panel, so showPanel
		// must not be called on a dialog built this way.
		_panel = createSearchPanels(frame == null ? true : false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_panel, BorderLayout.CENTER);
		// Buttons are created here, after the panels, so the button actions read _currentPanel
		// only when clicked.
		getContentPane().add(createButPanel(false), BorderLayout.SOUTH);
		init();
		pack();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(cAppl.getTopWindow()));
	}

	@Override
	public List<Image> getIconImages() {
		return Arrays.asList(ResIcoCore.getImageIcon("BUT_SEARCH").getImage());
	}

	@Override
	public String getTitle() {
		return ResMsgCecilia.getString("DLG_ACTION_SEARCH_TITLE");
	}

	private JPanel createSearchPanels(boolean forSearchFolders) {
		// The card names are the SearchType IDs, so showPanel can switch cards by type alone.
		if (!forSearchFolders) {
			final JPanel panel = new JPanel(new CardLayout());

			// Fault Trees
			SearchPanel searchPanel = new SearchFTEquationPanel(this, SearchType.EVENTS);
			MAP_TYPE_TO_PANEL.put(SearchType.EVENTS, searchPanel);
			panel.add(searchPanel, SearchType.EVENTS.getID());

			// Architecture
			searchPanel = new SearchSystemPanel(this, SearchType.ARCHITECTURE);
			MAP_TYPE_TO_PANEL.put(SearchType.ARCHITECTURE, searchPanel);
			panel.add(searchPanel, SearchType.ARCHITECTURE.getID());

			// Simulation
			searchPanel = new SearchSystemPanel(this, SearchType.SIMULATION);
			MAP_TYPE_TO_PANEL.put(SearchType.SIMULATION, searchPanel);
			panel.add(searchPanel, SearchType.SIMULATION.getID());

			// Image
			searchPanel = new SearchImagePanel(this, SearchType.IMAGE);
			MAP_TYPE_TO_PANEL.put(SearchType.IMAGE, searchPanel);
			panel.add(searchPanel, SearchType.IMAGE.getID());
			return panel;
		}
		// The bibliography panel is never put in the panel map, so updateContext and saveContext
		// with BIBLIO find no panel.
		_currentPanel = new SearchBiblioPanel(this, SearchType.BIBLIO);
		return _currentPanel;
	}

	/**
	 * Types of searches performed by the search dialog
	 */
	public enum SearchType {
		SIMULATION("Simulation"), // $NON-NLS-1$
		BIBLIO("Biblio"), // $NON-NLS-1$
		ARCHITECTURE("Architecture"), // $NON-NLS-1$
		EVENTS("Events"), // $NON-NLS-1$
		IMAGE("Image");  // $NON-NLS-1$

		private final String _ID;

		private SearchType(String id) {
			_ID = id;
		}

		/**
		 * id used for card panel
		 */
		public String getID() {
			return _ID;
		}
	}

	/**
	 * Get an action from its ID
	 *
	 * @param id
	 */
	public final JButton getButton(final int id) {
		switch (id) {
		case ID_LOCATE_BTN:
			return _locateBtn;
		case ID_OPEN_BTN:
			return _openBtn;
		case ID_EXIT_BTN:
			return _closeBtn;
		default:
			// An unknown id returns null when assertions are disabled.
			assert false;
			return null;
		}
	}

	/**
	 * Updates context for a list with a given frame. Keyword <i>name</i> is the key for the context map.
	 *
	 * @param frame
	 * @param type
	 * @param name
	 */
	public void updateContext(final CInternalFrame frame, final SearchType type, final String name) {
		// 1) Find context context
		final SearchAction.SearchContext context = MAP_DATA_TO_CONTEXT.get(name);

		// 2) Get current panel
		final SearchPanel panel = MAP_TYPE_TO_PANEL.get(type);

		// 3) Show current panel
		showPanel(type);

		// 4) Update model name
		panel.setModelName(name);

		// 5) Update context
		if (context == null) {
			// With no saved context under this name, the panel starts empty instead of showing
			// results from another model.
			setFrame(frame);
			panel.resetContext();
		} else {
			// The frame is attached before the context is restored, so the restored panel can
			// reach the new frame.
			update(frame, context);
		}
	}

	/**
	 * Save context for a list with a given frame. Keyword <i>name</i> is the key for the context map.
	 *
	 * @param frame
	 * @param type
	 * @param name
	 */
	public void saveContext(final CInternalFrame frame, final SearchType type, final String name) {
		// 1) Get current panel
		final SearchPanel panel = MAP_TYPE_TO_PANEL.get(type);

		// 2) Get current context
		final SearchAction.SearchContext context = panel.getContext();

		// 3) Push into cache
		MAP_DATA_TO_CONTEXT.put(name, context);

		// 4) Reset search panel
		exit();
	}

	/**
	 * Detach the frame and reset the current search panel
	 */
	private final void exit() {
		setFrame(null);
		if (_currentPanel != null) {
			_currentPanel.exit();
		}
	}

	/**
	 * Attach the frame and restore the given context on the current search panel
	 *
	 * @param frame
	 * @param context
	 */
	private final void update(final CInternalFrame frame, final SearchAction.SearchContext context) {
		setFrame(frame);
		if (_currentPanel != null) {
			_currentPanel.update(context);
		}
	}

	/**
	 * Show panel from its type
	 *
	 * @param type
	 */
	public final void showPanel(final SearchType type) {
		((CardLayout) _panel.getLayout()).show(_panel, type.getID());
		// _currentPanel is null if the type has no registered panel, and the button actions would
		// then throw.
		_currentPanel = MAP_TYPE_TO_PANEL.get(type);
	}

	/**
	 * Set current frame that can interact with search mechanism
	 *
	 * @param frame
	 */
	public void setFrame(CInternalFrame frame) {
		_frame = frame;
	}

	/**
	 * Get current frame that can interact with search mechanism
	 */
	public CInternalFrame getFrame() {
		return _frame;
	}

	/**
	 * Get Cecilia application
	 */
	public CAppl getApplication() {
		return _cAppl;
	}

	@Override
	@SuppressWarnings("serial")
	protected JComponent createButPanel(boolean withArborLogo) {
		final JPanel buttonsPanel = new JPanel(new GridBagLayout());

		_locateBtn = new JButton(new AbstractAction(ResMsgCecilia.getString("DLG_ACTION_SEARCH_LOCATE")) { // $NON-NLS-1$
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Assumes a panel is shown; on a dialog with no current panel this throws.
				_currentPanel.doLocateAction();
			}
		});

		_openBtn = new JButton(new AbstractAction(ResMsgCecilia.getString("DLG_ACTION_SEARCH_OPEN")) { // $NON-NLS-1$
			@Override
			public void actionPerformed(final ActionEvent e) {
				_currentPanel.doOpenAction();
			}
		});

		_closeBtn = new JButton(new AbstractAction(ResMsgCecilia.getString("DLG_ACTION_SEARCH_CLOSE")) { // $NON-NLS-1$
			@Override
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
			}
		});

		buttonsPanel.add(_locateBtn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonsPanel.add(_openBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		buttonsPanel.add(_closeBtn, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return buttonsPanel;
	}

	/**
	 * A panel of search dialog changes so update behaviour of specific enable setting of the dialog.
	 *
	 * @param selectable
	 */
	public void updatePanel(final boolean selectable) {
		// Requires a current panel; it is null until a panel is shown or the bibliography panel is
		// built.
		_currentPanel.updateEnabled(selectable);
	}
}
