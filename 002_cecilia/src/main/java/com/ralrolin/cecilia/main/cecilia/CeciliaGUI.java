package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.ConfigException;
import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ConfigReconnectDlg;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.LaunchIniReader;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.action.DelegateAction;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralCatsPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.pluginmanager.PluginManager;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.crc.common.logging.CRCLogManager;
import com.ralrolin.cecilia.crc.common.util.SSLUtilCertificate2;
import com.ralrolin.cecilia.crc.common.util.SSLUtilCertificate3;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.dbobj.faulttree.FTPreferencies;
import com.ralrolin.cecilia.dbobj.fmea.gui.DBTableFMEAPrintPreferencies;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconFrameManager;
import com.ralrolin.cecilia.dbobj.general.log.GeneralLogsPreferencies;
import com.ralrolin.cecilia.dbobj.general.pref.DependenciesPrintPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.MBSAPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisonsPanel;
import com.ralrolin.cecilia.io.GeneralIOPreferencies;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.main.cecilia.actions.CriticityActions;
import com.ralrolin.cecilia.main.cecilia.actions.DeclareActions;
import com.ralrolin.cecilia.main.cecilia.actions.EglActions;
import com.ralrolin.cecilia.main.cecilia.actions.FolderActions;
import com.ralrolin.cecilia.main.cecilia.actions.GeneralsActions;
import com.ralrolin.cecilia.main.cecilia.actions.OcasActions;
import com.ralrolin.cecilia.main.cecilia.gui.AltaDesktopPane;
import com.ralrolin.cecilia.main.cecilia.gui.CDesktopPane;
import com.ralrolin.cecilia.main.cecilia.gui.CFoldersPanel;
import com.ralrolin.cecilia.main.cecilia.gui.CHorizontalScrollBox;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;
import com.ralrolin.cecilia.main.cecilia.gui.CPanelInformations;
import com.ralrolin.cecilia.main.cecilia.gui.ConfirmCloseOrSaveDlg;
import com.ralrolin.cecilia.main.cecilia.gui.DBInternalFrame;
import com.ralrolin.cecilia.main.cecilia.gui.DesktopPreferencies;
import com.ralrolin.cecilia.main.cecilia.gui.DlgPreferencies;
import com.ralrolin.cecilia.main.cecilia.gui.OpenFoldersPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

/**
 * Classe GUI principale de Cecilia. </BR>
 * 
 */
public class CeciliaGUI extends JFrame {

	/** Logger */
	private static Logger _LOG = Logger.getLogger(CeciliaGUI.class.getName());

	/** Toutes les actions */
	private DeclareActions _actions = new DeclareActions();

	/** Menus */
	CeciliaMenus _menus;

	/** Toolbars */
	CeciliaToolBars _toolbars;

	/** PAnel des toolbars */
	JPanel _panelToolBars;

	/** Controleur de toolbars */
	CHorizontalScrollBox _ctrlToolBars;

	/** Controleur de folder / model */
	CFoldersPanel _ctrlFolders;

	/** Controle de la fenetre interne Cecilia */
	CDesktopPane _ctrlDesktop;

	/** Information d'execution de Cecilia */
	CPanelInformations _panelInformations;
	
	/** Fenetre de gestion des icones */
	IconFrameManager _iconFrame;
	
	/** Fenetre d affichage des comparaisons */
	DBComparaisonsPanel.DBComparaisonsFrame _comparaisonsFrame;

	/** Dialog des preferencies de Cecilia */
	DlgPreferencies _dlgPreferencies;

	/** Controleur général du step timer ordering */
	CentralizedStepper _centralizedStepper;
	
	/** L'application qui les boutons actives */
	CeciliaAppl _application;

	/** Plugable */
	CeciliaPlugable _plugable;

	/** Affichages des objets ouverts */
	OpenFoldersPanel _openedObjectsPane;

	/** Constructeur de la GUI */
	public CeciliaGUI(CeciliaAppl appl) {
		_application = appl;
		_application.setTopWindow(this);
	}

	/**
	 * @return Current CeciliaAppl
	 */
	public CeciliaAppl getApplication() {
		return _application;
	}

	/**
	 * @return CeciliaPlugable
	 */
	public CeciliaPlugable getPlugable() {
		return _plugable;
	}

	/**
	 * Return la JDesktopPane
	 */
	public CDesktopPane getDesktop() {
		return _ctrlDesktop;
	}

