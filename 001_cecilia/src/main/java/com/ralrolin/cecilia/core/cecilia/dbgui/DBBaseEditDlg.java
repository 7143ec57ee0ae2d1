package com.ralrolin.cecilia.core.cecilia.dbgui;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plug;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.db.dao.sql.SQLConnectionList;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * Dialog box to choose database server or database file. The dialog is modal
 * and must be opened with {@link #display(SQLConnectionList.Item, Collection)}.
 */
@SuppressWarnings("serial")
public class DBBaseEditDlg extends JDialogCecilia {

	static Logger LOG = Logger.getLogger(DBBaseEditDlg.class.getPackage().getName());

	/** Name by default for H2 base files */
	public static final String NAME_OF_H2_BASE = "Base.mv.db";

	/** Previous configuration */
	protected SQLConnectionList.Item _previousConnection;
	
	/** Current configuration */
	protected SQLConnectionList.Item _currentConnection;

	/** No changes for name. */
	protected String _previousName;
	
	/** Current name choose. */
	protected String _currentName;

	/** Use for verify name database. */
	protected Collection<String> _collectDBName;

	/** Current databse name */
	protected JTextField _ctrlDBName;

	/** Choice of the present database */
	protected JComboBox _ctrlDBChoose;

	/** Panel display other panel params according to the database choice. */
	protected JPanel _panelParam;

	/** Layout for _panelParam, for access available databases. */
	protected CardLayout _layoutParam;
	
	/** Parameter for ODBC connect */
	protected JTextField _ctrlODBCDataSource;
	
	/** Parameter for Access connect */
	protected DbPanelWithFile _ctrlAccess;
	
	/** Parameter for Sqlite connect */
	protected DbPanelWithFile _ctrlSqlite;
	
	/** Parameter for H2 connect */
	protected DbPanelWithFile _ctrlH2;
	
	/** Connect to database by JDBC / ODBC / ... */
	protected JRadioButton _ctrlMainConnectDirect;
	/** Text direct for connection to the database. */
	protected JLabel _lblMainConnect;
	/** Text direct for connection to the database. */
	protected JTextArea _ctrlMainConnect;
	
	/** Connect to database by parameter of localisation. */
	protected JRadioButton _ctrlMainConnectDefine;
	/** Name or address Ip of the database server. */
	protected JLabel _lblMainHost;
	/** Name or address Ip of the database server. */
	protected JTextField _ctrlMainHost;
	/** Port number for connect to the database server. */
	protected JLabel _lblMainPort;
	/** Port number for connect to the database server. */
	protected JTextField _ctrlMainPort;
	/** Database name. */
	protected JLabel _lblMainBase;
	/** Database name. */
	protected JTextField _ctrlMainBase;

	
	/** Name for database user. */
	protected JTextField _ctrlMainUser;

	/** Password for database user. */
	protected JPasswordField _ctrlMainPasswd;
	
	/** Menu for access to utility functions */
	protected JButton _ctrlUtility;
	
	/** Provides the utility menu. */
	protected LicenseMenuUtility _utilLicense;

	/**
	 * Create the object dialog box, init some structure and graphic objects.
	 * Configurations parameters are made by
	 * {@link #display(SQLConnectionList.Item, Collection)}
	 */
	public DBBaseEditDlg(Plug module) {
		/* call for not use module */
		super();
		make();

	}
	
	public DBBaseEditDlg(Window owner) {
		super(owner);
		make();
	}

	/**
	 * Panel with a text field, a button to choose. Subclasses define the file
	 * type. The method {@link #getSQLIteFileChooser(String)} return the file
	 * chooser with the good extension.
	 */
	abstract class DbPanelWithFile extends JPanel {

		/** File or path for existing database */
		protected JTextField _ctrlExistFile;

		/** Button for browse available database */
		protected JButton _ctrlExistLook;
		
		/** File chooser file */
		protected JFileChooser _ctrlChooseFile;

		/** Description of the file filter. */
		public abstract String getFilterDesc();
		
		/** Type of extension to use. */
		public abstract String getFilterExt();
		
		/** Label displayed above the file field. */
		public abstract String getLabel();

		/** Key to use for a new binary database */
		public abstract String getKeyBinNewDB();
		
		/**
		 * Return the file chooser for database file, filtered with the
		 * extension of the panel.
		 * 
		 * @param pathname
		 *            If value not null or empty, define initial view.
		 */
		private JFileChooser getSQLIteFileChooser(String pathname) {
			// The chooser is created once and kept, so the filter and start directory are set only
			// on first use. Later calls only adjust the view to the current path.
			if (_ctrlChooseFile == null) {
				_ctrlChooseFile = new JFileChooser();
				FileFilter defaultFilter = new FileFilterExtention(getFilterDesc(), getFilterExt());
				_ctrlChooseFile.addChoosableFileFilter(defaultFilter);
				_ctrlChooseFile.setFileFilter(defaultFilter);
				File dir = new File(".");
				// The directory from this property replaces the working directory only if
				// isDirectory() returns false for it.
				String property = System.getProperty("cecilia.core.LicensePath");
				if (property != null) {
					File pdir = new File(property);
					if (pdir.isDirectory() == false)
						dir = pdir;
				}
				_ctrlChooseFile.setCurrentDirectory(dir);
			}
			// The view follows the typed path only when its parent folder exists. Otherwise the
			// chooser keeps its last directory.
			if (pathname != null && pathname.length() > 0) {
				File file = new File(pathname);
				File dir = file.getParentFile();
				if (dir != null && dir.isDirectory()) {
					_ctrlChooseFile.setCurrentDirectory(dir);
					_ctrlChooseFile.setSelectedFile(file);
				}
			}
			return _ctrlChooseFile;
		}

		public DbPanelWithFile() {
			super(new GridBagLayout());
			// getLabel() is abstract and is called from this constructor, before the subclass's
			// own fields are set. Overrides must therefore not depend on subclass state.
			add(new JLabel(getLabel()), new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 15), 0, 0));
			_ctrlExistFile = new JTextField(30);
			add(_ctrlExistFile, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
			_ctrlExistLook = new JButton("...");
			_ctrlExistLook.setPreferredSize(new Dimension(25, 25));
			add(_ctrlExistLook, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
			_ctrlExistLook.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser fc = getSQLIteFileChooser(_ctrlExistFile.getText());
					if (fc.showOpenDialog(_ctrlExistFile) == JFileChooser.APPROVE_OPTION) {
						File f = fc.getSelectedFile();
						_ctrlExistFile.setText(f.getPath());
					}
				}
			});
			AbstractAction action = new AbstractAction(ResMsgCore.getString("DLG_DBCHANGE_FILENEW")) {
				public void actionPerformed(ActionEvent e) {
					JFileChooser fc = getSQLIteFileChooser(_ctrlExistFile.getText());
					if (fc.showSaveDialog(_ctrlExistFile) != JFileChooser.APPROVE_OPTION)
						return;
					// Adds the filter extension when the chosen name lacks it, so the path written
					// and shown ends with ".mv.db" for H2.
					File f = FileFilterExtention.addDefaultExtention(fc);
					String path = f.getAbsolutePath();
					// The flag true is passed for a file that is about to be created, unlike the
					// false used when an existing file is validated.
					if (FileUtility.verifyPath(path, true, _ctrlExistFile, getTitle()) == false)
						return;
					try {
						copyDatabaseToFile(f, getKeyBinNewDB());
						// The field is updated only after the copy succeeds, so a failed creation
						// leaves the previous path in place.
						_ctrlExistFile.setText(path);
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(DbPanelWithFile.this), ex.getMessage(), getTitle(),
								JOptionPane.ERROR_MESSAGE);
						LOG.log(Level.INFO, "Exception during create database file: " + f, ex);
					}
				}
			};
			JButton accessCreate = new JButton(action);
			add(accessCreate, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
			
		}
	


	} // class DbPanelWithFile
	
	/**
	 * Add the h2 behaviour for local database file.
	 */
	class DbH2Panel extends DbPanelWithFile {

		@Override
		public String getFilterDesc() {
			return ResMsgCore.getString("FILE_TYPE_H2");
		}

		@Override
		public String getFilterExt() {
			// The extension has two parts, matching the suffix of NAME_OF_H2_BASE.
			return ".mv.db";
		}
		
		@Override
		public String getLabel() {
			return ResMsgCore.getString("DLG_DBCHANGE_H2");
		}
		
		@Override
		public String getKeyBinNewDB() {
			// The H2 template is read as a class resource beside this class and copied byte for
			// byte into the new file.
			return NAME_OF_H2_BASE;
		}
		
	} // class DbH2Panel extends DbPanelWithFile {

	
	
	public Component getComponentOwner() {
		return this;
	}
	
	/**
	 * Initialize the content graphic of the dialog.
	 */
	private void make() {
		init(); // from JDialogCecilia
		_utilLicense = new LicenseMenuUtility(new LicenseMenuUtility.LicenseHelper() {
			public String getTitle() {
				return DBBaseEditDlg.this.getTitle();
			}
			public boolean verifyConnection(SQLConnection connect) {
				return false;
			}
			public SQLConnection getSQLConnection() {
				return null;
			}
			public Plug getModule() {
				return null;
			}
			public Component getComponentOwner() {
				return _ctrlUtility;
			}
		});
		JPanel root = new JPanel(new BorderLayout());
		root.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(root);
		// --- Partie Nord -----------------------------------------------------
		JPanel north = new JPanel(new GridBagLayout());
		north.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		north.add(new JLabel(ResMsgCore.getString("DLG_DBCHANGE_NAMEDB")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 10), 0, 0));
		_ctrlDBName = new JTextField(20);
		north.add(_ctrlDBName, new GridBagConstraints(1, 0, 1, 1, 10.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2,
				2), 0, 0));
		north.add(new JLabel(ResMsgCore.getString("DLG_DBCHANGE_CHOOSEDB")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 10), 0, 0));
		Vector<SQLConnection.DBType> dbChoose = new Vector<SQLConnection.DBType>(5);
		// The DEMO version offers H2 only. Otherwise the list comes from a system property, for
		// example "H2,Oracle,Postgres", with names split on commas or spaces.
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
			dbChoose.add(SQLConnection.DBType.H2);
		} else {
			String strDBList = System.getProperty("cecilia.db.ListDBType", "H2,Oracle,Postgres");
			StringTokenizer tokenizer = new StringTokenizer(strDBList, ", ");
			while (tokenizer.hasMoreTokens()) {
				String dbName = tokenizer.nextToken();
				try  {
					// valueOf is case sensitive. An unknown name throws and is caught below, so a
					// bad entry in the property skips that type instead of stopping the dialog.
					SQLConnection.DBType dbType = SQLConnection.DBType.valueOf(dbName);
					// A type is offered only if its JDBC driver class can be loaded, so the combo
					// can end up empty. display() then returns null without showing the dialog.
					if (verifyJDBCDriver(dbType.getDriver()) == false) {
						LOG.config("Drivers JDBC pour le type de base donnees '" + dbName + "' non accessible (" + dbType.getDriver() + ")");
						continue;
					}
					dbChoose.add(dbType);
				} catch (Throwable th) {
					LOG.config("Type de base de donnees inconnu: " + dbName);
				}
			}
			
		}
		_ctrlDBChoose = new JComboBox(dbChoose);
		_ctrlDBChoose.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component renderer = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof SQLConnection.DBType)
					setText(displayLabelDBType((SQLConnection.DBType) value));
				return renderer;
			}
		});
		_ctrlDBChoose.setEditable(false);
		_ctrlDBChoose.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				switchDBChoose();
			}
		});
		if (_ctrlDBChoose.getItemCount() == 0) {
			// The dialog is still built without any choices. display() checks the same condition
			// and returns null.
			LOG.severe("No compatible database drivers installed");
		}
		north.add(_ctrlDBChoose, new GridBagConstraints(1, 1, 1, 1, 10.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2,
				2), 0, 0));
		root.add(north, BorderLayout.NORTH);
		// --- Partie Centrale -------------------------------------------------
		_layoutParam = new CardLayout();
		_panelParam = new JPanel(_layoutParam);
		_panelParam.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResMsgCore.getString("DLG_DBCHANGE_CONNECTPARAM")), 
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// --- Partie H2
		_ctrlH2 = new DbH2Panel();
		_panelParam.add(_ctrlH2, "h2");
		// --- Parametres autre que H2 ---
		JPanel param = new JPanel(new GridBagLayout());
		ButtonGroup groupOptConnect = new ButtonGroup();
		// --- Pas de paramètres différencie à défénir
		_ctrlMainConnectDirect = new JRadioButton(ResMsgCore.getString("DLG_DBCHANGE_DBDIRECT"));
		groupOptConnect.add(_ctrlMainConnectDirect);
		JPanel direct = new JPanel(new ToggleBorderLayout());
		_ctrlMainConnect = new JTextArea(3, 25);
		_ctrlMainConnect.setLineWrap(true);
		JScrollPane scroll = new JScrollPane(_ctrlMainConnect);
		scroll.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		ToggleBorderLayout.configure(direct, _ctrlMainConnectDirect, scroll);
		_ctrlMainConnectDirect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeOptionConnect();
			}
		});
		param.add(direct, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, 
				new Insets(0, 5, 5, 0), 0, 0));
		// --- Définir chaque information de manière indépendante
		_ctrlMainConnectDefine = new JRadioButton(ResMsgCore.getString("DLG_DBCHANGE_DBDEFINE"));
		groupOptConnect.add(_ctrlMainConnectDefine);
		JPanel define = new JPanel(new ToggleBorderLayout());
		JPanel intern = new JPanel(new GridBagLayout());
		_lblMainHost = new JLabel(ResMsgCore.getString("DLG_DBCHANGE_DBHOST"));
		intern.add(_lblMainHost, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 0), 0, 0));
		_ctrlMainHost = new JTextField(10);
		intern.add(_ctrlMainHost, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 15, 5, 0), 0, 0));
		_lblMainPort = new JLabel(ResMsgCore.getString("DLG_DBCHANGE_DBPORT"));
		intern.add(_lblMainPort, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 5, 0), 0, 0));
		_ctrlMainPort = new JTextField(10);
		intern.add(_ctrlMainPort, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 15, 5, 0), 0, 0));
		_lblMainBase = new JLabel(ResMsgCore.getString("DLG_DBCHANGE_DBBASE"));
		intern.add(_lblMainBase, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 0));
		_ctrlMainBase = new JTextField(10);
		intern.add(_ctrlMainBase, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 15, 5, 0), 0, 0));
		ToggleBorderLayout.configure(define, _ctrlMainConnectDefine, intern);
		_ctrlMainConnectDefine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeOptionConnect();
			}
		});
		// Field-by-field entry is the default. initConnection may later select the direct mode for
		// a stored connection.
		_ctrlMainConnectDefine.setSelected(true);
		param.add(define, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 5, 0), 0, 0));
		// --- Paramètres supplémentaires  ---
		param.add(new JLabel(ResMsgCore.getString("DLG_DBCHANGE_DBUSER")), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 5, 0), 0, 0));
		_ctrlMainUser = new JTextField(10);
		param.add(_ctrlMainUser, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 15, 5, 0), 0, 0));
		param.add(new JLabel(ResMsgCore.getString("DLG_DBCHANGE_DBPASSWD")), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 5, 5, 0), 0, 0));
		_ctrlMainPasswd = new JPasswordField(10);
		param.add(_ctrlMainPasswd, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 15, 5, 0), 0, 0));
		_panelParam.add(param, "server");
		
		root.add(_panelParam, BorderLayout.CENTER);
		// --- Partie Bouton ---------------------------------------------------
		JPanel south = new JPanel(new BorderLayout());
		JPanel center = new JPanel();
		JPanel valid = new JPanel(new GridLayout(1, 2, 5, 5));
		AbstractAction actOK = new AbstractAction(ResMsgVoc.getString("VOC_VALIDATE")) {
			public void actionPerformed(ActionEvent e) {
				validateAction();
			}
		};
		JButton butOK = new JButton(actOK);
		valid.add(butOK);
		putAction("CECILIA_ENTER", actOK);
		AbstractAction actCancel = new AbstractAction(ResMsgVoc.getString("VOC_CANCEL")) {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		JButton butCancel = new JButton(actCancel);
		valid.add(butCancel);
		putAction("CECILIA_CANCEL", actCancel);
		center.add(valid);
		south.add(center, BorderLayout.CENTER);
		JPanel east = new JPanel();
		_ctrlUtility = new JButton( ResIcoCore.getImageIcon("MENU_DOWN") );
		_ctrlUtility.setToolTipText(ResMsgCore.getString("DLG_DBCHANGE_UTILTYMENU"));
		_ctrlUtility.setPreferredSize(new Dimension(25, 25));
		_ctrlUtility.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Rectangle butRect = _ctrlUtility.getBounds();
				JPopupMenu menu = _utilLicense.getMenu();
				Dimension menSize = menu.getPreferredSize();
				// Opens the popup above the button, aligned to its right edge. For a 25 px wide
				// button and a 100 px wide by 60 px high menu, the popup appears at x = -75 and y
				// = -60 relative to the button.
				menu.show(_ctrlUtility, butRect.width - menSize.width, -menSize.height);
			}
		});
		east.add(_ctrlUtility);
		// The utility button is built but hidden. Its helper returns null for the connection and
		// module and false for verification.
		_ctrlUtility.setVisible(false);
		south.add(east, BorderLayout.EAST);
		root.add(south, BorderLayout.SOUTH);
		pack();
		setModal(true);
		// Placement depends on the size computed by pack(), so pack() must run first.
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getComponentOwner()));
		setTitle(ResMsgCore.getString("DLG_DBCHANGE_TITLE"));
		// Called once after building the UI so that the card and the default name match the first
		// combo item. The item listener fires only on later changes.
		switchDBChoose();
	}
	
	/**
	 * Define the way to display the type of database to the user
	 * @param type Type of database
	 * @return Label for a database
	 */
	private static String displayLabelDBType(SQLConnection.DBType type) {
		switch (type) {
		// This is a display name only. The enum constant is still what gets selected and stored,
		// and it is also the prefix tracked in _oldType.
		case Postgres : return "PostgreSQL"; 
		default : return type.toString();
		}
	}

	/**
	 * Manage the graphic visuality components, like enable or disable panels.
	 * 
	 */
	private void changeOptionConnect() {
		boolean direct = _ctrlMainConnectDirect.isSelected();
		_ctrlMainConnect.setEnabled(direct);
		boolean define = _ctrlMainConnectDefine.isSelected();
		_lblMainHost.setEnabled(define);
		_ctrlMainHost.setEnabled(define);
		_lblMainPort.setEnabled(define);
		_ctrlMainPort.setEnabled(define);
		_lblMainBase.setEnabled(define);
		_ctrlMainBase.setEnabled(define);
	}

	/**
	 * Copy the database binary file defines from the jar file into a file.
	 * 
	 * @param f
	 *            File destination
	 * @param resource
	 *            Name of the resource to copy
	 */
	public static void copyDatabaseToFile(File f, String resource) throws IOException {
		// The resource name is resolved relative to this class's package. A missing resource is
		// reported as an IOException, which the caller shows to the user.
		InputStream is = DBBaseEditDlg.class.getResourceAsStream(resource);
		if (is == null)
			throw new IOException("No access to internal database");
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(f));
			in = new BufferedInputStream(is);
			byte[] read = new byte[128];
			int len = 128;
			// The loop stops when read returns -1 at the end of the stream. Each write copies only
			// the bytes read in that pass, so the final partial buffer is written correctly.
			while((len = in.read(read)) > 0) {
				out.write(read, 0, len);
			}
			out.flush();
		} finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
	}
	
	String _oldType = null;
	
	/**
	 * Configure the graphic, to display the good panel. 
	 * 
	 */
	private void switchDBChoose() {
		// The selected item is null when no database type passed the driver check; the method then
		// leaves the card and the name as they are.
		SQLConnection.DBType type = (SQLConnection.DBType) _ctrlDBChoose.getSelectedItem();
		if (type == null)
			return;
		// The card key comes from the type. Only the "h2" and "server" cards are added in make(),
		// so every non-H2 type shown in the combo needs the key "server".
		_layoutParam.show(_panelParam, type.getKey());
		// The name is rewritten only for a new connection. When an existing one is edited,
		// _previousName is set and the user's name is kept.
		if (_previousName == null) {
			String oldName = _ctrlDBName.getText();
			if (oldName.length() == 0) {
				_ctrlDBName.setText(displayLabelDBType(type) + "_" + ResMsgVoc.getString("VOC_NAME") );
			} else if (oldName.startsWith(_oldType)) {
				if (_oldType.length() == oldName.length()) {
					_ctrlDBName.setText(displayLabelDBType(type));
				} else {
					StringBuffer sb = new StringBuffer(128);
					sb.append(displayLabelDBType(type));
					sb.append(oldName.substring(_oldType.length()));
					_ctrlDBName.setText(sb.toString());
				}
			}
		}
		// This is recorded after the rename so that the next switch can find the label used as the
		// prefix.
		_oldType = displayLabelDBType(type);
	}
	
	/**
	 * Set graphiques values to the current connection.
	 * 
	 * @param previousItem
	 *            Current configuration, can be <i>null</i>
	 */
	private void initConnection(SQLConnectionList.Item previousItem) {
		_previousConnection = previousItem;
		if (previousItem == null)
			return;
		SQLConnection previousConnect = previousItem.getSQLConnection();
		// The type is selected first, which through the item listener shows the matching card, and
		// only then are that card's fields filled.
		_ctrlDBChoose.setSelectedItem(previousConnect.getType());
		// Only H2 and the server panels are built in make(). _ctrlAccess, _ctrlSqlite and
		// _ctrlODBCDataSource are used here and in verifyDBParameters for the Access, Sqlite and
		// ODBC cases.
		switch (previousConnect.getType()) {
		case Access :
			String path = previousConnect.getData("db.access.file");
			if (path != null) 
				_ctrlAccess._ctrlExistFile.setText(path);
			break;
		case Sqlite:
			path = previousConnect.getData("db.sqlite.file");
			if (path != null) 
				_ctrlSqlite._ctrlExistFile.setText(path);
			break;
		case H2:
			path = previousConnect.getData("db.h2.file");
			if (path != null) 
				_ctrlH2._ctrlExistFile.setText(path);
			break;
		case ODBC:
			path = previousConnect.getData("db.odbc.data");
			if (path != null) 
				_ctrlODBCDataSource.setText(path);
			break;
		default:
			// Only the literal "true", case ignored, selects the direct connection string. A
			// missing or other value selects field-by-field entry.
			String direct = previousConnect.getData("db.connect.direct");
			if (direct != null && direct.equalsIgnoreCase("true")) {
				_ctrlMainConnectDirect.setSelected(true);
			} else {
				_ctrlMainConnectDefine.setSelected(true);
			}
			// Enables the direct or define fields to match the radio button restored just above.
			// Setting the selection in code does not fire the action listeners.
			changeOptionConnect();
			String connect = previousConnect.getData("db.connect");
			if (connect != null) 
				_ctrlMainConnect.setText(connect);
			String host = previousConnect.getData("db.srv.host");
			if (host != null) 
				_ctrlMainHost.setText(host);
			String port = previousConnect.getData("db.srv.port");
			if (port != null) 
				_ctrlMainPort.setText(port);
			String name = previousConnect.getData("db.srv.name");
			if (name != null) 
				_ctrlMainBase.setText(name);
			String user = previousConnect.getData("db.srv.user");
			if (user != null) 
				_ctrlMainUser.setText(user);
			String pass = previousConnect.getData("db.srv.password");
			if (pass != null) 
				_ctrlMainPasswd.setText(pass);
		}
	}
	
	/**
	 * Verify the parameters, and create a new SQLConnection if ok.
	 * 
	 * @return Parameter for open a connection, can be {@code null}
	 */
	private SQLConnection verifyDBParameters() {
		Map<String, String> props;
		SQLConnection.DBType type = (SQLConnection.DBType) _ctrlDBChoose.getSelectedItem();
		switch (type) {
		case Access:
			String path = _ctrlAccess._ctrlExistFile.getText();
			if (FileUtility.verifyPath(path, false, _ctrlAccess._ctrlExistFile, getTitle()) == false)
				return null;
			File file = new File(path);
			props = new HashMap<String, String>();
			props.put("db.access.file", file.getAbsolutePath());
			return new SQLConnection(SQLConnection.DBType.Access, props);
		case Sqlite:
			path = _ctrlSqlite._ctrlExistFile.getText();
			if (FileUtility.verifyPath(path, false, _ctrlSqlite._ctrlExistFile, getTitle()) == false)
				return null;
			file = new File(path);
			props = new HashMap<String, String>();
			props.put("db.sqlite.file", file.getAbsolutePath());
			return new SQLConnection(SQLConnection.DBType.Sqlite, props);
		case H2:
			// H2 checks the path with the flag set to false, so the file need not be created from
			// this dialog. The stored path is made absolute, which keeps it independent of the
			// working directory.
			path = _ctrlH2._ctrlExistFile.getText();
			if (FileUtility.verifyPath(path, false, _ctrlH2._ctrlExistFile, getTitle()) == false)
				return null;
			file = new File(path);
			props = new HashMap<String, String>();
			props.put("db.h2.file", file.getAbsolutePath());
			return new SQLConnection(SQLConnection.DBType.H2, props);
		case ODBC:
			String name = verifyTextFieldEmpty(_ctrlODBCDataSource, ResMsgCore.getString("DLG_DBCHANGE_ERR_ODBCDATA"));
			if (name.length() == 0)
				return null;
			props = new HashMap<String, String>();
			props.put("db.odbc.data", name);
			return new SQLConnection(SQLConnection.DBType.ODBC, props);
		default:
			props = new HashMap<String, String>();
			// Each step returns null at the first invalid field. The error message has already
			// been shown and focus moved, so the dialog stays open.
			if (_ctrlMainConnectDefine.isSelected()) {
				props.put("db.connect.direct", "false");
				String host = verifyTextFieldWithoutSpace(_ctrlMainHost, ResMsgCore.getString("DLG_DBCHANGE_ERR_DBHOST"));
				if (host.length() == 0)
					return null;
				props.put("db.srv.host", host);
				String port = verifyTextFieldWithoutSpace(_ctrlMainPort, ResMsgCore.getString("DLG_DBCHANGE_ERR_DBPORT"));
				if (port.length() == 0)
					return null;
				props.put("db.srv.port", port);
				String base = verifyTextFieldWithoutSpace(_ctrlMainBase, ResMsgCore.getString("DLG_DBCHANGE_ERR_DBBASE"));
				if (base.length() == 0)
					return null;
				props.put("db.srv.name", base);
			} else { 
				props.put("db.connect.direct", "true");
				String connect = verifyTextFieldWithoutSpace(_ctrlMainConnect, ResMsgCore.getString("DLG_DBCHANGE_ERR_CONNECT"));
				if (connect.length() == 0)
					return null;
				props.put("db.connect", connect);
			}
			// User and password are checked for emptiness, but the empty string that follows a
			// failed check is still stored and the method goes on.
			props.put("db.srv.user", verifyTextFieldEmpty(_ctrlMainUser, ResMsgCore.getString("DLG_DBCHANGE_ERR_DBUSER")));
			props.put("db.srv.password", verifyTextFieldEmpty(_ctrlMainPasswd, ResMsgCore.getString("DLG_DBCHANGE_ERR_DBPASSWD")));
			
			switch (type) {
			case Postgres:
				return new SQLConnection(SQLConnection.DBType.Postgres, props);
			case Oracle:
				return new SQLConnection(SQLConnection.DBType.Oracle, props);
			case MySQL:
				return new SQLConnection(SQLConnection.DBType.MySQL, props);
			default:
				// Types other than Postgres, Oracle and MySQL that reach the server branch produce
				// no connection, so validation stops with the dialog still open.
				return null;
			}
		}
	}
	
	/**
	 * Verify the text field is not empty. Display a message if the field is
	 * empty
	 * 
	 * @param owner
	 *            Object with text
	 * @param msg
	 *            Message display if the trimmed component is empty
	 * @return Content of the trimmed component
	 */
	private String verifyTextFieldEmpty(JTextComponent owner, String msg) {
		String name = owner.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
			owner.requestFocus();
			// An empty string means the check failed, and the callers test its length.
			return "";
		}
		return name;
	}

	private static Pattern PATTERN_SPACES = Pattern.compile("\\s");
	
	/**
	 * Verify the text field is not empty and not include any spaces, tabs
	 * <br>Display a message if the field is empty.
	 * 
	 * @param owner
	 *            Object with text
	 * @param msg
	 *            Message display if the trimmed component is empty
	 * @return Content of the trimmed component
	 */
	private String verifyTextFieldWithoutSpace(JTextComponent owner, String msg) {
		String name = owner.getText().trim();
		// The field is rejected if it is empty after trimming or if it contains any whitespace
		// inside. For example, "my host" fails while "  myhost " passes as "myhost".
		if (name.length() == 0 || PATTERN_SPACES.matcher(name).find()) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
			owner.requestFocus();
			return "";
		} else
			return name;
	}

	/**
	 * Verify if the Jdbc driver is installed
	 * @param driver Driver JDBC
	 * @return {@code true} if the driver is installed.
	 */
	private boolean verifyJDBCDriver(String driver) {
		try {
			// Loading the class also runs its static initializer. Only Exception is caught here,
			// so an Error raised while loading escapes to the caller, which catches Throwable.
			Class.forName(driver);
			return true;
		} catch (Exception e) {
			LOG.log(Level.FINE, "Exception during load JDBC driver: " + driver);
			return false;
		}
	}
	
	
	/**
	 * Try to create the configuration with the current parameters. 
	 */
	private void validateAction() {
		String currentName = _ctrlDBName.getText().trim();
		if (currentName.length() == 0) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgCore.getString("DLG_DBCHANGE_ERR_DBNAME"), getTitle(),
					JOptionPane.ERROR_MESSAGE);
			_ctrlDBName.requestFocus();
			return;
		}
		// A name is accepted when it is the unchanged name of the edited connection, or when no
		// other connection uses it. This lets an entry be saved again under its own name even when
		// dbNames contains that name.
		if ((_previousName != null && _previousName.equals(currentName)) || _collectDBName.contains(currentName) == false) {
			_currentName = currentName;
			SQLConnection currentConnect = verifyDBParameters();
			if (currentConnect == null)
				return;
			_currentConnection = new SQLConnectionList.Item(currentConnect, _currentName);
			// The name is stored both in the list item and on the connection, so both carry the
			// accepted name.
			currentConnect.setName(_currentName);
			setVisible(false);
			return;
		}
		JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgCore.getString("DLG_DBCHANGE_ERR_DBNAME"), getTitle(),
				JOptionPane.ERROR_MESSAGE);
		_ctrlDBName.requestFocus();
	}
	
	
	/**
	 * Strictly refused.
	 * 
	 * @see #display(SQLConnectionList.Item, Collection)
	 */
	@Override
	public void setVisible(boolean b) {
		// Showing the dialog through this method is refused: it logs a warning, and with
		// assertions enabled it fails. Hiding it still works and is used by OK and Cancel.
		if (b) {
			LOG.warning("Use display method !!!");
			assert false : "Use display method !!!";
		} else
			super.setVisible(false);
	}
	
	/**
	 * Display the dialog box.
	 * 
	 * @param previous
	 *            Previous configuration, can be {@code null}
	 * @param dbNames
	 *            List of databases name use in the application, can be not contains
	 *            the previous name
	 * @return Configuration for dialog.
	 */
	public final SQLConnectionList.Item display(SQLConnectionList.Item previous, Collection<String> dbNames) {
		if (_ctrlDBChoose.getItemCount() == 0) {
			LOG.fine("No compatible database drivers installed");
			return null;
		}
		// Reset before showing so that Cancel, or closing the window, returns null instead of the
		// result of an earlier display call on the same instance.
		_currentConnection = null;
		initConnection(previous);
		if (previous != null) {
			_previousName = previous.getName();
			_ctrlDBName.setText(_previousName);
		}
		_collectDBName = dbNames;
		// Blocks here because the dialog is modal; the overridden setVisible(true) is bypassed on
		// purpose by calling the super version, so this is the only path that shows the dialog.
		super.setVisible(true);
		return _currentConnection;
	}
	
}
