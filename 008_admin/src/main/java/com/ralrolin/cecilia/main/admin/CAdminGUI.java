/*
 * Builds and runs the main window of the Admin application. The `main` method loads launch
 * settings and hands a `CApplAdmin` to this frame. Then `init` connects to the database, logs the
 * user in and opens a session before any panel is built. Once a session is open, `makePanel` wires
 * the actions, menus, three tabs and a status bar whose fields are refreshed by scheduler tasks
 * registered with the application. The tab order fixes the indexes that `refresh` switches on, and
 * quitting always goes through a confirmation dialog that ends in `_application.close()`.
 */
package com.ralrolin.cecilia.main.admin;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.LaunchIniReader;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.SplashScreenGui;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOUtility;
import com.ralrolin.cecilia.db.dao.sql.SQLTable;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.main.admin.others.OtherMainPanel;
import com.ralrolin.cecilia.main.admin.patchs.CorrectorDependFreeze;
import com.ralrolin.cecilia.main.admin.patchs.CorrectorGeneralMigration;
import com.ralrolin.cecilia.main.admin.patchs.CorrectorLocalFolder;
import com.ralrolin.cecilia.main.admin.patchs.CorrectorObjects;
import com.ralrolin.cecilia.main.admin.patchs.CorrectorSpecficLinkFRB;
import com.ralrolin.cecilia.main.admin.users.UserMainPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Frame whose lifetime is bound to the `CApplAdmin` it is given; most data access goes through
 * that application's DAO factory.
 */
public class CAdminGUI extends JFrame {
	private static Logger _LOG = Logger.getLogger(CAdminGUI.class.getPackage().getName());

	/**
	 * Period in milliseconds for the connection-count refresh; kept as a string and parsed with
	 * `Long.parseLong` when used as the fallback.
	 */
	public static final String DEF_PERIODICITY_CONNECT = "1000"; // 1 sec refresh by default
	/**
	 * System property read with `Long.getLong`; a value of zero or less removes the
	 * connection-count field and its timer, and an unparseable value falls back to the default.
	 */
	public static final String PROP_PERIODICITY_CONNECT = "cecilia.admin.RefreshPeriodicityConnect";

	// Action
	CeciliaAction _actionQuit;
	CeciliaAction _actionAbout;
	CeciliaAction _actionRefresh;
	CeciliaAction _actionCorrectionFreeze;
	CeciliaAction _actionCorrectionLocalFolder;
	CeciliaAction _actionCorrectionSpecficLinkFRB;
	CeciliaAction _actionCorrectionReplayMigration;
	CeciliaAction _actionCorrectionObject;
	CeciliaAction _actionCorrectionDeleteWorkingRelation;

	// Internal Data
	public JTabbedPane _tabPane = new JTabbedPane();
	OtherMainPanel _ctrlOthers;
	UserMainPanel _ctrlUsers;
	FoldersPanel _ctrlFolders;

	/**
	 * Static, so there is one information panel for the class, filled by `makeInformationBar`.
	 */
	public static JPanel _panelInformations = new JPanel();
	private JTextField _timeField = new JTextField("               ");
	private JTextField _dateField = new JTextField("                     ");
	private JTextField _messageField = new JTextField("                     ");
	private JTextField _loginField = new JTextField("               ");
	private JTextField _connectField = new JTextField("   ");

	public boolean _dataBaseState = Boolean.FALSE; // true = Connect / false
													// unconnect

	// Internal data
	private CApplAdmin _application;

	/**
	 * Registers the frame as the application's top window before `init` runs, so the application
	 * already knows its window when `application.init` is called.
	 */
	public CAdminGUI(CApplAdmin appl) {
		super();
		_application = appl;
		_application.setTopWindow(this);
	}