	/**
	 * Retourne le gestionnaire de toolbars
	 */
	public CeciliaToolBars getToolbars() {
		return _toolbars;
	}

	/**
	 * Retourne le panel de gauche de menu reduit
	 */
	public CFoldersPanel getFolders() {
		return _ctrlFolders;
	}

	/**
	 * @return CentralizedStepper
	 */
	public CentralizedStepper getCentralizedStepper() {
		return _centralizedStepper;
	}

	/**
	 * Initialise la GUI et affiche la Gui
	 */
	public void init(StringBuffer logBuffer) {
		// Appel des inits globaux
		_application.init(logBuffer);

		// Un peu de personnalisation de la JFrame
		setTitle(_application.getTitle());
		setIconImages(_application.getIcons());
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		boolean launch = false;
		// Le bon scénario d'initialisation
		init_all: {

			// Charge le fichier de configuration
			try {
				ConfigManager.getInstance().login();
			} catch (ConfigException e) {
				_LOG.severe(e.getMessage());
				JOptionPane.showMessageDialog(null,
						ResMsgVoc.msgFormat("CONFIG_STD_NOTFOUND", e.getMessage()),
						_application.getTitle(), JOptionPane.ERROR_MESSAGE);
				break init_all;
			}

			
			// Connexion à la BD
			if (!_application.standardDatabaseConnection()) {
				break init_all;
			}

			// Demande le login/mdp à l'utilisateur
			if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO
					|| ConfigManager.getVersion() == ConfigManager.TypeVersion.READER) {
				if (!_application.standardUserLoginForDemo()) {
					_LOG.log(Level.SEVERE,
					"La base de données ne doit avoir qu'un seul utilisateur Admin.");
					JOptionPane.showMessageDialog(
							null,
							(ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO
									? ResMsgCecilia.getString("CONFIG_ERR_DEMO")
									: ResMsgCecilia.getString("CONFIG_ERR_READER")
							),
							_application.getTitle(), JOptionPane.ERROR_MESSAGE);
					break init_all;
				}
			} else if (!_application.standardUserLogin(false, false)) {
				break init_all;
			}
			
			// Ouverture de session par l'utilisateur
			if (!_application.openSession()) {
				break init_all;
			}
			
			if (ConfigManager.getVersion() == ConfigManager.TypeVersion.STD) {
				// Starts after 1000 ms and repeats every 2000 ms; only the STD version watches the
				// session, so DEMO and READER never get the reconnect dialog.
				_application.addShedulerTask(new TimerTask() {
					
					@Override
					public void run() {
						if (!_application.isDBSessionValid()) {
							ConfigReconnectDlg dlg = ConfigReconnectDlg.getInstance(CeciliaGUI.this, getTitle());
							// Locking on the shared dialog lets only one timer run at a time show
							// it; the session is tested again inside the lock because another run
							// may have reconnected while this one waited.
							synchronized (dlg) {
								// displayIfNotVisible returning false means the dialog was already
								// up, so this run neither quits nor replaces the session.
								if (!_application.isDBSessionValid() && dlg.displayIfNotVisible())
								if (!dlg.getResult()) {
									// Passing true forces the close: the task manager and the save
									// dialog get no chance to cancel the exit when the database
									// connection cannot be restored.
									confirmQuitAndClose(true);
								} else {
									_application.setDBSession(new Object());
								}
							}
						}
					}
				}, 1000, 2000);
			}
			

			_plugable = new CeciliaPlugable(_application, this);

			// Recharge les preferencies
			DBPreference pref = getApplication().getDAOFactory().createPreferenceDAO().find(getApplication().getDBUser(), "Default");
			// Preferences saved under "Default" for the current user are loaded before the plugins
			// so they already apply when plugin options are built.
			if (pref != null && !pref.getValue().isEmpty())
				try {
					_plugable.loadPreferencies(new StringReader(pref.getValue()));
				} catch (IOException e) {
					// A read failure is only logged; startup continues with default preferences.
					_LOG.log(Level.SEVERE, "Probleme lors de la lecture des preferences de '"+getApplication().getDBUser().getName()+"'", e);
				}

			// Charge tous les plugins
			boolean resetPlugMng = loadPluginManager();

			// READER builds never set up certificates, matching makeBottomPanel, which adds no
			// remote computation indicators for them.
			if (ConfigManager.getVersion() != ConfigManager.TypeVersion.READER) {
				// SSL/CRC
				Thread thread = new Thread("SSL/CRC init") {
					@Override
					public void run() {
						// Methode 1 : certificat deja present, rien a faire
						String sslCertPath = System.getProperty("cecilia.core.ssl.cert.method1Path");
						if (sslCertPath != null) {
							File sslCertFile = new File(sslCertPath);
							if (sslCertFile.exists()) {
								return;
							}
						}

						// Methode 2 : keystore alternatif
						sslCertPath = System.getProperty("cecilia.core.ssl.cert.method2Path");
						if (sslCertPath != null) {
							File sslCertFile = new File(sslCertPath);
							if (sslCertFile.exists()) {
								String sslCertPwd = System.getProperty("cecilia.core.ssl.cert.method2Pwd", "changeit");
								SSLUtilCertificate2.addKeyStoreAlternative(sslCertFile, sslCertPwd);
								return;
							}
						}

						// Methode 3 : dossier de certificats
						File sslCertificates = new File(System.getProperty("cecilia.core.ssl.cert.method3Folder", "./core/certificates"));
						if (sslCertificates.exists()) {
							SSLUtilCertificate3.addCertificates(sslCertificates);
						}
					}
				};
				thread.start();
			}

			// Les preferencies
			Preferencies prefs = getApplication().getPreferencies();

			// Ajout des differentes preferencies cecilia
			GeneralCatsPreferencies.createCategories(prefs);
			prefs.addOptions(new GeneralTextPreferencies());
			prefs.addOptions(new DesktopPreferencies());
			prefs.addOptions(new GeneralLogsPreferencies());
			prefs.addOptions(new GeneralIOPreferencies());
			prefs.addOptions(prefs.createPLugCategorie(
					"GENERAL/PRINT",
					"GENERAL",
					ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE"),
					ResMsgCore.getString("PREF_GENERAL_PRINT_TITLE"),
					ResMsgCore.getString("PREF_GENERAL_PRINT_PANEL")));
			prefs.addOptions(new DBTableFMEAPrintPreferencies());
			prefs.addOptions(new DependenciesPrintPreferencies());

			// When the configuration is not valid the block ends with launch still false, so the
			// application exits without ever building the window.
			if (ConfigManager.getInstance().isValid()) {
				FTPreferencies.createCategories(prefs);
				MBSAPreferencies.createCategories(prefs, _application);
				
				// Creation de l'interface graphique principale
				makePanel();

				// Attachement du Plugin Manager
				attachPluginManager(resetPlugMng);

				// Build les plugins d'options
				buildPluginPreferencies();
				prefs.incRefresh();

				// Si on a un scheduler possible, on active son gestionnaire d'affichage de taches
				String config = System.getProperty("cecilia.remote.computation.scheduler.url.base");
		        // The distribution manager action is enabled only when a scheduler URL is
		        // configured.
		        getAction("DISTRIB_MANAGER").setEnabled(config != null);
				
				// The preferences dialog is built on a background thread so pack and display do
				// not wait for it.
				prepareDlgPreferencies();
				pack();
				
				launch = true;
			}
		}// end of init_all
		
