/*
 * Hosts an FMEA table editor as a Swing panel, with a toolbar, a hidden print-preview toolbar, the
 * table view and a status bar, all described by a resource bundle loaded once in the static
 * initializer. The inner ActionManager maps action keys to FmeaAction objects, and the buttons and
 * menu items built from the bundle bind to those actions and rebind when an action is replaced.
 * The constructor must build the actions before the toolbars, because each button looks its action
 * up by key. open() then binds the panel to a DBTableFMEA: it sorts the table, mirrors the
 * grouping state onto the merge controls, and subscribes to change notifications only in
 * read-write mode.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.cecilia.error.DlgDisplayMsg;
import com.ralrolin.cecilia.core.cecilia.error.Msg;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.ihm.dialog.DictionnaryManagerPanel;
import com.ralrolin.cecilia.dbobj.fmea.ihm.dialog.TabbedTextFileImportDlg;
import com.ralrolin.cecilia.dbobj.fmea.model.ChangeListener;
import com.ralrolin.cecilia.dbobj.fmea.model.DictionnaryManager;
import com.ralrolin.cecilia.dbobj.fmea.model.DictionnaryStore;
import com.ralrolin.cecilia.dbobj.fmea.model.Fmea;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttributeDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntity;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.SortData;
import com.ralrolin.cecilia.dbobj.fmea.util.Util;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class FmeaTablePanel extends JPanel implements ChangeListener {

	/**
	 * Default bundle base name, used when the system property named by PROP_FMEA_RESOURCE is not
	 * set.
	 */
	private static final String		PROP_FMEA_RESOURCE_DEF			= "com.ralrolin.cecilia.dbobj.fmea.ihm.FmeaPanel";
	public static final String		PROP_FMEA_RESOURCE				= "cecilia.fmea.bundle.baseFile";
	public static final String		PROP_FMEA_LOG_PATH				= "cecilia.fmea.log.path";
	public static final String		PROP_FMEA_DB_PATH				= "cecilia.fmea.db.path";

	/**
	 * Loaded by the static initializer before any instance exists; every getResourceString call
	 * reads from it.
	 */
	private static ResourceBundle	resources;
	/**
	 * Suffixes appended to an action or menu key to form bundle lookups, e.g. "merge" + "Image"
	 * gives "mergeImage" and "merge" + "Class" gives "mergeClass".
	 */
	public final static String		typeSuffix						= "Type";
	public final static String		classSuffix						= "Class";
	public final static String		imageSuffix						= "Image";
	public final static String		labelSuffix						= "Label";
	public final static String		actionSuffix					= "Action";
	public final static String		tipSuffix						= "Tooltip";
	/**
	 * Each of these keys serves as an FmeaAction's key, its initial Action.NAME, its ActionManager
	 * map key and its toolbar or menu entry key in the bundle.
	 */
	public final static String		textFileImportAction			= "textFileImport";
	public final static String		newEntityAction					= "newEntity";
	public final static String		newRelationAction				= "newRelation";
	public final static String		newRelationsAction				= "newRelations";
	public final static String		removeEntityAction				= "removeEntity";
	public final static String		removeRelationAction			= "removeRelation";
	public final static String		mergeAction						= "merge";
	public final static String		openDictionnaryManagerAction	= "openDictionnaryManager";

	public final static String		GLOBAL_ERROR					= "GLOBAL_ERROR";
	public final static String		LAUNCH_INI_NOT_FOUND			= "LAUNCH_INI_NOT_FOUND";

	public final static String		defaultTitle;

	private JMenuBar				 _menubar;
	protected JToolBar						 _toolbar;
	/**
	 * Filled by createMenuItem and createToolbarButton, keyed by resource key; open() and
	 * MergeAction read the merge entries to keep their selection in sync.
	 */
	private Map<String, JMenuItem>			 _menubarItems					= new HashMap<>();
	private Map<String, AbstractButton>		 _toolbarItems					= new HashMap<>();
	protected JToolBar						_toolbarPrintPreview;
	private JComponent						_status;
	private Fmea							_fmea;
	private Head							_head;
	private FmeaTable						_table;
	private DictionnaryManagerPanel			_dicoMgrDlg;
	private CeciliaAppl						_appli;
	/**
	 * Created by a field initializer, so it exists before init() calls initializeActions.
	 */
	private ActionManager					actionMgr						= new ActionManager();
	protected FmeaTableView					tableView;
	/**
	 * True only after open() sees a READ_WRITE FMEA; changed() ignores events while it is false.
	 */
	private boolean							listenChanges					= false;
	DBTableFMEA								_dbTableFMEA;

	public FmeaTablePanel(CeciliaAppl appli) {
		super();
		_appli = appli;
		init();
	}

	/**
	 * Actions must exist before initializeAttributes, because createToolbar asks actionMgr for
	 * each button's action; build comes last because it lays out the components created there.
	 */
	public void init() {
		actionMgr.initializeActions();
		initializeAttributes();
		build();
	}

	public void initializeAttributes() {
		// The table starts without an FMEA; it gets its source and model only in open().
		_table = new FmeaDBTable(_appli, new DictionnaryStore());
		_dicoMgrDlg = new DictionnaryManagerPanel(_appli.getTopWindow(), Messages.getString("FmeaPanel.38"));
		_toolbar = (JToolBar) createToolbar();
		_toolbarPrintPreview = (JToolBar) createToolbarPrintPreview();
		_status = createStatusbar();
		// Both toolbars share one grid cell in build(), so the print-preview bar stays hidden
		// until it is shown instead of the main one.
		_toolbarPrintPreview.setVisible(false);
		// A width of 0 lets the grid stretch the bar horizontally while fixing its preferred
		// height at 20 pixels.
		_status.setPreferredSize(new Dimension(0, 20));
		tableView = new FmeaTableView();
	}

	public Fmea getFmea() {
		return _fmea;
	}

	public FmeaTable getFmeaTable() {
		return _table;
	}

	public URL getResourceURL(String name) {
		return getResource(name);
	}

	/**
	 * Resolves the key through getResource and opens the URL; an IOException is printed and null
	 * is returned.
	 */
	public InputStream getResourceStream(String name) {
		try {
			URL url = getResource(name);
			return url.openStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The bundle value for the key is a path resolved relative to this class. A missing key shows
	 * a modal error dialog and returns null, so every lookup of an absent image key, such as one
	 * from initializeAction, pops that dialog.
	 */
	public URL getResource(String key) {
		String name = getResourceString(key);
		if (name != null) {

			return getClass().getResource(name);
		} else {
			String msg = Util.FormatString(Messages.getString("FmeaPanel.34"), key);
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), msg, Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE);

			return null;
		}
	}

	/**
	 * Stores the DB object first, then returns false without touching the table if it yields no
	 * FMEA. On success the table is pointed at the object's folder before it receives the FMEA.
	 */
	public boolean open(final DBTableFMEA dbTableFMEA) {
		_dbTableFMEA = dbTableFMEA;
		_fmea = dbTableFMEA.getFMEA();
		if (_fmea == null) {
			return false;
		}
		_table.setSource(_dbTableFMEA.getDBFolder());
		_table.setFmea(_fmea);

		// Whenever the table reports a dependency change, the DB object refreshes its dependency
		// update time through the application's DAO factory.
		_table.addDependsListener(new DependsListener() {
			@Override
			public void changeDepends() {
				_dbTableFMEA.updateDependTimeUpdt(_appli.getDAOFactory(), _dbTableFMEA.getWorkingRelations());
			}
		});

		// Sorting uses the sort data saved in the model. Merge is enabled only when that data
		// exists and has cell grouping on, and the same flag is mirrored onto the widgets. The
		// casts rely on the "mergeClass" entry being "JToggleButton", which makes the builders
		// create these types.
		SortData sortData = _fmea.getModel().getSortData();
		_table.sort(sortData);
		actionMgr.getAction(mergeAction).setEnabled(sortData != null && sortData.getGroupCells());
		JCheckBoxMenuItem mi = (JCheckBoxMenuItem) _menubarItems.get(mergeAction);
		if (mi != null) {
			mi.setSelected(
					sortData == null ?	 false : sortData.getGroupCells());
		}
		JToggleButton b = (JToggleButton) _toolbarItems.get(mergeAction);
		if (b != null) {
			b.setSelected(sortData == null ? false : sortData.getGroupCells());
		}

		// The header is read after sorting, and the view receives both table and header together.
		_head = _dbTableFMEA.readHead(_appli.getDAOFactory());
		tableView.setData(_table, _head);
		// Clearing the changed flag before subscribing keeps the load itself from counting as a
		// modification.
		_fmea.getChangeNotifier().setChanged(false);
		if (_fmea.getOpenMode() == Fmea.READ_WRITE) {
			listenChanges = true;
			_fmea.getChangeNotifier().addChangeListener(this);
		} else {
			listenChanges = false;
		}
		updateTitle();
		return true;
	}

	public Container getToolbar() {
		return _toolbar;
	}

	protected Container getPrintPreviewToolbar() {
		return _toolbarPrintPreview;
	}

	protected JMenuBar getMenubar() {
		return _menubar;
	}

	/**
	 * Called at the end of initializeActions; merge starts disabled until open() finds grouping
	 * switched on.
	 */
	protected void initActionStates() {
		actionMgr.getAction(textFileImportAction).setEnabled(true);
		actionMgr.getAction(newEntityAction).setEnabled(true);
		actionMgr.getAction(newRelationAction).setEnabled(true);
		actionMgr.getAction(newRelationsAction).setEnabled(true);
		actionMgr.getAction(removeEntityAction).setEnabled(true);
		actionMgr.getAction(removeRelationAction).setEnabled(true);
		actionMgr.getAction(mergeAction).setEnabled(false);
		actionMgr.getAction(openDictionnaryManagerAction).setEnabled(true);
	}

	/**
	 * Single-column grid: both toolbars occupy row 0 (one visible at a time), the table view in
	 * row 1 takes all vertical weight, and the status bar in row 2 only fills horizontally.
	 */
	protected void build() {
		setLayout(new GridBagLayout());

		add(_toolbar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(_toolbarPrintPreview, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(tableView, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(_status, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Create the status bar
	 */
	protected JComponent createStatusbar() {
		return new StatusBar();
	}

	public ActionManager getActionManager() {
		return actionMgr;
	}

	/**
	 * Notified by ActionManager.setAction so that widgets bound to a replaced action can rebind to
	 * the new one.
	 */
	private interface ActionChangedListener {

		void actionChanged(String actionKey, FmeaAction oldAction, FmeaAction newAction);
	}

	/**
	 * Holds the live actions by key. Widgets register listeners when they are built, so setAction
	 * swaps the behaviour behind a button or menu item without rebuilding it.
	 */
	public class ActionManager {

		private HashMap<String, FmeaAction>		commands	= new HashMap<>();
		private Collection<ActionChangedListener>	listeners	= new ArrayList<>();

		/**
		 * The key is read before initializeAction because that call overwrites Action.NAME with
		 * the localized label; the map stays keyed by the raw key, which matches
		 * FmeaAction.getKey().
		 */
		protected void initializeActions() {
			commands = new HashMap<>();
			Action[] actions = defaultActions;
			for (int i = 0; i < actions.length; i++) {
				FmeaAction action = (FmeaAction) actions[i];
				String actionKey = (String) action.getValue(Action.NAME);
				initializeAction(action);
				commands.put(actionKey, action);
			}
			initActionStates();
		}

		protected void initializeAction(Action action) {
			String actionKey = (String) action.getValue(Action.NAME);
			// initialize name
			String name = getResourceString(actionKey + labelSuffix);
			if (name != null) {
				action.putValue(Action.NAME, name);
			}

			// initialize small icon
			URL url = getResource(actionKey + imageSuffix);
			// getResource has already shown an error dialog if the image entry is absent; in that
			// case the action simply gets no icon.
			if (url != null) {
				action.putValue(Action.SMALL_ICON, new ImageIcon(url));
			}

			// initialize short description
			String tip = getResourceString(actionKey + tipSuffix);
			if (tip != null) {
				action.putValue(Action.SHORT_DESCRIPTION, tip);
			}
		}

		public FmeaAction getAction(String cmd) {
			return commands.get(cmd);
		}

		/**
		 * Replaces the entry and notifies every listener even when no action was registered
		 * before, in which case oldAction is null.
		 */
		public void setAction(String cmd, FmeaAction action) {
			FmeaAction oldAction = commands.get(cmd);
			commands.put(cmd, action);
			notifyActionChangedListeners(cmd, oldAction, action);
		}

		public void addActionChangedListener(ActionChangedListener l) {
			listeners.add(l);
		}

		public void removeActionChangedListener(ActionChangedListener l) {
			listeners.remove(l);
		}

		/**
		 * Listeners are called in registration order, one per button or menu item bound to any
		 * action.
		 */
		private void notifyActionChangedListeners(String actionKey, FmeaAction oldAction, FmeaAction newAction) {
			Iterator<ActionChangedListener> i = listeners.iterator();
			while (i.hasNext()) {
				i.next().actionChanged(actionKey, oldAction, newAction);
			}
		}

	}

	/**
	 *
	 * @param nm
	 *            name keywords
	 * @return return the value followed by the keywords in the property files
	 *         used as the resource of fmea panel
	 */
	public static String getResourceString(String nm) {
		// Converts a missing key into null instead of an exception, so callers test for null.
		String str;
		try {
			str = resources.getString(nm);
		} catch (MissingResourceException mre) {
			str = null;
		}
		return str;
	}

	/**
	 * Unlike getResource, a missing key here returns null silently, with no dialog.
	 */
	protected InputStream getResourceAsStream(String key) {
		String name = getResourceString(key);
		if (name != null) {
			return getClass().getResourceAsStream(name);
		}
		return null;
	}

	/**
	 * The "toolbar" entry is a whitespace-separated list of keys, and "-" inserts strut,
	 * separator, strut. For example "newEntity - merge" yields a button, a 5-pixel strut, a
	 * separator, another strut and a second button.
	 */
	protected Component createToolbar() {
		JToolBar toolbar = new JToolBar();
		String[] toolKeys = tokenize(getResourceString("toolbar"));
		for (int i = 0; i < toolKeys.length; i++) {
			if (toolKeys[i].equals("-")) {
				toolbar.add(Box.createHorizontalStrut(5));
				toolbar.add(new JToolBar.Separator());
				toolbar.add(Box.createHorizontalStrut(5));
			} else {
				toolbar.add(createTool(toolKeys[i]));
			}
		}

		toolbar.setFloatable(false);
		toolbar.setMargin(new Insets(0, 0, 0, 0));
		return toolbar;
	}

	/**
	 * Same construction as createToolbar, driven by the "toolbarPrintPreview" entry.
	 */
	protected Component createToolbarPrintPreview() {
		JToolBar toolbar = new JToolBar();
		String[] toolKeys = tokenize(getResourceString("toolbarPrintPreview"));
		for (int i = 0; i < toolKeys.length; i++) {
			if (toolKeys[i].equals("-")) {
				toolbar.add(Box.createHorizontalStrut(5));
				toolbar.add(new JToolBar.Separator());
				toolbar.add(Box.createHorizontalStrut(5));
			} else {
				toolbar.add(createTool(toolKeys[i]));
			}
		}

		toolbar.setFloatable(false);
		toolbar.setMargin(new Insets(0, 0, 0, 0));
		return toolbar;
	}

	protected Component createTool(String key) {
		return createToolbarButton(key);
	}

	/**
	 * The label versus icon choice is made on every getText call from the key's "Type" entry.
	 * "BUTTON_LABEL" shows the text with zero icon gap and a 2-pixel right margin; any other value
	 * hides the text and removes the margins.
	 */
	class LocalJButton extends JButton {
		private String _key;

		public LocalJButton() {
			super();
		}

		public String getKey() {
			return _key;
		}

		public void setKey(String key) {
			_key = key;
		}

		@Override
		public String getText() {
			String type = getResourceString(_key + typeSuffix);
			if (type != null && type.equals("BUTTON_LABEL")) {
				setIconTextGap(0);
				setMargin(new Insets(0, 0, 0, 2));
				return super.getText();
			} else {
				setMargin(new Insets(0, 0, 0, 0));
				return null;
			}
		}

		/**
		 * support add display image for inexistent icon button
		 */
		@Override
		public Icon getIcon() {
			// For BUTTON_LABEL buttons the "empty_barImage" icon replaces the action icon when it
			// resolves; otherwise the normal icon is shown. The image is looked up again on each
			// call.
			String type = getResourceString(_key + typeSuffix);
			URL url = getResource("empty_barImage");
			Icon emptyBarIcon = (url == null) ? null : new ImageIcon(url);

			if (type != null && type.equals("BUTTON_LABEL") && emptyBarIcon != null) {
				return emptyBarIcon;
			} else {
				return super.getIcon();
			}
		}
	};

	/**
	 * Toggle-button counterpart of LocalJButton with the same text and icon rules, used for keys
	 * whose "Class" entry is "JToggleButton".
	 */
	class LocalJToggleButton extends JToggleButton {
		private String _key;

		public LocalJToggleButton() {
			super();
		}

		public String getKey() {
			return _key;
		}

		public void setKey(String key) {
			_key = key;
		}

		@Override
		public String getText() {
			String type = getResourceString(_key + typeSuffix);
			if (type != null && type.equals("BUTTON_LABEL")) {
				setIconTextGap(0);
				setMargin(new Insets(0, 0, 0, 2));
				return super.getText();
			} else {
				setMargin(new Insets(0, 0, 0, 0));
				return null;
			}
		}

		@Override
		public Icon getIcon() {
			String type = getResourceString(_key + typeSuffix);
			URL url = getResource("empty_barImage");
			Icon emptyBarIcon = (url == null) ? null : new ImageIcon(url);

			if (type != null && type.equals("BUTTON_LABEL") && emptyBarIcon != null) {
				return emptyBarIcon;
			} else {
				return super.getIcon();
			}
		}
	};

	/**
	 * A "Class" entry of "JToggleButton" gives a toggle button, and anything else, including no
	 * entry, gives a plain button. The key is stored so getText and getIcon can consult the
	 * bundle.
	 */
	protected AbstractButton createToolbarButton(String key) {
		AbstractButton b = null;
		String classB = getResourceString(key + classSuffix);
		if (classB != null && classB.equals("JToggleButton")) {
			b = new LocalJToggleButton();
			((LocalJToggleButton) b).setKey(key);
		} else {
			b = new LocalJButton();
			((LocalJButton) b).setKey(key);
		}
		final AbstractButton button = b;
		Action action = actionMgr.getAction(key);
		if (action != null) {
			b.setAction(action);
			// update buttons when actions are replaced
			actionMgr.addActionChangedListener(new ActionChangedListener() {

				@Override
				public void actionChanged(String actionKey, FmeaAction oldAction, FmeaAction newAction) {
					// Only the listener whose button is bound to the replaced key reacts; all
					// buttons receive every notification.
					if (actionKey != ((FmeaAction) button.getAction()).getKey()) {
						// updates only the matching action
						return;
					}
					if (newAction == oldAction) {
						return;
					}
					// The new action never went through initializeAction, so it inherits the old
					// action's icon and tooltip before the button rebinds.
					newAction.putValue(Action.SMALL_ICON, oldAction.getValue(Action.SMALL_ICON));
					newAction.putValue(Action.SHORT_DESCRIPTION, oldAction.getValue(Action.SHORT_DESCRIPTION));
					button.setAction(newAction);
				}

			});

		}
		// The button is named and registered under its key even when no action matched, in which
		// case it has no behaviour.
		b.setName(key);
		_toolbarItems.put(key, b);
		return b;
	}

	/**
	 * Builds the menu bar from the "menubar" resource entry.
	 *
	 * @return the created menu bar
	 */
	public JMenuBar createMenubar() {
		// The "menubar" entry lists top-level menu keys; each becomes a menu built by createMenu,
		// and the finished bar is also kept in _menubar.
		JMenuBar mb = new JMenuBar();
		String[] menuKeys = tokenize(getResourceString("menubar"));
		for (int i = 0; i < menuKeys.length; i++) {
			JMenu m = createMenu(menuKeys[i]);
			if (m != null) {
				mb.add(m);
			}
		}

		_menubar = mb;
		return mb;
	}

	/**
	 * Recursive: an item key that has its own bundle entry becomes a submenu, any other key
	 * becomes a menu item, and "-" becomes a separator. For example, if "file" maps to "open -
	 * recent" and "recent" has its own list, "recent" is built as a nested menu.
	 */
	protected JMenu createMenu(String key) {
		String[] itemKeys = tokenize(getResourceString(key));
		JMenu menu = new JMenu(getResourceString(key + labelSuffix));

		/* set menu picture support to provide ability to show menu image */
		URL url = getResource(key + imageSuffix);
		if (url != null) {
			menu.setIcon(new ImageIcon(url));

		}

		for (int i = 0; i < itemKeys.length; i++) {
			if (itemKeys[i].equals("-")) {
				menu.addSeparator();
			} else {
				String menuDesc = getResourceString(itemKeys[i]);
				if (menuDesc != null) {
					JMenu submenu = createMenu(itemKeys[i]);
					menu.add(submenu);
				} else {
					JMenuItem mi = createMenuItem(itemKeys[i]);
					menu.add(mi);
				}
			}
		}
		return menu;
	}

	/**
	 * Creates a menu item for the given command and registers it in the menu
	 * bar items.
	 *
	 * @param cmd
	 *            command name of the action.
	 */
	protected JMenuItem createMenuItem(String cmd) {
		// A "Class" entry of "JToggleButton" yields a check-box item so it can show the merge
		// state; a key with no registered action yields a disabled item.
		JMenuItem menuItem = null;
		String classMi = getResourceString(cmd + classSuffix);
		if (classMi != null && classMi.equals("JToggleButton")) {
			menuItem = new JCheckBoxMenuItem();
		} else {
			menuItem = new JMenuItem();
		}
		final JMenuItem mi = menuItem;
		// alignment left to right
		mi.setHorizontalTextPosition(SwingConstants.RIGHT);

		FmeaAction action = actionMgr.getAction(cmd);
		if (action != null) {
			mi.setAction(action);
			// update menuitems when actions are replaced
			actionMgr.addActionChangedListener(new ActionChangedListener() {

				@Override
				public void actionChanged(String actionKey, FmeaAction oldAction, FmeaAction newAction) {
					if (actionKey != ((FmeaAction) mi.getAction()).getKey()) {
						// updates only the matching action
						return;
					}
					if (newAction == oldAction) {
						return;
					}
					// Same rebinding as for toolbar buttons: icon and tooltip carry over from the
					// old action.
					newAction.putValue(Action.SMALL_ICON, oldAction.getValue(Action.SMALL_ICON));
					newAction.putValue(Action.SHORT_DESCRIPTION, oldAction.getValue(Action.SHORT_DESCRIPTION));
					mi.setAction(newAction);
				}
			});
		}

		else {
			mi.setEnabled(false);
		}
		mi.setName(cmd);
		_menubarItems.put(cmd, mi);
		return mi;
	}

	/**
	 * Splits on the default StringTokenizer delimiters (space, tab, newline, carriage return, form
	 * feed); a blank string gives a zero-length array.
	 */
	protected String[] tokenize(String input) {
		Vector<String> v = new Vector<>();
		StringTokenizer t = new StringTokenizer(input);
		String cmd[];

		while (t.hasMoreTokens()) {
			v.addElement(t.nextToken());
		}
		cmd = new String[v.size()];
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = v.elementAt(i);
		}

		return cmd;
	}

	/**
	 * Horizontal box container sized by initializeAttributes; paint only delegates to the
	 * superclass.
	 */
	class StatusBar extends JComponent {

		public StatusBar() {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
		}
	}

	static {
		// The base name comes from the system property or the default. If the bundle is missing,
		// the path formed by replacing dots with slashes and adding ".properties" is printed and
		// the JVM exits with status 1.
		String bundleBaseFile = null;
		try {
			bundleBaseFile = System.getProperty(PROP_FMEA_RESOURCE, PROP_FMEA_RESOURCE_DEF);
			resources = ResourceBundle.getBundle(bundleBaseFile, Locale.getDefault());
		} catch (MissingResourceException mre) {
			String file = bundleBaseFile.replace('.', '/') + ".properties";
			System.err.println("Ressource \"" + file + "\" not found");
			System.exit(1);

		}
		defaultTitle = Messages.getString("FmeaPanel.33");
	}

	/**
	 * Action.NAME starts as the key but is later replaced by the localized label, so the key is
	 * kept separately for lookups and listener matching.
	 */
	public abstract class FmeaAction extends AbstractAction {
		private String _key;

		public FmeaAction(String key) {
			super(key);
			_key = key;
		}

		public String getKey() {
			return _key;
		}

		public void updateActionStates() {

		}

		/**
		 * doIt returns true when it acted, which triggers updateActionStates. Exceptions are
		 * printed and swallowed so the event dispatch thread keeps running.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				boolean isEnabled = doIt(e);
				if (isEnabled) {
					updateActionStates();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public boolean doIt(ActionEvent e) {
			return false;
		}

	}

	/**
	 * An instance field initializer, so it runs before the constructor body and is ready when
	 * initializeActions reads it; one instance of each action is created per panel.
	 */
	private Action[] defaultActions = { new TextFileImportAction(), new NewEntityAction(), new NewRelationAction(), new NewRelationsAction(), new RemoveEntityAction(), new RemoveRelationAction(),
			new MergeAction(), new OpenDictionnaryManagerAction() };

	class TextFileImportAction extends FmeaAction {
		TextFileImportAction() {
			super(textFileImportAction);
		}

		@Override
		public boolean doIt(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileFilter() {

				@Override
				public boolean accept(File file) {
					// Directories stay visible for navigation, and hidden files are rejected. The
					// extension is whatever follows the last dot, so "/data/a.CSV" passes, while
					// "/data/txt" has no dot and compares its whole path, which fails.
					if (file.isDirectory()) {
						return true;
					}
					if (file.isHidden()) {
						return false;
					}
					String path = file.getAbsolutePath();
					String ext = path.substring(path.lastIndexOf(".") + 1);
					return (ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("csv"));
				}

				@Override
				public String getDescription() {
					return Messages.getString("FmeaPanel.64");
				}
			});
			// The dialog starts in the directory named by the database path property, or the
			// working directory when it is not set.
			String dbPath = System.getProperty(FmeaTablePanel.PROP_FMEA_DB_PATH);
			File f = (dbPath == null? new File(".") : new File(dbPath));
			chooser.setCurrentDirectory(f);

			int returnVal = chooser.showOpenDialog(SwingUtilities.getWindowAncestor((Component) e.getSource()));
			if (returnVal == JFileChooser.CANCEL_OPTION) {
				return false;
			}
			List<Msg> msgMng = new ArrayList<>();
			try {
				Vector referenceColumns = new Vector<>();
				Vector columns = new Vector<>();
				FmeaTableDefinition tableDef = _fmea.getModel().getTableDefinition();

				// Attribute-linked columns are offered as import targets, and reference-typed
				// columns are passed separately to the dialog.
				for (int i = 0; i < tableDef.getColumnCount(); i++) {
					FmeaColumnDefinition colDef = tableDef.getColumnDefinition(i);
					if (colDef.isLinkedToAttribute()) {
						columns.add(colDef.getName());
					}
					if (colDef.getColumnType() instanceof FmeaAttributeDefinition.Reference) {
						referenceColumns.add(colDef.getName());
					}
				}
				File file = chooser.getSelectedFile();
				TabbedTextFileImportDlg dialog = new TabbedTextFileImportDlg(_appli.getTopWindow(), _appli.getPlugable(), true);
				// True when the model has exactly one entity definition; passed to the dialog as
				// its last setData argument.
				boolean b = (_fmea.getModel().getEntityDefinitions().length == 1);
				dialog.setData(file, columns, referenceColumns, b);
				dialog.setVisible(true);
				if (dialog.canceled()) {
					return false;
				}
				// The dialog's choices drive the import, problems are collected in msgMng, and the
				// table model is then reloaded and the view refreshed.
				_fmea.importData(dialog.getLines(), dialog.getColumnMatch(), msgMng, dialog.getImportEachLineAsSingleEntity());
				_table.getFmeaTableModel().loadFmea();
				_table.update();
			} catch (OutOfMemoryError ex) {
				// Running out of memory during import is printed, and any messages gathered so far
				// are still shown below.
				ex.printStackTrace();
			}
			if (msgMng.size() > 0) {
			}
			// Collected import messages are shown in a modal dialog that is disposed once closed.
			if (msgMng.size() != 0) {
				Window win = SwingUtilities.getWindowAncestor(FmeaTablePanel.this);
				DlgDisplayMsg dlgError = new DlgDisplayMsg(win);
				dlgError.setMsgs(msgMng);
				dlgError.setModal(true);
				dlgError.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(FmeaTablePanel.this));
				dlgError.setVisible(true);
				dlgError.dispose();
			}
			return true;
		}
	}

	class NewEntityAction extends FmeaAction {
		NewEntityAction() {
			super(newEntityAction);
		}

		@Override
		public boolean doIt(ActionEvent e) {
			int row = -1, col = -1;
			FmeaEntity entity = null;
			// On an empty table the first entity definition of the model's path decides the
			// column, and the entity is created at model row -1; if that definition has no
			// matching column, nothing is created.
			if (_table.getRowCount() == 0) {
				if (_fmea.getModel().getEntityPathLength() != 0) {
					String entityDefKey = _fmea.getModel().getEntityDefinitionFromPath(0).getKey();
					FmeaColumnDefinition colDef = _fmea.getModel().getTableDefinition().getColumnDefinition(entityDefKey, entityDefKey);
					if (colDef == null) {
						return false;
					}
					col = _table.getColumnModel().getColumnIndex(colDef.getName());
					entity = _table.getFmeaTableModel().createEntity(-1, _table.convertColumnIndexToModel(col));
				}
				row = 0;
			} else {
				// Otherwise the new entity goes at the selected cell, and a column outside the
				// table aborts the action.
				row = _table.getSelectedRow();
				col = _table.getSelectedColumn();
				if (col < 0 || col >= _table.getColumnCount()) {
					return false;
				}
				entity = _table.createEntity(row, col);
			}
			_table.update();
			if (entity != null) {
				// The entity's view row is found by converting the view column to the model,
				// finding the entity's model row by name, then mapping that row through the
				// sorter, so the relations are created where the entity actually appears after
				// sorting.
				int modelCol = _table.convertColumnIndexToModel(col);
				int mdlRow = _table.getFmeaTableModel().getRowForEntity(modelCol, entity.getName());
				row = _table.getSorterTableModel().convertRowIndexToView(mdlRow);
				System.out.println(mdlRow + " " + row);
				_table.createAllRelations(row, col);
			}
			_table.update();
			return true;
		}
	}

	class NewRelationAction extends FmeaAction {
		NewRelationAction() {
			super(newRelationAction);
		}

		@Override
		public boolean doIt(ActionEvent e) {
			// Like the other selection-based actions, only the column is range-checked before
			// delegating to the table.
			int row = _table.getSelectedRow();
			int column = _table.getSelectedColumn();
			if (column < 0 || column >= _table.getColumnCount())
			 {
				return false;
			}
			_table.createRelation(row, column);
			return true;
		}
	}

	class NewRelationsAction extends FmeaAction {
		NewRelationsAction() {
			super(newRelationsAction);
		}

		@Override
		public boolean doIt(ActionEvent e) {
			int row = _table.getSelectedRow();
			int column = _table.getSelectedColumn();
			if (column < 0 || column >= _table.getColumnCount())
			 {
				return false;
			}
			_table.createAllRelations(row, column);
			return true;
		}
	}

	class RemoveEntityAction extends FmeaAction {
		RemoveEntityAction() {
			super(removeEntityAction);
		}

		@Override
		public boolean doIt(ActionEvent e) {
			int row = _table.getSelectedRow();
			int column = _table.getSelectedColumn();
			if (column < 0 || column >= _table.getColumnCount())
			 {
				return false;
			}
			_table.removeEntity(row, column);
			return true;
		}
	}

	class RemoveRelationAction extends FmeaAction {
		RemoveRelationAction() {
			super(removeRelationAction);
		}

		@Override
		public boolean doIt(ActionEvent e) {
			int row = _table.getSelectedRow();
			int column = _table.getSelectedColumn();
			if (column < 0 || column >= _table.getColumnCount())
			 {
				return false;
			}
			_table.removeRelation(row, column);
			return true;
		}
	}

	class MergeAction extends FmeaAction {
		MergeAction() {
			super(mergeAction);
		}

		@Override
		public boolean doIt(ActionEvent e) {
			// When grouping is on it is undone first and then switched off. When it is off the
			// flag is set first so the re-sort with the model's sort data regroups the cells. The
			// widgets then show the new state.
			boolean toggle = _table.isGroupCells();
			if (toggle) {
				_table.ungroupByColumns();
				_table.setGroupCells(!toggle);
			} else {
				_table.setGroupCells(!toggle);
				_table.sort(_fmea.getModel().getSortData());
			}
			updateItemStates(!toggle);
			return true;
		}

		private void updateItemStates(boolean state) {
			JCheckBoxMenuItem mi = (JCheckBoxMenuItem) _menubarItems.get(mergeAction);
			if (mi != null) {
				mi.setSelected(state);
			}
			JToggleButton b = (JToggleButton) _toolbarItems.get(mergeAction);
			if (b != null) {
				b.setSelected(state);
			}
		}

	}

	class OpenDictionnaryManagerAction extends FmeaAction {
		OpenDictionnaryManagerAction() {
			super(openDictionnaryManagerAction);
		}

		@Override
		public boolean doIt(ActionEvent e) {
			// The dictionaries come from the open FMEA's model, and the dialog is opened without
			// write access.
			DictionnaryManager dicoMgr = _fmea.getModel().getDicoMgr();
			_dicoMgrDlg.setDictionnaries(dicoMgr.getDictionnaries());
			_dicoMgrDlg.setWriteAccess(false);
			_dicoMgrDlg.setVisible(true);
			return true;
		}
	}

	public void updateTitle() {
	}

	@Override
	public void changed(Object changedObject) {
		// Change events are acted on only after open() has subscribed for a read-write FMEA.
		if (!listenChanges) {
			return;
		}
		updateTitle();
	}

}
