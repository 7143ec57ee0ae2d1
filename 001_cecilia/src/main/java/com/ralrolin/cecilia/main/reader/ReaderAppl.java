/*
 * Lets the read-only module open its data from one XML file instead of a database connection, and
 * supplies its title, icons and module name to the inherited application logic.
 * standardDatabaseConnection picks the file from the single command-line argument, or from a file
 * chooser when there is none, and passes it to openXMLImportConnection. That method builds the XML
 * import factory, stores it in the inherited _daoFactory, reads the file and reports warnings or
 * read errors in dialogs. The arguments must be given to the constructor before
 * standardDatabaseConnection is called.
 */
package com.ralrolin.cecilia.main.reader;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.dao.xml.DAOImportXmlFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsSimpleDlg;
import com.ralrolin.cecilia.io.xml6.ImportUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Application logique de Cecilia reader (lecture seule)
 *
 */
public class ReaderAppl extends CeciliaAppl {

	private static Logger _LOG = Logger.getLogger(ReaderAppl.class.getName());

	// ============================ DATA =============================== //
	String[] _args;

	// ============================ INIT =============================== //
	public ReaderAppl(String[] args) {
		super(true);
		// Kept as given; standardDatabaseConnection reads its length to choose how the file is
		// obtained.
		_args = args;
	}

	
	// ============================ PROCESS =============================== //
	/**
	 * Ouverture de la connexion XML.
	 * 
	 * @param file
	 * @return boolean true si la connextion est valide
	 */
	private boolean openXMLImportConnection(File file) {
		DAOImportXmlFactory daoFactory = new DAOImportXmlFactory();
		// The inherited factory is replaced before reading, so it points at the new XML factory
		// even when the read below fails and false is returned.
		_daoFactory = new CeciliaFactory(this, daoFactory);
		ImportUtility importUtility = new ImportUtility(daoFactory);
		try {
			importUtility.readXml(new FileInputStream(file), true);
			// Only entries at WARNING level decide whether the log dialog is shown; with none, the
			// load counts as successful straight away.
			List<DBLogs.Log> logs = importUtility.getLogs().getLogs(DBLogs.DBLevel.WARNING);
			if (logs.isEmpty()) {
				return true;
			}
			DBLogsSimpleDlg dlg = new DBLogsSimpleDlg(null);
			dlg.setDBLogs(importUtility.getLogs());
			dlg.setVisible(true);
			// Warnings do not reject the file: the user sees them in the modal dialog and the
			// connection is still reported as valid.
			return true;
		} catch (FileNotFoundException e) {
			_LOG.log(Level.WARNING, "Impossible d'ouvrir le fichier : " + file.getAbsolutePath(), e);
			JOptionCecilia.showMessageDialog(null,
					ResMsgCore.msgFormat("FILE_ERROR_DURING_READ", file.getAbsolutePath()), getTitle(), JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			_LOG.log(Level.SEVERE, "Exception lors du chargement du fichier : " + file.getAbsolutePath(), e);
			JOptionCecilia.showMessageDialog(null, ResMsgCore.msgFormat("FILE_ERROR_DURING_OPEN", file.getAbsolutePath()), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}
		// Reached only after one of the two error dialogs, so a false result always follows a
		// message to the user.
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ralrolin.cecilia.main.cecilia.CeciliaAppl#standardDatabaseConnection()
	 */
	@Override
	public boolean standardDatabaseConnection() {
		// La connexion depuis la ligne de commande (1 arguemnt = nom fichier XML)
		if (_args.length == 1) {
			File file = new File(_args[0]);
			return openXMLImportConnection(file);
		}

		// Sans argument : choix du fichier XML par JFileChooser
		if (_args.length == 0) {
			boolean result = false;
			JFileChooser dlg = new JFileChooser(".");
			JChooserFileUtility.configureFileFilter(dlg, JChooserFileUtility.Type.XML);
			dlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Asks again after every failed load, so the user can pick another file; only Cancel
			// leaves with false.
			while (result == false) {
				if (dlg.showOpenDialog(null) == JFileChooser.CANCEL_OPTION){
					return false;
				}
				else
					result = openXMLImportConnection(dlg.getSelectedFile());
			}
			return true;
		}
		// Two or more arguments are rejected with only a log entry and no dialog.
		_LOG.log(Level.SEVERE, "Cecilia Reader - Erreur de syntaxe (au plus 1 argument au niveau de la ligne de commande)");
		return false;
	}

	// ============================= GET = SET =============================== //

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ralrolin.cecilia.main.cecilia.CeciliaAppl#getSplashIcon()
	 */
	@Override
	public ImageIcon getSplashIcon() {
		return new ImageIcon(ResIcoReader.getInstance().getImage("SPLASH_READER", 500, 500));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ralrolin.cecilia.main.cecilia.CeciliaAppl#getIcons()
	 */
	@Override
	public List<? extends Image> getIcons() {
		int size = 16;
		// The same icon at five sizes, each a multiple of 16: 16, 32, 48, 64 and 128 pixels
		// square.
		return Arrays.asList(ResIcoReader.getInstance().getImage("FRAME_READER", 1 * size, 1 * size),
				ResIcoReader.getInstance().getImage("FRAME_READER", 2 * size, 2 * size),
				ResIcoReader.getInstance().getImage("FRAME_READER", 3 * size, 3 * size),
				ResIcoReader.getInstance().getImage("FRAME_READER", 4 * size, 4 * size),
				ResIcoReader.getInstance().getImage("FRAME_READER", 8 * size, 8 * size));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ralrolin.cecilia.main.cecilia.CeciliaAppl#getTitle()
	 */
	@Override
	public String getTitle() {
		return ResMsgReader.getString("TITLE_READER");
	}

	
	// ============================= VERIFY =============================== //
	@Override
	public boolean verifyLicense(StringBuffer msgLicense) {
		return true;
	}

	
	/**
	 * {@inheritDoc}
	 * 
	 * @see com.ralrolin.cecilia.main.cecilia.CeciliaAppl#getModuleName()
	 */
	@Override
	public String getModuleName() {
		// Fixed name that identifies this module to the inherited application code.
		return "READER";
	}
}