		if (!launch) { 
			// Every failed step ends here, including a user cancelling the login.
			_application.exit(0);
		} else {
			setTitle(_application.getTitle());
		}
	}

	/**
	 * Charge le fichier de definition des plugins, en le recopiant depuis le fichier par defaut s'il n'existe pas.
	 * @return <code>true</code> si le plugin manager a ete reinitialise
	 */
	protected boolean loadPluginManager() {
		// --- Init des chemins
		File pluginFile = new File(PluginManager.PLUGIN_PATH, PluginManager.PLUGIN_FILE);
		// A missing definition file is first restored from the default file; the load below still
		// fails if that copy did not happen.
		if (!pluginFile.exists()) {
			_LOG.info("PluginManager - Le fichier de definission des plugins n'existe pas : " + pluginFile);
			File defaultPluginFile = new File(PluginManager.DEFAULT_PLUGIN_FILE);
			if (defaultPluginFile.exists()) {
				// This branch runs only when the default file does exist, although the message
				// says otherwise.
				_LOG.info("PluginManager - Le fichier de definission des plugins de secours n'existe pas : " + defaultPluginFile);
				try {
					FileUtility.copyFile(defaultPluginFile, pluginFile);
				} catch (IOException e) {
					_LOG.log(Level.WARNING, "PluginManager - Impossible de copier le fichier de plugins par defaut : " + pluginFile, e);
				}
			}
		}
		if (pluginFile.exists()) {
			InputStream stream = null;
			try {
				try {
					_LOG.finer("PluginManager - Chargement du fichier de definission des plugins: " + pluginFile);
					stream = new BufferedInputStream(new FileInputStream(pluginFile));
					// The loader's result is inverted: a successful load returns false, meaning no
					// reset was needed, and that value is passed on to attachPluginManager.
					return !_plugable.loadPluginManager(stream, pluginFile.getParent());
				} finally {
					if (stream != null)
						stream.close();
				}
			} catch (IOException ioe) {
				_LOG.log(Level.WARNING, "Impossible de lire le fichier des plugins : " + pluginFile, ioe);
				JOptionPane.showMessageDialog(
						JOptionCecilia.getTopContainerOf(this), ResMsgCecilia.getString("MSG_PLUGABLE_ERR_UNCOMPATIBLE_FILE"), getTitle(),
						JOptionPane.WARNING_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(
					JOptionCecilia.getTopContainerOf(this), ResMsgCecilia.msgFormat("MSG_PLUGABLE_ERR_DONT_EXIST", pluginFile), getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
		}
		// Reached when the file is missing or unreadable; the manager is rebuilt from this path
		// and the caller is told a reset happened.
		_plugable.resetPluginManager(pluginFile);
		
		return true;
	}
	
	protected void attachPluginManager(boolean resetPluginManager) {
		File pluginFile = new File(PluginManager.PLUGIN_PATH, PluginManager.PLUGIN_FILE);
		// After a reset there is nothing to check, so the compatibility test runs only on a
		// manager that was loaded from the file.
		if (!resetPluginManager && !_plugable.attachPluginManager()) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
					ResMsgCecilia.getString("MSG_PLUGABLE_ERR_UNCOMPATIBLE_PLUGINS"),
					getTitle(),
					JOptionPane.WARNING_MESSAGE);
			_plugable.resetPluginManager(pluginFile);
			resetPluginManager = true;
		}
		// The plugin manager action stays enabled only when the definition file can be written,
		// because that is where its changes are stored.
		boolean canWrite = FileUtility.canWrite(pluginFile);
		setEnabledAction("PLUGIN_MANAGER", canWrite);
	}

	private void buildPluginPreferencies(Preferencies prefs, String pluginType) {
		List pluginKeys = _plugable.getPlugins(pluginType);
		Iterator iterator = pluginKeys.iterator();
		int cpt = 0;
		while (iterator.hasNext()) {
			String pluginKey = (String) iterator.next();
			PluginModel plugin = _plugable.getPlugin(pluginKey);
			if (plugin.withOption(null)) {
				cpt++;
			}
		}
		// A category for this type left by an earlier build is removed together with every item it
		// owns, so calling this method again does not stack duplicate entries.
		Preferencies.Item catPref = prefs.getItem(pluginType);
		if (catPref != null) {
			List<Preferencies.Item> removesItem = new ArrayList<Preferencies.Item>();
			for (Preferencies.Item ipref : prefs.getAllItems()) {
				if (pluginType.equals(ipref.getOwner())) {
					// Owners are cleared before removal so that no remaining item still points at
					// the category being dropped.
					ipref.setOwner(null);
					removesItem.add(ipref);
				}
			}
			prefs.removeItem(catPref);
			for (Preferencies.Item ipref : removesItem) {
				prefs.removeItem(ipref);
			}
		}
		// With no plugin of this type offering options, the category is not recreated, so stale
		// entries are removed but no empty category appears.
		if (cpt == 0) {
			return;
		}
		
		PluginWithOptions plug = prefs.createPLugCategorie(pluginType, null, "Plugins - "+pluginType, ResMsgCecilia.getString("OPT_PLUGIN_TITLE") + " "+pluginType, ResMsgCecilia.getString("OPT_PLUGIN_LEGEND") + " "+pluginType);
		prefs.addOptions(plug);
		
		iterator = pluginKeys.iterator();
		while (iterator.hasNext()) {
			String pluginKey = (String) iterator.next();
			PluginModel plugin = _plugable.getPlugin(pluginKey);
			// The first pass tests withOption with null and this pass with the plugable; a plugin
			// counted in the first pass may still add nothing here.
			if (plugin.withOption(_plugable)) {
				Preferencies.Item ipref = prefs.addOptions(plugin);
				// addOptions may return null, in which case there is no item to attach to the
				// category.
				if (ipref != null) {
					ipref.setOwner(pluginType);
				}
			}
		}
	}

	/**
	 * Remet a jour les preferences de Cecilia avec les options PlugIn.
	 */
	public void buildPluginPreferencies() {
		Preferencies prefs = getApplication().getPreferencies();
		
		buildPluginPreferencies(prefs, "PluginAction");
		buildPluginPreferencies(prefs, "PluginStepper");
		buildPluginPreferencies(prefs, "PluginTranslate");
		buildPluginPreferencies(prefs, "PluginTreatment");
		
		// Runs once after all four plugin types are rebuilt, so the computed items see the final
		// set of categories.
		getApplication().getPreferencies().computeItems(getPlugable());
	}

	/**
	 * Construit le panel global de Cecilia.
	 */
	private void makePanel() {
		// Creation de toutes les actions disponibles dans les menus et toolbars
		makeActions();

		// Creation de toutes les menus disponibles
		makeMenu();

		// Gestion de la sortie de cecilia via la croix
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				confirmQuitAndClose();
				super.windowClosing(e);
			}
		});

		// Pose du panel dans le content pane
		getContentPane().setLayout(new GridBagLayout());
		// posY++ puts the top, centre and bottom panels in rows 0, 1 and 2; only the centre row
		// has a vertical weight of 1.0, so it alone takes the extra height.
		int posY = 0;
		getContentPane().add(makeTopPanel(),
				new GridBagConstraints(0, posY++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// Panneau de travail (+menu reduit)
		getContentPane().add(makeCenterPanel(),
				new GridBagConstraints(0, posY++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(makeBottomPanel(),
				new GridBagConstraints(0, posY++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		
		// Registered after makeCenterPanel has created the desktop, which must exist by this
		// point.
		getApplication().getPreferencies().addPreferenciesListener(_ctrlDesktop.getDesktop());
		// Called after all panels exist so the stepper can connect to components built in them.
		_centralizedStepper.connectComponents();

		// Mise a jour des actions globales
		_actions.setInitialEnabledActions(_application.isReader());
	}

	/**
	 * Construit le panel de controle des menus et toolbars.
	 */
	private Component makeTopPanel() {
		// Creation d'un panel JPanel pour bien separer les toolbars entre elles
		_panelToolBars = new JPanel(new GridBagLayout());

		_ctrlToolBars = new CHorizontalScrollBox();
		_ctrlToolBars.getPanelContainer().setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		_toolbars = new CeciliaToolBars(_actions, getApplication().isReader());
		_toolbars.createBar(_ctrlToolBars.getPanelContainer());

		_panelToolBars.add(_ctrlToolBars,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));

		return _panelToolBars;
	}

	/**
	 * Construit le panel d'informations d'execution.
	 */
	private Component makeBottomPanel() {
		_panelInformations = new CPanelInformations(_application);

		// Si on a un scheduler possible, on active la visu des resultats du scheduler
		if (ConfigManager.getVersion() != ConfigManager.TypeVersion.READER) {
			String config = System.getProperty("cecilia.remote.computation.scheduler.url.base");
			if (config != null) {
				_panelInformations.addCRCIndicator(config);
				config = System.getProperty("cecilia.remote.computation.scheduler.url.base.secours");
				if (config != null)
					_panelInformations.addCRCIndicator(config);
			}
		}
		return _panelInformations;
	}

	/**
	 * Contruit le panel central composant l'ensemble des JDesktopPane
	 */
	private Component makeCenterPanel() {
		_ctrlDesktop = new CDesktopPane(_actions);

		// Creation d'un splitPane (a gauche on a le menu reduit et a droite la
		// fenetre interne de Cecilia)
		JSplitPane result = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		result.setDividerLocation(200);
		result.setLeftComponent(makeLeftPanel());
		result.setRightComponent(_ctrlDesktop);
		result.setOneTouchExpandable(true);

		return result;
	}
	
	/** Creation du panel de gestion des folder */
	private Component makeFoldersPanel() {

		DAOFolder daoFolder = _application.getDAOFactory().createFolderDAO();
		DBFolder root = daoFolder.getRootID("ROOT");
		
		// Uses the children already held by the root and queries the DAO only when they were not
		// loaded.
		List<DBFolder> roots = root.getChildren();
		if (roots ==  null)
			roots = daoFolder.findChildren(root);
		
		// Wrapped in a new list so the panel does not share the root's child list.
		_ctrlFolders = new CFoldersPanel(_application, _application.getDBUser(), new ArrayList<DBFolder>(roots));
		return _ctrlFolders;
	}

	/**
	 * @return Le composant de gestion des objets techniques
	 */
	private Component makeLeftPanel() {
		JSplitPane result = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		result.setDividerLocation(600);
		result.setOneTouchExpandable(true);

		result.setTopComponent(makeFoldersPanel());
		result.setBottomComponent(makeOpenedObjectsPane());
		
		return result;
	}

	/** Creation du panel de gestion des objects techniques ouvert. */
	private Component makeOpenedObjectsPane() {
		OpenFolderList openFolders = getApplication().getOpenFolders();
		_openedObjectsPane = new OpenFoldersPanel(openFolders);
		// When the selected internal frame changes, the matching entry in the open objects list is
		// selected; frames without a folder are ignored.
		getDesktop().getDesktop().addChangeSelectedFrameListener (new AltaDesktopPane.ChangeSelectedFrameListener() {
			@Override
			public void selectChanged(AltaDesktopPane.ChangeSelectedFrameEvent event) {
				DBFolder folder = event.getFolder();
				if (folder != null)
					openFolders.selectOpenFolder(folder, event.getFrame());
			}
		});
		return _openedObjectsPane;
	}
	
	/** Creation de toutes les actions disponibles */
	private void makeActions() {

		(new GeneralsActions(_application, this)).make(_actions);
		(new OcasActions(_application, this)).make(_actions);
		(new CriticityActions(_application, this)).make(_actions);
		(new EglActions(_application, this)).make(_actions);
		(new FolderActions(_application, this)).make(_actions);

		// The stepper is created here, not in makePanel, because it adds its own actions to the
		// same action table used by menus and toolbars.
		_centralizedStepper = new CentralizedStepper(_application, this);
		_centralizedStepper.make(_actions);
	}

	/**
	 * Obtention d'une action a partir d'une chaine.
	 */
	public CeciliaAction getAction(String key) {
		// An unknown key is logged but null is still returned, so callers must check it, as
		// setEnabledAction does.
		CeciliaAction action = _actions.getAction(key);
		if (action == null) {
			// Affiche un message d'erreur car doit etre du a une action inhexistante dans la liste des
			// actions (DeclareActions)
			_LOG.severe("Pas d'action de defini pour la cle : " + key);
		}
		return action;
	}
	
	/**
	 * Definit que l'action est active ou non.
	 */
	public void setEnabledAction(String key, boolean enabled) {
		CeciliaAction action = getAction(key);
		if (action != null)
			action.setEnabled(enabled);
	}

	/**
	 * Obtention d'une action a partir d'une chaine.
	 */
	public DelegateAction getDelegateAction(String key) {
		CeciliaAction action = getAction(key);
		if (action != null) {
			// An action that exists but is not a DelegateAction is logged and also gives null.
			if (action instanceof DelegateAction)
				return (DelegateAction) action;
			_LOG.severe("L'action n'est pas delegate : " + key);
		}
		return null;
	}
	
	/**
	 * Obtention d'un composant toolbar d'une action a partir d'une chaine.
	 */
	public JComponent getComponentAction(String key) {
		JComponent component = _toolbars.getComponent(key);
		if (component == null) {
			// Affiche un message d'erreur car doit etre du a une action inhexistante dans la liste des
			// actions (DeclareActions)
			_LOG.severe("Pas de composant de defini pour la cle : " + key);
		}
		return component;
	}

	/**
	 * Obtention d'un menu associe a une action a partir d'une chaine.
	 */
	public JMenu getMenuAction(String key) {
		JMenu menu = _menus.getMenu(key);
		if (menu == null) {
			// Affiche un message d'erreur car doit etre du a une action inhexistante dans la liste des
			// actions (DeclareActions)
			_LOG.severe("Pas de menu de defini pour la cle : " + key);
		}
		return menu;
	}

	/**
	 * Construit le menu de controle de Cecilia.
	 */
	private void makeMenu() {
		_menus = new CeciliaMenus(_actions, getApplication().isDebugMode(), getApplication().isReader());
		setJMenuBar(_menus.createBar());
	}

	/**
	 * Realise un revalidate/repaint du menu et des toolbars suite d'une modification
	 */
	public void refreshMenubarAndToolbars() {
		_ctrlToolBars.revalidate();
		_ctrlToolBars.repaint();

		getJMenuBar().validate();
		getJMenuBar().repaint();
	}

	/**
	 * Affiche la fenetre de gestion de comparaison
	 */
	public void displayComparatorManager(DBComparaisons compare, String wrapName1, String wrapName2) {
		// The comparison and icon frames are created once and reused; later calls only refresh the
		// content and bring the frame forward.
		if (_comparaisonsFrame == null) {
			_comparaisonsFrame = new DBComparaisonsPanel.DBComparaisonsFrame();
		}
		_comparaisonsFrame.setComparisons(compare, wrapName1, wrapName2);
		showFrame(_comparaisonsFrame);
	}
	
	/**
	 * Affiche la fenetre de gestion des icones
	 */
	public void displayIconManager() {
		if (_iconFrame == null) {
			_iconFrame = new IconFrameManager(_application);
		}
		showFrame(_iconFrame);
	}
	
	/**
	 * A hidden frame is shown on the desktop; a frame already visible is brought to the front and
	 * selected, and a vetoed selection is ignored.
	 */
	private void showFrame(CInternalFrame aFrame) {
		if( aFrame !=null ) {
			if (!aFrame.isVisible()) {
				aFrame.showView(getDesktop());
			} else {
				aFrame.toFront();
				try {
					aFrame.setSelected(true);
				} catch (PropertyVetoException e) {
				}
			}
		}
	}
	
	private class DlgPreferenciesCreator implements Runnable {
		
		/**
		 * Synchronized so the background thread from prepareDlgPreferencies and an on-demand call
		 * cannot both create the dialog; the second caller finds it already set.
		 */
		public synchronized void createPreferencies() {
			if( _dlgPreferencies == null ) {
				_dlgPreferencies = new DlgPreferencies(CeciliaGUI.this, getApplication());
			}
		}
		
		public void run() {
			createPreferencies();
		}
	}

	DlgPreferenciesCreator _prefsUtility = new DlgPreferenciesCreator();
	
	private void prepareDlgPreferencies() {
		(new Thread(_prefsUtility, "CreateDlgPreferencies")).start();
	}
	
	/**
	 * If the background creation has not finished, the dialog is created through a CThread on
	 * demand.
	 */
	public DlgPreferencies getDlgPreferencies() {
		if( _dlgPreferencies == null ) {
			CThread thread = new CThread(this) {
				protected void firstDo() {
					_prefsUtility.createPreferencies();
				}
			};
			thread.realiseDo();
		}
		return _dlgPreferencies;
	}
	
	/**
	 * Affiche la fenetre de gestion des preferences
	 */
	public void displayPreferencies() {
		if (_dlgPreferencies == null) {
			CThread thread = new CThread(this) {
				protected void firstDo() {
					_prefsUtility.createPreferencies();
				}
			};
			thread.realiseDo();
		}
		_dlgPreferencies.setVisible(true);
	}

	/*** Demande la confirmation de fermeture et la realise si <code>true</code> */
	public void confirmQuitAndClose() {
		confirmQuitAndClose(false);
	}
	
	/*** Demande la confirmation de fermeture et la realise si <code>true</code> */
	public void confirmQuitAndClose(boolean forceClose) {
		List<GeneralError<DBFolder>> errors = new ArrayList<GeneralError<DBFolder>>();
		
		// The task manager can refuse the exit; forceClose is passed so it can decide whether
		// refusing is allowed.
		if (!getPlugable().getTaskManager().requestExit(forceClose))
			return;
			
		if (!confirmSaveAndClose(errors, forceClose))
			return;
		
		// Save and unlock errors do not cancel the exit: they are shown in a modal dialog and the
		// application still closes.
		if (!errors.isEmpty()) {
			DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(this);
			dlg.setTitle(ResMsgVoc.getString("VOC_ERROR") + " - " + getTitle());
			dlg.setErrors(errors);
			dlg.setModal(true);
			dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
			dlg.setVisible(true);
		}
		
		_LOG.info("Exit Cecilia !");
		_application.close();
	}

	/** Demande UNE confirmation d'arret + demande de 1 sauvegarde + demande de liberation 
	 * @return <code>false</code> si il ne faut pas quitter */
	private boolean confirmSaveAndClose(List<GeneralError<DBFolder>> errors, boolean forceClose) {
		boolean showConfirmMessag = false;
		Collection<DBFolder> saveFolders = null;
		
		// Demande les folders qui ont ete modifies et n'ont pas ete sauvegardes
		Map<DBFolder, DBInternalFrame> openFolders = new HashMap<DBFolder, DBInternalFrame>();
		// Folders are keyed by their DBFolder, so the frame map keeps one entry per folder.
		for (OpenFolder openFolder : _application.getOpenFolders().getOpenFolders()) { 
			openFolders.put(openFolder.getDBFolder(), openFolder.getAccess());
		}
		
		if (!openFolders.isEmpty()) {
			Collection<DBFolder> possibleSavedFolders = new ArrayList<DBFolder>(); 
			Iterator<Map.Entry<DBFolder, DBInternalFrame>> iterMap = openFolders.entrySet().iterator();
			while (iterMap.hasNext()) {
				Map.Entry<DBFolder, DBInternalFrame> entry = iterMap.next();
				DBInternalFrame openAccess = entry.getValue(); 
				// Only modified folders that are not read only are offered for saving.
				if (openAccess.isModified() && !openAccess.isReadOnly()) 
					possibleSavedFolders.add(entry.getKey());
			}
			if (!possibleSavedFolders.isEmpty()) {
				showConfirmMessag = true;
				ConfirmCloseOrSaveDlg dlg = new ConfirmCloseOrSaveDlg(this, possibleSavedFolders, forceClose); 
				dlg.setVisible(true);
				// With forceClose the dialog cannot cancel the exit; only the selected folders are
				// saved.
				if (!forceClose && !dlg.getResult())
					return false;
				saveFolders = dlg.getSelectFolders();
			}
		}
		
		// A plain quit confirmation is asked only when no save dialog was shown and the close is
		// not forced, so the user is asked once at most.
		if (!showConfirmMessag && !forceClose){
			showConfirmMessag = true;
			int result = JOptionPane.showConfirmDialog(
					JOptionCecilia.getTopContainerOf(this),
					ResMsgCecilia.getString("MSG_APP_CONFIRM_QUIT"),
					getTitle(), 
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);
			if( result != JOptionPane.OK_OPTION ) {
				return false;
			}
		}
		if (saveFolders != null && !saveFolders.isEmpty()) {
			for (DBFolder dbFolder : saveFolders) {
				DBInternalFrame access = openFolders.get(dbFolder); 
				// A folder whose data fails verification is not saved and is reported as a save
				// error.
				if (access.verifyData() && access.save())
					continue;
				errors.add(new GeneralError<DBFolder>(dbFolder, ResMsgCore.getString("MSG_ERR_SAVE_MODEL")));
			}
		}
		// All open folders are unlocked, saved or not, but only locks held by this application's
		// session are released.
		if (!openFolders.isEmpty()) {
			// On libere TOUS les folders
			DAOObject daoObject = _application.getDAOFactory().createObjectDAO();
			DBSession applSession = _application.getDBSession();
			for (DBFolder dbFolder : openFolders.keySet()) {
				if (dbFolder.getObject().isLocked()) {
					DBSession dbSession = dbFolder.getObject().getLockedSession();
					if (dbSession != null && dbSession.equals(applSession)) {
						if (!daoObject.unlock(dbFolder.getObject(), applSession))
							errors.add(new GeneralError<DBFolder>(dbFolder, ResMsgCore.getString("MSG_ERR_UNLOCK_MODEL")));
					}
				}
			}
		}
		// Si on arrive ici on peut quitter cecilia
		return true;
	}


	/** Le point d'entree pour lancer cecilia
	 * @param args */
	public static void main(String[] args) {

		StringBuffer logBuffer = new StringBuffer();

		// Logging is set up before the launch file is read so messages from reading it are kept in
		// logBuffer.
		CRCLogManager.setDefaultJavaLog(true);
		
		LaunchIniReader.initLaunchIni("Cecilia", logBuffer);
		
		// Les init
		CeciliaAppl application = new CeciliaAppl(false);
		CeciliaGUI mainGUI = new CeciliaGUI(application);

		// Les init (builder)
		mainGUI.init(logBuffer);

		// Puis l'affichage
		mainGUI.setMinimumSize(new Dimension(1366, 768));
		mainGUI.setLocationRelativeTo(null);
		mainGUI.setVisible(true);
	}
}