	/**
	 * Order matters here: the application is initialised first, then database connection, user
	 * login and session opening must each succeed before the GUI is built. If any step fails, the
	 * process exits with status 0 instead of showing an empty frame.
	 */
	void init(StringBuffer logBuffer) {
		_application.init(logBuffer);

		setTitle(_application.getTitle());
		setIconImages(_application.getIcons());
		// Closing is handled by the window listener added in `makePanel`, so the confirmation
		// dialog can cancel it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setBounds(400, 150, 1000, 700);

		boolean launch = Boolean.FALSE;
		// Connection to Database
		if (_application.standardDatabaseConnection() && _application.standardUserLogin(Boolean.TRUE, Boolean.FALSE)) {

		
			// Open a database session
			if (_application.openSession()) {

				// Built only after the session opens, because the folder, user and other tabs
				// query the DAO factory while they are being constructed.
				makePanel();// create the Pannel

				setLocationRelativeTo(null);
				setVisible(true);
				launch = Boolean.TRUE;
			}
		}

		if (!launch) {
			_application.exit(0);
		} else {
			// The title is read again now that login and session are done; the first read happened
			// before either.
			setTitle(_application.getTitle());
		}
	}

	private void makePanel() {
		makeActions();
		makeMenu();

		// Because the default close operation does nothing, Cancel in the confirm dialog leaves
		// the window open; `super.windowClosing` on `WindowAdapter` has no effect.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				confirmQuitAndClose();
				super.windowClosing(e);
			}

		});

		getContentPane().setLayout(new GridBagLayout());
		// The tab pane is in grid row 0 with both weights at 1.0, so it takes all extra space; the
		// information bar sits below it in row 1.
		getContentPane().add(_tabPane,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		// Create all Tab
		makeFolderTab();
		// Tabs are added as folders, users, others, giving indexes 0, 1 and 2; `refresh` depends
		// on this order, so reordering these calls changes what each refresh targets.
		makeUserTab();
		makeOtherTab();

		// create an information bar
		makeInformationBar();

		getContentPane().add(_panelInformations, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
	}

	/**
	 * Lays out the status bar and starts its periodic tasks; it reads the logged-in user, so it
	 * must run after login.
	 */
	private void makeInformationBar() {
		_panelInformations.setLayout(new GridBagLayout());

		long periodicityConnect = Long.getLong(PROP_PERIODICITY_CONNECT, Long.parseLong(DEF_PERIODICITY_CONNECT));

		// Information panel
		int x = 0;
		// Columns come from `x++`: time 0, date 1, message 2, login 3, and connection count 4 only
		// when the periodicity is positive.
		_panelInformations.add(_timeField, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		_panelInformations.add(_dateField, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		// Only the message field has horizontal weight, so it absorbs the bar's extra width.
		_panelInformations.add(_messageField, new GridBagConstraints(x++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(1, 2, 1, 0), 0, 0));
		_panelInformations.add(_loginField, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(1, 2, 1, 0), 0, 0));
		if (periodicityConnect > 0)
			_panelInformations.add(_connectField, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.VERTICAL, new Insets(1, 2, 1, 0), 0, 0));

		// Time and client date
		_timeField.setEditable(Boolean.FALSE);
		_timeField.setBorder(BorderFactory.createLoweredBevelBorder()); // To
																		// have
																		// the
																		// 3D
																		// aspect

		_dateField.setEditable(Boolean.FALSE);
		_dateField.setBorder(BorderFactory.createLoweredBevelBorder()); // To
																		// have
																		// the
																		// 3D
																		// aspect

		_application.addShedulerTask(new TimerTask() {
			@Override
			public void run() {
				Date date = new Date();
				// A default `SimpleDateFormat` uses the locale's short date and short time styles,
				// separated by a space, which the split below depends on.
				SimpleDateFormat df = new SimpleDateFormat();
				String timezone = System.getProperty("user.timezone");
				if (timezone != null)
					df.setTimeZone(TimeZone.getTimeZone(timezone));
				String dateStr = df.format(date);
				// Text before the first space goes to the date field and the rest to the time
				// field; the task runs after 10 ms and then every 60000 ms, so the shown time can
				// trail the clock by up to a minute.
				int position = dateStr.indexOf(" ");
				_dateField.setText(" " + dateStr.substring(0, position) + " ");
				_timeField.setText(" " + dateStr.substring(position + 1) + " ");
			}

		}, 10, 60000);

		// Message
		_messageField.setEditable(Boolean.FALSE);
		_messageField.setBorder(BorderFactory.createEmptyBorder());

		// Current user
		_loginField.setEditable(Boolean.FALSE);
		// The login is shown as text; the tooltip is the user's name, followed by " - " and the
		// description when it is not null, e.g. name "Admin" and description "Main" give "Admin -
		// Main".
		DBUser user = _application.getDBUser();
		// Login
		_loginField.setText(user.getLogin());
		// Tooltip
		StringBuffer tt = new StringBuffer().append(user.getName());
		String descr = user.getDescription();
		if (descr != null)
			tt.append(" - ").append(descr);
		_loginField.setToolTipText(tt.toString());

		_loginField.setBorder(BorderFactory.createLoweredBevelBorder());

		// Connect

		if (periodicityConnect > 0) {
			// This block mirrors the condition that added the field to the panel, so a task is
			// only scheduled for a visible field.
			_connectField.setEditable(Boolean.FALSE);
			_connectField.setBorder(BorderFactory.createLoweredBevelBorder()); // To
																				// have
																				// the
																				// 3D
																				// aspect

			_application.addShedulerTask(new TimerTask() {
				@Override
				public void run() {
					// A new license DAO is created on every tick to fetch the current connection
					// count. With the default 1000 ms, the first run is after `min(100, 1000) =
					// 100` ms; a period of 50 gives a first run after 50 ms.
					int countConnection = _application.getDAOFactory().createLicenseDAO().getCountConnection();

					_connectField.setText(" " + countConnection);
				}
			}, Math.min(100, periodicityConnect), periodicityConnect);
		}

	}

	private void makeFolderTab() {
		DAOFolder daoFolder = _application.getDAOFactory().createFolderDAO();
		// The folder tab is rooted at the folder returned for "ROOT"; that object is passed
		// unchanged to `FoldersPanel`.
		DBFolder root = daoFolder.getRootID("ROOT");

		_ctrlFolders = new FoldersPanel(_application, root);

		StringBuffer titleTab = new StringBuffer();
		titleTab.append(ResMsgVoc.getString("VOC_FOLDERS"));
		_tabPane.addTab(titleTab.toString(), _ctrlFolders);
	}

	/**
	 * Builds the users tab and fills it once, so it is not empty before the first manual refresh.
	 */
	private void makeUserTab() {
		_ctrlUsers = new UserMainPanel(_application);

		StringBuffer titleTab = new StringBuffer();
		titleTab.append(ResMsgAdmin.getString("LBL_GROUPS_AND_USERS"));
		_tabPane.addTab(titleTab.toString(), _ctrlUsers);

		// First refresh of list
		_ctrlUsers.refresh();
	}

	/**
	 * Same pattern as the users tab: build the panel, add it, then load its first content.
	 */
	private void makeOtherTab() {
		_ctrlOthers = new OtherMainPanel(_application.getDAOFactory(), _application);

		StringBuffer titleTab = new StringBuffer();
		titleTab.append(ResMsgAdmin.getString("LBL_OTHER_INFORMATIONS"));
		_tabPane.addTab(titleTab.toString(), _ctrlOthers);

		// First refresh of list
		_ctrlOthers.refresh();
	}

	/**
	 * Creates every menu action up front; `makeMenu` adds these fields, so this must run before
	 * it.
	 */
	private void makeActions() {
		_actionQuit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_QUIT"), ResMsgVoc.getString("VOC_QUIT")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				confirmQuitAndClose();
			}
		};

		_actionAbout = new CeciliaAction(ResMsgAdmin.getString("ACTION_ABOUT_MENU")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The splash is rebuilt on each About click, taking its icon from the application
				// and its version label from `ConfigManager`.
				SplashScreenGui gui = new SplashScreenGui(CAdminGUI.this, 3000) {

					@Override
					protected ImageIcon getImageIcon() {
						return _application.getSplashIcon();
					}

					@Override
					protected String getCopyright() {
						// The end year of the notice is the current year at the moment the dialog
						// opens.
						Calendar calendar = new GregorianCalendar();
						calendar.setTime(new Date());
						return "Copyright \u00a9 1984-" + calendar.get(Calendar.YEAR)
								+ " NORTHWIND SOFTWARE. All Rights Reserved.";
					}

					@Override
					protected String getVersion() {
						return ConfigManager.getVersionLabel();
					}
				};

				// Show dialog
				gui.setVisible(true);
			}
		};

		_actionRefresh = new CeciliaAction(ResIcoCore.getImageIcon("BUT_REFRESH"), ResMsgVoc.getString("VOC_REFRESH"),
				ResMsgObj.getString("ACTION_REFRESH_TTIP")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		};

		// Each correction action builds its corrector with the application and this frame, then
		// runs `realiseDo` from the menu's action handler.
		_actionCorrectionFreeze = new CeciliaAction(ResMsgAdmin.getString("PATCH_FREEZE_DEPENDS_TITLE")) {public void actionPerformed(ActionEvent e) {
			CorrectorDependFreeze cmd = new CorrectorDependFreeze(_application, CAdminGUI.this);
			cmd.realiseDo();

		}};

		_actionCorrectionLocalFolder = new CeciliaAction(ResMsgAdmin.getString("PATCH_LOCAL_FOLDER_TITLE")) {
			public void actionPerformed(ActionEvent e) {
				CorrectorLocalFolder cmd = new CorrectorLocalFolder(_application, CAdminGUI.this);
				cmd.realiseDo();
			}
		};

		_actionCorrectionObject = new CeciliaAction(ResMsgAdmin.getString("PATCH_VERIFYOBJECT_TITLE")) {
			public void actionPerformed(ActionEvent e) {
				CorrectorObjects cmd = new CorrectorObjects(_application, CAdminGUI.this);
				cmd.realiseDo();
			}
		};

		_actionCorrectionSpecficLinkFRB = new CeciliaAction(ResMsgAdmin.getString("PATCH_LINK_OLD_FRB_TITLE")) {
			public void actionPerformed(ActionEvent e) {
				CorrectorSpecficLinkFRB cmd = new CorrectorSpecficLinkFRB(_application, CAdminGUI.this);
				cmd.realiseDo();
			}
		};

		_actionCorrectionReplayMigration = new CeciliaAction(ResMsgAdmin.getString("PATCH_MIGRATION_TITLE")) {
			public void actionPerformed(ActionEvent e) {
				CorrectorGeneralMigration cmd = new CorrectorGeneralMigration(_application, CAdminGUI.this);
				cmd.realiseDo();
			}
		};

		_actionCorrectionDeleteWorkingRelation = new CeciliaAction(ResMsgAdmin.getString("PATCH_DELETE_WORKING_RELATION")) {
			public void actionPerformed(ActionEvent e) {
				// Deletes, in one direct SQL statement, relations whose source type is WORKING and
				// whose source id is a folder whose object has a null `obj_ses_id` or `obj_flags`
				// equal to 2.
				DAOUtility daoUtility = _application.getDAOFactory().createUtilityDAO();
				// Delete All working relations
				int nbrUpdate = daoUtility
						.updateOrDeleteDirectDB("DELETE FROM " + SQLTable.RELATIONS + " WHERE rel_src_type = '"
								+ "WORKING" + "' AND rel_src_id IN (SELECT fol_id FROM "
								+ SQLTable.OBJECTS + ", " + SQLTable.FOLDERS + " WHERE fol_obj_id = obj_id AND ("
								+ "obj_ses_id" + " IS NULL OR "
								+ "obj_flags" + "= 2))");
				// A return of -1 is treated as failure and shown as an error; any other value is
				// logged and reported as the number of rows deleted.
				if (nbrUpdate == -1) {
					JOptionPane.showMessageDialog(CAdminGUI.this,
							ResMsgAdmin.getString("PATCH_DELETE_WORKING_RELATION"),
							ResMsgAdmin.getString("PATCH_DELETE_WORKING_RELATION"), JOptionPane.ERROR_MESSAGE);
				} else {
					_LOG.info("Number of Working relation deleted : " + nbrUpdate);
					JOptionPane.showMessageDialog(CAdminGUI.this,
							ResMsgAdmin.msgFormat("PATCH_DELETE_WORKING_RELATION_INFORMATION", nbrUpdate),
							ResMsgAdmin.getString("PATCH_DELETE_WORKING_RELATION"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};
	}

	/**
	 * All actions are in two menus: File holds Quit, the second menu holds Refresh, About and
	 * every correction action, split by separators.
	 */
	private void makeMenu() {
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu menuFile = new JMenu(ResMsgVoc.getString("VOC_FILE"));
		menuBar.add(menuFile);
		menuFile.add(_actionQuit);

		JMenu menuAbout = new JMenu(ResMsgAdmin.getString("MENU_ANSWER"));
		menuBar.add(menuAbout);
		menuAbout.add(_actionRefresh);
		menuAbout.addSeparator();
		menuAbout.add(_actionAbout);
		menuAbout.addSeparator();

		menuAbout.add(_actionCorrectionFreeze);
		menuAbout.add(_actionCorrectionLocalFolder);
		menuAbout.add(_actionCorrectionObject);
		menuAbout.add(_actionCorrectionSpecficLinkFRB);
		menuAbout.add(_actionCorrectionReplayMigration);
		menuAbout.add(_actionCorrectionDeleteWorkingRelation);

		// Specific menu : debug mode
		if (_application.isDebugMode()) {
		}
	}

	/**
	 * `_application.close()` is called only on OK; Cancel or closing the dialog returns without
	 * change.
	 */
	public void confirmQuitAndClose() {
		// The dialog offers OK and Cancel; pressing OK quits.
		if (JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(this),
				ResMsgAdmin.getString("MSG_APP_CONFIRM_QUIT"), getTitle(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			// Exit
			_application.close();
		}
	}

	/**
	 * Refreshes the application's folder DAO with a false flag; no panel is redrawn here.
	 */
	public void refreshDatabase() {
		_application.refreshDAOFolder(Boolean.FALSE);
	}

	/**
	 * Refreshes only the selected tab, using the indexes set by the tab order in `makePanel`; an
	 * index of -1, when no tab is selected, matches no case and does nothing.
	 */
	public void refresh() {
		int idx = _tabPane.getSelectedIndex();
		switch (idx) {
		case 0:
			_ctrlFolders.doRefresh();
			break;
		case 1:
			_ctrlUsers.refresh();
			break;
		case 2:
			_ctrlOthers.refresh();
			break;
		}
	}

	/**
	 * Entry point: launch settings for "Admin" are read first, and any log text they produce is
	 * collected in the buffer that `init` passes on to the application.
	 */
	public static void main(String[] args) {
		// Load Log.Properties
		StringBuffer logBuffer = new StringBuffer();
		LaunchIniReader.initLaunchIni("Admin", logBuffer);

		CApplAdmin application = new CApplAdmin();

		CAdminGUI adminGUI = new CAdminGUI(application);
		adminGUI.init(logBuffer);
	}
}
